/*
 * Game tests open a TerminalMenu on a digital chest placed in the test structure and check its
 * crafting grid end to end. They cover recipe results, taking a result with ingredient use and
 * auto-refill, the clear button, quick-move, closing the menu, and fillGridFromItems. Each test
 * places the chest at relative (0,1,0), builds a fresh menu through openMenu, and changes the grid
 * or inventories with plain container calls. It then reads back the grid, the result slot, the
 * player inventory, and the chest's effective storage through countInStorage. The refill and fill
 * tests expect storage to be used before the player inventory, with item totals conserved. The
 * only state shared between tests is the static sync id counter.
 */
package com.brivalin.test;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.terminal.TerminalSessionManager;
import com.brivalin.terminal.menu.TerminalMenu;
import com.brivalin.terminal.model.TerminalStorageRef;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.class_4516;
import net.minecraft.class_8566;

/**
 * Holds no instance state; each test method gets its own helper and builds its own chest, player
 * and menu, so tests do not depend on each other except through the sync id.
 */
public class CraftingTerminalGameTest {

    /**
     * Sync id for the next menu. openMenu post-increments it, so menus get 100, 101, 102 and so on
     * in call order. It is static and shared by every test in the class, and nothing resets it, so
     * ids keep rising across tests.
     */
    private static int nextSyncId = 100;

    /**
     * Builds a TerminalMenu over the chest's effective storage, with a local chest ref at the
     * chest's own global position (the level's dimension plus the block position). The player
     * inventory passed in is the live one, so inventory edits made after opening still show in the
     * menu's player slots.
     */
    private TerminalMenu openMenu(class_4516 helper, BrivaLinBlockEntity chest, class_3222 player) {
        DigitalStorage storage = chest.getEffectiveStorage();
        class_3218 level = helper.method_35943();
        TerminalStorageRef ref = new TerminalStorageRef.LocalChestRef(
                class_4208.method_19443(level.method_27983(), chest.method_11016()));
        // A new manager on every call, so no session from an earlier menu or test carries over
        // into this one.
        TerminalSessionManager sessions = new TerminalSessionManager();
        // The active chest is the absolute position of relative (0,1,0), not the chest's own
        // position. The two agree only because every test places its chest at (0,1,0); placing the
        // chest elsewhere would make the session point at a different block than the ref.
        sessions.setActiveChest(player, class_4208.method_19443(level.method_27983(), helper.method_36052(new class_2338(0, 1, 0))));
        // Post-increment hands out the current id and advances the counter, so the first menu
        // built in a run gets 100.
        return new TerminalMenu(nextSyncId++, player.method_31548(), storage, ref, sessions, chest);
    }

    /**
     * Count items of the given type across all storage entries.
     */
    private static long countInStorage(DigitalStorage storage, class_1792 item) {
        // Starts at zero, so an item absent from storage, or an empty storage, yields 0 rather
        // than an error.
        long total = 0;
        for (StoredItemEntry entry : storage.getItems()) {
            // Compares item type only, so entries of the same item that differ in other data all
            // add to one total. An item spread over several entries is summed across all of them.
            if (entry.getTemplate().method_31574(item)) {
                total += entry.getCount();
            }
        }
        return total;
    }

    // ==================== 2x2 Crafting: Planks → Crafting Table ====================

    @GameTest
    public void craftingGridPlaceItemRecipeAppears(class_4516 helper) {
        // Every test uses this relative position, which is what openMenu's active-chest position
        // assumes.
        class_2338 pos = new class_2338(0, 1, 0);
        // Places the mod's digital chest by its default block state; the block entity fetched
        // inside the callback comes from this placement.
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        // The checks run inside the helper's callback after the block is placed. Each mismatch is
        // reported through the helper's failure call with a message naming what was found.
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            // A mock server player from the helper; its inventory is the one the menu's player
            // slots and refill fallback use.
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place 4 oak planks in 2x2 pattern: top-left(0), top-right(1), bottom-left(3), bottom-right(4)
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(1, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            grid.method_5447(4, new class_1799(class_1802.field_8118));

            // Trigger recipe update
            menu.method_7609(grid);

            // Slot 0 of the craft result container holds the matched output. Empty here means no
            // recipe matched the 2x2 planks in slots 0, 1, 3 and 4, the top-left square of the
            // row-major 3x3 grid.
            class_1799 result = menu.getCraftResult().method_5438(0);
            if (result.method_7960()) {
                helper.method_73071("Expected crafting result for 2\u00D72 planks, got EMPTY");
            }
            // Checked apart from emptiness so that a match to the wrong recipe is reported with
            // the item actually produced.
            if (!result.method_31574(class_1802.field_8465)) {
                helper.method_73071("Expected CRAFTING_TABLE, got " + result.method_7909());
            }
        });
    }

    // ==================== Empty grid clears result ====================

    @GameTest
    public void craftingGridEmptyGridClearsResult(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // First set a valid recipe
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(1, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            grid.method_5447(4, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);
            // Confirms that the setup produced a result first. A later empty result then shows
            // that clearing worked, rather than that the recipe never matched.
            if (menu.getCraftResult().method_5438(0).method_7960()) {
                helper.method_73071("Result should be present after placing recipe");
            }

            // Now clear the grid
            for (int i = 0; i < 9; i++) {
                // Covers all nine grid slots, indices 0 to 8 row by row, each set to the shared
                // empty stack.
                grid.method_5447(i, class_1799.field_8037);
            }
            // The result is read only after this recompute, so the test covers the menu's update
            // path reacting to an emptied grid.
            menu.method_7609(grid);

            class_1799 result = menu.getCraftResult().method_5438(0);
            if (!result.method_7960()) {
                helper.method_73071("Expected EMPTY result after clearing grid, got " + result);
            }
        });
    }

    // ==================== Stick crafting (vertical 2 planks) ====================

    @GameTest
    public void craftingSticksFromPlanks(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place 2 planks vertically (column 0): top-left(0) and middle-left(3)
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            // Indices 0 and 3 sit in the same column of adjacent rows of the row-major grid (row 0
            // column 0, then row 1 column 0), which forms the vertical stick shape.
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);

            class_1799 result = menu.getCraftResult().method_5438(0);
            if (!result.method_31574(class_1802.field_8600)) {
                helper.method_73071("Expected STICK, got " + result.method_7909());
            }
            // The stick recipe yields 4, so this checks that the menu passes through the recipe's
            // full output count, not just a single item.
            if (result.method_7947() != 4) {
                helper.method_73071("Expected 4 sticks, got " + result.method_7947());
            }
        });
    }

    // ==================== Craft Take: consumes ingredients ====================

    @GameTest
    public void craftTakeConsumesIngredientsAndProducesResult(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Set up the vertical stick recipe
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);

            // Get the result and simulate taking it
            class_1735 resultSlot = menu.getCraftingResultSlot();
            class_1799 result = resultSlot.method_7677();
            if (result.method_7960()) {
                helper.method_73071("No result to take");
                return;
            }

            // Simulate taking the result (this triggers the ingredient consumption flow)
            resultSlot.method_7667(player, result.method_7972());

            // Nothing to refill from, so the ingredient slots must be empty
            if (!grid.method_5438(0).method_7960()) {
                // With no planks in storage or placed in the player inventory, each of the two
                // consumed slots must end empty.
                helper.method_73071("Slot 0 should be empty after craft, got " + grid.method_5438(0));
            }
            if (!grid.method_5438(3).method_7960()) {
                helper.method_73071("Slot 3 should be empty after craft, got " + grid.method_5438(3));
            }
        });
    }

    // ==================== Craft Take: auto-refill from storage ====================

    @GameTest
    public void craftTakeAutoRefillsFromStorage(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Load up the chest with plenty of planks
            chest.depositItem(new class_1799(class_1802.field_8118, 64));

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place just 2 planks in the grid (exactly enough for one batch of sticks)
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);

            // Take the crafting result — this should consume the 2 planks
            class_1735 resultSlot = menu.getCraftingResultSlot();
            class_1799 result = resultSlot.method_7677();
            if (result.method_7960()) {
                helper.method_73071("No result to take");
                return;
            }

            // Simulate taking the result
            resultSlot.method_7667(player, result.method_7972());

            // The grid slots 0 and 3 should now contain planks (refilled from storage)
            class_1799 slot0 = grid.method_5438(0);
            class_1799 slot3 = grid.method_5438(3);
            // A slot fails if it is empty or holds anything other than oak planks, so a refill
            // with the wrong item is caught as well as a missing one.
            if (slot0.method_7960() || !slot0.method_31574(class_1802.field_8118)) {
                helper.method_73071("Slot 0 should be refilled with OAK_PLANKS, got " + slot0);
            }
            if (slot3.method_7960() || !slot3.method_31574(class_1802.field_8118)) {
                helper.method_73071("Slot 3 should be refilled with OAK_PLANKS, got " + slot3);
            }

            // Storage should now be 64 - 2 = 62 planks (2 refilled from storage)
            long remaining = countInStorage(chest.getEffectiveStorage(), class_1802.field_8118);
            // Exactly 62 also rules out the consumed grid planks going back into storage, which
            // would leave 64 or more.
            if (remaining != 62) {
                helper.method_73071("Expected 62 planks in storage after refill, got " + remaining);
            }
        });
    }

    // ==================== Craft Take: auto-refill when storage empty ====================

    @GameTest
    public void craftTakeAutoRefillStopsWhenStorageEmpty(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Only 1 plank in storage — enough to refill 1 slot but not both
            chest.depositItem(new class_1799(class_1802.field_8118, 1));

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place 2 planks in the grid
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);

            // Take the result — this consumes both planks from the grid
            class_1735 resultSlot = menu.getCraftingResultSlot();
            class_1799 result = resultSlot.method_7677();
            if (result.method_7960()) {
                helper.method_73071("No result to take");
                return;
            }

            resultSlot.method_7667(player, result.method_7972());

            // Count how many slots are refilled — only storage items can refill
            int refilled = 0;
            // A slot counts only if it holds planks. With 1 plank in storage and none placed in
            // the player inventory, the expected split is one slot refilled and one left empty.
            if (!grid.method_5438(0).method_7960() && grid.method_5438(0).method_31574(class_1802.field_8118)) {
                refilled++;
            }
            if (!grid.method_5438(3).method_7960() && grid.method_5438(3).method_31574(class_1802.field_8118)) {
                refilled++;
            }
            // Exactly 1 is required: 0 means storage was not drawn from, and 2 means a plank came
            // from a source other than storage.
            if (refilled != 1) {
                helper.method_73071("Expected exactly 1 slot refilled (storage had 1 plank), got " + refilled);
            }

            // Storage should be empty (the 1 plank was used for refill)
            long remaining = countInStorage(chest.getEffectiveStorage(), class_1802.field_8118);
            // The 1 deposited plank went to the single refilled slot, so nothing may remain in
            // storage.
            if (remaining != 0) {
                helper.method_73071("Expected 0 planks in storage, got " + remaining);
            }
        });
    }

    // ==================== Craft Take: refills from player inventory ====================

    @GameTest
    public void craftTakeRefillsFromPlayerInventoryAsFallback(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Storage has NO planks — only the player inventory can provide refills
            player.method_31548().method_5447(0, new class_1799(class_1802.field_8118, 10));

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place 2 planks in the crafting grid
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);

            // Take the result — consumes the 2 planks
            class_1735 resultSlot = menu.getCraftingResultSlot();
            class_1799 result = resultSlot.method_7677();
            if (result.method_7960()) {
                helper.method_73071("No result to take");
                return;
            }

            // The take empties slots 0 and 3; with storage empty, both replacements must come from
            // the player's 10 planks.
            resultSlot.method_7667(player, result.method_7972());

            // Because storage is empty, the grid should have been refilled from the player's
            // inventory. Both slots must contain planks.
            if (grid.method_5438(0).method_7960() || !grid.method_5438(0).method_31574(class_1802.field_8118)) {
                helper.method_73071("Slot 0 should be refilled from player inventory");
            }
            if (grid.method_5438(3).method_7960() || !grid.method_5438(3).method_31574(class_1802.field_8118)) {
                helper.method_73071("Slot 3 should be refilled from player inventory");
            }

            // Player inventory should now have 8 planks remaining (10 - 2 used for refill)
            int playerPlanks = 0;
            // Sums over the whole inventory, because the refill may take from any slot that holds
            // planks and the remainder may not stay in slot 0.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (s.method_31574(class_1802.field_8118)) {
                    playerPlanks += s.method_7947();
                }
            }
            // Any count other than 8 means the fallback took too few or too many planks, or took
            // them from storage.
            if (playerPlanks != 8) {
                helper.method_73071("Expected 8 planks remaining in player inventory, got " + playerPlanks);
            }
        });
    }

    // ==================== Clear Grid returns items ====================

    @GameTest
    public void clearGridReturnsItemsToPlayerInventory(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place items in grid
            grid.method_5447(0, new class_1799(class_1802.field_8477, 1));
            grid.method_5447(4, new class_1799(class_1802.field_8687, 1));

            // Clear the grid (button ID 0 = clear)
            menu.method_7604(player, 0);

            // Grid slots should be empty
            for (int i = 0; i < 9; i++) {
                // Checks every one of the nine slots, not just 0 and 4, so a clear that leaves
                // anything behind fails.
                if (!grid.method_5438(i).method_7960()) {
                    helper.method_73071("Grid slot " + i + " should be empty after clear");
                }
            }

            // Items should be in the player's inventory
            boolean hasDiamond = false;
            boolean hasEmerald = false;
            // Only presence is checked, not count or slot, since the returned stacks may land in
            // any free inventory slot.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (s.method_31574(class_1802.field_8477)) hasDiamond = true;
                if (s.method_31574(class_1802.field_8687)) hasEmerald = true;
            }
            if (!hasDiamond) {
                helper.method_73071("Diamond should be returned to player inventory");
            }
            if (!hasEmerald) {
                helper.method_73071("Emerald should be returned to player inventory");
            }
        });
    }

    // ==================== Clear Grid overflow to storage ====================

    @GameTest
    public void clearGridOverflowGoesToStorage(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Take the player out of creative mode
            player.method_31549().field_7477 = false;

            // Opened before the inventory is filled; the menu works on the live inventory object,
            // so the fill below is visible to it.
            TerminalMenu menu = openMenu(helper, chest, player);

            // Fill the player inventory completely
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                // Every inventory slot up to the container size gets a full 64-count stack of one
                // item, leaving no room for the diamond.
                player.method_31548().method_5447(i, new class_1799(class_1802.field_20412, 64));
            }

            class_8566 grid = menu.getCraftMatrix();
            // Place items that won't fit in full inventory
            grid.method_5447(0, new class_1799(class_1802.field_8477, 1));

            // The clear button again. With the inventory full, the diamond can only go to the
            // chest's storage, which this test expects.
            menu.method_7604(player, 0);

            // Grid slot should be cleared
            if (!grid.method_5438(0).method_7960()) {
                // The slot must end empty even though the inventory was full, so the item has to
                // be moved elsewhere rather than left in place.
                helper.method_73071("Grid slot 0 should be cleared");
            }

            // The diamond should have overflowed to storage
            long storedDiamonds = countInStorage(chest.getEffectiveStorage(), class_1802.field_8477);
            // Storage starts with no diamonds, so exactly 1 confirms the overflow landed there,
            // with nothing lost or duplicated.
            if (storedDiamonds != 1) {
                helper.method_73071("Expected 1 diamond in storage (overflow), got " + storedDiamonds);
            }
        });
    }

    // ==================== Quick-move from player slot ====================

    @GameTest
    public void quickMovePlayerSlotInsertsToStorage(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);

            // Put items into the last menu slot (a player inventory slot) and quick-move them
            int playerSlotIndex = menu.field_7761.size() - 1; // last slot
            // Setting through the menu slot writes into the backing player inventory; 32 diamonds
            // are placed.
            menu.field_7761.get(playerSlotIndex).method_7673(new class_1799(class_1802.field_8477, 32));

            // Quick-move from a player slot is expected to insert the whole stack into storage,
            // not into another menu slot.
            menu.method_7601(player, playerSlotIndex);

            long stored = countInStorage(chest.getEffectiveStorage(), class_1802.field_8477);
            // Storage started empty, so it must hold exactly the 32 moved; fewer means a partial
            // move.
            if (stored != 32) {
                helper.method_73071("Expected 32 diamonds in storage after quick-move, got " + stored);
            }
        });
    }

    // ==================== Quick-move from craft grid slot ====================

    @GameTest
    public void quickMoveCraftGridSlotPushesToStorage(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place items in grid
            grid.method_5447(0, new class_1799(class_1802.field_8620, 5));

            // Slot index 1 is the first crafting grid slot (after the 1 result slot)
            int gridSlotIndex = 1;
            // Quick-moving a grid slot is expected to push all 5 into storage rather than into the
            // player inventory.
            menu.method_7601(player, gridSlotIndex);

            long stored = countInStorage(chest.getEffectiveStorage(), class_1802.field_8620);
            // Storage started empty, so exactly 5 confirms the full stack moved.
            if (stored != 5) {
                helper.method_73071("Expected 5 iron in storage after quick-move from grid, got " + stored);
            }
        });
    }

    // ==================== Menu removed returns items ====================

    @GameTest
    public void menuRemovedReturnsCraftingItems(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place items in grid
            grid.method_5447(0, new class_1799(class_1802.field_8695, 3)); // 3 gold ingots
            grid.method_5447(4, new class_1799(class_1802.field_8725, 7)); // 7 redstone

            // Remove the menu (close GUI)
            menu.method_7595(player);

            // Both items should be in player inventory
            int gold = 0;
            int redstone = 0;
            // Sums over every slot, because the returned stacks may be split or merged into any
            // slot.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (s.method_31574(class_1802.field_8695)) gold += s.method_7947();
                if (s.method_31574(class_1802.field_8725)) redstone += s.method_7947();
            }
            // Exact counts catch both a lost item and a duplicated one for each stack.
            if (gold != 3) {
                helper.method_73071("Expected 3 gold ingots returned, got " + gold);
            }
            if (redstone != 7) {
                helper.method_73071("Expected 7 redstone returned, got " + redstone);
            }
        });
    }

    // ==================== Multiple consecutive crafts ====================

    @GameTest
    public void multipleCraftsDoNotLoseItems(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Load chest with 20 planks
            chest.depositItem(new class_1799(class_1802.field_8118, 20));

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Set up the recipe once; later crafts rely on the auto-refill
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);

            // Craft 5 times
            int craftCount = 0;
            // Each pass reads the result slot again without calling method_7609, so the loop
            // relies on the take-and-refill path leaving a fresh result. An empty result breaks
            // out early, and the count check below reports the shortfall.
            for (int c = 0; c < 5; c++) {
                class_1735 resultSlot = menu.getCraftingResultSlot();
                class_1799 result = resultSlot.method_7677();
                if (result.method_7960()) break;

                // Each take uses 2 planks and refills 2 from storage, so storage goes 20, 18, 16,
                // 14, 12, 10 over the five takes.
                resultSlot.method_7667(player, result.method_7972());
                craftCount++;
            }

            if (craftCount != 5) {
                helper.method_73071("Expected 5 successful crafts, got " + craftCount);
            }

            long storagePlanks = countInStorage(chest.getEffectiveStorage(), class_1802.field_8118);

            // Count grid remaining planks
            int gridPlanks = 0;
            // Sums all nine grid slots, so planks anywhere on the grid count toward the
            // conservation total.
            for (int i = 0; i < 9; i++) {
                if (grid.method_5438(i).method_31574(class_1802.field_8118)) {
                    gridPlanks += grid.method_5438(i).method_7947();
                }
            }

            // 20 in storage + 2 on the grid, minus 2 per craft: 22 - 2*5 = 12
            long totalRemaining = storagePlanks + gridPlanks;
            // The trace predicts 10 in storage plus 2 on the grid. Only the sum is asserted, so a
            // different split with the same total still passes.
            if (totalRemaining != 12) {
                helper.method_73071("Item conservation violated! Expected 12 total planks remaining, got "
                        + totalRemaining + " (storage=" + storagePlanks + ", grid=" + gridPlanks + ")");
            }
        });
    }

    // ==================== Storage exhaustion during craft refill ====================

    @GameTest
    public void craftExhaustionStopsRefill(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Exactly 2 planks: both crafting slots can be refilled once, but then empty
            chest.depositItem(new class_1799(class_1802.field_8118, 2));

            TerminalMenu menu = openMenu(helper, chest, player);
            class_8566 grid = menu.getCraftMatrix();

            // Place 2 planks
            grid.method_5447(0, new class_1799(class_1802.field_8118));
            grid.method_5447(3, new class_1799(class_1802.field_8118));
            menu.method_7609(grid);

            // First craft: should succeed and consume both planks (grid becomes empty, refilled from storage)
            class_1735 resultSlot = menu.getCraftingResultSlot();
            // There is no emptiness check before this first take; a copy of whatever the slot
            // holds is passed to the take call.
            resultSlot.method_7667(player, resultSlot.method_7677().method_7972());

            // After first craft: storage should be empty, grid should have been refilled
            // (2 planks were in storage, both used for refill)
            if (grid.method_5438(0).method_7960() || grid.method_5438(3).method_7960()) {
                helper.method_73071("Grid should be refilled after first craft");
            }

            // Second craft: should also succeed (grid has 2 planks from refill)
            menu.method_7609(grid);
            class_1799 result2 = resultSlot.method_7677();
            if (result2.method_7960()) {
                helper.method_73071("Should still produce result for second craft");
                return;
            }

            // The second take uses the 2 refilled planks. Storage is now at 0, so the refill has
            // nothing to draw from.
            resultSlot.method_7667(player, result2.method_7972());

            // After second craft: storage is empty, grid should NOT be fully refilled
            // Count how many slots actually have planks now
            int filledSlots = 0;
            if (!grid.method_5438(0).method_7960() && grid.method_5438(0).method_31574(class_1802.field_8118)) filledSlots++;
            if (!grid.method_5438(3).method_7960() && grid.method_5438(3).method_31574(class_1802.field_8118)) filledSlots++;

            // We can't fill more slots than we have planks for
            if (filledSlots == 2) {
                helper.method_73071("Grid should NOT be fully refilled when storage and player inventory are empty");
            }

            long storagePlanks = countInStorage(chest.getEffectiveStorage(), class_1802.field_8118);
            // Trace: 2 deposited, both taken by the first refill, and none returned, so storage
            // must read 0.
            if (storagePlanks != 0) {
                helper.method_73071("Storage should be empty, got " + storagePlanks);
            }
        });
    }

    // ==================== fillGridFromItems ====================

    @GameTest
    public void fillGridFromItemsPullsFromStorage(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(
                    pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Deposit some items to storage
            chest.depositItem(new class_1799(class_1802.field_8118, 10)); // oak planks
            chest.depositItem(new class_1799(class_1802.field_8620, 5));  // iron ingots

            TerminalMenu menu = openMenu(helper, chest, player);

            // Build a recipe list: planks at 0, iron at 4, everything else empty
            List<class_1799> grid = Arrays.asList(
                    new class_1799(class_1802.field_8118),
                    class_1799.field_8037, class_1799.field_8037, class_1799.field_8037,
                    new class_1799(class_1802.field_8620),
                    class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037
            );

            // The list holds nine stacks in row-major order, one per grid slot 0 to 8, with planks
            // at index 0 and iron at index 4. Each non-empty entry pulls one item into the slot of
            // the same index.
            menu.fillGridFromItems(player, grid);

            // Verify grid slots were filled with the first matching ingredient
            class_8566 craftGrid = menu.getCraftMatrix();
            // Checks item type only; the count placed is confirmed through the storage totals
            // below.
            if (!craftGrid.method_5438(0).method_31574(class_1802.field_8118)) {
                helper.method_73071("Slot 0 should have OAK_PLANKS from storage, got " + craftGrid.method_5438(0));
            }
            if (!craftGrid.method_5438(4).method_31574(class_1802.field_8620)) {
                helper.method_73071("Slot 4 should have IRON_INGOT from storage, got " + craftGrid.method_5438(4));
            }

            // Storage should have consumed items
            long planks = countInStorage(chest.getEffectiveStorage(), class_1802.field_8118);
            long iron = countInStorage(chest.getEffectiveStorage(), class_1802.field_8620);
            // Trace: 10 planks minus 1 for slot 0 gives 9, and 5 iron minus 1 for slot 4 gives 4,
            // which confirms one item is taken per filled slot.
            if (planks != 9) {
                helper.method_73071("Expected 9 planks in storage, got " + planks);
            }
            if (iron != 4) {
                helper.method_73071("Expected 4 iron in storage, got " + iron);
            }
        });
    }

    /**
     * Storage holds no sticks here, so fillGridFromItems must take the one stick for slot 0 from
     * the player inventory, leaving 5 - 1 = 4.
     */
    @GameTest
    public void fillGridFromItemsFallsBackToPlayerInventory(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(
                    pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Storage has NO sticks — only the player has them
            player.method_31548().method_5447(0, new class_1799(class_1802.field_8600, 5));

            TerminalMenu menu = openMenu(helper, chest, player);

            // Recipe uses ingredient not in storage: sticks at slot 0
            List<class_1799> grid = Arrays.asList(
                    new class_1799(class_1802.field_8600),
                    class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037
            );

            // The single stick entry at index 0 targets grid slot 0; the other eight entries are
            // empty and request nothing.
            menu.fillGridFromItems(player, grid);

            // Grid should have 1 stick placed from the player inventory
            class_8566 craftGrid = menu.getCraftMatrix();
            if (!craftGrid.method_5438(0).method_31574(class_1802.field_8600)) {
                helper.method_73071("Slot 0 should have STICK pulled from player inventory, got " + craftGrid.method_5438(0));
            }

            // Player should now have 4 sticks remaining
            int playerSticks = 0;
            // Sums over every inventory slot, since the stick could be taken from whichever slot
            // holds sticks.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (s.method_31574(class_1802.field_8600)) {
                    playerSticks += s.method_7947();
                }
            }
            // Exactly 4 shows that one stick was taken, not the whole stack or none.
            if (playerSticks != 4) {
                helper.method_73071("Expected 4 sticks in player inventory after fill, got " + playerSticks);
            }
        });
    }

    /**
     * Checks that fillGridFromItems clears what is already on the grid before placing the recipe.
     * The gold ingot in slot 3 is added directly, not drawn from storage, so returning it to
     * storage gives 11 and returning it to the player leaves 10. The gold check therefore fails
     * only if storage gold drops below 10.
     */
    @GameTest
    public void fillGridFromItemsClearsPreviousGridContents(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(
                    pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            chest.depositItem(new class_1799(class_1802.field_8695, 10)); // gold ingots
            chest.depositItem(new class_1799(class_1802.field_8118, 10));  // planks

            TerminalMenu menu = openMenu(helper, chest, player);

            // Place gold ingots in grid manually
            class_8566 craftGrid = menu.getCraftMatrix();
            // One gold ingot goes in slot 3, a slot the planks-only recipe below does not use.
            craftGrid.method_5447(3, new class_1799(class_1802.field_8695));

            // Now fill from a recipe using planks
            List<class_1799> grid = Arrays.asList(
                    new class_1799(class_1802.field_8118),
                    class_1799.field_8037, class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037
            );

            // The recipe needs only planks at slot 0, so slot 3 ends empty only if the old
            // contents were removed.
            menu.fillGridFromItems(player, grid);

            // Slot 0 should hold the plank from the fill, slot 3 should have been cleared
            if (!craftGrid.method_5438(0).method_31574(class_1802.field_8118)) {
                helper.method_73071("Slot 0 should have OAK_PLANKS, got " + craftGrid.method_5438(0));
            }
            // Slot 3 is not part of the recipe, so anything still there must be the gold left over
            // from before the fill.
            if (!craftGrid.method_5438(3).method_7960()) {
                helper.method_73071("Slot 3 should be empty after fill (clear runs first), got " + craftGrid.method_5438(3));
            }

            // Storage gold must not have dropped below the original 10
            long gold = countInStorage(chest.getEffectiveStorage(), class_1802.field_8695);
            if (gold < 10) {
                helper.method_73071("Gold ingot from old grid should have returned to storage, got " + gold);
            }
        });
    }

    /**
     * Both sources hold planks, and the fill must draw only from storage: 20 - 1 = 19 stored, with
     * the player's 5 untouched.
     */
    @GameTest
    public void fillGridFromItemsStoragePreferredOverPlayerInventory(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(
                    pos, BrivaLinBlockEntity.class);
            class_3222 player = helper.method_51891();

            // Both storage AND player inventory have planks
            chest.depositItem(new class_1799(class_1802.field_8118, 20));
            player.method_31548().method_5447(0, new class_1799(class_1802.field_8118, 5));

            TerminalMenu menu = openMenu(helper, chest, player);

            List<class_1799> grid = Arrays.asList(
                    new class_1799(class_1802.field_8118),
                    class_1799.field_8037, class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037, class_1799.field_8037,
                    class_1799.field_8037, class_1799.field_8037
            );

            // One plank is needed for slot 0, so exactly one item should leave the preferred
            // source.
            menu.fillGridFromItems(player, grid);

            // Storage should have lost 1 plank (preferred source)
            long storagePlanks = countInStorage(chest.getEffectiveStorage(), class_1802.field_8118);
            // Player inventory should still have 5
            int playerPlanks = 0;
            // Sums every slot, so any plank taken from or moved within the inventory shows up as a
            // count other than 5.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (s.method_31574(class_1802.field_8118)) {
                    playerPlanks += s.method_7947();
                }
            }

            // 19 confirms storage supplied the plank; 20 would mean the plank came from the player
            // inventory instead.
            if (storagePlanks != 19) {
                helper.method_73071("Expected storage to lose 1 plank (preferred), got storagePlanks=" + storagePlanks);
            }
            if (playerPlanks != 5) {
                helper.method_73071("Player inventory should be untouched when storage has items, got " + playerPlanks);
            }
        });
    }
}
