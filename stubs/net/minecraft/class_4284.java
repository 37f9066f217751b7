// Stand-in for Minecraft's DataFixTypes (class_4284); the stand-in runs no data fixers.
package net.minecraft;

public enum class_4284 {
    /** Saved data (persistent state files). */
    field_45077
}
