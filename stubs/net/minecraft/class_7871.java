// Stand-in for Minecraft's RegistryEntryLookup (class_7871) and its RegistryLookup (the registry manager view).
package net.minecraft;

import java.util.Optional;

public interface class_7871<T> {
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);

    /** RegistryLookup: finds a dynamic registry by its key. */
    interface class_7872 {
        /** The worlds' registry manager: the stand-in loads no dynamic registries (no enchantments, ...). */
        class_7872 EMPTY = new class_7872() {
            public <T> Optional<class_2378<T>> method_46759(class_5321<class_2378<T>> registryKey) {
                return Optional.empty();
            }
        };

        <T> Optional<class_2378<T>> method_46759(class_5321<class_2378<T>> registryKey);
    }
}
