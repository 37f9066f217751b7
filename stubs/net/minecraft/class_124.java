// Stand-in for Minecraft's Formatting (class_124): the colors and modifiers the mod uses.
package net.minecraft;

/**
 * Holds only some of Minecraft's formatting constants and no format code characters, unlike the
 * real enum.
 */
public enum class_124 {
    field_1074("black", 0x000000), field_1077("dark_green", 0x00AA00), field_1062("dark_aqua", 0x00AAAA),
    field_1064("dark_purple", 0xAA00AA), field_1065("gold", 0xFFAA00), field_1080("gray", 0xAAAAAA),
    field_1063("dark_gray", 0x555555), field_1060("green", 0x55FF55), field_1075("aqua", 0x55FFFF),
    field_1061("red", 0xFF5555), field_1076("light_purple", 0xFF55FF), field_1054("yellow", 0xFFFF55),
    field_1068("white", 0xFFFFFF), field_1067("bold", null), field_1056("italic", null);

    private final String name;
    private final Integer colorValue;

    class_124(String name, Integer colorValue) {
        this.name = name;
        this.colorValue = colorValue;
    }

    public String getName() {
        return name;
    }

    public Integer getColorValue() {
        return colorValue;
    }

    public boolean isColor() {
        return colorValue != null;
    }
}
