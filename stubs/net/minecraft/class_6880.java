// Stand-in for Minecraft's RegistryEntry (class_6880): a registry value and its key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();

    Optional<class_5321<T>> method_40230();

    /** Reference: an entry owned by a registry; its key is the value's current id there. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2378<T> registry;
        private final T value;

        class_6883(class_2378<T> registry, T value) {
            this.registry = registry;
            this.value = value;
        }

        public T comp_349() {
            return value;
        }

        public Optional<class_5321<T>> method_40230() {
            // Looks the key up on each call; Minecraft's Reference keeps the key it was bound
            // with.
            return registry.getKey(value);
        }

        @Override
        public String toString() {
            return "Reference{" + method_40230().map(Object::toString).orElse("unregistered") + "=" + value + "}";
        }
    }
}
