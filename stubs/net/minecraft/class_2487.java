// Stand-in for Minecraft's NbtCompound (class_2487).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2487 implements class_2520 {
    /**
     * This codec encodes and parses only through NbtOps (field_11560) and fails for every other
     * ops, whereas Minecraft's compound codec converts through any DynamicOps.
     */
    public static final Codec<class_2487> field_25128 = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2487 input) {
            return ops == class_2509.field_11560 ? DataResult.success((T) input.copy()) : DataResult.error(() -> "NBT only");
        }

        public <T> DataResult<class_2487> parse(DynamicOps<T> ops, T input) {
            return input instanceof class_2487 c ? DataResult.success(c.copy()) : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public byte getType() {
        return 10;
    }

    public class_2487 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().getType());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    public Set<String> getKeys() {
        return entries.keySet();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public void method_10569(String key, int value) {
        entries.put(key, new NbtPrimitive(value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, new NbtPrimitive(value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, new NbtPrimitive(value));
    }

    private Optional<Number> number(String key) {
        return entries.get(key) instanceof NbtPrimitive p && p.value() instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<Integer> method_10550(String key) {
        return number(key).map(Number::intValue);
    }

    public int method_68083(String key, int fallback) {
        return method_10550(key).orElse(fallback);
    }

    public long method_68080(String key, long fallback) {
        return number(key).map(Number::longValue).orElse(fallback);
    }

    public Optional<Boolean> method_10577(String key) {
        return number(key).map(n -> n.byteValue() != 0);
    }

    public String method_68564(String key, String fallback) {
        return entries.get(key) instanceof NbtPrimitive p && p.value() instanceof String s ? s : fallback;
    }

    public Optional<class_2499> method_10554(String key) {
        return entries.get(key) instanceof class_2499 list ? Optional.of(list) : Optional.empty();
    }

    public class_2499 method_68569(String key) {
        return method_10554(key).orElseGet(class_2499::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && entries.equals(c.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return class_2520.toSnbt(entries);
    }
}
