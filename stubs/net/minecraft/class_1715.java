// Stand-in for Minecraft's CraftingInventory (class_1715): the crafting grid; changes notify its screen handler.
package net.minecraft;

import java.util.List;

public class class_1715 implements class_8566 {
    private final List<class_1799> stacks;
    private final class_1703 handler;
    private final int width;
    private final int height;

    public class_1715(class_1703 handler, int width, int height) {
        this.stacks = class_2371.method_10213(width * height, class_1799.field_8037);
        this.handler = handler;
        this.width = width;
        this.height = height;
    }

    @Override public int method_5439() { return stacks.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override public class_1799 method_5441(int slot) { return class_1262.method_5428(stacks, slot); }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = class_1262.method_5430(stacks, slot, amount);
        if (!taken.method_7960()) handler.method_7609(this);
        return taken;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
        handler.method_7609(this);
    }

    @Override public void method_5431() { }
    @Override public boolean method_5443(class_1657 player) { return true; }
    @Override public void method_5448() { stacks.replaceAll(s -> class_1799.field_8037); }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public List<class_1799> getHeldStacks() { return stacks; }
}
