// Stand-in for Minecraft's BlockState (class_2680): an immutable block + property values; with() returns the canonical state.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class class_2680 {
    private final class_2248 block;
    private final Map<Property<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() { return block; }

    /**
     * True only for the block field_10124; Minecraft's isAir is true for every air block, cave and
     * void air included.
     */
    public boolean isAir() { return block == class_2246.field_10124; }

    public Map<Property<?>, Comparable<?>> getEntries() { return values; }

    public boolean contains(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (current.equals(value)) return this;
        if (!property.getValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.field_10647.find(next);
    }

    // Public entry points for right-clicks (the block hooks are protected); method_55780 is onUseWithItem.
    public class_1269 method_55780(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
        return block.method_55765(stack, this, world, hit.method_17777(), player, hand, hit);
    }

    public class_1269 onUse(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            values.forEach((p, v) -> j.add(p.getName() + "=" + name(p, v)));
            sb.append(j);
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.name((T) v); }
}
