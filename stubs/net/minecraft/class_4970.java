// Stand-in for Minecraft's AbstractBlock (class_4970) and its Settings (class_2251).
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public abstract class_1792 method_8389();

    public class_2251 getSettings() { return settings; }

    // onUseWithItem: the default passes on to the plain use.
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_52423;
    }

    // onUse
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    public static class class_2251 {
        class_5321<class_2248> registryKey;
        boolean dropsNothing;

        private class_2251() {}

        public static class_2251 create() { return new class_2251(); }

        // copy: the block's settings, without its registry key
        public static class_2251 method_9630(class_4970 block) {
            class_2251 s = new class_2251();
            s.dropsNothing = block.settings.dropsNothing;
            return s;
        }

        public class_2251 method_42327() {
            dropsNothing = true;
            return this;
        }

        public class_2251 method_63500(class_5321<class_2248> key) {
            registryKey = key;
            return this;
        }

        public boolean isDropsNothing() { return dropsNothing; }
    }
}
