// Stand-in for Minecraft's ChestType (class_2745): the stand-in only has single chests.
package net.minecraft;

public enum class_2745 {
    field_12569("single");

    private final String name;

    class_2745(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
