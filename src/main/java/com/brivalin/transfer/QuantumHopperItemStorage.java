/*
 * Exposes one colour channel of a world-wide linked storage network to Fabric's item transfer API
 * on behalf of a hopper block entity. The channel is looked up afresh for each operation from the
 * LinkedDigitalStorage of the world's method_8503 result. It is absent when the hopper is
 * unlinked, has no colour, or its world fails the checks. Insert and extract find the entry by
 * itemKey through the channel index, scan linearly on a mismatch, and update items, index, cached
 * total and version while holding the channel's monitor. createSnapshot copies the entries and
 * pins the channel so that readSnapshot rebuilds that same channel on rollback.
 */
package com.brivalin.transfer;

import com.brivalin.block.QuantumHopperBlockEntity;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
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
import net.minecraft.class_1937;

public class QuantumHopperItemStorage extends SnapshotParticipant<QuantumHopperItemStorage.StorageSnapshot>
        implements Storage<ItemVariant> {

    private final QuantumHopperBlockEntity hopper;
    /**
     * Set by every createSnapshot call and read by readSnapshot; it stays null when no channel was
     * available at capture time.
     */
    private ColorChannel pinnedChannel;

    public QuantumHopperItemStorage(QuantumHopperBlockEntity hopper) {
        this.hopper = hopper;
    }

    private ColorChannel getChannel() {
        // A null return here makes insert, extract and iterator all behave as an empty storage.
        if (!hopper.isLinked() || hopper.getChannelColor() == null) {
            return null;
        }
        class_1937 world = hopper.method_10997();
        // There is no channel when the world is null, when method_8608 is true, or when
        // method_8503 is null.
        if (world == null || world.method_8608() || world.method_8503() == null) {
            return null;
        }
        // getOrCreateChannel is used, so looking up a linked hopper's colour yields a channel even
        // if none held items before.
        LinkedDigitalStorage network = LinkedDigitalStorage.get(world.method_8503());
        return network.getOrCreateChannel(hopper.getChannelColor());
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0L) return 0L;
        ColorChannel channel = getChannel();
        if (channel == null) return 0L;

        class_1799 template = resource.toStack(1);
        int key = StoredItemEntry.itemKey(template);

        // Locking the channel object serializes this hopper's mutations with any other code that
        // locks the same channel.
        synchronized (channel) {
            StoredItemEntry existing = channel.getItemIndex().get(key);
            // On a key collision, fall back to a linear search
            if (existing != null && !existing.matches(template)) {
                existing = null;
                // The scan may also find nothing, in which case existing stays null and the item
                // is treated as a new type.
                for (StoredItemEntry e : channel.getItems()) {
                    if (e.matches(template)) { existing = e; break; }
                }
            }

            // A matching entry takes the whole maxAmount. For example, with count 5 and an insert
            // of 10, the entry becomes 15, the cached total rises by 10, and the method returns
            // 10.
            if (existing != null && existing.matches(template)) {
                updateSnapshots(transaction);
                existing.grow(maxAmount);
                channel.setCachedTotalCount(channel.getCachedTotalCount() + maxAmount);
                channel.incrementVersion();
                channel.markDirty();
                return maxAmount;
            }

            // New types depend on canAcceptNewType. The check runs before updateSnapshots, so a
            // refusal leaves the transaction untouched.
            if (!channel.canAcceptNewType()) return 0L;

            updateSnapshots(transaction);
            StoredItemEntry newEntry = new StoredItemEntry(template, maxAmount);
            channel.getItems().add(newEntry);
            // The new entry is indexed under its key, replacing any colliding mapping for that
            // key.
            channel.getItemIndex().put(key, newEntry);
            channel.setCachedTotalCount(channel.getCachedTotalCount() + maxAmount);
            channel.incrementVersion();
            channel.markDirty();
            return maxAmount;
        }
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0L) return 0L;
        ColorChannel channel = getChannel();
        if (channel == null) return 0L;

        class_1799 template = resource.toStack(1);
        int key = StoredItemEntry.itemKey(template);

        synchronized (channel) {
            StoredItemEntry existing = channel.getItemIndex().get(key);
            // On a key collision, fall back to a linear search
            if (existing != null && !existing.matches(template)) {
                existing = null;
                for (StoredItemEntry e : channel.getItems()) {
                    if (e.matches(template)) { existing = e; break; }
                }
            }
            if (existing == null) return 0L;

            updateSnapshots(transaction);
            // For example, with count 3 and a request for 10, toExtract is 3, the entry drops to
            // 0, and it is removed.
            long toExtract = Math.min(maxAmount, existing.getCount());
            existing.shrink(toExtract);
            channel.setCachedTotalCount(channel.getCachedTotalCount() - toExtract);
            if (existing.getCount() <= 0L) {
                channel.getItems().remove(existing);
                // The two-argument remove clears the mapping only if the key still points at this
                // entry, so a colliding entry indexed under the same key survives.
                channel.getItemIndex().remove(key, existing);
            }
            channel.incrementVersion();
            channel.markDirty();
            return toExtract;
        }
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        ColorChannel channel = getChannel();
        if (channel == null) {
            return List.<StorageView<ItemVariant>>of().iterator();
        }
        // Iteration walks a copied list, but each view reports its entry's live count.
        List<StoredItemEntry> snapshot = new ArrayList<>(channel.getItems());
        return new Iterator<>() {
            int idx = 0;
            @Override public boolean hasNext() { return idx < snapshot.size(); }
            @Override public StorageView<ItemVariant> next() {
                if (!hasNext()) throw new NoSuchElementException();
                final StoredItemEntry entry = snapshot.get(idx++);
                return new StorageView<ItemVariant>() {
                    @Override public boolean isResourceBlank() { return false; }
                    @Override public ItemVariant getResource() { return ItemVariant.of(entry.getTemplate()); }
                    @Override public long getAmount() { return entry.getCount(); }
                    @Override public long getCapacity() { return Long.MAX_VALUE; }
                    @Override public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
                        return QuantumHopperItemStorage.this.extract(resource, maxAmount, transaction);
                    }
                };
            }
        };
    }

    // -- SnapshotParticipant --

    record StorageSnapshot(List<StoredItemEntry> items, long totalCount, int version) {}

    @Override
    protected StorageSnapshot createSnapshot() {
        ColorChannel channel = getChannel();
        pinnedChannel = channel;
        if (channel == null) {
            // With no channel, an empty snapshot is returned, and readSnapshot then does nothing
            // because pinnedChannel is null.
            return new StorageSnapshot(List.of(), 0L, 0);
        }
        List<StoredItemEntry> copy = new ArrayList<>();
        for (StoredItemEntry entry : channel.getItems()) {
            // The snapshot holds fresh StoredItemEntry objects, so later grow and shrink calls on
            // the live entries do not change it.
            copy.add(new StoredItemEntry(entry.getTemplate().method_7972(), entry.getCount()));
        }
        return new StorageSnapshot(copy, channel.getCachedTotalCount(), channel.getVersion());
    }

    @Override
    protected void readSnapshot(StorageSnapshot snapshot) {
        if (pinnedChannel == null) return;
        pinnedChannel.getItems().clear();
        // The index is cleared here and rebuilt only after the list is repopulated.
        pinnedChannel.getItemIndex().clear();
        for (StoredItemEntry entry : snapshot.items()) {
            // The snapshot's own entry objects become the live entries after rollback.
            pinnedChannel.getItems().add(entry);
        }
        // The cached total is restored, but the version captured in the snapshot is not written
        // back here.
        pinnedChannel.setCachedTotalCount(snapshot.totalCount());
        pinnedChannel.rebuildIndex();
        pinnedChannel.markDirty();
    }
}
