// Stand-in for Minecraft's ParticleTypes (class_2398).
package net.minecraft;

public final class class_2398 {
    /**
     * Only the portal entry exists here, as a bare effect with no particle type behind it.
     */
    public static final ParticleEffect field_11214 = new ParticleEffect() {
        @Override
        public String toString() { return "minecraft:portal"; }
    };

    private class_2398() {}
}
