/*
 * Adapts a furnace block entity's input, fuel and output slots to Fabric's item transfer API,
 * filtered per side. Inserts fill the input slot first and offer any remainder to fuel, while
 * extraction and iteration deal only with the output slot. Before each mutation the transaction
 * captures all three slots through the furnace's snapshot methods, and rollback passes them back
 * through restoreTransferSnapshot. Insertion also needs the furnace's level to be a class_3218;
 * otherwise nothing is accepted.
 */
package com.brivalin.transfer;

import com.brivalin.block.QuantumFurnaceBlockEntity;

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
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public class QuantumFurnaceItemStorage extends SnapshotParticipant<QuantumFurnaceItemStorage.StorageSnapshot>
        implements Storage<ItemVariant> {

    private final QuantumFurnaceBlockEntity furnace;
    /**
     * When the side is null, all stacks pass the automation checks, so no side filtering applies.
     */
    @Nullable
    private final class_2350 side;

    public QuantumFurnaceItemStorage(QuantumFurnaceBlockEntity furnace, @Nullable class_2350 side) {
        this.furnace = furnace;
        this.side = side;
    }

    @Nullable
    private class_3218 serverLevel() {
        // This returns null when method_10997 does not yield a class_3218, and insert treats that
        // case as accepting nothing.
        return furnace.method_10997() instanceof class_3218 serverLevel ? serverLevel : null;
    }

    private boolean canInsert(class_1799 stack) {
        return side == null || furnace.canAutomationInsert(side, stack);
    }

    private boolean canExtract(class_1799 stack) {
        return side == null || furnace.canAutomationExtract(side, stack);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0L) {
            return 0L;
        }
        class_3218 level = serverLevel();
        // The level check comes before the snapshot, so a refused insert leaves the transaction
        // untouched.
        if (level == null) {
            return 0L;
        }
        class_1799 template = resource.toStack(1);
        if (!canInsert(template)) {
            return 0L;
        }
        updateSnapshots(transaction);
        // Try to fill input first, then fuel for remainder
        long inserted = 0L;
        // For example, with maxAmount 10, input may take 6, so fuel is offered 4. If fuel takes 3,
        // the method returns 9.
        inserted += furnace.insertInputExternal(level, template, maxAmount - inserted);
        if (inserted < maxAmount) {
            inserted += furnace.insertFuelExternal(level, template, maxAmount - inserted);
        }
        return inserted;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0L) {
            return 0L;
        }
        // Both the side filter and extractOutputExternal receive a one-count template, and the
        // amount comes only from maxAmount.
        if (!canExtract(resource.toStack(1))) {
            return 0L;
        }
        updateSnapshots(transaction);
        return furnace.extractOutputExternal(resource.toStack(1), maxAmount);
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        // The output slot is read once here to decide whether any view is offered at all.
        // Afterwards, the view reads the slot live.
        class_1799 output = furnace.getOutputSlot();
        if (output.method_7960() || !canExtract(output)) {
            // An empty or filtered-out output yields an iterator with no views.
            return List.<StorageView<ItemVariant>>of().iterator();
        }
        return new Iterator<>() {
            // The consumed flag limits iteration to exactly one view, for the output slot.
            private boolean consumed = false;

            @Override
            public boolean hasNext() {
                return !consumed;
            }

            @Override
            public StorageView<ItemVariant> next() {
                if (consumed) throw new NoSuchElementException();
                consumed = true;
                return new StorageView<ItemVariant>() {
                    @Override
                    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
                        return QuantumFurnaceItemStorage.this.extract(resource, maxAmount, transaction);
                    }

                    @Override
                    public boolean isResourceBlank() {
                        // Each getter reads the output slot afresh, so the view reflects
                        // extractions made through it.
                        return furnace.getOutputSlot().method_7960();
                    }

                    @Override
                    public ItemVariant getResource() {
                        class_1799 current = furnace.getOutputSlot();
                        if (current.method_7960()) return ItemVariant.blank();
                        // The resource is built from method_46651(1), matching the one-count
                        // templates used elsewhere.
                        return ItemVariant.of(current.method_46651(1));
                    }

                    @Override
                    public long getAmount() {
                        return furnace.getOutputSlot().method_7947();
                    }

                    @Override
                    public long getCapacity() {
                        class_1799 current = furnace.getOutputSlot();
                        // When method_7960 reports true, the capacity is 64; otherwise it comes
                        // from method_7914 on the current stack.
                        return current.method_7960() ? 64L : current.method_7914();
                    }
                };
            }
        };
    }

    // -- SnapshotParticipant --

    record StorageSnapshot(class_1799 input, class_1799 fuel, class_1799 output) {}

    @Override
    protected StorageSnapshot createSnapshot() {
        return new StorageSnapshot(
            furnace.snapshotInputSlot(),
            furnace.snapshotFuelSlot(),
            furnace.snapshotOutputSlot()
        );
    }

    @Override
    protected void readSnapshot(StorageSnapshot snapshot) {
        // All three slots are restored in one call, in the record's input, fuel, output order,
        // each passed through method_7972.
        furnace.restoreTransferSnapshot(
            snapshot.input().method_7972(),
            snapshot.fuel().method_7972(),
            snapshot.output().method_7972()
        );
    }
}
