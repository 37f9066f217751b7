/*
 * Game tests for BrivaLinMutationService that check how insert, extractAmount, withdrawStack,
 * findMatchingEntry, mergeInto and setTier change a digital chest's contents. Each test places a
 * DIGITAL_CHEST block state at relative (0, 1, 0), or at (1, 1, 0) as well for merges, and runs
 * its checks in the callback given to method_36018. Inside the callback it fetches the
 * BrivaLinBlockEntity and calls clearStorage first, so every count it asserts starts from zero.
 * Results are read back through the entry list, the key index, the cached total and the version
 * counter. A mismatch calls method_73071 with a message.
 */
package com.brivalin.test;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.StoredItemEntry;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_4516;
import net.minecraft.class_9334;

/**
 * Holds no state. Every test builds its own chest, so the tests do not depend on running in any
 * order.
 */
public class MutationServiceGameTest {

    /**
     * Sums getCount over every entry whose template matches the given item through method_31574,
     * walking the full list rather than the index. Two entries of the same item with different
     * components would both be counted, so the result is the total for the item regardless of how
     * it is split across entries. Returns 0 when nothing matches or the storage is empty.
     */
    private static long countInStorage(DigitalStorage storage, class_1792 item) {
        long total = 0;
        for (StoredItemEntry entry : storage.getItems()) {
            if (entry.getTemplate().method_31574(item)) {
                total += entry.getCount();
            }
        }
        return total;
    }

    /**
     * Empties the entry list and the key index together and zeroes the cached total, so the three
     * views of the contents agree before a test starts. Leaving the index or the total behind
     * would let stale keys or counts leak into the assertions.
     */
    private static void clearStorage(DigitalStorage storage) {
        storage.getItems().clear();
        storage.getItemIndex().clear();
        storage.setCachedTotalCount(0);
        // Bumps the version and marks the storage dirty, as a real mutation would. The tier is
        // left as it is, so a tier set earlier survives a clear.
        storage.incrementVersion();
        storage.markDirty();
    }

    /**
     * One insert into an empty chest must report the full amount, create exactly one entry and
     * raise the cached total from 0 to 10.
     */
    @GameTest
    public void insertAddsNewEntry(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            long inserted = BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 10L);
            if (inserted != 10L) helper.method_73071("Expected 10 inserted, got " + inserted);
            if (chest.getItems().size() != 1) helper.method_73071("Expected 1 entry");
            if (chest.getCachedTotalCount() != 10L) helper.method_73071("Cached total should be 10");
        });
    }

    /**
     * Two inserts of the same field_8477 stack, 10 then 5, must land in one entry holding 10 + 5 =
     * 15, not in two entries of 10 and 5. The cached total must follow to 15.
     */
    @GameTest
    public void insertMergesWithExistingEntry(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 10L);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 5L);
            if (chest.getItems().size() != 1) helper.method_73071("Should merge — expected 1 entry, got " + chest.getItems().size());
            long count = countInStorage(chest, class_1802.field_8477);
            if (count != 15L) helper.method_73071("Expected 15 diamonds, got " + count);
            if (chest.getCachedTotalCount() != 15L) helper.method_73071("Cached total should be 15");
        });
    }

    /**
     * An amount of 0 must return 0 and leave the list empty. A zero-count entry is not allowed to
     * appear.
     */
    @GameTest
    public void insertZeroDoesNothing(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            long inserted = BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 0L);
            if (inserted != 0L) helper.method_73071("Inserting 0 should return 0");
            if (!chest.getItems().isEmpty()) helper.method_73071("No entries should be created");
        });
    }

    /**
     * Inserting the field_8037 stack with a positive amount must still return 0. Only the return
     * value is checked here.
     */
    @GameTest
    public void insertEmptyStackDoesNothing(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            long inserted = BrivaLinMutationService.insert(chest, class_1799.field_8037, 10L);
            if (inserted != 0L) helper.method_73071("Inserting EMPTY should return 0");
        });
    }

    /**
     * The version is read after clearStorage, which has already bumped it once. The insert must
     * then raise it strictly above that value, so a later equal value would fail the test.
     */
    @GameTest
    public void insertIncrementsVersion(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            int vBefore = chest.getVersion();
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 1L);
            int vAfter = chest.getVersion();
            if (vAfter <= vBefore) helper.method_73071(
                    "Version should increase after insert: before=" + vBefore + " after=" + vAfter);
        });
    }

    /**
     * The test relies on StoredItemEntry.itemKey giving the same key for a fresh, equal stack as
     * the one insert used. The lookup therefore depends on the stack's contents and not on the
     * instance passed to insert.
     */
    @GameTest
    public void insertUpdatesIndex(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 5L);
            int key = StoredItemEntry.itemKey(new class_1799(class_1802.field_8477));
            StoredItemEntry indexed = chest.getItemIndex().get(key);
            if (indexed == null) helper.method_73071("Index should contain diamond entry");
            if (indexed.getCount() != 5L) helper.method_73071("Indexed entry count should be 5");
        });
    }

    /**
     * Checks the slot limit of the IRON tier in two phases. First it fills every slot with a
     * distinct type and expects a further new type to be refused with 0. Then it starts again from
     * an empty chest, adds three types and shows that adding more of an existing type is still
     * accepted.
     */
    @GameTest
    public void insertRejectsWhenTierFull(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            // The tier is set directly on the block entity here, not through
            // BrivaLinMutationService.setTier, and it stays IRON after the later clearStorage.
            chest.setTier(ChestTier.IRON);
            for (int i = 0; i < 150; i++) {
                new class_1799(class_1802.field_8477);
            }
            int maxSlots = ChestTier.IRON.getMaxSlots();
            // Fills the iron tier's slot limit with one unit of a differently named stone per
            // pass, so a further new type must be refused; the chest is then cleared again for
            // the checks below.
            for (int i = 0; i < maxSlots; i++) {
                class_1799 type = new class_1799(class_1802.field_20391.method_40131().comp_349());
                type.method_57379(class_9334.field_49631, class_2561.method_43470("Stone " + i));
                BrivaLinMutationService.insert(chest, type, 1L);
            }
            // Every slot is now taken by a named entry, so a new field_8477 type has nowhere to go
            // and the returned amount must be 0.
            if (BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 1L) != 0L) {
                helper.method_73071("A full tier should refuse a new type");
            }
            // The clear keeps the IRON tier, so the following inserts run under the same limit
            // with only three slots used.
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 1L);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8620), 1L);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8695), 1L);
            // Three distinct items with 1 each give 3 entries and a cached total of 1 + 1 + 1 = 3.
            if (chest.getItems().size() != 3) helper.method_73071("Expected 3 entries");
            if (chest.getCachedTotalCount() != 3L) helper.method_73071("Expected total 3");
            // Adding 100 to the existing field_8477 entry uses no new slot, so the full 100 must
            // be accepted.
            long insertedMore = BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 100L);
            if (insertedMore != 100L) helper.method_73071(
                    "Merging into existing type should succeed, got " + insertedMore);
        });
    }

    /**
     * 100 stored minus 30 requested leaves 70, both in the summed entries and in the cached total.
     */
    @GameTest
    public void extractAmountPartial(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 100L);
            long extracted = BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8477), 30L);
            if (extracted != 30L) helper.method_73071("Expected 30 extracted, got " + extracted);
            if (countInStorage(chest, class_1802.field_8477) != 70L) helper.method_73071("Expected 70 remaining");
            if (chest.getCachedTotalCount() != 70L) helper.method_73071("Cached total should be 70");
        });
    }

    /**
     * Extracting the whole 10 must remove the entry from the list and from the key index, and
     * bring the cached total to 0. An entry at count 0 is not allowed to stay behind.
     */
    @GameTest
    public void extractAmountFull(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 10L);
            long extracted = BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8477), 10L);
            if (extracted != 10L) helper.method_73071("Expected 10 extracted");
            if (!chest.getItems().isEmpty()) helper.method_73071("Entry should be removed when count hits 0");
            if (chest.getCachedTotalCount() != 0L) helper.method_73071("Cached total should be 0");
            int key = StoredItemEntry.itemKey(new class_1799(class_1802.field_8477));
            if (chest.getItemIndex().containsKey(key)) helper.method_73071("Index should not contain removed entry");
        });
    }

    /**
     * The request of 50 is clamped to the 5 available, so the return is min(50, 5) = 5 and the
     * emptied entry is removed.
     */
    @GameTest
    public void extractAmountMoreThanAvailable(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 5L);
            long extracted = BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8477), 50L);
            if (extracted != 5L) helper.method_73071(
                    "Should only extract available amount (5), got " + extracted);
            if (!chest.getItems().isEmpty()) helper.method_73071("Entry should be removed");
        });
    }

    /**
     * With an empty chest there is no entry to match, and the returned amount must be 0.
     */
    @GameTest
    public void extractAmountNonexistentReturnsZero(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            long extracted = BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8477), 10L);
            if (extracted != 0L) helper.method_73071("Extracting nonexistent item should return 0");
        });
    }

    /**
     * Asking for 0 from a stored 10 must return 0 and leave the count at 10.
     */
    @GameTest
    public void extractZeroReturnsZero(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 10L);
            long extracted = BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8477), 0L);
            if (extracted != 0L) helper.method_73071("Extracting 0 should return 0");
            if (countInStorage(chest, class_1802.field_8477) != 10L) helper.method_73071("Count should be unchanged");
        });
    }

    /**
     * The version is read after the insert, so only the extract's own bump is measured. The new
     * value must be strictly greater.
     */
    @GameTest
    public void extractIncrementsVersion(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 10L);
            int vBefore = chest.getVersion();
            BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8477), 1L);
            int vAfter = chest.getVersion();
            if (vAfter <= vBefore) helper.method_73071("Version should increase after extract");
        });
    }

    /**
     * withdrawStack returns a stack instead of a count. Taking 32 of 100 gives a 32-count stack of
     * the same item and leaves 100 - 32 = 68 in storage.
     */
    @GameTest
    public void withdrawStackReturnsItemStack(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 100L);
            class_1799 withdrawn = BrivaLinMutationService.withdrawStack(chest, new class_1799(class_1802.field_8477), 32);
            if (withdrawn.method_7960()) helper.method_73071("Withdrawn stack should not be empty");
            if (!withdrawn.method_31574(class_1802.field_8477)) helper.method_73071("Withdrawn should be diamond");
            if (withdrawn.method_7947() != 32) helper.method_73071("Expected 32, got " + withdrawn.method_7947());
            if (countInStorage(chest, class_1802.field_8477) != 68L) helper.method_73071("Expected 68 remaining");
        });
    }

    /**
     * 100 of field_8634 are stored and 64 are requested, yet the test expects a 16-count stack.
     * withdrawStack must therefore cap the result below both the stored amount and the request.
     */
    @GameTest
    public void withdrawStackRespectsMaxStackSize(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8634), 100L);
            class_1799 withdrawn = BrivaLinMutationService.withdrawStack(chest, new class_1799(class_1802.field_8634), 64);
            if (withdrawn.method_7947() != 16) helper.method_73071(
                    "Should respect max stack size (16), got " + withdrawn.method_7947());
        });
    }

    /**
     * Withdrawing from an empty chest must give back a stack that reports method_7960 as true, not
     * null.
     */
    @GameTest
    public void withdrawStackNonexistentReturnsEmpty(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            class_1799 withdrawn = BrivaLinMutationService.withdrawStack(chest, new class_1799(class_1802.field_8477), 10);
            if (!withdrawn.method_7960()) helper.method_73071("Withdrawing nonexistent item should return EMPTY");
        });
    }

    /**
     * With two types stored, the lookup must return the field_8687 entry, the one holding 5, and
     * not the first entry inserted.
     */
    @GameTest
    public void findMatchingEntryFindsExact(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 10L);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8687), 5L);
            StoredItemEntry found = BrivaLinMutationService.findMatchingEntry(chest, new class_1799(class_1802.field_8687));
            if (found == null) helper.method_73071("Should find emerald entry");
            if (found.getCount() != 5L) helper.method_73071("Entry count should be 5");
        });
    }

    /**
     * On an empty chest findMatchingEntry returns null instead of a placeholder entry.
     */
    @GameTest
    public void findMatchingEntryReturnsNullForMissing(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            StoredItemEntry found = BrivaLinMutationService.findMatchingEntry(chest, new class_1799(class_1802.field_8477));
            if (found != null) helper.method_73071("Should return null for missing item");
        });
    }

    /**
     * Uses two chests one block apart. After mergeInto(source, target) the source must hold no
     * entries and a total of 0. The target must hold 50 and 100 of the two items, giving a total
     * of 50 + 100 = 150.
     */
    @GameTest
    public void mergeIntoTransfersAllItems(class_4516 helper) {
        class_2338 posA = new class_2338(0, 1, 0);
        class_2338 posB = new class_2338(1, 1, 0);
        helper.method_35986(posA, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(posB, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chestA = helper.method_36014(posA, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity chestB = helper.method_36014(posB, BrivaLinBlockEntity.class);
            clearStorage(chestA);
            clearStorage(chestB);
            BrivaLinMutationService.insert(chestA, new class_1799(class_1802.field_8477), 50L);
            BrivaLinMutationService.insert(chestA, new class_1799(class_1802.field_8620), 100L);
            BrivaLinMutationService.mergeInto(chestA, chestB);
            if (!chestA.getItems().isEmpty()) helper.method_73071("Source should be empty after merge");
            if (chestA.getCachedTotalCount() != 0L) helper.method_73071("Source total should be 0");
            if (countInStorage(chestB, class_1802.field_8477) != 50L) helper.method_73071("Target should have 50 diamonds");
            if (countInStorage(chestB, class_1802.field_8620) != 100L) helper.method_73071("Target should have 100 iron ingots");
            if (chestB.getCachedTotalCount() != 150L) helper.method_73071("Target total should be 150");
        });
    }

    /**
     * Both chests already hold field_8477, with 20 in the source and 30 in the target. The merge
     * must add into the existing target entry, leaving one entry of 20 + 30 = 50 rather than two.
     */
    @GameTest
    public void mergeIntoCombinesExistingTypes(class_4516 helper) {
        class_2338 posA = new class_2338(0, 1, 0);
        class_2338 posB = new class_2338(1, 1, 0);
        helper.method_35986(posA, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(posB, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chestA = helper.method_36014(posA, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity chestB = helper.method_36014(posB, BrivaLinBlockEntity.class);
            clearStorage(chestA);
            clearStorage(chestB);
            BrivaLinMutationService.insert(chestA, new class_1799(class_1802.field_8477), 20L);
            BrivaLinMutationService.insert(chestB, new class_1799(class_1802.field_8477), 30L);
            BrivaLinMutationService.mergeInto(chestA, chestB);
            if (chestB.getItems().size() != 1) helper.method_73071(
                    "Types should merge — expected 1 entry, got " + chestB.getItems().size());
            if (countInStorage(chestB, class_1802.field_8477) != 50L) helper.method_73071("Expected 50 diamonds after merge");
        });
    }

    /**
     * Passing the same chest as source and target must leave its 10 items at 10. The stock is
     * neither cleared nor doubled to 20.
     */
    @GameTest
    public void mergeIntoSelfDoesNothing(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 10L);
            BrivaLinMutationService.mergeInto(chest, chest);
            if (countInStorage(chest, class_1802.field_8477) != 10L) helper.method_73071("Self-merge should not change data");
        });
    }

    /**
     * Storage is not cleared here because only the tier is checked. Two successive calls show that
     * a later setTier overwrites the earlier one.
     */
    @GameTest
    public void setTierChangesStorageTier(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            BrivaLinMutationService.setTier(chest, ChestTier.DIAMOND);
            if (chest.getTier() != ChestTier.DIAMOND) helper.method_73071("Tier should be DIAMOND");
            BrivaLinMutationService.setTier(chest, ChestTier.NETHERITE);
            if (chest.getTier() != ChestTier.NETHERITE) helper.method_73071("Tier should be NETHERITE");
        });
    }

    /**
     * Inserts and extracts 1,000,000 in single calls, far beyond one stack. The amount is a long
     * passed straight through, so the cached total must read exactly 1,000,000 and then 0 after
     * the full extraction.
     */
    @GameTest
    public void insertAndExtractLargeQuantity(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            long bigAmount = 1_000_000L;
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), bigAmount);
            if (chest.getCachedTotalCount() != bigAmount) helper.method_73071("Expected total " + bigAmount);
            long extracted = BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8477), bigAmount);
            if (extracted != bigAmount) helper.method_73071("Expected to extract " + bigAmount + ", got " + extracted);
            if (chest.getCachedTotalCount() != 0L) helper.method_73071("Total should be 0 after full extraction");
        });
    }

    /**
     * Three types are stored, 100 + 200 + 300 = 600 in total. Taking 50 of field_8620 must change
     * only that entry, to 150, and drop the cached total to 600 - 50 = 550, while the other two
     * counts stay unchanged.
     */
    @GameTest
    public void multipleTypesPreserveIndependence(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            clearStorage(chest);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8477), 100L);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8620), 200L);
            BrivaLinMutationService.insert(chest, new class_1799(class_1802.field_8695), 300L);
            BrivaLinMutationService.extractAmount(chest, new class_1799(class_1802.field_8620), 50L);
            if (countInStorage(chest, class_1802.field_8477) != 100L) helper.method_73071("Diamonds unchanged");
            if (countInStorage(chest, class_1802.field_8620) != 150L) helper.method_73071("Iron should be 150");
            if (countInStorage(chest, class_1802.field_8695) != 300L) helper.method_73071("Gold unchanged");
            if (chest.getCachedTotalCount() != 550L) helper.method_73071("Total should be 550");
        });
    }
}
