/*
 * Holds the item list for a metal chest, sized once from the tier's slot count, plus a flag saying
 * whether breaking the chest keeps its contents. It implements the standard inventory calls over
 * that list and marks itself dirty on most changes. It saves and loads the flag and the occupied
 * slots through the block entity write and read methods. The block reads the flag on break and
 * copies this serialized data into the dropped item.
 */
package com.brivalin.block;

import com.brivalin.storage.MetalChestTier;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

/**
 * Metal chest block entity with a tier-dependent slot count and optional
 * "retains inventory" mode (applied as an upgrade).
 *
 * When retainsInventory = true:
 *   - Breaking the block drops a placeable item with all items in its NBT.
 *   - No items spill when broken.
 */
public class MetalChestBlockEntity extends class_2586 implements class_1263 {

    private final MetalChestTier tier;
    /**
     * Length is fixed for the entity's life, and unused slots hold the empty stack rather than
     * null.
     */
    private final class_2371<class_1799> inventory;

    /** If true, inventory is preserved when the block is broken. */
    private boolean retainsInventory = false;

    public MetalChestBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state,
                                  MetalChestTier tier) {
        super(type, pos, state);
        this.tier = tier;
        this.inventory = class_2371.method_10213(tier.getSlotCount(), class_1799.field_8037);
    }

    public MetalChestTier getTier() {
        return tier;
    }

    public boolean retainsInventory() {
        return retainsInventory;
    }

    public void setRetainsInventory(boolean retainsInventory) {
        this.retainsInventory = retainsInventory;
        method_5431();
    }

    // ── Inventory ────────────────────────────────────────────────────────────────

    @Override
    public int method_5439() {
        return inventory.size();
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : inventory) {
            if (!stack.method_7960()) return false;
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        // Out-of-range indices read as the empty stack instead of throwing.
        if (slot < 0 || slot >= inventory.size()) return class_1799.field_8037;
        return inventory.get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 result = class_1262.method_5430(inventory, slot, amount);
        // Marks dirty only when something was actually removed.
        if (!result.method_7960()) method_5431();
        return result;
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1262.method_5428(inventory, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= inventory.size()) return;
        // The stack is stored first and then trimmed in place, so the slot holds the trimmed
        // object: 100 items against a limit of 64 leave 64 in the slot.
        inventory.set(slot, stack);
        if (!stack.method_7960() && stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // Delegates to the standard inventory reach check for this block entity.
        return class_1263.method_49105(this, player);
    }

    @Override
    public void method_5448() {
        inventory.clear();
        method_5431();
    }

    /** Direct access to the backing item list. */
    public class_2371<class_1799> getInventory() {
        // Live list: edits made through it skip the dirty marking the setters perform.
        return inventory;
    }

    // ── NBT ──────────────────────────────────────────────────────────────────────

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        view.method_71472("RetainsInventory", retainsInventory);
        class_11372.class_11374 list = view.method_71476("Items");
        for (int i = 0; i < inventory.size(); i++) {
            class_1799 stack = inventory.get(i);
            // Only occupied slots are written, each with its own index.
            if (!stack.method_7960()) {
                class_11372 item = list.method_71480();
                // The index is stored as a byte and masked with 255 on read, so slot 200 is saved
                // as -56 and read back as 200.
                item.method_71462("Slot", (byte) i);
                item.method_71468("item", class_1799.field_24671, stack);
            }
        }
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        // Cleared first because slots absent from the save mean empty; without this, items held
        // before the load would survive it.
        inventory.clear();
        retainsInventory = view.method_71433("RetainsInventory", false);
        for (class_11368 item : view.method_71438("Items")) {
            // An entry with no Slot value lands in slot 0.
            int slot = item.method_71421("Slot", (byte) 0) & 255;
            item.method_71426("item", class_1799.field_24671).ifPresent(stack -> {
                // Entries beyond this tier's size, and empty stacks, are skipped without error.
                if (slot >= 0 && slot < inventory.size()) {
                    if (!stack.method_7960()) inventory.set(slot, stack);
                }
            });
        }
    }
}
