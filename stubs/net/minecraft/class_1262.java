// Stand-in for Minecraft's Inventories (class_1262): helpers over a list of stacks.
package net.minecraft;

import java.util.List;

public final class class_1262 {
    private class_1262() {}

    // splitStack
    public static class_1799 method_5430(List<class_1799> stacks, int slot, int amount) {
        if (slot < 0 || slot >= stacks.size() || amount <= 0) return class_1799.field_8037;
        class_1799 stack = stacks.get(slot);
        if (stack.method_7960()) return class_1799.field_8037;
        int n = Math.min(amount, stack.method_7947());
        class_1799 taken = stack.method_46651(n);
        stack.method_7934(n);
        return taken;
    }

    // removeStack
    public static class_1799 method_5428(List<class_1799> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, class_1799.field_8037) : class_1799.field_8037;
    }

    /** Writes the non-empty stacks as an "Items" list of {Slot, item}. */
    public static void writeData(class_11372 view, List<class_1799> stacks) {
        // Minecraft puts each stack's own fields beside Slot; this stub nests them under an item
        // key.
        class_11372.class_11374 list = view.method_71476("Items");
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).method_7960()) continue;
            class_11372 entry = list.method_71480();
            entry.method_71462("Slot", (byte) i);
            entry.method_71468("item", class_1799.field_24671, stacks.get(i));
        }
    }

    public static void readData(class_11368 view, List<class_1799> stacks) {
        // Minecraft's readData does not clear the slots first; this stub does.
        for (int i = 0; i < stacks.size(); i++) stacks.set(i, class_1799.field_8037);
        for (class_11368 entry : view.method_71438("Items")) {
            int slot = entry.method_71421("Slot", (byte) 0) & 255;
            if (slot < stacks.size()) entry.method_71426("item", class_1799.field_24671).ifPresent(s -> stacks.set(slot, s));
        }
    }
}
