// Stand-in for Minecraft's Registry (class_2378): ids to values in registration order, with an optional default.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2378<T> implements class_7871<T>, Iterable<T> {
    private final class_5321<class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<T, class_6880.class_6883<T>> entries = new IdentityHashMap<>();

    /** defaultId: for a defaulted registry, the value unknown ids resolve to; null otherwise. */
    public class_2378(class_5321<class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        return method_39197(registry, class_5321.method_29179(registry.key, id), value);
    }

    /**
     * Registration never freezes here and can happen at any time, unlike Minecraft, whose built-in
     * registries freeze after bootstrap and then throw on any further registration.
     */
    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        class_2960 id = key.method_29177();
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.method_29177());
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public class_5321<class_2378<T>> getKey() {
        return key;
    }

    public class_2960 method_10221(T value) {
        class_2960 id = ids.get(value);
        return id != null ? id : defaultId;
    }

    public T method_63535(class_2960 id) {
        class_7923.bootstrap();
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public Optional<class_5321<T>> getKey(T value) {
        class_2960 id = ids.get(value);
        return id == null ? Optional.empty() : Optional.of(class_5321.method_29179(key, id));
    }

    public class_6880.class_6883<T> getEntry(T value) {
        return entries.computeIfAbsent(value, v -> new class_6880.class_6883<>(this, v));
    }

    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> valueKey) {
        class_7923.bootstrap();
        T value = byId.get(valueKey.method_29177());
        return value == null ? Optional.empty() : Optional.of(getEntry(value));
    }

    public Set<class_2960> getIds() {
        class_7923.bootstrap();
        return byId.keySet();
    }

    public Iterator<T> iterator() {
        class_7923.bootstrap();
        return byId.values().iterator();
    }
}
