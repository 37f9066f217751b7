/*
 * Drives metal chests, the quantum furnace and the quantum hopper through the shared TestWorld as
 * a player would, by placing, using, breaking and ticking them. It then checks block entities,
 * block-state properties, drops, particle events and furnace slots. All tests share one world. The
 * tests that look at drops or events record the list size first and read only the entries added
 * after it.
 */
package com.brivalin.block;

import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.item.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

/**
 * Metal chests placed, upgraded, broken and ticked as a survival player meets them, a standalone quantum furnace, and
 * the quantum hopper and furnace turned with a stick.
 */
class MetalChestAndFurnaceTest {

    @Test
    void placedMetalChestGetsItsBlockEntityAndFacing() {
        class_3222 player = TestWorld.player("MetalPlacer");
        class_2338 pos = new class_2338(0, 64, 60);
        // The chest item in the main hand is what place puts down, so the hand is filled before
        // each placement.
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.GOLD_CHEST));

        assertTrue(Main.place(player, pos, class_2350.field_11034).isAccepted());
        assertInstanceOf(MetalChestBlockEntity.class, TestWorld.world().method_8321(pos));
        // FACING is derived during placement: the asserted direction is a different constant from
        // the side passed to place, so the block does not just copy that argument.
        assertEquals(class_2350.field_11039, TestWorld.world().method_8320(pos).method_11654(MetalChestBlock.FACING));
    }

    @Test
    void chestThatRetainsItsInventoryDropsItselfWithItsContents() {
        class_3222 player = TestWorld.player("MetalBreaker");
        class_2338 pos = new class_2338(2, 64, 60);
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.IRON_CHEST));
        Main.place(player, pos, class_2350.field_11043);
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8634));
        // Using the held item on the placed chest is what switches on inventory retention, and the
        // next line confirms this before any contents go in.
        Main.use(player, pos);
        MetalChestBlockEntity chest = (MetalChestBlockEntity) TestWorld.world().method_8321(pos);
        assertTrue(chest.retainsInventory());
        // A single slot, slot 3, holds 20 items, so the round trip can be checked slot by slot and
        // not only by total.
        chest.method_5447(3, new class_1799(class_1802.field_8477, 20));

        // droppedStacks is shared by every test, so its size is recorded and only entries past it
        // are inspected.
        int before = TestWorld.world().droppedStacks.size();
        assertTrue(TestWorld.world().breakBlock(pos, player));
        // A retaining chest gives exactly one drop, the chest item itself, instead of spilling its
        // contents.
        assertEquals(before + 1, TestWorld.world().droppedStacks.size());
        // remove takes the drop out of the shared list, so no leftover entry reaches later tests,
        // and returns it for placing again.
        class_1799 drop = TestWorld.world().droppedStacks.remove(before);
        assertTrue(drop.method_31574(ModItems.IRON_CHEST));

        player.method_6122(class_1268.field_5808, drop);
        // Placing the dropped item at the same spot must rebuild the block entity with slot 3 back
        // as it was: the same item, count 20.
        Main.place(player, pos, class_2350.field_11043);
        MetalChestBlockEntity restored = (MetalChestBlockEntity) TestWorld.world().method_8321(pos);
        assertTrue(restored.method_5438(3).method_31574(class_1802.field_8477));
        assertEquals(20, restored.method_5438(3).method_7947());
    }

    @Test
    void creativeBreakOfAnUpgradedChestHoldingItemsStillDropsItWithItsContents() {
        class_3222 player = TestWorld.player("CreativeBreaker");
        // Turns on the player ability flag that makes this break a creative one.
        player.method_31549().field_7477 = true;
        class_2338 pos = new class_2338(4, 64, 60);
        // The chest is set straight into the world rather than placed by the player, then upgraded
        // the same way as in the test above.
        TestWorld.world().method_8501(pos, ModBlocks.IRON_CHEST.method_9564());
        MetalChestBlockEntity chest = (MetalChestBlockEntity) TestWorld.world().method_8321(pos);
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8634));
        Main.use(player, pos);
        assertTrue(chest.retainsInventory());
        chest.method_5447(0, new class_1799(class_1802.field_8477, 7));

        int before = TestWorld.world().droppedStacks.size();
        assertTrue(TestWorld.world().breakBlock(pos, player));
        assertEquals(before + 1, TestWorld.world().droppedStacks.size());
        class_1799 drop = TestWorld.world().droppedStacks.remove(before);
        assertTrue(drop.method_31574(ModItems.IRON_CHEST));
        // Besides being the chest item, the drop must carry the field_49611 component, which is
        // how this test tells that the contents went with it.
        assertTrue(drop.method_57826(class_9334.field_49611));
    }

    @Test
    void plainChestDropsItsContentsAndItself() {
        class_3222 player = TestWorld.player("MetalBreaker");
        class_2338 pos = new class_2338(6, 64, 60);
        // No upgrade is applied here, so this chest does not retain its inventory.
        TestWorld.world().method_8501(pos, ModBlocks.IRON_CHEST.method_9564());
        ((MetalChestBlockEntity) TestWorld.world().method_8321(pos)).method_5447(0, new class_1799(class_1802.field_8477, 5));

        int before = TestWorld.world().droppedStacks.size();
        assertTrue(TestWorld.world().breakBlock(pos, player));
        var drops = TestWorld.world().droppedStacks.subList(before, TestWorld.world().droppedStacks.size());
        // Exactly two drops, in order: the five stored items first, then the chest item.
        assertEquals(2, drops.size());
        assertTrue(drops.get(0).method_31574(class_1802.field_8477));
        assertTrue(drops.get(1).method_31574(ModItems.IRON_CHEST));
        // Clearing the subList view removes these entries from the shared list itself.
        drops.clear();
    }

    @Test
    void metalChestTicksDustInItsTierColour() {
        class_2338 pos = new class_2338(8, 64, 60);
        TestWorld.world().method_8501(pos, ModBlocks.GOLD_CHEST.method_9564());
        int before = TestWorld.world().events.size();
        // 40 ticks gives the chest room to emit its particle; only events logged after before are
        // searched.
        TestWorld.tick(40);
        // The pattern requires dust with colour #FFD700 at an x starting with 8, which ties the
        // event to this chest at x = 8.
        assertTrue(TestWorld.world().events.subList(before, TestWorld.world().events.size()).stream()
            .anyMatch(e -> e.matches("particle minecraft:dust\\{color=#FFD700.* at 8\\..*")));
    }

    @Test
    void unlinkedQuantumFurnaceSmeltsRawIronWithCoal() {
        class_2338 pos = new class_2338(4, 64, 60);
        TestWorld.world().method_8501(pos, ModBlocks.QUANTUM_FURNACE.method_9564());
        QuantumFurnaceBlockEntity furnace = (QuantumFurnaceBlockEntity) TestWorld.world().method_8321(pos);
        // The snapshot loads two stacks and a third, class_1799.field_8037; nothing links this
        // furnace, so it works only from its own slots.
        furnace.restoreTransferSnapshot(new class_1799(class_1802.field_33400, 2), new class_1799(class_1802.field_8713, 1), class_1799.field_8037);

        TestWorld.tick(450);
        // After 450 ticks both input items must have become output, two of the same item.
        assertTrue(furnace.getOutputSlot().method_31574(class_1802.field_8620));
        assertEquals(2, furnace.getOutputSlot().method_7947());
    }

    @Test
    void quantumFurnaceKeepsSmeltProgressThroughBreakAndPlace() {
        class_3222 player = TestWorld.player("FurnaceMover");
        class_2338 pos = new class_2338(12, 64, 60);
        TestWorld.world().method_8501(pos, ModBlocks.QUANTUM_FURNACE.method_9564());
        ((QuantumFurnaceBlockEntity) TestWorld.world().method_8321(pos)).restoreTransferSnapshot(new class_1799(class_1802.field_33400, 4), new class_1799(class_1802.field_8713, 1), class_1799.field_8037);
        // 60 ticks let smelting advance before the block is broken.
        TestWorld.tick(60);
        int before = TestWorld.world().droppedStacks.size();
        TestWorld.world().breakBlock(pos, player);
        // The furnace's drop is taken out of the shared list and put straight into the player's
        // hand for placing back.
        player.method_6122(class_1268.field_5808, TestWorld.world().droppedStacks.remove(before));
        Main.place(player, pos, class_2350.field_11043);

        TestWorld.tick(1);
        // One tick after placing it back lets the new block entity run. Reading 30 shows that
        // progress from before the break came back with the dropped item.
        assertEquals(30, ((QuantumFurnaceBlockEntity) TestWorld.world().method_8321(pos)).getCookProgressPercent());
    }

    @Test
    void sneakingWithAStickRotatesQuantumHopperAndFurnace() {
        class_3222 player = TestWorld.player("Rotator");
        class_2338 hopper = new class_2338(14, 64, 60), furnace = new class_2338(16, 64, 60);
        TestWorld.world().method_8501(hopper, ModBlocks.QUANTUM_HOPPER.method_9564());
        TestWorld.world().method_8501(furnace, ModBlocks.QUANTUM_FURNACE.method_9564());
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8600));
        // Sneaking stays on for both uses, which is the condition the test name ties to rotating.
        player.method_5660(true);

        assertTrue(Main.use(player, hopper).isAccepted());
        Main.use(player, furnace);
        // One use each must leave the hopper and the furnace facing the asserted directions; only
        // the hopper's use result is checked for acceptance.
        assertEquals(class_2350.field_11036, TestWorld.world().method_8320(hopper).method_11654(QuantumHopperBlock.FACING));
        assertEquals(class_2350.field_11034, TestWorld.world().method_8320(furnace).method_11654(QuantumFurnaceBlock.FACING));
    }
}
