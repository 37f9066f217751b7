// Stand-in for Minecraft's Registries (class_7923): the static registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = create(class_7924.field_41197, class_2960.method_60656("air"));
    public static final class_2378<class_2248> field_41175 = create(class_7924.field_41254, class_2960.method_60656("air"));
    public static final class_2378<class_2591<?>> field_41181 = create(class_5321.ofRegistry(class_2960.method_60656("block_entity_type")), null);
    public static final class_2378<class_3917<?>> field_41187 = create(class_5321.ofRegistry(class_2960.method_60656("menu")), null);
    public static final class_2378<class_9331<?>> field_49658 = create(class_5321.ofRegistry(class_2960.method_60656("data_component_type")), null);
    public static final class_2378<class_1761> field_44687 = create(class_7924.field_44688, null);

    private static boolean bootstrapped;

    private class_7923() {
    }

    /** Loads the vanilla content classes (they register themselves); registries call this before lookups by id. */
    static void bootstrap() {
        // Registries are filled here on the first demand by loading the content classes;
        // Minecraft's Bootstrap fills them once at startup and then freezes them.
        if (bootstrapped) return;
        bootstrapped = true;
        try {
            for (String name : new String[] {"class_9334", "class_2246", "class_2591", "class_1802"}) Class.forName("net.minecraft." + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> class_2378<T> create(class_5321<class_2378<T>> key, class_2960 defaultId) {
        return new class_2378<>(key, defaultId);
    }
}
