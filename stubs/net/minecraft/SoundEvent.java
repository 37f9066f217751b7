// Stand-in for Minecraft's SoundEvent (no intermediary name in use): just its id.
package net.minecraft;

public record SoundEvent(class_2960 id) {
    @Override
    public String toString() { return id.toString(); }
}
