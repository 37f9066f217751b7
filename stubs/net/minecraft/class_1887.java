// Stand-in for Minecraft's Enchantment (class_1887); the stand-in registers none.
package net.minecraft;

public final class class_1887 {
    private class_1887() {
    }
}
