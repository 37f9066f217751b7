// Stand-in for Minecraft's ParticleEffect (no intermediary name in use): what a particle spawn carries.
package net.minecraft;

public interface ParticleEffect {}
