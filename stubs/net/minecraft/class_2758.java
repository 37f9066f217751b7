// Stand-in for Minecraft's IntProperty (class_2758).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_2758 extends Property<Integer> {
    private final List<Integer> values;

    private class_2758(String name, int min, int max) {
        super(name, Integer.class);
        List<Integer> list = new ArrayList<>();
        for (int i = min; i <= max; i++) list.add(i);
        values = Collections.unmodifiableList(list);
    }

    /**
     * No range check, unlike Minecraft: max below min gives no values.
     */
    public static class_2758 method_11867(String name, int min, int max) { return new class_2758(name, min, max); }

    public List<Integer> getValues() { return values; }

    public String name(Integer value) { return value.toString(); }
}
