// Stand-in for Minecraft's WriteView (class_11372), writing into an NbtCompound.
package net.minecraft;

import com.mojang.serialization.Codec;

public class class_11372 {
    private final class_2487 nbt;

    public class_11372(class_2487 nbt) { this.nbt = nbt; }

    public class_2487 getNbt() { return nbt; }

    public <T> void method_71468(String key, Codec<T> codec, T value) {
        // Encodes with plain NBT ops and no registry access, unlike the game's view; a failed
        // encode silently writes nothing.
        codec.encodeStart(class_2509.field_11560, value).result().ifPresent(e -> nbt.method_10566(key, e));
    }

    public void method_71472(String key, boolean value) { nbt.method_10566(key, new class_2520.NbtPrimitive((byte) (value ? 1 : 0))); }

    public void method_71462(String key, byte value) { nbt.method_10566(key, new class_2520.NbtPrimitive(value)); }

    public void method_71465(String key, int value) { nbt.method_10569(key, value); }

    public void method_71466(String key, long value) { nbt.method_10544(key, value); }

    public void method_71469(String key, String value) { nbt.method_10582(key, value); }

    // putIntArray (kept as a list of ints)
    public void method_71473(String key, int[] value) {
        class_2499 list = new class_2499();
        for (int v : value) list.add(new class_2520.NbtPrimitive(v));
        nbt.method_10566(key, list);
    }

    // getList: a list of child views, stored under the key
    public class_11374 method_71476(String key) {
        class_2499 list = new class_2499();
        nbt.method_10566(key, list);
        return new class_11374(list);
    }

    // Stand-in for WriteView.ListView (class_11374).
    public static class class_11374 {
        private final class_2499 list;

        class_11374(class_2499 list) { this.list = list; }

        public class_11372 method_71480() {
            class_2487 child = new class_2487();
            list.add(child);
            return new class_11372(child);
        }
    }
}
