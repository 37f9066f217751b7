// Stand-in for Minecraft's Slot (class_1735): one inventory index shown in a screen handler.
package net.minecraft;

import java.util.Optional;

public class class_1735 {
    public final class_1263 inventory;
    private final int index;
    public final int x;
    public final int y;
    public int id = -1;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int method_34266() { return index; }
    public class_1799 method_7677() { return inventory.method_5438(index); }
    public boolean method_7681() { return !method_7677().method_7960(); }
    public void setStack(class_1799 stack) { method_7673(stack); }

    public void method_7673(class_1799 stack) {
        inventory.method_5447(index, stack);
        method_7668();
    }

    public void method_7668() { inventory.method_5431(); }
    public int getMaxItemCount() { return inventory.method_5444(); }
    public int getMaxItemCount(class_1799 stack) { return Math.min(getMaxItemCount(), stack.method_7914()); }
    public class_1799 method_7671(int amount) { return inventory.method_5434(index, amount); }
    public void method_7667(class_1657 player, class_1799 stack) { method_7668(); }
    public boolean canInsert(class_1799 stack) { return true; }
    public boolean canTakeItems(class_1657 player) { return true; }
    public boolean canTakePartial(class_1657 player) { return true; }

    public Optional<class_1799> tryTakeStackRange(int min, int max, class_1657 player) {
        if (!canTakeItems(player)) return Optional.empty();
        if (!canTakePartial(player) && max < method_7677().method_7947()) return Optional.empty();
        class_1799 taken = method_7671(Math.min(min, max));
        if (taken.method_7960()) return Optional.empty();
        if (method_7677().method_7960()) setStack(class_1799.field_8037);
        return Optional.of(taken);
    }

    public class_1799 takeStackRange(int min, int max, class_1657 player) {
        Optional<class_1799> taken = tryTakeStackRange(min, max, player);
        taken.ifPresent(stack -> method_7667(player, stack));
        return taken.orElse(class_1799.field_8037);
    }

    public class_1799 insertStack(class_1799 stack) { return insertStack(stack, stack.method_7947()); }

    // Puts up to count of the stack in (the stack shrinks) and returns what is left of it.
    public class_1799 insertStack(class_1799 stack, int count) {
        if (stack.method_7960() || !canInsert(stack)) return stack;
        class_1799 existing = method_7677();
        int move = Math.min(Math.min(count, stack.method_7947()), getMaxItemCount(stack) - existing.method_7947());
        if (move <= 0) return stack;
        if (existing.method_7960()) {
            setStack(stack.method_46651(move));
        } else if (class_1799.method_31577(existing, stack)) {
            existing.method_7933(move);
            setStack(existing);
        } else {
            return stack;
        }
        stack.method_7934(move);
        return stack;
    }
}
