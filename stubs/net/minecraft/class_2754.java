// Stand-in for Minecraft's EnumProperty (class_2754).
package net.minecraft;

import java.util.List;

public final class class_2754<E extends Enum<E>> extends Property<E> {
    private final List<E> values;

    public class_2754(String name, Class<E> type, List<E> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public List<E> getValues() { return values; }

    public String name(E value) {
        // Minecraft names values by asString; this lowercases toString.
        return value instanceof class_2350 d ? d.method_10151() : value.toString().toLowerCase(java.util.Locale.ROOT);
    }
}
