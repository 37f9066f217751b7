// Stand-in for Minecraft's ScreenHandler (class_1703): slots, cursor stack and vanilla click handling.
package net.minecraft;

import java.util.Optional;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no tracked stacks, properties or listeners, so nothing is synced to a client as
 * Minecraft's ScreenHandler does.
 */
public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.of();
    public final int field_7763;
    private class_1799 cursorStack = class_1799.field_8037;
    private int revision;

    /**
     * The handler type is dropped, so there is no type lookup here.
     */
    protected class_1703(@Nullable class_3917<?> type, int syncId) {
        this.field_7763 = syncId;
    }

    public abstract class_1799 method_7601(class_1657 player, int index);
    public abstract boolean method_7597(class_1657 player);

    public class_1735 addSlot(class_1735 slot) {
        slot.id = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public class_1799 method_34255() { return cursorStack; }
    public void method_34254(class_1799 stack) { this.cursorStack = stack; }
    public int method_37422() { return revision = (revision + 1) & 32767; }
    public boolean method_7604(class_1657 player, int id) { return false; }
    public void method_7609(class_1263 inventory) { method_7623(); }
    /**
     * Empty here; Minecraft compares each slot with its tracked copy and syncs changes.
     */
    public void method_7623() { }
    public void method_34252() { }
    public boolean canInsertIntoSlot(class_1799 stack, class_1735 slot) { return true; }

    // Closing hands the cursor stack back to the player (dropped when it does not fit).
    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960()) {
            player.method_31548().offerOrDrop(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }

    // Vanilla click semantics; slot -999 is outside the window. Dragging (QUICK_CRAFT) is not modelled.
    public void onSlotClick(int slotIndex, int button, class_1713 action, class_1657 player) {
        switch (action) {
            case PICKUP, QUICK_MOVE -> {
                if (button != 0 && button != 1) return;
                if (slotIndex == -999) {
                    if (cursorStack.method_7960()) return;
                    if (button == 0) {
                        player.method_7328(cursorStack, true);
                        cursorStack = class_1799.field_8037;
                    } else {
                        player.method_7328(split(cursorStack, 1), true);
                    }
                } else if (slotIndex >= 0 && action == class_1713.QUICK_MOVE) {
                    class_1735 slot = field_7761.get(slotIndex);
                    if (!slot.canTakeItems(player)) return;
                    class_1799 moved = method_7601(player, slotIndex);
                    while (!moved.method_7960() && slot.method_7677().method_7909() == moved.method_7909()) moved = method_7601(player, slotIndex);
                } else if (slotIndex >= 0) {
                    // Minecraft first lets the clicked and cursor items handle the click, as
                    // bundles do; this stub goes straight to the plain pickup.
                    pickup(field_7761.get(slotIndex), button == 0, player);
                }
            }
            case SWAP -> {
                if (slotIndex >= 0 && (button >= 0 && button < 9 || button == class_1661.OFF_HAND_SLOT)) swap(field_7761.get(slotIndex), button, player);
            }
            case CLONE -> {
                if (player.method_68878() && cursorStack.method_7960() && slotIndex >= 0) {
                    class_1735 slot = field_7761.get(slotIndex);
                    if (slot.method_7681()) cursorStack = slot.method_7677().method_46651(slot.method_7677().method_7914());
                }
            }
            case THROW -> {
                if (cursorStack.method_7960() && slotIndex >= 0) {
                    class_1735 slot = field_7761.get(slotIndex);
                    int count = button == 0 ? 1 : slot.method_7677().method_7947();
                    player.method_7328(slot.takeStackRange(count, Integer.MAX_VALUE, player), true);
                }
            }
            case PICKUP_ALL -> {
                if (slotIndex >= 0) pickupAll(field_7761.get(slotIndex), button, player);
            }
            default -> { }
        }
    }

    private void pickup(class_1735 slot, boolean left, class_1657 player) {
        class_1799 slotStack = slot.method_7677();
        class_1799 cursor = cursorStack;
        if (slotStack.method_7960()) {
            if (!cursor.method_7960()) cursorStack = slot.insertStack(cursor, left ? cursor.method_7947() : 1);
        } else if (slot.canTakeItems(player)) {
            if (cursor.method_7960()) {
                int count = left ? slotStack.method_7947() : (slotStack.method_7947() + 1) / 2;
                slot.tryTakeStackRange(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    cursorStack = taken;
                    slot.method_7667(player, taken);
                });
            } else if (slot.canInsert(cursor)) {
                if (class_1799.method_31577(slotStack, cursor)) {
                    cursorStack = slot.insertStack(cursor, left ? cursor.method_7947() : 1);
                } else if (cursor.method_7947() <= slot.getMaxItemCount(cursor)) {
                    cursorStack = slotStack;
                    slot.setStack(cursor);
                }
            } else if (class_1799.method_31577(slotStack, cursor)) {
                Optional<class_1799> taken = slot.tryTakeStackRange(slotStack.method_7947(), cursor.method_7914() - cursor.method_7947(), player);
                taken.ifPresent(stack -> {
                    cursor.method_7933(stack.method_7947());
                    slot.method_7667(player, stack);
                });
            }
        }
        slot.method_7668();
    }

    private void swap(class_1735 slot, int button, class_1657 player) {
        class_1661 inventory = player.method_31548();
        class_1799 hotbar = inventory.method_5438(button);
        class_1799 slotStack = slot.method_7677();
        if (hotbar.method_7960() && slotStack.method_7960()) return;
        if (hotbar.method_7960()) {
            if (!slot.canTakeItems(player)) return;
            inventory.method_5447(button, slotStack);
            slot.setStack(class_1799.field_8037);
            slot.method_7667(player, slotStack);
        } else if (slotStack.method_7960()) {
            if (!slot.canInsert(hotbar)) return;
            int max = slot.getMaxItemCount(hotbar);
            if (hotbar.method_7947() > max) {
                slot.setStack(split(hotbar, max));
            } else {
                inventory.method_5447(button, class_1799.field_8037);
                slot.setStack(hotbar);
            }
        } else if (slot.canTakeItems(player) && slot.canInsert(hotbar)) {
            int max = slot.getMaxItemCount(hotbar);
            if (hotbar.method_7947() > max) {
                slot.setStack(split(hotbar, max));
                slot.method_7667(player, slotStack);
                if (!inventory.method_7394(slotStack)) player.method_7328(slotStack, true);
            } else {
                inventory.method_5447(button, slotStack);
                slot.setStack(hotbar);
                slot.method_7667(player, slotStack);
            }
        }
    }

    // Double click: gathers matching stacks into the cursor, non-full stacks first.
    private void pickupAll(class_1735 clicked, int button, class_1657 player) {
        class_1799 cursor = cursorStack;
        if (cursor.method_7960() || clicked.method_7681() && clicked.canTakeItems(player)) return;
        int start = button == 0 ? 0 : field_7761.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < field_7761.size() && cursor.method_7947() < cursor.method_7914(); i += step) {
                class_1735 slot = field_7761.get(i);
                class_1799 stack = slot.method_7677();
                if (!slot.method_7681() || !class_1799.method_31577(cursor, stack) || !slot.canTakeItems(player) || !canInsertIntoSlot(cursor, slot)) continue;
                if (pass == 0 && stack.method_7947() == stack.method_7914()) continue;
                class_1799 taken = slot.takeStackRange(stack.method_7947(), cursor.method_7914() - cursor.method_7947(), player);
                cursor.method_7933(taken.method_7947());
            }
        }
    }

    // Moves the stack into slots [start, end): first onto matching stacks, then into the first empty slot.
    public boolean insertItem(class_1799 stack, int start, int end, boolean fromLast) {
        boolean inserted = false;
        if (stack.method_7914() > 1) {
            for (int i = fromLast ? end - 1 : start; !stack.method_7960() && (fromLast ? i >= start : i < end); i += fromLast ? -1 : 1) {
                class_1735 slot = field_7761.get(i);
                class_1799 existing = slot.method_7677();
                if (existing.method_7960() || !class_1799.method_31577(stack, existing)) continue;
                int max = slot.getMaxItemCount(existing);
                int move = Math.min(stack.method_7947(), max - existing.method_7947());
                if (move <= 0) continue;
                stack.method_7934(move);
                existing.method_7933(move);
                slot.method_7668();
                inserted = true;
            }
        }
        if (!stack.method_7960()) {
            for (int i = fromLast ? end - 1 : start; fromLast ? i >= start : i < end; i += fromLast ? -1 : 1) {
                class_1735 slot = field_7761.get(i);
                if (slot.method_7681() || !slot.canInsert(stack)) continue;
                slot.setStack(split(stack, Math.min(stack.method_7947(), slot.getMaxItemCount(stack))));
                slot.method_7668();
                inserted = true;
                break;
            }
        }
        return inserted;
    }

    static class_1799 split(class_1799 stack, int amount) {
        int count = Math.min(amount, stack.method_7947());
        class_1799 taken = stack.method_46651(count);
        stack.method_7934(count);
        return taken;
    }

    /**
     * Every slot sits at 0,0; Minecraft's addPlayerSlots takes a left and top and lays the slots
     * out in rows.
     */
    protected void addPlayerSlots(class_1661 inventory) {
        for (int i = 9; i < class_1661.MAIN_SIZE; i++) addSlot(new class_1735(inventory, i, 0, 0));
        for (int i = 0; i < 9; i++) addSlot(new class_1735(inventory, i, 0, 0));
    }

    // The player's own screen: 0 result, 1-4 2x2 grid, 5-8 armor, 9-35 main, 36-44 hotbar, 45 offhand.
    public static class PlayerScreenHandler extends class_1703 {
        private final class_1715 craftingInput = new class_1715(this, 2, 2);
        private final class_1731 craftingResult = new class_1731();
        private final class_1657 owner;

        public PlayerScreenHandler(class_1661 inventory) {
            super(null, 0);
            this.owner = inventory.player;
            addSlot(new class_1734(owner, craftingInput, craftingResult, 0, 0, 0));
            for (int i = 0; i < 4; i++) addSlot(new class_1735(craftingInput, i, 0, 0));
            // These are plain slots, so unlike Minecraft's armor slots they accept any item.
            for (int i = 39; i >= 36; i--) addSlot(new class_1735(inventory, i, 0, 0));
            addPlayerSlots(inventory);
            addSlot(new class_1735(inventory, class_1661.OFF_HAND_SLOT, 0, 0));
        }

        @Override
        public void method_7609(class_1263 inventory) {
            // Unlike Minecraft, the result is set without checking that the player may craft the
            // recipe, without recording it as the last recipe and without a slot update packet.
            if (inventory != craftingInput || !(owner.getWorld() instanceof class_3218 world)) return;
            class_9694 input = craftingInput.method_59961();
            craftingResult.method_5447(0, world.method_8503().method_3772().method_8132(class_3956.field_17545, input, world)
                    .map(recipe -> recipe.comp_1933().method_8116(input, world.method_30349())).orElse(class_1799.field_8037));
        }

        @Override
        public class_1799 method_7601(class_1657 player, int index) {
            class_1735 slot = field_7761.get(index);
            if (!slot.method_7681()) return class_1799.field_8037;
            class_1799 stack = slot.method_7677();
            class_1799 original = stack.method_7972();
            // Minecraft also sends armor and offhand items from the main slots into empty
            // equipment slots first, and drops what is left of a shift-clicked craft result;
            // neither happens here.
            boolean moved = index < 9 ? insertItem(stack, 9, 45, index == 0)
                    : index < 36 ? insertItem(stack, 36, 45, false)
                    : index < 45 ? insertItem(stack, 9, 36, false) : insertItem(stack, 9, 45, false);
            if (!moved) return class_1799.field_8037;
            if (stack.method_7960()) slot.setStack(class_1799.field_8037);
            else slot.method_7668();
            slot.method_7667(player, stack);
            return original;
        }

        @Override public boolean method_7597(class_1657 player) { return true; }

        @Override
        public void method_7595(class_1657 player) {
            super.method_7595(player);
            for (int i = 0; i < craftingInput.method_5439(); i++) player.method_31548().offerOrDrop(craftingInput.method_5441(i));
            craftingResult.method_5448();
        }
    }
}
