/*
 * Holds one color's stored entries as an ordered list plus a hash index keyed by
 * StoredItemEntry.itemKey, together with a tier, a version counter and a cached total count that
 * the DigitalStorage defaults keep in step. Deposits and withdrawals run the interface defaults
 * under this object's lock, and changes reach the owning storage only through the dirty callback.
 */
package com.brivalin.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;

/**
 * A single color channel: holds all items deposited/withdrawn for one color.
 * Used as a reusable component inside LinkedDigitalStorage and PrivateDigitalStorage.
 */
public class ColorChannel implements DigitalStorage {

    private final List<StoredItemEntry> items = new ArrayList<>();
    private final Map<Integer, StoredItemEntry> itemIndex = new HashMap<>();
    private ChestTier tier = ChestTier.IRON;
    /**
     * Starts as a no-op, so markDirty on a channel whose callback was never set records nothing.
     */
    private Runnable dirtyCallback = () -> {};
    /**
     * Volatile so that reads made outside the synchronized deposit and withdraw methods see the
     * latest version and total.
     */
    private volatile int version = 0;
    private volatile long cachedTotalCount = 0;

    public ColorChannel() {}

    /** Sets the callback invoked by markDirty(). Must be called by the owning save data. */
    public void setDirtyCallback(Runnable callback) {
        this.dirtyCallback = callback;
    }

    @Override
    public List<StoredItemEntry> getItems() { return items; }

    @Override
    public Map<Integer, StoredItemEntry> getItemIndex() { return itemIndex; }

    @Override
    public int getVersion() { return version; }

    @Override
    public void incrementVersion() { this.version++; }

    @Override
    public long getCachedTotalCount() { return cachedTotalCount; }

    @Override
    public void setCachedTotalCount(long count) { this.cachedTotalCount = count; }

    @Override
    public ChestTier getTier() { return tier; }

    @Override
    public void setTier(ChestTier tier) {
        this.tier = tier;
        // A tier change counts as a content change: the version advances and the owner is
        // notified.
        incrementVersion();
        markDirty();
    }

    @Override
    public synchronized boolean depositItem(class_1799 stack) {
        return DigitalStorage.super.depositItem(stack);
    }

    @Override
    public synchronized class_1799 withdrawByTemplate(class_1799 template, int amount) {
        return DigitalStorage.super.withdrawByTemplate(template, amount);
    }

    @Override
    public void markDirty() {
        dirtyCallback.run();
    }
}
