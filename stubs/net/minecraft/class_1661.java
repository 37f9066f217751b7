// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 hotbar), 4 armor (36-39), offhand (40).
package net.minecraft;

import java.util.List;

public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;
    public final class_1657 player;
    private final List<class_1799> stacks = class_2371.method_10213(41, class_1799.field_8037);
    private int selectedSlot;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public int getSelectedSlot() { return selectedSlot; }
    public void setSelectedSlot(int slot) { this.selectedSlot = slot; }

    @Override public int method_5439() { return stacks.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override public class_1799 method_5434(int slot, int amount) { return class_1262.method_5430(stacks, slot, amount); }
    @Override public class_1799 method_5441(int slot) { return class_1262.method_5428(stacks, slot); }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < stacks.size()) stacks.set(slot, stack);
    }

    @Override public void method_5431() { }
    @Override public boolean method_5443(class_1657 player) { return true; }
    @Override public void method_5448() { stacks.replaceAll(s -> class_1799.field_8037); }

    // Moves as much of the stack as fits (it shrinks); true when all of it went in. Creative players lose the rest.
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before;
        do {
            before = stack.method_7947();
            addStack(stack);
        } while (!stack.method_7960() && stack.method_7947() < before);
        if (!stack.method_7960() && stack.method_7947() == before && player.method_68878()) {
            stack.method_7939(0);
            return true;
        }
        return stack.method_7960();
    }

    /**
     * Minecraft's offerOrDrop drops what does not fit even for creative players; going through
     * method_7394 here, a creative player's remainder is lost instead.
     */
    public void offerOrDrop(class_1799 stack) {
        if (!method_7394(stack)) player.method_7328(stack, false);
    }

    private void addStack(class_1799 stack) {
        int slot = occupiedSlotWithRoom(stack);
        if (slot < 0) slot = emptySlot();
        if (slot < 0) return;
        class_1799 existing = stacks.get(slot);
        int room = Math.min(stack.method_7914(), method_5444()) - (existing.method_7960() ? 0 : existing.method_7947());
        int move = Math.min(stack.method_7947(), room);
        if (move <= 0) return;
        if (existing.method_7960()) stacks.set(slot, stack.method_46651(move));
        else existing.method_7933(move);
        stack.method_7934(move);
    }

    private int occupiedSlotWithRoom(class_1799 stack) {
        if (canStackAddMore(stacks.get(selectedSlot), stack)) return selectedSlot;
        if (canStackAddMore(stacks.get(OFF_HAND_SLOT), stack)) return OFF_HAND_SLOT;
        for (int i = 0; i < MAIN_SIZE; i++) if (canStackAddMore(stacks.get(i), stack)) return i;
        return -1;
    }

    private boolean canStackAddMore(class_1799 existing, class_1799 stack) {
        return !existing.method_7960() && class_1799.method_31577(existing, stack) && existing.method_7914() > 1
                && existing.method_7947() < Math.min(existing.method_7914(), method_5444());
    }

    private int emptySlot() {
        for (int i = 0; i < MAIN_SIZE; i++) if (stacks.get(i).method_7960()) return i;
        return -1;
    }
}
