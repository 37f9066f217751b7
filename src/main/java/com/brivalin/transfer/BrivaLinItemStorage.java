/*
 * Exposes a block entity's effective digital storage to Fabric's item transfer API, with optional
 * per-side automation filtering. Insert and extract test the side rule on a one-count template,
 * register a snapshot with the transaction, then hand the change to BrivaLinMutationService. The
 * iterator hands out views over a copied entry list and skips entries the side may not extract;
 * each view's extract routes back through the outer extract. On rollback, readSnapshot restores
 * the entry order and per-entry counts that createSnapshot captured, on the same storage object
 * that was current at capture time.
 */
package com.brivalin.transfer;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.StoredItemEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.class_1799;
import net.minecraft.class_2350;

import org.jetbrains.annotations.Nullable;

public class BrivaLinItemStorage extends SnapshotParticipant<BrivaLinItemStorage.StorageSnapshot> implements Storage<ItemVariant> {

    /**
     * Every call reaches the storage through this entity's getEffectiveStorage, so nothing about
     * the storage is cached here.
     */
    private final BrivaLinBlockEntity blockEntity;
    /**
     * A null side means the storage is not tied to a face, and every stack passes both the insert
     * and the extract checks.
     */
    @Nullable
    private final class_2350 side;

    public BrivaLinItemStorage(BrivaLinBlockEntity blockEntity) {
        // A storage built with this constructor applies no side filtering at all.
        this(blockEntity, null);
    }

    public BrivaLinItemStorage(BrivaLinBlockEntity blockEntity, @Nullable class_2350 side) {
        this.blockEntity = blockEntity;
        this.side = side;
    }

    private DigitalStorage storage() {
        return blockEntity.getEffectiveStorage();
    }

    private boolean canInsert(class_1799 stack) {
        return side == null || blockEntity.canAutomationInsert(side, stack);
    }

    private boolean canExtract(class_1799 stack) {
        return side == null || blockEntity.canAutomationExtract(side, stack);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // Blank resources and non-positive amounts return 0 before any snapshot is taken, so the
        // transaction is left untouched.
        if (resource.isBlank() || maxAmount <= 0L) return 0L;
        DigitalStorage ds = storage();
        // The filters and the mutation service receive a one-count template that identifies the
        // item, while the requested amount travels separately as maxAmount.
        class_1799 template = resource.toStack(1);
        if (!canInsert(template)) return 0L;
        // The snapshot is registered after the rejection checks, so refused calls add nothing to
        // the transaction, and before the mutation, so the pre-change state is what gets captured.
        updateSnapshots(transaction);
        return BrivaLinMutationService.insert(ds, template, maxAmount);
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0L) return 0L;
        DigitalStorage ds = storage();
        class_1799 template = resource.toStack(1);
        if (!canExtract(template)) return 0L;
        updateSnapshots(transaction);
        return BrivaLinMutationService.extractAmount(ds, template, maxAmount);
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        // The iterator walks a copy of the list, so extracting through a view while iterating
        // cannot shift indices.
        List<StoredItemEntry> items = new ArrayList<>(storage().getItems());
        return new Iterator<>() {
            private int index = 0;
            // Entries the side may not extract are skipped lazily. For example, with items [A
            // blocked, B], the first hasNext moves index from 0 to 1 and reports B.
            private void skipBlocked() {
                while (index < items.size() && !canExtract(items.get(index).getTemplate())) index++;
            }
            @Override public boolean hasNext() {
                skipBlocked();
                return index < items.size();
            }
            @Override public StorageView<ItemVariant> next() {
                skipBlocked();
                // By this point skipBlocked has already run, so this hasNext call only checks
                // whether the index is past the end of the list.
                if (!hasNext()) throw new NoSuchElementException();
                return new DigitalStorageView(items.get(index++));
            }
        };
    }

    // -- SnapshotParticipant --

    record StorageSnapshot(DigitalStorage pinnedStorage, List<StoredItemEntry> originalItems, List<Long> originalCounts) {}

    @Override
    protected StorageSnapshot createSnapshot() {
        // The storage instance is captured together with the entry list so that rollback restores
        // the same object even if getEffectiveStorage later returns another one.
        DigitalStorage ds = storage();
        List<StoredItemEntry> items = ds.getItems();
        // The list copy holds the same entry objects, which are mutated in place, so each count is
        // also recorded separately in matching order.
        List<StoredItemEntry> itemsCopy = new ArrayList<>(items);
        List<Long> counts = new ArrayList<>(items.size());
        for (StoredItemEntry entry : items) {
            counts.add(entry.getCount());
        }
        return new StorageSnapshot(ds, itemsCopy, counts);
    }

    @Override
    protected void readSnapshot(StorageSnapshot snapshot) {
        DigitalStorage ds = snapshot.pinnedStorage();
        List<StoredItemEntry> items = ds.getItems();
        // Clearing and re-adding the captured list drops entries that were added after the
        // snapshot and brings back entries that were removed.
        items.clear();
        items.addAll(snapshot.originalItems());
        for (int i = 0; i < items.size(); i++) {
            // The counts pair with the entries by index, so originalCounts.get(i) belongs to
            // originalItems.get(i).
            items.get(i).setCount(snapshot.originalCounts().get(i));
        }
        // The list was replaced wholesale, so the index is rebuilt from it, and the version bump
        // and dirty mark report the change.
        ds.rebuildIndex();
        ds.incrementVersion();
        ds.markDirty();
    }

    // -- StorageView --

    private class DigitalStorageView implements StorageView<ItemVariant> {
        private final StoredItemEntry entry;

        DigitalStorageView(StoredItemEntry entry) {
            this.entry = entry;
        }

        @Override public boolean isResourceBlank() { return getResource().isBlank(); }
        @Override public ItemVariant getResource() { return ItemVariant.of(entry.getTemplate()); }
        @Override public long getAmount() { return entry.getCount(); }
        @Override public long getCapacity() { return Long.MAX_VALUE; }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // Routing through the outer extract applies the side filter and snapshot registration;
            // the caller's resource is used, not this entry's own template.
            return BrivaLinItemStorage.this.extract(resource, maxAmount, transaction);
        }
    }
}
