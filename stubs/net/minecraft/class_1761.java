// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab with a name, an icon and its entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final EntryCollector entryCollector;

    class_1761(class_2561 displayName, Supplier<class_1799> icon, EntryCollector entryCollector) {
        this.displayName = displayName;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    public class_2561 getDisplayName() {
        return displayName;
    }

    public class_1799 getIcon() {
        return icon == null ? class_1799.field_8037 : icon.get();
    }

    /** Runs the entry collector and returns the stacks it added. */
    public List<class_1799> getDisplayStacks() {
        List<class_1799> stacks = new ArrayList<>();
        // The collector gets a null display context and runs again on each call, while Minecraft
        // fills the stacks once through its entry update with a real context and returns that
        // collection.
        if (entryCollector != null) entryCollector.accept(null, item -> stacks.add(new class_1799(item)));
        return stacks;
    }

    /** Entries. */
    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    @FunctionalInterface
    public interface EntryCollector {
        void accept(Object displayContext, class_7704 entries);
    }

    /** Builder. */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon;
        private EntryCollector entryCollector;

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(EntryCollector entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entryCollector);
        }
    }
}
