// Stand-in for Minecraft's StateManager (class_2689): every combination of an owner's property values, built once.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> stateList = new ArrayList<>();

    private class_2689(O owner, List<Property<?>> props, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        for (Property<?> p : props) properties.put(p.getName(), p);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : p.getValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                    m.put(p, value);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            S state = factory.apply(owner, Collections.unmodifiableMap(combo));
            states.put(combo, state);
            stateList.add(state);
        }
    }

    public S method_11664() { return stateList.get(0); }

    public O getOwner() { return owner; }

    public List<S> getStates() { return Collections.unmodifiableList(stateList); }

    /**
     * In insertion order; Minecraft's StateManager keeps its properties sorted by name.
     */
    public Collection<Property<?>> getProperties() { return properties.values(); }

    public Property<?> getProperty(String name) { return properties.get(name); }

    /** The state with these exact property values (used by the states' with). */
    S find(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static class class_2690<O, S> {
        private final O owner;
        private final List<Property<?>> props = new ArrayList<>();

        public class_2690(O owner) { this.owner = owner; }

        public class_2690<O, S> method_11667(Property<?>... properties) {
            for (Property<?> p : properties) {
                // Only duplicate names are rejected; Minecraft's builder also rejects invalid
                // names and properties with fewer than two values.
                if (props.stream().anyMatch(q -> q.getName().equals(p.getName()))) throw new IllegalArgumentException("Duplicate property " + p.getName());
                props.add(p);
            }
            return this;
        }

        public class_2689<O, S> build(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, props, factory);
        }
    }
}
