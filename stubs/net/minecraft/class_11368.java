// Stand-in for Minecraft's ReadView (class_11368), reading from an NbtCompound.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class class_11368 {
    private final class_2487 nbt;

    public class_11368(class_2487 nbt) { this.nbt = nbt; }

    public class_2487 getNbt() { return nbt; }

    private Optional<Number> number(String key) {
        return nbt.method_10580(key) instanceof class_2520.NbtPrimitive p && p.value() instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public <T> Optional<T> method_71426(String key, Codec<T> codec) {
        class_2520 element = nbt.method_10580(key);
        // Parses with plain NBT ops, without the registry access and error reporting the game's
        // view has; a failed parse just gives empty.
        return element == null ? Optional.empty() : codec.parse(class_2509.field_11560, element).result();
    }

    public boolean method_71433(String key, boolean fallback) { return number(key).map(n -> n.byteValue() != 0).orElse(fallback); }

    public byte method_71421(String key, byte fallback) { return number(key).map(Number::byteValue).orElse(fallback); }

    public int method_71424(String key, int fallback) { return number(key).map(Number::intValue).orElse(fallback); }

    public long method_71425(String key, long fallback) { return number(key).map(Number::longValue).orElse(fallback); }

    public String method_71428(String key, String fallback) { return nbt.method_68564(key, fallback); }

    // getOptionalIntArray
    public Optional<int[]> method_71442(String key) {
        // Reads a list of numbers, not the NBT int array the game stores.
        if (!(nbt.method_10580(key) instanceof class_2499 list)) return Optional.empty();
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            if (!(list.get(i) instanceof class_2520.NbtPrimitive p && p.value() instanceof Number n)) return Optional.empty();
            out[i] = n.intValue();
        }
        return Optional.of(out);
    }

    // getListReadView: the compounds of a list (empty when absent)
    public ListReadView method_71438(String key) {
        List<class_11368> views = new ArrayList<>();
        if (nbt.method_10580(key) instanceof class_2499 list) {
            for (class_2520 e : list) if (e instanceof class_2487 c) views.add(new class_11368(c));
        }
        return new ListReadView(views);
    }

    // Stand-in for ReadView.ListReadView.
    public static final class ListReadView implements Iterable<class_11368> {
        private final List<class_11368> views;

        ListReadView(List<class_11368> views) { this.views = views; }

        public boolean isEmpty() { return views.isEmpty(); }

        public Iterator<class_11368> iterator() { return views.iterator(); }
    }
}
