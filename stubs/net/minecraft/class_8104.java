// Stand-in for Minecraft's Brightness (class_8104): a display entity's fixed light levels.
package net.minecraft;

public record class_8104(int block, int sky) {
    public static final class_8104 field_42264 = new class_8104(15, 15); // FULL
}
