// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command; output goes to the player's chat.
package net.minecraft;

import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

public class class_2168 {
    @Nullable private final class_3222 player;
    private final int level;

    public class_2168(@Nullable class_3222 player, int level) {
        this.player = player;
        this.level = level;
    }

    public class_2168(class_3222 player) {
        this(player, player.permissionLevel);
    }

    @Nullable public class_3222 method_44023() { return player; }
    public boolean hasPermissionLevel(int level) { return this.level >= level; }

    /**
     * broadcastToOps is ignored in this stub, so the feedback reaches only this source, while
     * Minecraft can also send it to other operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get()); }

    public void method_9213(class_2561 message) { send(message); }

    private void send(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else System.out.println(message.getString());
    }
}
