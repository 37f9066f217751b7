/*
 * Runs BrivaLinMutationService on bare ColorChannel instances. insert and extractAmount return the
 * amount actually moved, and the totals and version counter follow each change. A full type list
 * refuses new types but still merges existing ones, and mergeInto leaves refused types in the
 * source. named builds stacks of one item that differ only by the text it sets.
 */
package com.brivalin.mutation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class BrivaLinMutationServiceTest {
    @Test
    void insertsExtractsAndRefusesNewTypesAtTheTierLimit() {
        ColorChannel storage = new ColorChannel();
        // insert returns the amount accepted: all 10 go in as a new type.
        assertEquals(10L, BrivaLinMutationService.insert(storage, new class_1799(class_1802.field_8477), 10L));
        assertEquals(5L, BrivaLinMutationService.insert(storage, new class_1799(class_1802.field_8620), 5L));
        assertEquals(2, storage.getItems().size());
        assertEquals(15L, storage.getCachedTotalCount());

        // One extraction must raise the version by exactly one. It leaves 10 - 4 = 6 in the entry,
        // and the total drops from 15 to 11.
        int version = storage.getVersion();
        assertEquals(4L, BrivaLinMutationService.extractAmount(storage, new class_1799(class_1802.field_8477), 4L));
        assertEquals(6L, BrivaLinMutationService.findMatchingEntry(storage, new class_1799(class_1802.field_8477)).getCount());
        assertEquals(11L, storage.getCachedTotalCount());
        assertEquals(version + 1, storage.getVersion());

        // Fill the IRON tier's remaining type slots with named planks (each name is a distinct type).
        for (int i = storage.getItems().size(); i < ChestTier.IRON.getMaxSlots(); i++) {
            // The loop starts at the current type count of 2, so it adds exactly getMaxSlots() - 2
            // new types, each accepting its 1.
            assertEquals(1L, BrivaLinMutationService.insert(storage, named(i), 1L));
        }
        assertFalse(storage.canAcceptNewType());
        // A new type is refused entirely: 0 accepted and the type count unchanged.
        assertEquals(0L, BrivaLinMutationService.insert(storage, new class_1799(class_1802.field_8687), 3L));
        assertEquals(ChestTier.IRON.getMaxSlots(), storage.getItems().size());
        // An existing type still merges.
        assertEquals(2L, BrivaLinMutationService.insert(storage, new class_1799(class_1802.field_8477), 2L));
        // The existing entry grows from 6 to 8.
        assertEquals(8L, BrivaLinMutationService.findMatchingEntry(storage, new class_1799(class_1802.field_8477)).getCount());
    }

    @Test
    void mergeIntoAFullTargetKeepsTheTypesItRefuses() {
        ColorChannel target = new ColorChannel();
        // The target holds getMaxSlots() named types, one of each, so it can take no new type.
        for (int i = 0; i < ChestTier.IRON.getMaxSlots(); i++) BrivaLinMutationService.insert(target, named(i), 1L);
        ColorChannel source = new ColorChannel();
        BrivaLinMutationService.insert(source, new class_1799(class_1802.field_8477), 7L);
        BrivaLinMutationService.insert(source, named(0), 3L);

        // named(0) already exists in the target, so its 3 move over and the target's count becomes
        // 1 + 3 = 4. The other type cannot enter the full target and stays in the source with its
        // 7, now the source's whole total.
        BrivaLinMutationService.mergeInto(source, target);
        assertEquals(4L, BrivaLinMutationService.findMatchingEntry(target, named(0)).getCount());
        assertEquals(1, source.getItems().size());
        assertEquals(7L, BrivaLinMutationService.findMatchingEntry(source, new class_1799(class_1802.field_8477)).getCount());
        assertEquals(7L, source.getCachedTotalCount());
    }

    private static class_1799 named(int i) {
        class_1799 named = new class_1799(class_1802.field_8118);
        named.method_57379(class_9334.field_49631, class_2561.method_43470("type " + i));
        return named;
    }
}
