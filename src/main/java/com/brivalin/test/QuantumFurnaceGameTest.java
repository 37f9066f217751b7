/*
 * Fabric game tests drive the quantum furnace block entity, its linked color channel and the
 * shared furnace scheduler through whole cycles and check the results. Each test places furnace
 * blocks and then, in a later callback, sets up the block entity directly: slot contents, channel
 * color, linked flag and endpoint faces. It then either runs furnace ticks followed by one
 * scheduler tick, or queries sided item storage and the endpoint transfer tracker. Channels are
 * fetched from storage tied to the server, and the scheduler and transfer tracker are reached
 * through static calls, so their state outlives a single test and tests reset it before use. The
 * private helpers at the bottom reset channels, run cycles and count items.
 */
package com.brivalin.test;

import com.brivalin.automation.EndpointSideMode;
import com.brivalin.automation.EndpointTransferManager;
import com.brivalin.block.ModBlocks;
import com.brivalin.block.QuantumFurnaceBlockEntity;
import com.brivalin.block.QuantumFurnaceScheduler;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.StoredItemEntry;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1263;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_4516;

/**
 * Each failed check reports a message and, in most tests, returns at once, so later checks only
 * run on a state the earlier checks accepted. Going by how the tests use it,
 * restoreTransferSnapshot fills the input, fuel and output slots in that order.
 */
public class QuantumFurnaceGameTest {

    /**
     * Worked numbers: 6 raw iron and 6 coal go into a DIAMOND channel whose transfer rate is 4.
     * One cycle moves 4 of each into the furnace and leaves 2 of each in the channel. One of the 4
     * coal is burned into heat in that same cycle, so the fuel slot reads 3 and the furnace
     * reports burning.
     */
    @GameTest(maxTicks = 20)
    public void quantumFurnaceLinkedImportPullsInputAndFuelAtTierRate(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        // Runs one tick after placement; the lookup below still guards against a missing block
        // entity.
        context.method_36003(1L, () -> {
            class_3218 serverLevel = context.method_35943();
            // The scheduler's state is static and outlives earlier tests, so it is cleared before
            // this test's cycle is run.
            QuantumFurnaceScheduler.clearState();

            QuantumFurnaceBlockEntity furnace =
                    context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);
            if (furnace == null) {
                context.method_73071("Missing QuantumFurnaceBlockEntity");
                return;
            }

            // All three slots start empty, so every count checked below comes only from this
            // cycle's import.
            furnace.restoreTransferSnapshot(class_1799.field_8037, class_1799.field_8037, class_1799.field_8037);
            furnace.setChannelColor(class_1767.field_7966);
            furnace.setLinked(true);

            // The deposits come after the reset, so the channel holds exactly 6 of each item when
            // the cycle starts.
            ColorChannel channel = resetChannel(serverLevel, class_1767.field_7966, ChestTier.DIAMOND);
            channel.depositItem(new class_1799(class_1802.field_33400, 6));
            channel.depositItem(new class_1799(class_1802.field_8713, 6));

            runLinkedCycle(serverLevel, furnace);

            // The effective tier is expected to come from the linked channel's tier, not from the
            // furnace itself.
            if (furnace.getEffectiveTier() != ChestTier.DIAMOND) {
                context.method_73071("Expected linked furnace to resolve DIAMOND tier, got " + furnace.getEffectiveTier());
                return;
            }
            if (furnace.getTransferRate() != 4) {
                context.method_73071("Expected DIAMOND tier transfer rate 4, got " + furnace.getTransferRate());
                return;
            }
            if (!furnace.getInputSlot().method_31574(class_1802.field_33400) || furnace.getInputSlot().method_7947() != 4) {
                context.method_73071("Expected 4 raw iron imported in one scheduler cycle, got " + furnace.getInputSlot());
                return;
            }
            // 4 pulled minus 1 burned leaves 3; a slot count of 4 would mean the burn did not
            // happen in the same cycle.
            if (!furnace.getFuelSlot().method_31574(class_1802.field_8713) || furnace.getFuelSlot().method_7947() != 3) {
                context.method_73071("Expected 4 coal pulled and 1 consumed into heat, got " + furnace.getFuelSlot());
                return;
            }
            if (!furnace.isBurning()) {
                context.method_73071("Expected furnace to pull fuel and buffer heat in the same scheduler cycle");
                return;
            }
            // 6 deposited minus 4 imported leaves 2 in the channel.
            if (countItem(channel, class_1802.field_33400) != 2) {
                context.method_73071("Expected 2 raw iron remaining in channel after 4-item import");
                return;
            }
            if (countItem(channel, class_1802.field_8713) != 2) {
                context.method_73071("Expected 2 coal remaining in channel after 4-item fuel pull");
                return;
            }

            context.method_36036();
        });
    }

    /**
     * Expected totals are IRON 200, DIAMOND 80, EMERALD 20 and NETHERITE 2 ticks. The total is
     * read right after each tier change, with no furnace or scheduler tick in between, so it must
     * follow the channel's current tier at call time. The scheduler is never ticked here, which is
     * why its state is not cleared.
     */
    @GameTest(maxTicks = 10)
    public void quantumFurnaceLinkedTierChangesCookTime(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36003(1L, () -> {
            class_3218 serverLevel = context.method_35943();
            QuantumFurnaceBlockEntity furnace =
                    context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);
            if (furnace == null) {
                context.method_73071("Missing QuantumFurnaceBlockEntity");
                return;
            }

            furnace.setChannelColor(class_1767.field_7963);
            furnace.setLinked(true);

            // The same color returns the same channel on each reset, so these calls only swap the
            // tier of the channel the furnace is linked to.
            resetChannel(serverLevel, class_1767.field_7963, ChestTier.IRON);
            if (furnace.getCookTimeTotalTicks() != 200) {
                context.method_73071("Expected IRON cook time 200, got " + furnace.getCookTimeTotalTicks());
                return;
            }

            resetChannel(serverLevel, class_1767.field_7963, ChestTier.DIAMOND);
            if (furnace.getCookTimeTotalTicks() != 80) {
                context.method_73071("Expected DIAMOND cook time 80, got " + furnace.getCookTimeTotalTicks());
                return;
            }

            resetChannel(serverLevel, class_1767.field_7963, ChestTier.EMERALD);
            if (furnace.getCookTimeTotalTicks() != 20) {
                context.method_73071("Expected EMERALD cook time 20, got " + furnace.getCookTimeTotalTicks());
                return;
            }

            resetChannel(serverLevel, class_1767.field_7963, ChestTier.NETHERITE);
            if (furnace.getCookTimeTotalTicks() != 2) {
                context.method_73071("Expected NETHERITE cook time 2, got " + furnace.getCookTimeTotalTicks());
                return;
            }

            context.method_36036();
        });
    }

    /**
     * At NETHERITE the total cook time is 2. After one cycle (a furnace tick plus a scheduler
     * tick) the test expects no output yet, and after the second exactly one ingot. This shows the
     * cycle advances progress by a single step, not once in the furnace tick and again in the
     * scheduler.
     */
    @GameTest(maxTicks = 20)
    public void quantumFurnaceLinkedSchedulerDoesNotDoubleProcess(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36003(1L, () -> {
            class_3218 serverLevel = context.method_35943();
            QuantumFurnaceScheduler.clearState();

            QuantumFurnaceBlockEntity furnace =
                    context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);
            if (furnace == null) {
                context.method_73071("Missing QuantumFurnaceBlockEntity");
                return;
            }

            furnace.setChannelColor(class_1767.field_7946);
            furnace.setLinked(true);
            // One input and one coal, so at most one smelt can ever happen in this test.
            furnace.restoreTransferSnapshot(
                    new class_1799(class_1802.field_33400, 1),
                    new class_1799(class_1802.field_8713, 1),
                    class_1799.field_8037
            );

            // The channel is emptied, so the scheduler has nothing to import and only the
            // preloaded slots are smelted.
            resetChannel(serverLevel, class_1767.field_7946, ChestTier.NETHERITE);

            runLinkedCycle(serverLevel, furnace);
            if (!furnace.getOutputSlot().method_7960()) {
                context.method_73071("First linked cycle should only accumulate half a smelt at NETHERITE tier");
                return;
            }

            runLinkedCycle(serverLevel, furnace);
            if (!furnace.getOutputSlot().method_31574(class_1802.field_8620) || furnace.getOutputSlot().method_7947() != 1) {
                context.method_73071("Second linked cycle should complete exactly one smelt");
                return;
            }

            context.method_36036();
        });
    }

    /**
     * Each furnace starts with 2 raw iron and 1 coal and an empty channel of its own color and
     * tier. After the cycles every furnace must hold exactly 2 ingots, so one coal gives 2 smelts
     * at every tier. 400 cycles is exactly what IRON needs: 200 ticks per item times 2 items, at
     * one progress step per cycle as the test above shows.
     */
    @GameTest(maxTicks = 40)
    public void quantumFurnaceFuelEfficiencyIsTierInvariant(class_4516 context) {
        class_2338[] furnacePositions = {
                new class_2338(0, 1, 0),
                new class_2338(1, 1, 0),
                new class_2338(2, 1, 0),
                new class_2338(3, 1, 0)
        };
        // Colors are distinct so each furnace gets its own channel and therefore its own tier;
        // index i matches across positions, colors and tiers.
        class_1767[] colors = {
                class_1767.field_7952,
                class_1767.field_7955,
                class_1767.field_7942,
                class_1767.field_7964
        };
        ChestTier[] tiers = {
                ChestTier.IRON,
                ChestTier.DIAMOND,
                ChestTier.EMERALD,
                ChestTier.NETHERITE
        };

        for (class_2338 furnacePos : furnacePositions) {
            context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());
        }

        context.method_36003(1L, () -> {
            class_3218 serverLevel = context.method_35943();
            QuantumFurnaceScheduler.clearState();

            QuantumFurnaceBlockEntity[] furnaces = new QuantumFurnaceBlockEntity[furnacePositions.length];
            for (int i = 0; i < furnacePositions.length; i++) {
                QuantumFurnaceBlockEntity furnace =
                        context.method_36014(furnacePositions[i], QuantumFurnaceBlockEntity.class);
                // A missing furnace stops setup before the loop below could tick a null entry.
                if (furnace == null) {
                    context.method_73071("Missing furnace at " + furnacePositions[i]);
                    return;
                }
                furnaces[i] = furnace;
                furnace.setChannelColor(colors[i]);
                furnace.setLinked(true);
                furnace.restoreTransferSnapshot(
                        new class_1799(class_1802.field_33400, 2),
                        new class_1799(class_1802.field_8713, 1),
                        class_1799.field_8037
                );
                // The reset comes after linking and empties the channel, so no extra input or fuel
                // can arrive during the run.
                resetChannel(serverLevel, colors[i], tiers[i]);
            }

            // The loop runs inside one callback, so all 400 cycles finish within a single game
            // tick and maxTicks does not bound them. Each iteration ticks all four furnaces, then
            // the scheduler once.
            for (int i = 0; i < 400; i++) {
                runLinkedCycle(serverLevel, furnaces);
            }

            for (int i = 0; i < furnaces.length; i++) {
                if (!furnaces[i].getOutputSlot().method_31574(class_1802.field_8620) || furnaces[i].getOutputSlot().method_7947() != 2) {
                    context.method_73071("Expected tier " + tiers[i].getDisplayName() + " to smelt 2 items from one coal");
                    return;
                }
            }

            context.method_36036();
        });
    }

    /**
     * Two furnaces share one color and so one IRON channel holding 2 raw iron and 2 coal. After
     * one cycle the scheduler's stats must show a single channel pass that processed both
     * furnaces, and each furnace must have received at least one item.
     */
    @GameTest(maxTicks = 20)
    public void quantumFurnaceSchedulerUsesOneChannelPassForSharedColor(class_4516 context) {
        class_2338 furnaceAPos = new class_2338(0, 1, 0);
        class_2338 furnaceBPos = new class_2338(1, 1, 0);
        context.method_35986(furnaceAPos, ModBlocks.QUANTUM_FURNACE.method_9564());
        context.method_35986(furnaceBPos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36003(1L, () -> {
            class_3218 serverLevel = context.method_35943();
            QuantumFurnaceScheduler.clearState();

            QuantumFurnaceBlockEntity furnaceA =
                    context.method_36014(furnaceAPos, QuantumFurnaceBlockEntity.class);
            QuantumFurnaceBlockEntity furnaceB =
                    context.method_36014(furnaceBPos, QuantumFurnaceBlockEntity.class);
            if (furnaceA == null || furnaceB == null) {
                context.method_73071("Missing shared-color furnace");
                return;
            }

            furnaceA.setChannelColor(class_1767.field_7945);
            furnaceB.setChannelColor(class_1767.field_7945);
            furnaceA.setLinked(true);
            furnaceB.setLinked(true);

            ColorChannel channel = resetChannel(serverLevel, class_1767.field_7945, ChestTier.IRON);
            channel.depositItem(new class_1799(class_1802.field_33400, 2));
            channel.depositItem(new class_1799(class_1802.field_8713, 2));

            // Both furnaces go into the same call, so their ticks land before the same single
            // scheduler tick.
            runLinkedCycle(serverLevel, furnaceA, furnaceB);

            // The stats read here are those of the scheduler tick just run by the helper above.
            QuantumFurnaceScheduler.SchedulerStats stats = QuantumFurnaceScheduler.getLastCompletedStats();
            if (stats.channelPasses() != 1) {
                context.method_73071("Expected one shared channel pass, got " + stats.channelPasses());
                return;
            }
            if (stats.processedFurnaces() != 2) {
                context.method_73071("Expected two furnaces processed on the shared pass, got " + stats.processedFurnaces());
                return;
            }
            // countTotal adds input and fuel counts, so one item in either slot counts as work
            // received; only a furnace left with both slots empty fails.
            if (countTotal(furnaceA.getInputSlot(), furnaceA.getFuelSlot()) == 0
                    || countTotal(furnaceB.getInputSlot(), furnaceB.getFuelSlot()) == 0) {
                context.method_73071("Expected both furnaces to receive work from the shared scheduler pass");
                return;
            }

            context.method_36036();
        });
    }

    /**
     * An unlinked furnace with 1 raw iron and a lava bucket gets one tick of its own. The test
     * expects the bucket left behind as the fuel remainder, not an empty slot, and heat buffered
     * from the lava.
     */
    @GameTest(maxTicks = 20)
    public void quantumFurnaceFuelRemainderIsPreserved(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36003(1L, () -> {
            QuantumFurnaceBlockEntity furnace =
                    context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);
            if (furnace == null) {
                context.method_73071("Missing QuantumFurnaceBlockEntity");
                return;
            }

            furnace.restoreTransferSnapshot(
                    new class_1799(class_1802.field_33400, 1),
                    new class_1799(class_1802.field_8187, 1),
                    class_1799.field_8037
            );

            // No scheduler tick follows, so the test expects the furnace's own tick alone to
            // consume the fuel.
            furnace.serverTick();

            if (!furnace.getFuelSlot().method_31574(class_1802.field_8550)) {
                context.method_73071("Expected lava bucket fuel to leave a bucket remainder, got " + furnace.getFuelSlot());
                return;
            }
            if (!furnace.isBurning()) {
                context.method_73071("Expected furnace to have buffered heat after consuming lava");
                return;
            }

            context.method_36036();
        });
    }

    /**
     * The same coordinates are marked in the overworld and then queried in the nether. A delivery
     * must only count for the level it was marked in, so the nether lookup has to report false.
     */
    @GameTest
    public void quantumFurnaceEndpointTransferTrackingIsDimensionSafe(class_4516 context) {
        context.method_36018(() -> {
            class_3218 overworld = context.method_35943();
            // The nether level is fetched from the server; if that dimension is not available the
            // test fails instead of comparing against null.
            class_3218 nether = overworld.method_8503().method_3847(class_1937.field_25180);
            if (nether == null) {
                context.method_73071("Expected server nether level to exist");
                return;
            }

            class_2338 dupedPos = new class_2338(2, 3, 4);
            // Cleared first so a delivery left from another test at the same position cannot
            // affect either check.
            EndpointTransferManager.clearState();

            // The same time value, 100, is used for marking and for both queries, so the result
            // depends only on level and position.
            EndpointTransferManager.markDelivery(overworld.method_27983(), dupedPos, 100L);

            if (!EndpointTransferManager.isRecentDeliveryTarget(overworld.method_27983(), dupedPos, 100L)) {
                context.method_73071("Expected delivery to be tracked in overworld");
                return;
            }
            if (EndpointTransferManager.isRecentDeliveryTarget(nether.method_27983(), dupedPos, 100L)) {
                context.method_73071("Dimension-aware tracking should not collide across identical coordinates");
                return;
            }
        });
    }

    /**
     * 8 iron ingots sit in the output slot and the east face is set to OUTPUT. Extracting 4
     * through that face's sided storage must return exactly 4.
     */
    @GameTest
    public void quantumFurnaceCustomExtractFace(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36018(() -> {
            class_3218 level = context.method_35943();
            // The storage lookup goes through the level directly, so it takes the position
            // converted by the test context rather than the relative one.
            class_2338 absPos = context.method_36052(furnacePos);
            QuantumFurnaceBlockEntity be = context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);

            be.restoreTransferSnapshot(class_1799.field_8037, class_1799.field_8037, new class_1799(class_1802.field_8620, 8));
            be.setEndpointMode(class_2350.field_11034, EndpointSideMode.OUTPUT);

            Storage<ItemVariant> endpoint = ItemStorage.SIDED.find(level, absPos, class_2350.field_11034);
            if (endpoint == null) {
                context.method_73071("Expected sided storage on east face");
            }

            // Under the transfer API the extraction only becomes permanent on commit; closing the
            // transaction without it would revert the change.
            try (Transaction tx = Transaction.openOuter()) {
                long extracted = endpoint.extract(ItemVariant.of(class_1802.field_8620), 4, tx);
                if (extracted != 4L) {
                    context.method_73071("Expected 4 iron ingots from custom extract face, got " + extracted);
                }
                tx.commit();
            }
        });
    }

    /**
     * The east face is an OUTPUT face with a whitelist that holds a different item. Extracting
     * iron ingots must therefore return 0 even though 8 are in the output slot.
     */
    @GameTest
    public void quantumFurnaceSidedFilterBlocksOutput(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36018(() -> {
            class_3218 level = context.method_35943();
            class_2338 absPos = context.method_36052(furnacePos);
            QuantumFurnaceBlockEntity be = context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);

            be.restoreTransferSnapshot(class_1799.field_8037, class_1799.field_8037, new class_1799(class_1802.field_8620, 8));
            be.setEndpointMode(class_2350.field_11034, EndpointSideMode.OUTPUT);
            be.getEndpointFilter(class_2350.field_11034).setWhitelist(true);
            // The filter's slot count comes from the furnace, so the item is added within the
            // capacity the furnace defines.
            be.getEndpointFilter(class_2350.field_11034).addItem(class_1802.field_8695, be.getEndpointFilterSlots());
            // The config change is signalled after both filter edits and before the storage
            // lookup, so the lookup runs against the filtered setup.
            be.markEndpointConfigChanged();

            Storage<ItemVariant> endpoint = ItemStorage.SIDED.find(level, absPos, class_2350.field_11034);
            if (endpoint == null) {
                context.method_73071("Expected sided storage on east face");
            }

            // Nothing is committed here, so closing the transaction reverts anything the extract
            // call may have done.
            try (Transaction tx = Transaction.openOuter()) {
                long extracted = endpoint.extract(ItemVariant.of(class_1802.field_8620), 4, tx);
                if (extracted != 0L) {
                    context.method_73071("Whitelist should block non-matching furnace output extraction");
                }
            }
        });
    }

    /**
     * Setup runs directly at test start, outside any callback: 8 ingots in the output slot and the
     * east face set to OUTPUT, with a barrel placed next to the furnace. The check then has up to
     * 60 ticks for the furnace's own ticking to move at least one ingot into the barrel; no
     * scheduler tick is run by the test.
     */
    @GameTest(maxTicks = 60)
    public void quantumFurnaceEndpointOutputExportsToAdjacentInventory(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        class_2338 barrelPos = new class_2338(1, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());
        context.method_35986(barrelPos, class_2246.field_16328.method_9564());

        class_3218 level = context.method_35943();
        QuantumFurnaceBlockEntity be = context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);
        be.restoreTransferSnapshot(class_1799.field_8037, class_1799.field_8037, new class_1799(class_1802.field_8620, 8));
        be.setEndpointMode(class_2350.field_11034, EndpointSideMode.OUTPUT);

        context.method_36018(() -> {
            // The barrel's block entity is read as a container, so the slot-based countItem
            // overload can be used.
            class_1263 barrel = (class_1263) level.method_8321(context.method_36052(barrelPos));
            if (barrel == null || countItem(barrel, class_1802.field_8620) <= 0) {
                context.method_73071("OUTPUT face should auto-export furnace output to adjacent inventory");
            }
        });
    }

    /**
     * 5 raw iron and 3 coal sit in a linked furnace whose IRON channel is emptied first. Both
     * eject calls must report success, leave the slots empty and put exactly 5 and 3 into the
     * channel.
     */
    @GameTest
    public void quantumFurnaceCanEjectInputAndFuelBackToLinkedChannel(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36018(() -> {
            class_3218 serverLevel = context.method_35943();

            QuantumFurnaceBlockEntity furnace =
                    context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);
            if (furnace == null) {
                context.method_73071("Missing QuantumFurnaceBlockEntity");
                return;
            }

            furnace.setChannelColor(class_1767.field_7942);
            furnace.setLinked(true);
            furnace.restoreTransferSnapshot(
                    new class_1799(class_1802.field_33400, 5),
                    new class_1799(class_1802.field_8713, 3),
                    class_1799.field_8037
            );

            // The reset runs after the slots are filled but before ejecting, so the channel counts
            // equal exactly what was ejected.
            ColorChannel channel = resetChannel(serverLevel, class_1767.field_7942, ChestTier.IRON);
            if (!furnace.ejectInputToNetwork(serverLevel)) {
                context.method_73071("Expected input stack to eject to linked channel");
                return;
            }
            if (!furnace.ejectFuelToNetwork(serverLevel)) {
                context.method_73071("Expected fuel stack to eject to linked channel");
                return;
            }
            if (!furnace.getInputSlot().method_7960()) {
                context.method_73071("Input slot should be empty after eject");
                return;
            }
            if (!furnace.getFuelSlot().method_7960()) {
                context.method_73071("Fuel slot should be empty after eject");
                return;
            }
            if (countItem(channel, class_1802.field_33400) != 5L) {
                context.method_73071("Expected 5 raw iron in linked channel after eject");
                return;
            }
            if (countItem(channel, class_1802.field_8713) != 3L) {
                context.method_73071("Expected 3 coal in linked channel after eject");
                return;
            }
        });
    }

    /**
     * With the linked flag off, both eject calls must return false and leave the 4 input items and
     * 2 coal untouched. A channel color is still set, so the test expects the linked flag, not a
     * missing color, to block ejection.
     */
    @GameTest
    public void quantumFurnaceDoesNotEjectInputOrFuelWhenUnlinked(class_4516 context) {
        class_2338 furnacePos = new class_2338(0, 1, 0);
        context.method_35986(furnacePos, ModBlocks.QUANTUM_FURNACE.method_9564());

        context.method_36018(() -> {
            class_3218 serverLevel = context.method_35943();

            QuantumFurnaceBlockEntity furnace =
                    context.method_36014(furnacePos, QuantumFurnaceBlockEntity.class);
            if (furnace == null) {
                context.method_73071("Missing QuantumFurnaceBlockEntity");
                return;
            }

            furnace.setChannelColor(class_1767.field_7964);
            furnace.setLinked(false);
            furnace.restoreTransferSnapshot(
                    new class_1799(class_1802.field_33402, 4),
                    new class_1799(class_1802.field_8713, 2),
                    class_1799.field_8037
            );

            if (furnace.ejectInputToNetwork(serverLevel)) {
                context.method_73071("Unlinked furnace should not eject input to the network");
                return;
            }
            if (furnace.ejectFuelToNetwork(serverLevel)) {
                context.method_73071("Unlinked furnace should not eject fuel to the network");
                return;
            }
            if (furnace.getInputSlot().method_7947() != 4 || !furnace.getInputSlot().method_31574(class_1802.field_33402)) {
                context.method_73071("Input slot should remain unchanged when unlinked");
                return;
            }
            if (furnace.getFuelSlot().method_7947() != 2 || !furnace.getFuelSlot().method_31574(class_1802.field_8713)) {
                context.method_73071("Fuel slot should remain unchanged when unlinked");
                return;
            }
        });
    }

    /**
     * One cycle as the tests use it: each furnace ticks in argument order, then the scheduler
     * ticks once for the whole server. Passing several furnaces puts all of them in front of that
     * single scheduler tick.
     */
    private static void runLinkedCycle(class_3218 serverLevel, QuantumFurnaceBlockEntity... furnaces) {
        for (QuantumFurnaceBlockEntity furnace : furnaces) {
            furnace.serverTick();
        }
        QuantumFurnaceScheduler.tick(serverLevel.method_8503());
    }

    /**
     * Plain sum of two stack counts; an empty stack adds nothing.
     */
    private static int countTotal(class_1799 first, class_1799 second) {
        return first.method_7947() + second.method_7947();
    }

    /**
     * Channels are kept in storage tied to the server, so a channel of the same color may still
     * hold items from another test. The list is cleared and the index rebuilt so the index matches
     * the now empty list, and the tier is set last. The channel is returned so callers can deposit
     * into it and count it.
     */
    private static ColorChannel resetChannel(class_3218 serverLevel, class_1767 color, ChestTier tier) {
        ColorChannel channel = LinkedDigitalStorage.get(serverLevel.method_8503()).getOrCreateChannel(color);
        channel.getItems().clear();
        channel.rebuildIndex();
        channel.setTier(tier);
        return channel;
    }

    /**
     * Sums the counts of every stack in the container that matches the item, across all slots;
     * returns 0 when none match or the container has no slots.
     */
    private static int countItem(class_1263 container, class_1792 item) {
        int total = 0;
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            if (stack.method_31574(item)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Sums the counts of every stored entry whose template matches the item, so several entries of
     * the same item add up; the long total matches the channel's entry counts.
     */
    private static long countItem(ColorChannel channel, class_1792 item) {
        long total = 0L;
        for (StoredItemEntry entry : channel.getItems()) {
            if (entry.getTemplate().method_31574(item)) {
                total += entry.getCount();
            }
        }
        return total;
    }
}
