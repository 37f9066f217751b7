// Stand-in for Minecraft's CraftingResultInventory (class_1731): one result slot and the recipe that made it.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1731 implements class_1263 {
    private class_1799 stack = class_1799.field_8037;
    @Nullable private class_8786<?> lastRecipe;

    @Override public int method_5439() { return 1; }
    @Override public boolean method_5442() { return stack.method_7960(); }
    /**
     * Any slot other than 0 reads as empty here; Minecraft's result inventory treats every slot
     * index as slot 0.
     */
    @Override public class_1799 method_5438(int slot) { return slot == 0 ? stack : class_1799.field_8037; }

    // Taking from the result always takes all of it.
    @Override
    public class_1799 method_5434(int slot, int amount) { return method_5441(slot); }

    @Override
    public class_1799 method_5441(int slot) {
        if (slot != 0) return class_1799.field_8037;
        class_1799 taken = stack;
        stack = class_1799.field_8037;
        return taken;
    }

    @Override public void method_5447(int slot, class_1799 stack) { if (slot == 0) this.stack = stack; }
    @Override public void method_5431() { }
    @Override public boolean method_5443(class_1657 player) { return true; }
    @Override public void method_5448() { stack = class_1799.field_8037; }

    public void method_7662(@Nullable class_8786<?> recipe) { this.lastRecipe = recipe; }
}
