/*
 * Declares the state a storage exposes (entry list, key index, tier, version and cached total) and
 * builds defaults on it. rebuildIndex restores the index and total from the list, canAcceptNewType
 * checks the tier's slot limit, and deposit and withdraw hand off to BrivaLinMutationService.
 */
package com.brivalin.storage;

import com.brivalin.mutation.BrivaLinMutationService;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;

/**
 * Abstract storage interface shared by ColorChannel, and indirectly by
 * LinkedDigitalStorage and PrivateDigitalStorage (which hold ColorChannels).
 */
public interface DigitalStorage {

    List<StoredItemEntry> getItems();
    ChestTier getTier();
    void setTier(ChestTier tier);
    void markDirty();

    Map<Integer, StoredItemEntry> getItemIndex();
    int getVersion();

    long getCachedTotalCount();

    /**
     * Run after the list is filled or replaced. If two entries share a key, only the last stays in
     * the index, but the total still counts both.
     */
    default void rebuildIndex() {
        Map<Integer, StoredItemEntry> index = getItemIndex();
        index.clear();
        long total = 0;
        for (StoredItemEntry entry : getItems()) {
            int key = StoredItemEntry.itemKey(entry.getTemplate());
            index.put(key, entry);
            total += entry.getCount();
        }
        setCachedTotalCount(total);
    }

    void setCachedTotalCount(long count);

    void incrementVersion();

    default boolean canAcceptNewType() {
        // Counts distinct entries, not items: an IRON channel holding 90 entries refuses a new
        // type even if each entry holds one item.
        return getTier().isUnlimited() || getItems().size() < getTier().getMaxSlots();
    }

    default boolean depositItem(class_1799 stack) {
        return BrivaLinMutationService.insert(this, stack, stack.method_7947()) > 0;
    }

    default class_1799 withdrawByTemplate(class_1799 template, int amount) {
        return BrivaLinMutationService.withdrawStack(this, template, amount);
    }
}
