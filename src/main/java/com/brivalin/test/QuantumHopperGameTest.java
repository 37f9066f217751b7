/*
 * Game tests that check the quantum hopper block and its block entity inside a running level. Most
 * tests place the hopper's default state one block above the test origin, fetch its
 * QuantumHopperBlockEntity through method_36014, change its settings and compare the getters,
 * reporting each mismatch with a message through method_73071. The transfer tests add a chest one
 * block above or below the hopper and call serverTick directly in a loop instead of waiting for
 * real ticks. They then read either the chest or a color channel of the LinkedDigitalStorage
 * fetched for the level's server. QuantumHopperMode's next and fromId are checked without placing
 * any block.
 */
package com.brivalin.test;

import com.brivalin.block.ModBlocks;
import com.brivalin.block.QuantumHopperBlock;
import com.brivalin.block.QuantumHopperBlockEntity;
import com.brivalin.block.QuantumHopperMode;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.StoredItemEntry;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4516;

public class QuantumHopperGameTest {

    /**
     * Checks only that placing QUANTUM_HOPPER's default state at pos leaves that block there, as
     * compared by method_35972; no block entity state is read.
     */
    @GameTest
    public void quantumHopperPlacement(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_35972(ModBlocks.QUANTUM_HOPPER, pos);
        helper.method_36036();
    }

    /**
     * Pins the fresh block entity's defaults: no channel color (null), unlinked, enabled and in
     * INPUT mode. Later tests rely on these; for example, the disabled and no-color tests never
     * set a mode and so run in INPUT.
     */
    @GameTest
    public void quantumHopperDefaultState(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        // The checks run in the callback given to method_36018 after the block is placed, so
        // method_36014 can find the block entity at pos.
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            if (qh.getChannelColor() != null) helper.method_73071("Default color should be null");
            if (qh.isLinked()) helper.method_73071("Default should not be linked");
            if (!qh.isEnabled()) helper.method_73071("Default should be enabled");
            if (qh.getMode() != QuantumHopperMode.INPUT) helper.method_73071("Default mode should be INPUT");
        });
    }

    /**
     * Round-trips one color constant through setChannelColor and compares with !=, so the getter
     * must hand back the same field_7964 instance that was set.
     */
    @GameTest
    public void quantumHopperSetChannelColor(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setChannelColor(class_1767.field_7964);
            if (qh.getChannelColor() != class_1767.field_7964) {
                helper.method_73071("Color should be RED");
            }
        });
    }

    /**
     * Toggles the link flag both ways in one callback; checking true and then false shows that
     * setLinked stores its argument rather than only ever setting the flag.
     */
    @GameTest
    public void quantumHopperLinkToggle(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setLinked(true);
            if (!qh.isLinked()) helper.method_73071("Should be linked after setLinked(true)");
            qh.setLinked(false);
            if (qh.isLinked()) helper.method_73071("Should not be linked after setLinked(false)");
        });
    }

    /**
     * Same pattern as the link test, but it starts from the enabled default: disabling first
     * proves that setEnabled(false) takes effect, and re-enabling proves that it can be undone.
     */
    @GameTest
    public void quantumHopperEnableToggle(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setEnabled(false);
            if (qh.isEnabled()) helper.method_73071("Should be disabled");
            qh.setEnabled(true);
            if (!qh.isEnabled()) helper.method_73071("Should be enabled");
        });
    }

    /**
     * Traces the full mode cycle from INPUT to EXTRACT to STOCK and back to INPUT, so next wraps
     * after STOCK instead of running past it.
     */
    @GameTest
    public void quantumHopperModeCycle(class_4516 helper) {
        helper.method_36018(() -> {
            if (QuantumHopperMode.INPUT.next() != QuantumHopperMode.EXTRACT)
                helper.method_73071("INPUT.next() should be EXTRACT");
            if (QuantumHopperMode.EXTRACT.next() != QuantumHopperMode.STOCK)
                helper.method_73071("EXTRACT.next() should be STOCK");
            if (QuantumHopperMode.STOCK.next() != QuantumHopperMode.INPUT)
                helper.method_73071("STOCK.next() should wrap to INPUT");
        });
    }

    /**
     * fromId maps 0, 1 and 2 to INPUT, EXTRACT and STOCK. Any id outside that range, both 99 above
     * it and -1 below it, must come back as INPUT.
     */
    @GameTest
    public void quantumHopperModeFromId(class_4516 helper) {
        helper.method_36018(() -> {
            if (QuantumHopperMode.fromId(0) != QuantumHopperMode.INPUT) helper.method_73071("id 0 = INPUT");
            if (QuantumHopperMode.fromId(1) != QuantumHopperMode.EXTRACT) helper.method_73071("id 1 = EXTRACT");
            if (QuantumHopperMode.fromId(2) != QuantumHopperMode.STOCK) helper.method_73071("id 2 = STOCK");
            if (QuantumHopperMode.fromId(99) != QuantumHopperMode.INPUT) helper.method_73071("out-of-range = INPUT");
            if (QuantumHopperMode.fromId(-1) != QuantumHopperMode.INPUT) helper.method_73071("negative = INPUT");
        });
    }

    /**
     * Sets two non-default modes in turn; both differ from the INPUT default, so a setter that
     * ignored its argument would fail the first check.
     */
    @GameTest
    public void quantumHopperSetMode(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setMode(QuantumHopperMode.EXTRACT);
            if (qh.getMode() != QuantumHopperMode.EXTRACT) helper.method_73071("Mode should be EXTRACT");
            qh.setMode(QuantumHopperMode.STOCK);
            if (qh.getMode() != QuantumHopperMode.STOCK) helper.method_73071("Mode should be STOCK");
        });
    }

    /**
     * A fresh filter has 9 slots, all empty, and an empty filter lets every stack through: a
     * field_8477 stack matches even though nothing was configured.
     */
    @GameTest
    public void quantumHopperFilterDefaults(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            if (qh.getFilterSize() != 9) helper.method_73071("Filter size should be 9");
            if (!qh.isFilterEmpty()) helper.method_73071("Filter should be empty by default");
            if (!qh.matchesFilter(new class_1799(class_1802.field_8477))) helper.method_73071("Empty filter should match everything");
        });
    }

    /**
     * Once slot 0 holds a field_8477 stack, the filter switches from accepting everything to a
     * whitelist: that item still matches and field_8620 no longer does.
     */
    @GameTest
    public void quantumHopperFilterWhitelist(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setFilterItem(0, new class_1799(class_1802.field_8477));
            if (qh.isFilterEmpty()) helper.method_73071("Filter should not be empty");
            if (!qh.matchesFilter(new class_1799(class_1802.field_8477))) helper.method_73071("Diamond should match filter");
            if (qh.matchesFilter(new class_1799(class_1802.field_8620))) helper.method_73071("Iron ingot should NOT match diamond-only filter");
        });
    }

    /**
     * Entries in slots 0 and 3, with slots 1 and 2 left empty between them, must both match, so
     * matching looks past empty slots rather than stopping at the first gap; field_8695, held in
     * no slot, is rejected.
     */
    @GameTest
    public void quantumHopperFilterMultipleSlots(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setFilterItem(0, new class_1799(class_1802.field_8477));
            qh.setFilterItem(3, new class_1799(class_1802.field_8687));
            if (!qh.matchesFilter(new class_1799(class_1802.field_8477))) helper.method_73071("Diamond should match");
            if (!qh.matchesFilter(new class_1799(class_1802.field_8687))) helper.method_73071("Emerald should match");
            if (qh.matchesFilter(new class_1799(class_1802.field_8695))) helper.method_73071("Gold should not match");
        });
    }

    /**
     * Writing class_1799.field_8037 into a slot counts as clearing it: after the only entry is
     * overwritten, isFilterEmpty is true again and matching goes back to accepting anything.
     */
    @GameTest
    public void quantumHopperFilterClearSlot(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setFilterItem(0, new class_1799(class_1802.field_8477));
            qh.setFilterItem(0, class_1799.field_8037);
            if (!qh.isFilterEmpty()) helper.method_73071("Filter should be empty after clearing");
            if (!qh.matchesFilter(new class_1799(class_1802.field_8620))) helper.method_73071("Empty filter should match everything");
        });
    }

    /**
     * An untouched stock target in slot 0 reads 64.
     */
    @GameTest
    public void quantumHopperStockTargetDefaults(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            if (qh.getStockTarget(0) != 64) helper.method_73071("Default stock target should be 64");
        });
    }

    /**
     * setStockTarget clamps into the range 1..576. 200 lies inside and is kept, 0 is raised to 1,
     * and 9999 is lowered to 576; on failure, the messages echo the value that was actually
     * stored.
     */
    @GameTest
    public void quantumHopperStockTargetClamp(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            qh.setStockTarget(0, 200);
            if (qh.getStockTarget(0) != 200) helper.method_73071("Stock target should be 200");
            qh.setStockTarget(0, 0);
            if (qh.getStockTarget(0) != 1) helper.method_73071("Below-min should clamp to 1, got " + qh.getStockTarget(0));
            qh.setStockTarget(0, 9999);
            if (qh.getStockTarget(0) != 576) helper.method_73071("Above-max should clamp to 576, got " + qh.getStockTarget(0));
        });
    }

    /**
     * With no link, getEffectiveTier reports ChestTier.IRON.
     */
    @GameTest
    public void quantumHopperEffectiveTierUnlinked(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            if (qh.getEffectiveTier() != ChestTier.IRON) {
                helper.method_73071("Unlinked hopper should have IRON tier, got " + qh.getEffectiveTier());
            }
        });
    }

    /**
     * For the IRON tier of an unlinked hopper the rate is 1 and the interval is 8, the figures the
     * transfer tests below use to size their tick loops.
     */
    @GameTest
    public void quantumHopperTransferRateByTier(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(pos, QuantumHopperBlockEntity.class);
            if (qh.getTransferRate() != 1) helper.method_73071("IRON transfer rate should be 1");
            if (qh.getTransferInterval() != 8) helper.method_73071("IRON transfer interval should be 8");
        });
    }

    /**
     * End-to-end INPUT flow: the chest sits directly above the hopper and the hopper is linked on
     * one color. After the ticks, the field_8477 total in that color's channel must be nonzero.
     */
    @GameTest
    public void quantumHopperInputTransfersToNetwork(class_4516 helper) {
        class_2338 hopperPos = new class_2338(0, 1, 0);
        class_2338 chestPos = new class_2338(0, 2, 0);

        helper.method_35986(hopperPos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_35986(chestPos, net.minecraft.class_2246.field_10034.method_9564());

        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(hopperPos, QuantumHopperBlockEntity.class);
            class_3218 level = helper.method_35943();

            // Each transfer test picks its own color constant. The storage comes from the server
            // through LinkedDigitalStorage.get, so tests sharing a color could see each other's
            // items in this count.
            qh.setChannelColor(class_1767.field_7958);
            qh.setLinked(true);
            qh.setMode(QuantumHopperMode.INPUT);

            // The chest's block entity is read from the level at the position method_36052 derives
            // from chestPos, and it must be a class_1263 before its slots can be filled or read.
            net.minecraft.class_2586 chestBE = helper.method_35943().method_8321(helper.method_36052(chestPos));
            if (chestBE instanceof net.minecraft.class_1263 container) {
                // Put diamonds in the chest
                container.method_5447(0, new class_1799(class_1802.field_8477, 5));

                // Tick the hopper enough times to transfer (IRON = 1 item per 8 ticks)
                for (int i = 0; i < 20; i++) {
                    // Calling serverTick directly drives the hopper without waiting for the level
                    // to tick. Twenty calls span two whole 8-tick intervals, and the check below
                    // asks only for a nonzero total.
                    qh.serverTick();
                }

                LinkedDigitalStorage storage = LinkedDigitalStorage.get(level.method_8503());
                ColorChannel channel = storage.getOrCreateChannel(class_1767.field_7958);
                long diamonds = 0;
                // Adds getCount over every entry whose template is field_8477, so an item split
                // across several entries still counts in full.
                for (StoredItemEntry entry : channel.getItems()) {
                    if (entry.getTemplate().method_31574(class_1802.field_8477)) {
                        diamonds += entry.getCount();
                    }
                }
                if (diamonds == 0) {
                    helper.method_73071("Expected diamonds to be transferred to network, found 0");
                }
            } else {
                // Reporting here stops a missing container from passing silently, because the
                // count check sits inside the branch above.
                helper.method_73071("Expected chest to be a Container");
            }
        });
    }

    /**
     * Same setup as the INPUT test but with setEnabled(false). The mode stays at the INPUT
     * default, and any field_8477 found in the field_7954 channel after twenty ticks is a failure.
     */
    @GameTest
    public void quantumHopperDisabledDoesNotTransfer(class_4516 helper) {
        class_2338 hopperPos = new class_2338(0, 1, 0);
        class_2338 chestPos = new class_2338(0, 2, 0);

        helper.method_35986(hopperPos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_35986(chestPos, net.minecraft.class_2246.field_10034.method_9564());

        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(hopperPos, QuantumHopperBlockEntity.class);
            class_3218 level = helper.method_35943();

            qh.setChannelColor(class_1767.field_7954);
            qh.setLinked(true);
            qh.setEnabled(false);

            net.minecraft.class_2586 chestBE = helper.method_35943().method_8321(helper.method_36052(chestPos));
            if (chestBE instanceof net.minecraft.class_1263 container) {
                container.method_5447(0, new class_1799(class_1802.field_8477, 5));
            }

            for (int i = 0; i < 20; i++) {
                qh.serverTick();
            }

            LinkedDigitalStorage storage = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel channel = storage.getOrCreateChannel(class_1767.field_7954);
            long diamonds = 0;
            for (StoredItemEntry entry : channel.getItems()) {
                if (entry.getTemplate().method_31574(class_1802.field_8477)) {
                    diamonds += entry.getCount();
                }
            }
            // Any nonzero total fails, and the message includes the amount found.
            if (diamonds != 0) {
                helper.method_73071("Disabled hopper should not transfer, but found " + diamonds + " diamonds in channel");
            }
        });
    }

    /**
     * The color is set but the link flag is false: the hopper has a channel yet must leave the
     * chest alone, so the field_7951 channel stays free of field_8477.
     */
    @GameTest
    public void quantumHopperUnlinkedDoesNotTransfer(class_4516 helper) {
        class_2338 hopperPos = new class_2338(0, 1, 0);
        class_2338 chestPos = new class_2338(0, 2, 0);

        helper.method_35986(hopperPos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_35986(chestPos, net.minecraft.class_2246.field_10034.method_9564());

        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(hopperPos, QuantumHopperBlockEntity.class);
            class_3218 level = helper.method_35943();

            qh.setChannelColor(class_1767.field_7951);
            qh.setLinked(false);

            net.minecraft.class_2586 chestBE = helper.method_35943().method_8321(helper.method_36052(chestPos));
            if (chestBE instanceof net.minecraft.class_1263 container) {
                container.method_5447(0, new class_1799(class_1802.field_8477, 5));
            }

            for (int i = 0; i < 20; i++) {
                qh.serverTick();
            }

            LinkedDigitalStorage storage = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel channel = storage.getOrCreateChannel(class_1767.field_7951);
            long diamonds = 0;
            for (StoredItemEntry entry : channel.getItems()) {
                if (entry.getTemplate().method_31574(class_1802.field_8477)) {
                    diamonds += entry.getCount();
                }
            }
            if (diamonds != 0) {
                helper.method_73071("Unlinked hopper should not transfer, but found " + diamonds);
            }
        });
    }

    /**
     * The filter holds only field_8477, while the chest offers 3 of that item in slot 0 and 10 of
     * field_8620 in slot 1. A transfer path that ignored the filter would put field_8620 into the
     * channel.
     */
    @GameTest
    public void quantumHopperInputRespectsFilter(class_4516 helper) {
        class_2338 hopperPos = new class_2338(0, 1, 0);
        class_2338 chestPos = new class_2338(0, 2, 0);

        helper.method_35986(hopperPos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_35986(chestPos, net.minecraft.class_2246.field_10034.method_9564());

        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(hopperPos, QuantumHopperBlockEntity.class);
            class_3218 level = helper.method_35943();

            qh.setChannelColor(class_1767.field_7961);
            qh.setLinked(true);
            qh.setMode(QuantumHopperMode.INPUT);
            qh.setFilterItem(0, new class_1799(class_1802.field_8477)); // only diamonds

            net.minecraft.class_2586 chestBE = helper.method_35943().method_8321(helper.method_36052(chestPos));
            if (chestBE instanceof net.minecraft.class_1263 container) {
                container.method_5447(0, new class_1799(class_1802.field_8477, 3)); // diamonds (allowed)
                container.method_5447(1, new class_1799(class_1802.field_8620, 10)); // iron (blocked)
            }

            // At 1 item per 8-tick interval, the 3 allowed items need about 24 ticks. Forty ticks
            // leave the blocked stack in slot 1 exposed to the hopper for a further stretch, so a
            // filter slip would show up.
            for (int i = 0; i < 40; i++) {
                qh.serverTick();
            }

            LinkedDigitalStorage storage = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel channel = storage.getOrCreateChannel(class_1767.field_7961);
            // Both totals are summed over every entry, so each item is counted wherever it sits in
            // the channel.
            long diamonds = 0, iron = 0;
            for (StoredItemEntry entry : channel.getItems()) {
                if (entry.getTemplate().method_31574(class_1802.field_8477)) diamonds += entry.getCount();
                if (entry.getTemplate().method_31574(class_1802.field_8620)) iron += entry.getCount();
            }
            if (diamonds == 0) {
                helper.method_73071("Filtered hopper should have transferred diamonds");
            }
            if (iron != 0) {
                helper.method_73071("Filtered hopper should NOT have transferred iron, but found " + iron);
            }
        });
    }

    /**
     * The reverse direction: the hopper sits one block above the chest with FACING set to
     * field_11033, and in EXTRACT mode it must move stored items out of its channel into the
     * chest.
     */
    @GameTest
    public void quantumHopperExtractExportsToTarget(class_4516 helper) {
        class_2338 hopperPos = new class_2338(0, 2, 0);
        class_2338 chestPos = new class_2338(0, 1, 0);

        // FACING is set explicitly with method_11657 rather than taken from the default state, so
        // this test does not depend on quantumHopperDefaultFacingDown passing.
        helper.method_35986(hopperPos, ModBlocks.QUANTUM_HOPPER.method_9564().method_11657(QuantumHopperBlock.FACING, net.minecraft.class_2350.field_11033));
        helper.method_35986(chestPos, net.minecraft.class_2246.field_10034.method_9564());

        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(hopperPos, QuantumHopperBlockEntity.class);
            class_3218 level = helper.method_35943();

            qh.setChannelColor(class_1767.field_7946);
            qh.setLinked(true);
            qh.setMode(QuantumHopperMode.EXTRACT);

            // The channel is seeded by hand rather than through an INPUT transfer. One entry of 10
            // is added to the item list, registered in the item index under
            // StoredItemEntry.itemKey, counted in the cached total and marked by a version bump,
            // so every view of the channel agrees that it holds 10.
            LinkedDigitalStorage storage = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel channel = storage.getOrCreateChannel(class_1767.field_7946);
            // The template built with method_46651(1) stays separate from the quantity, which the
            // entry carries as 10L.
            class_1799 diamondTemplate = new class_1799(class_1802.field_8477).method_46651(1);
            StoredItemEntry entry = new StoredItemEntry(diamondTemplate, 10L);
            channel.getItems().add(entry);
            channel.getItemIndex().put(StoredItemEntry.itemKey(diamondTemplate), entry);
            channel.setCachedTotalCount(10L);
            channel.incrementVersion();

            // If the IRON rate and interval checked above apply, forty ticks allow about five
            // single-item moves, fewer than the 10 stored. Only a nonzero amount in the chest is
            // required.
            for (int i = 0; i < 40; i++) {
                qh.serverTick();
            }

            net.minecraft.class_2586 chestBE = helper.method_35943().method_8321(helper.method_36052(chestPos));
            if (chestBE instanceof net.minecraft.class_1263 container) {
                int totalDiamonds = 0;
                // Every chest slot is summed, because the test does not fix which slot the hopper
                // fills.
                for (int s = 0; s < container.method_5439(); s++) {
                    class_1799 stack = container.method_5438(s);
                    if (stack.method_31574(class_1802.field_8477)) {
                        totalDiamonds += stack.method_7947();
                    }
                }
                if (totalDiamonds == 0) {
                    helper.method_73071("Expected diamonds in target chest from EXTRACT mode");
                }
            } else {
                helper.method_73071("Target should be a Container");
            }
        });
    }

    /**
     * With no FACING set, the placed default state must read field_11033.
     */
    @GameTest
    public void quantumHopperDefaultFacingDown(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_36018(() -> {
            net.minecraft.class_2350 facing = helper.method_35980(pos).method_11654(QuantumHopperBlock.FACING);
            if (facing != net.minecraft.class_2350.field_11033) {
                helper.method_73071("Default facing should be DOWN, got " + facing);
            }
        });
    }

    /**
     * Each class_2350 value is placed at x equal to its ordinal, so every direction gets its own
     * block and no placement overwrites an earlier one. The state read back right away must keep
     * the FACING it was placed with.
     */
    @GameTest
    public void quantumHopperAllFacingDirections(class_4516 helper) {
        helper.method_36018(() -> {
            for (net.minecraft.class_2350 dir : net.minecraft.class_2350.values()) {
                class_2338 pos = new class_2338(dir.ordinal(), 1, 0);
                helper.method_35986(pos, ModBlocks.QUANTUM_HOPPER.method_9564().method_11657(QuantumHopperBlock.FACING, dir));
                net.minecraft.class_2350 actual = helper.method_35980(pos).method_11654(QuantumHopperBlock.FACING);
                if (actual != dir) {
                    helper.method_73071("Facing should be " + dir + ", got " + actual);
                }
            }
        });
    }

    /**
     * The hopper is linked but no color is ever set, so the channel color stays at the null
     * default. With no channel to read, the check is made on the chest instead, where all 5
     * field_8477 must remain.
     */
    @GameTest
    public void quantumHopperNoColorCannotTransfer(class_4516 helper) {
        class_2338 hopperPos = new class_2338(0, 1, 0);
        class_2338 chestPos = new class_2338(0, 2, 0);

        helper.method_35986(hopperPos, ModBlocks.QUANTUM_HOPPER.method_9564());
        helper.method_35986(chestPos, net.minecraft.class_2246.field_10034.method_9564());

        helper.method_36018(() -> {
            QuantumHopperBlockEntity qh = helper.method_36014(hopperPos, QuantumHopperBlockEntity.class);

            qh.setLinked(true);

            net.minecraft.class_2586 chestBE = helper.method_35943().method_8321(helper.method_36052(chestPos));
            if (chestBE instanceof net.minecraft.class_1263 container) {
                container.method_5447(0, new class_1799(class_1802.field_8477, 5));
            }

            for (int i = 0; i < 20; i++) {
                qh.serverTick();
            }

            // Slots are summed rather than reading slot 0 alone, so items that merely moved
            // between chest slots still count as remaining; only a total of exactly 5 passes.
            if (chestBE instanceof net.minecraft.class_1263 container) {
                int remaining = 0;
                for (int s = 0; s < container.method_5439(); s++) {
                    if (container.method_5438(s).method_31574(class_1802.field_8477)) {
                        remaining += container.method_5438(s).method_7947();
                    }
                }
                if (remaining != 5) {
                    helper.method_73071("Items should not have been extracted (no color set), remaining=" + remaining);
                }
            }
        });
    }
}
