// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a joined player; what it sees is kept as text lines.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    public final class_3244 field_13987 = new class_3244(this);
    public final List<String> seen = new ArrayList<>();
    public final List<class_8710> receivedPayloads = new ArrayList<>();
    public boolean moddedClient;
    public int permissionLevel = 0;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    // Typed by the caller (always a class_3218): keeps the mod's `method_51469() instanceof class_3218 x` legal under Java 17.
    @SuppressWarnings("unchecked")
    public <W extends class_1937> W method_51469() { return (W) world; }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        seen.add((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
