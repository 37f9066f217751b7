// Stand-in for Minecraft's DyeColor (class_1767): the sixteen dye colors with ids 0..15.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public enum class_1767 {
    field_7952(0, "white", 0xF0F0F0, 0xFFFFFF),
    field_7946(1, "orange", 0xEB8844, 0xFF681F),
    field_7958(2, "magenta", 0xC354CD, 0xFF00FF),
    field_7951(3, "light_blue", 0x6689D3, 0x9AC0CD),
    field_7947(4, "yellow", 0xDECF2A, 0xFFFF00),
    field_7961(5, "lime", 0x41CD34, 0xBFFF00),
    field_7954(6, "pink", 0xD88198, 0xFF69B4),
    field_7944(7, "gray", 0x434343, 0x808080),
    field_7967(8, "light_gray", 0xABABAB, 0xD3D3D3),
    field_7955(9, "cyan", 0x287697, 0x00FFFF),
    field_7945(10, "purple", 0x7B2FBE, 0xA020F0),
    field_7966(11, "blue", 0x253192, 0x0000FF),
    field_7957(12, "brown", 0x51301A, 0x8B4513),
    field_7942(13, "green", 0x3B511A, 0x00FF00),
    field_7964(14, "red", 0xB3312C, 0xFF0000),
    field_7963(15, "black", 0x1E1B1B, 0x000000);

    public static final class_9139<ByteBuf, class_1767> field_49259 = new class_9139<>() {
        public class_1767 decode(ByteBuf buf) {
            return method_7791((int) class_2540.readVarLong(buf, 5));
        }

        public void encode(ByteBuf buf, class_1767 value) {
            class_2540.writeVarLong(buf, value.id);
        }
    };

    private final int id;
    private final String name;
    private final int fireworkColor;
    private final int signColor;

    class_1767(int id, String name, int fireworkColor, int signColor) {
        this.id = id;
        this.name = name;
        this.fireworkColor = fireworkColor;
        this.signColor = signColor;
    }

    public int method_7789() {
        return id;
    }

    public String method_7792() {
        return name;
    }

    public int method_7790() {
        return fireworkColor;
    }

    public int method_16357() {
        return signColor;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Unknown ids give white. */
    public static class_1767 method_7791(int id) {
        return id >= 0 && id < 16 ? values()[id] : field_7952;
    }
}
