// Stand-in for Minecraft's Item (class_1792): max count, default components, recipe remainder.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final class_1792 recipeRemainder;
    private final Map<class_9331<?>, Object> components;
    private final class_5321<class_1792> registryKey;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.recipeRemainder = settings.recipeRemainder;
        this.components = Map.copyOf(settings.components);
        this.registryKey = settings.registryKey;
    }

    public class_1792 method_8389() {
        return this;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** Default components every stack of this item starts with. */
    public Map<class_9331<?>, Object> getComponents() {
        return components;
    }

    /** Right-click in the air; items without their own use pass. */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Always passes here, even for an item with a food, consumable or equippable component,
        // which Minecraft's item use acts on.
        return class_1269.field_5811;
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public class_1799 method_7858() {
        return recipeRemainder == null ? class_1799.field_8037 : new class_1799(recipeRemainder);
    }

    public class_6880.class_6883<class_1792> method_40131() {
        return class_7923.field_41178.getEntry(this);
    }

    public String getTranslationKey() {
        class_2960 id = registryKey != null ? registryKey.method_29177() : class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 getName() {
        return class_2561.method_43471(getTranslationKey());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Settings. */
    public static class class_1793 {
        private int maxCount = 64;
        private class_1792 recipeRemainder;
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();
        private class_5321<class_1792> registryKey;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.registryKey = key;
            return this;
        }

        public class_1793 recipeRemainder(class_1792 item) {
            this.recipeRemainder = item;
            return this;
        }
    }
}
