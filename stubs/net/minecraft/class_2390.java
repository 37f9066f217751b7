// Stand-in for Minecraft's DustParticleEffect (class_2390).
package net.minecraft;

/**
 * The scale is stored as given here; Minecraft clamps it to the range 0.01 to 4.
 */
public record class_2390(int color, float scale) implements ParticleEffect {
    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "minecraft:dust{color=#%06X,scale=%.1f}", color & 0xFFFFFF, scale); }
}
