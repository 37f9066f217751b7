// Stand-in for Minecraft's TypedEntityData (class_11580): a block entity type plus its saved data, as carried by item stacks.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class class_11580<T> {
    /** Block entity data as one compound with its type's "id" (the BLOCK_ENTITY_DATA component's form). */
    public static final Codec<class_11580<class_2591<?>>> CODEC = class_2509.codec(data -> {
        class_2487 nbt = data.nbt.copy();
        nbt.method_10582("id", String.valueOf(class_7923.field_41181.method_10221(data.type)));
        return nbt;
    }, element -> {
        if (!(element instanceof class_2487 nbt)) return DataResult.error(() -> "Not a compound: " + element);
        class_2591<?> type = class_7923.field_41181.method_63535(class_2960.method_12829(nbt.method_68564("id", "")));
        return type == null ? DataResult.error(() -> "Unknown block entity type in " + nbt) : DataResult.success(method_72535(type, nbt));
    });

    private final T type;
    private final class_2487 nbt;

    private class_11580(T type, class_2487 nbt) {
        this.type = type;
        this.nbt = nbt;
    }

    // create: keeps a copy of the data without its "id"
    public static <T> class_11580<T> method_72535(T type, class_2487 nbt) {
        class_2487 copy = new class_2487();
        for (String key : nbt.getKeys()) if (!key.equals("id")) copy.method_10566(key, nbt.method_10580(key).copy());
        return new class_11580<>(type, copy);
    }

    public T getType() { return type; }

    public class_2487 method_72539() { return nbt.copy(); }

    @Override
    public boolean equals(Object o) { return o instanceof class_11580<?> d && d.type == type && d.nbt.equals(nbt); }

    @Override
    public int hashCode() { return nbt.hashCode(); }

    @Override
    public String toString() { return "TypedEntityData{" + type + ", " + nbt + "}"; }
}
