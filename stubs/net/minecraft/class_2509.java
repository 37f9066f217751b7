// Stand-in for Minecraft's NbtOps (class_2509): DynamicOps over NBT elements.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.Function;
import java.util.stream.Stream;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    /**
     * An empty compound is returned here, whereas Minecraft's NbtOps returns the end tag.
     */
    public class_2520 empty() {
        return new class_2487();
    }

    public class_2520 createInt(int value) {
        return new class_2520.NbtPrimitive(value);
    }

    public class_2520 createLong(long value) {
        return new class_2520.NbtPrimitive(value);
    }

    public class_2520 createBoolean(boolean value) {
        return new class_2520.NbtPrimitive((byte) (value ? 1 : 0));
    }

    public class_2520 createString(String value) {
        return new class_2520.NbtPrimitive(value);
    }

    public class_2520 createList(Stream<class_2520> values) {
        class_2499 list = new class_2499();
        values.forEach(list::add);
        return list;
    }

    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2520.NbtPrimitive p && p.value() instanceof Number n ? DataResult.success(n) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2520.NbtPrimitive p && p.value() instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        return input instanceof class_2499 list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    /** Builds a codec for Minecraft types written directly as NBT; only NbtOps can use it. */
    @SuppressWarnings("unchecked")
    public static <A> Codec<A> codec(Function<A, class_2520> encoder, Function<class_2520, DataResult<A>> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return ops == field_11560 ? DataResult.success((T) encoder.apply(input)) : DataResult.error(() -> "NBT only");
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    return ops == field_11560 ? decoder.apply((class_2520) input) : DataResult.error(() -> "NBT only");
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Failed to decode " + input + ": " + e);
                }
            }
        };
    }
}
