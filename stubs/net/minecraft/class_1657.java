// Stand-in for Minecraft's PlayerEntity (class_1657): profile, inventory, screens, abilities, position and facing.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

/**
 * Screen opening and closing happen here, as in Minecraft's server player, but without any packets
 * or screen listeners.
 */
public abstract class class_1657 implements AttachmentTarget {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final GameProfile profile;
    protected class_1937 world;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    public final class_1703 playerScreenHandler;
    public class_1703 field_7512;
    public class_2561 screenTitle; // the open screen's title, as the open-screen packet carries it
    private int screenHandlerSyncId;
    private double x, y, z;
    private float yaw, pitch;
    private boolean sneaking;

    protected class_1657(class_1937 world, GameProfile profile) {
        this.world = world;
        this.profile = profile;
        this.playerScreenHandler = new class_1703.PlayerScreenHandler(inventory);
        this.field_7512 = playerScreenHandler;
    }

    @Override
    public Map<AttachmentType<?>, Object> fabric_getAttachments() { return attachments; }

    public GameProfile method_7334() { return profile; }
    public UUID method_5667() { return profile.id(); }
    public class_1937 getWorld() { return world; }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public boolean method_68878() { return abilities.field_7477; }

    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    public void setPosition(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // Yaw 0 faces south, 90 west, 180 north, 270 east.
    public class_2350 method_5735() {
        return switch (Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    public class_1799 method_5998(class_1268 hand) {
        return inventory.method_5438(hand == class_1268.field_5808 ? inventory.getSelectedSlot() : class_1661.OFF_HAND_SLOT);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        inventory.method_5447(hand == class_1268.field_5808 ? inventory.getSelectedSlot() : class_1661.OFF_HAND_SLOT, stack);
    }

    // No item entities exist: a dropped stack goes to the world's list of dropped stacks.
    public void method_7328(class_1799 stack, boolean retainOwnership) {
        if (!stack.method_7960()) world.droppedStacks.add(stack);
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }

    /**
     * Minecraft's server player also sends an open-screen packet and registers listeners on the
     * handler; here neither happens, and the title is kept in screenTitle.
     */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != playerScreenHandler) closeHandledScreen();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        screenTitle = factory.method_5476();
        return OptionalInt.of(screenHandlerSyncId);
    }

    /**
     * Minecraft's server player also sends a close-screen packet; here the handler is only closed
     * and swapped back.
     */
    public void closeHandledScreen() {
        field_7512.method_7595(this);
        field_7512 = playerScreenHandler;
    }
}
