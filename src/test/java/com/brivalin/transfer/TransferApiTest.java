/*
 * Exercises item transfer through Fabric's transfer API against the digital chest and the quantum
 * hopper. It covers sided storage lookups, automated output and input over world ticks, rollback
 * in EndpointTransferManager.transfer, and extracting items whose names hash alike. Each test
 * places its blocks at its own x in the TestWorld world. It reads results from the chest's
 * entries, from a vanilla inventory, or from a linked channel. Work done in an outer transaction
 * that closes without a commit is expected to leave nothing behind.
 */
package com.brivalin.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivalin.TestWorld;
import com.brivalin.automation.EndpointSideMode;
import com.brivalin.automation.EndpointTransferManager;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.block.QuantumHopperBlockEntity;
import com.brivalin.block.QuantumHopperMode;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.StoredItemEntry;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.class_1263;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class TransferApiTest {

    /**
     * Entry counts are longs, so the diamonds in stored entries are summed as a long.
     */
    private static long diamonds(Iterable<StoredItemEntry> entries) {
        long n = 0;
        for (StoredItemEntry e : entries) if (e.getTemplate().method_31574(class_1802.field_8477)) n += e.getCount();
        return n;
    }

    /**
     * Gives the same total for a vanilla inventory by walking every slot and adding stack sizes.
     */
    private static int diamonds(class_1263 inv) {
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) if (inv.method_5438(i).method_31574(class_1802.field_8477)) n += inv.method_5438(i).method_7947();
        return n;
    }

    @Test
    void sidedInsertCountsOnlyWhenCommitted() {
        class_3218 world = TestWorld.world();
        class_2338 pos = new class_2338(100, 64, 0);
        world.method_8501(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        BrivaLinBlockEntity chest = (BrivaLinBlockEntity) world.method_8321(pos);
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(world, pos, class_2350.field_11036);

        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(10, storage.insert(ItemVariant.of(class_1802.field_8477), 10, tx));
        }
        assertEquals(0, diamonds(chest.getItems()));

        try (Transaction tx = Transaction.openOuter()) {
            storage.insert(ItemVariant.of(class_1802.field_8477), 10, tx);
            tx.commit();
        }
        assertEquals(10, diamonds(chest.getItems()));
    }

    @Test
    void outputSidePushesIntoVanillaChest() {
        class_3218 world = TestWorld.world();
        class_2338 pos = new class_2338(110, 64, 0);
        world.method_8501(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        world.method_8501(pos.method_10093(class_2350.field_11034), class_2246.field_10034.method_9564());
        BrivaLinBlockEntity chest = (BrivaLinBlockEntity) world.method_8321(pos);
        chest.depositItem(new class_1799(class_1802.field_8477, 8));
        chest.setEndpointMode(class_2350.field_11034, EndpointSideMode.OUTPUT);

        TestWorld.tick(40);
        assertTrue(diamonds((class_1263) world.method_8321(pos.method_10093(class_2350.field_11034))) > 0);
    }

    @Test
    void inputHopperPullsChestAboveIntoChannel() {
        class_3218 world = TestWorld.world();
        class_2338 pos = new class_2338(120, 64, 0);
        world.method_8501(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        world.method_8501(pos.method_10084(), class_2246.field_10034.method_9564());
        ((class_1263) world.method_8321(pos.method_10084())).method_5447(0, new class_1799(class_1802.field_8477, 5));
        QuantumHopperBlockEntity hopper = (QuantumHopperBlockEntity) world.method_8321(pos);
        hopper.setChannelColor(class_1767.field_7955);
        hopper.setLinked(true);
        hopper.setMode(QuantumHopperMode.INPUT);

        TestWorld.tick(40);
        // The channel is looked up in the server-wide linked storage by the same colour the hopper
        // was given. It must have gained diamonds, and the chest above must hold fewer than its
        // original 5.
        long moved = diamonds(LinkedDigitalStorage.get(TestWorld.server()).getOrCreateChannel(class_1767.field_7955).getItems());
        assertTrue(moved > 0);
        assertTrue(diamonds((class_1263) world.method_8321(pos.method_10084())) < 5);
    }

    @Test
    void transferRollsBackAViewThatGivesUpLessThanWasInserted() {
        class_3218 world = TestWorld.world();
        class_2338 pos = new class_2338(130, 64, 0);
        world.method_8501(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        BrivaLinBlockEntity chest = (BrivaLinBlockEntity) world.method_8321(pos);
        Storage<ItemVariant> target = ItemStorage.SIDED.find(world, pos, class_2350.field_11036);
        // The diamond view shows 10 but gives up only 5; the iron view gives up all 10.
        Storage<ItemVariant> source = new Storage<>() {
            public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) { return 0; }
            public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) { return 0; }
            public Iterator<StorageView<ItemVariant>> iterator() {
                return List.of(view(class_1802.field_8477, 5), view(class_1802.field_8620, 10)).iterator();
            }
        };

        // With a limit of 64, transfer must report iron as the resource moved. No diamonds may
        // stay in the chest, so the diamond attempt, where extraction fell short of what was
        // inserted, was undone.
        EndpointTransferManager.TransferResult moved = EndpointTransferManager.transfer(source, target, 64);
        assertEquals(class_1802.field_8620, moved.resource().getItem());
        assertEquals(0, diamonds(chest.getItems()));
    }

    /**
     * The view always reports 10 held and a capacity of 64. Its extract returns min(maxAmount,
     * givesUp) whatever resource or transaction is passed. For example, with givesUp 5, a request
     * for 10 yields 5.
     */
    private static StorageView<ItemVariant> view(class_1792 item, long givesUp) {
        return new StorageView<>() {
            public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) { return Math.min(maxAmount, givesUp); }
            public boolean isResourceBlank() { return false; }
            public ItemVariant getResource() { return ItemVariant.of(item); }
            public long getAmount() { return 10; }
            public long getCapacity() { return 64; }
        };
    }

    @Test
    void hopperEmptyingACollidingEntryKeepsTheOtherTypesIndex() {
        class_3218 world = TestWorld.world();
        class_2338 pos = new class_2338(140, 64, 0);
        world.method_8501(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        QuantumHopperBlockEntity hopper = (QuantumHopperBlockEntity) world.method_8321(pos);
        hopper.setChannelColor(class_1767.field_7952);
        hopper.setLinked(true);
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(world, pos, class_2350.field_11036);
        // "Aa" and "BB" hash alike, so the two named diamonds share one index key.
        ItemVariant aa = named("Aa");
        ItemVariant bb = named("BB");

        // Both types are inserted and then fully extracted within one transaction. Each extract
        // must return its own full amount: 3 for one name, 4 for the other.
        try (Transaction tx = Transaction.openOuter()) {
            storage.insert(aa, 3, tx);
            storage.insert(bb, 4, tx);
            assertEquals(3, storage.extract(aa, 3, tx));
            assertEquals(4, storage.extract(bb, 4, tx));
            tx.commit();
        }
    }

    /**
     * Makes a one-diamond stack with the given literal text as its name component. The variant
     * keeps that component, so "Aa" and "BB" become distinct resources.
     */
    private static ItemVariant named(String name) {
        class_1799 stack = new class_1799(class_1802.field_8477);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        return ItemVariant.of(stack);
    }
}
