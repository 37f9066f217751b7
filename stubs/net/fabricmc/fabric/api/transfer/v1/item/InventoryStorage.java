// Stand-in for Fabric Transfer API's InventoryStorage: live slot wrappers over a vanilla Inventory.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import org.jetbrains.annotations.Nullable;

public final class InventoryStorage implements Storage<ItemVariant> {
    // One wrapper per inventory, so every lookup in a transaction shares the same slot snapshots.
    private static final Map<class_1263, InventoryStorage> WRAPPERS = new WeakHashMap<>();

    private final class_1263 inventory;
    private final List<SingleSlotStorage<ItemVariant>> slots = new ArrayList<>();

    private InventoryStorage(class_1263 inventory) {
        this.inventory = inventory;
    }

    /**
     * The side is ignored here; Fabric API limits a sided inventory to the slots and transfers it
     * allows from that side.
     */
    public static InventoryStorage of(class_1263 inventory, @Nullable class_2350 side) {
        InventoryStorage storage = WRAPPERS.computeIfAbsent(inventory, InventoryStorage::new);
        storage.resize();
        return storage;
    }

    private void resize() {
        while (slots.size() < inventory.method_5439()) slots.add(new Slot(slots.size()));
    }

    public List<SingleSlotStorage<ItemVariant>> getSlots() {
        return Collections.unmodifiableList(slots);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long inserted = 0;
        // Stack onto matching slots first, then fill empty ones.
        for (int pass = 0; pass < 2; pass++) {
            for (SingleSlotStorage<ItemVariant> slot : slots) {
                if (inserted >= maxAmount) return inserted;
                if (slot.isResourceBlank() == (pass == 1)) inserted += slot.insert(resource, maxAmount - inserted, transaction);
            }
        }
        return inserted;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long extracted = 0;
        for (SingleSlotStorage<ItemVariant> slot : slots) {
            if (extracted >= maxAmount) break;
            extracted += slot.extract(resource, maxAmount - extracted, transaction);
        }
        return extracted;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        return Collections.<StorageView<ItemVariant>>unmodifiableList(slots).iterator();
    }

    private final class Slot extends SnapshotParticipant<class_1799> implements SingleSlotStorage<ItemVariant> {
        private final int index;

        private Slot(int index) {
            this.index = index;
        }

        private class_1799 stack() {
            return inventory.method_5438(index);
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            class_1799 current = stack();
            // Fabric API also refuses a stack that the inventory's slot validity check rejects;
            // this stub skips that check.
            if (resource.isBlank() || maxAmount <= 0 || !current.method_7960() && !resource.matches(current)) return 0;
            int limit = Math.min(inventory.method_5444(), resource.toStack(1).method_7914());
            int count = current.method_7960() ? 0 : current.method_7947();
            int moved = (int) Math.min(maxAmount, Math.max(0, limit - count));
            if (moved > 0) {
                updateSnapshots(transaction);
                inventory.method_5447(index, resource.toStack(count + moved));
            }
            return moved;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            class_1799 current = stack();
            if (resource.isBlank() || maxAmount <= 0 || current.method_7960() || !resource.matches(current)) return 0;
            int moved = (int) Math.min(maxAmount, current.method_7947());
            updateSnapshots(transaction);
            int left = current.method_7947() - moved;
            inventory.method_5447(index, left > 0 ? current.method_46651(left) : class_1799.field_8037);
            return moved;
        }

        @Override
        public boolean isResourceBlank() {
            return stack().method_7960();
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(stack());
        }

        @Override
        public long getAmount() {
            return stack().method_7960() ? 0 : stack().method_7947();
        }

        @Override
        public long getCapacity() {
            class_1799 current = stack();
            return Math.min(inventory.method_5444(), current.method_7960() ? 64 : current.method_7914());
        }

        @Override
        protected class_1799 createSnapshot() {
            return stack().method_7972();
        }

        @Override
        protected void readSnapshot(class_1799 snapshot) {
            inventory.method_5447(index, snapshot);
        }

        @Override
        protected void onFinalCommit() {
            inventory.method_5431();
        }
    }
}
