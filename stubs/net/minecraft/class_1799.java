// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and data components (item defaults plus changes).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);
    /** {id, count, components: {component id: value}}; only components that differ from the item's and have a codec are written. */
    public static final Codec<class_1799> field_24671 = class_2509.codec(class_1799::toNbt, class_1799::fromNbt);
    /** Var-int count (0 = empty), then the stack as binary NBT. */
    public static final class_9139<class_9129, class_1799> field_49268 = new class_9139<>() {
        public class_1799 decode(class_9129 buf) {
            int count = buf.method_10816();
            if (count <= 0) return field_8037;
            try {
                class_2487 nbt = (class_2487) class_2520.read((byte) 10, new ByteBufInputStream(buf));
                class_1799 stack = fromNbt(nbt).getOrThrow(IllegalStateException::new);
                stack.method_7939(count);
                return stack;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) {
                buf.method_10804(0);
                return;
            }
            buf.method_10804(stack.count);
            try {
                // Minecraft writes the item's registry id and then a binary component patch after
                // the count, not NBT, so these bytes do not match its network format.
                toNbt(stack).write(new ByteBufOutputStream(buf));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };
    /** Like the optional codec, but an empty stack is refused. */
    public static final class_9139<class_9129, class_1799> field_48349 = new class_9139<>() {
        public class_1799 decode(class_9129 buf) {
            class_1799 stack = field_49268.decode(buf);
            if (stack.method_7960()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }

        public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) throw new IllegalStateException("Empty ItemStack not allowed");
            field_49268.encode(buf, stack);
        }
    };

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
        this.components = new HashMap<>(this.item == null ? Map.of() : this.item.getComponents());
    }

    public class_1792 method_7909() {
        return item == null ? class_1802.field_8162 : item;
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public class_6880<class_1792> method_41409() {
        return method_7909().method_40131();
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public int method_7914() {
        // Reads the item's fixed size, so a changed max stack size component on this stack has no
        // effect here, unlike Minecraft, which reads the component from the stack.
        return method_7909().getMaxCount();
    }

    public class_1799 method_7972() {
        return method_46651(count);
    }

    public class_1799 method_46651(int newCount) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, newCount);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    /** Takes up to amount items off this stack into a new stack. */
    public class_1799 split(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 out = method_46651(taken);
        method_7934(taken);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** A null value removes the component. Returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public class_2561 method_7964() {
        class_2561 name = method_58694(class_9334.field_49631);
        if (name == null) name = method_58694(class_9334.field_50239);
        return name != null ? name : method_7909().getName();
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && a.components.equals(b.components);
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    /** Hash of item id and components (ignores the count). */
    public static int method_57355(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0;
        return 31 * (31 + class_7923.field_41178.method_10221(stack.item).hashCode()) + stack.components.hashCode();
    }

    @Override
    public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2520 toNbt(class_1799 stack) {
        if (stack.method_7960()) throw new IllegalArgumentException("Empty ItemStack cannot be encoded");
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(stack.item).toString());
        nbt.method_10569("count", stack.count);
        class_2487 changes = new class_2487();
        // Components removed from the item's defaults are not written, so decoding brings them
        // back; Minecraft records such removals as keys with a leading "!".
        stack.components.forEach((type, value) -> {
            Codec codec = type.getCodec();
            if (codec != null && !Objects.equals(stack.item.getComponents().get(type), value)) {
                codec.encodeStart(class_2509.field_11560, value).result()
                        .ifPresent(tag -> changes.method_10566(class_7923.field_49658.method_10221(type).toString(), (class_2520) tag));
            }
        });
        if (!changes.method_33133()) nbt.method_10566("components", changes);
        return nbt;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<class_1799> fromNbt(class_2520 element) {
        if (!(element instanceof class_2487 nbt)) return DataResult.error(() -> "Not a compound: " + element);
        class_2960 id = class_2960.method_12829(nbt.method_68564("id", ""));
        class_1792 item = id == null ? null : class_7923.field_41178.method_63535(id);
        if (item == null || item == class_1802.field_8162) return DataResult.error(() -> "Unknown or empty item: " + nbt.method_10580("id"));
        class_1799 stack = new class_1799(item, nbt.method_68083("count", 1));
        class_2487 changes = (class_2487) Objects.requireNonNullElseGet(nbt.method_10580("components"), class_2487::new);
        for (String key : changes.getKeys()) {
            class_2960 typeId = class_2960.method_12829(key);
            class_9331 type = typeId == null ? null : class_7923.field_49658.method_63535(typeId);
            if (type == null || type.getCodec() == null) continue;
            DataResult<?> value = type.getCodec().parse(class_2509.field_11560, changes.method_10580(key));
            if (!value.isSuccess()) return DataResult.error(() -> "Bad component " + key + ": " + value);
            stack.components.put(type, value.getOrThrow());
        }
        return DataResult.success(stack);
    }
}
