package com.brivalin.storage;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * Digital Chest tiers with progressively larger storage capacity.
 * maxSlots = number of distinct item types, not total item count.
 * Each tier above IRON is reached with a specific upgrade material (diamond → emerald → netherite).
 * NETHERITE has no further upgrade (nextTier returns null).
 */
public enum ChestTier {

    /**
     * Tiers are ordered by ordinal; nextTier and fromOrdinal depend on this order, and saved data
     * stores the ordinal, so reordering or inserting changes loaded tiers.
     */
    IRON("Iron", 90, 0xAAAAAA, null),
    DIAMOND("Diamond", 450, 0x55FFFF, class_1802.field_8477),
    EMERALD("Emerald", 1800, 0x55FF55, class_1802.field_8687),
    /**
     * A negative maxSlots marks the tier as unlimited; isUnlimited and getMaxPages both test for
     * it.
     */
    NETHERITE("Netherite", -1, 0xAA00AA, class_1802.field_8137);

    private final String displayName;
    private final int maxSlots;
    private final int color;
    private final class_1792 upgradeMaterial;

    ChestTier(String displayName, int maxSlots, int color, class_1792 upgradeMaterial) {
        this.displayName = displayName;
        this.maxSlots = maxSlots;
        this.color = color;
        this.upgradeMaterial = upgradeMaterial;
    }

    public String getDisplayName() { return displayName; }
    public int getMaxSlots() { return maxSlots; }
    public int getColor() { return color; }
    public class_1792 getUpgradeMaterial() { return upgradeMaterial; }

    public boolean isUnlimited() { return maxSlots < 0; }

    /**
     * Returns null for the last constant, so callers must null-check before upgrading.
     */
    public ChestTier nextTier() {
        ChestTier[] values = values();
        int next = this.ordinal() + 1;
        return next < values.length ? values[next] : null;
    }

    /** Returns the maximum number of pages (45 items per page) for this tier. Unlimited → -1. */
    public int getMaxPages() {
        if (isUnlimited()) return -1;
        // Rounds up so a partial last page still counts, e.g. 90 / 45 = 2 pages and 1800 / 45 = 40
        // pages.
        return (int) Math.ceil(maxSlots / 45.0);
    }

    public static ChestTier fromOrdinal(int ordinal) {
        ChestTier[] values = values();
        // Out-of-range ordinals, such as from corrupt saved data, fall back to IRON instead of
        // throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : IRON;
    }

    /**
     * Returns the tier whose upgradeMaterial matches the given stack,
     * or null if the stack is not a valid upgrade material.
     */
    public static ChestTier getTierForMaterial(class_1799 stack) {
        if (stack.method_7960()) return null;
        for (ChestTier tier : values()) {
            // IRON has no upgrade material, so it can never be returned here.
            if (tier.upgradeMaterial != null && stack.method_31574(tier.upgradeMaterial)) {
                return tier;
            }
        }
        return null;
    }
}
