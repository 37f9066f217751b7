// Stand-in for Minecraft's GlobalPos (class_4208): a dimension key and a block position.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

public record class_4208(class_5321<class_1937> comp_2207, class_2338 comp_2208) {
    /** {dimension, x, y, z}. */
    public static final Codec<class_4208> field_25066 = class_2509.codec(pos -> {
        class_2487 nbt = new class_2487();
        // Separate x, y, z keys; Minecraft's codec nests a "pos" field.
        nbt.method_10582("dimension", pos.comp_2207.method_29177().toString());
        nbt.method_10569("x", pos.comp_2208.method_10263());
        nbt.method_10569("y", pos.comp_2208.method_10264());
        nbt.method_10569("z", pos.comp_2208.method_10260());
        return nbt;
    }, element -> {
        class_2487 nbt = (class_2487) element;
        // A missing dimension throws here; Minecraft's codec returns an error result.
        return DataResult.success(method_19443(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_68564("dimension", ""))),
                new class_2338(nbt.method_68083("x", 0), nbt.method_68083("y", 0), nbt.method_68083("z", 0))));
    });
    /** Dimension id, then x, y, z as ints. */
    public static final class_9139<ByteBuf, class_4208> field_48451 = new class_9139<>() {
        public class_4208 decode(ByteBuf buf) {
            class_5321<class_1937> dimension = class_5321.method_29179(class_7924.field_41223, class_2960.field_48267.decode(buf));
            return method_19443(dimension, new class_2338(buf.readInt(), buf.readInt(), buf.readInt()));
        }

        public void encode(ByteBuf buf, class_4208 value) {
            class_2960.field_48267.encode(buf, value.comp_2207.method_29177());
            // Three ints; Minecraft sends the position as one packed long.
            buf.writeInt(value.comp_2208.method_10263());
            buf.writeInt(value.comp_2208.method_10264());
            buf.writeInt(value.comp_2208.method_10260());
        }
    };

    public static class_4208 method_19443(class_5321<class_1937> dimension, class_2338 pos) {
        return new class_4208(dimension, pos.method_10062());
    }

    @Override
    public String toString() {
        return comp_2207.method_29177() + " " + comp_2208.method_23854();
    }
}
