package com.brivalin.storage;

import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3917;

/**
 * Metal Chest tiers — simpler storage chests.
 *
 * slotCount: total slots (9 per row)
 * rows: GUI row count (matches slotCount / 9)
 * particleColor: RGB color for the particle visual
 * craftMaterial: the material item used to craft this tier
 */
public enum MetalChestTier {

    /**
     * slotCount must equal rows × 9, e.g. 4 × 9 = 36; the menu types in getMenuType must match the
     * row count.
     */
    IRON("Iron", 36, 4, 0xAAAAAA, class_1802.field_8620),
    GOLD("Gold", 45, 5, 0xFFD700, class_1802.field_8695),
    DIAMOND("Diamond", 54, 6, 0x55FFFF, class_1802.field_8477);

    private final String displayName;
    private final int slotCount;
    private final int rows;
    private final int particleColor;
    private final class_1792 craftMaterial;

    MetalChestTier(String displayName, int slotCount, int rows, int particleColor, class_1792 craftMaterial) {
        this.displayName = displayName;
        this.slotCount = slotCount;
        this.rows = rows;
        this.particleColor = particleColor;
        this.craftMaterial = craftMaterial;
    }

    public String getDisplayName() { return displayName; }
    public int getSlotCount() { return slotCount; }
    public int getRows() { return rows; }
    public int getParticleColor() { return particleColor; }
    public class_1792 getCraftMaterial() { return craftMaterial; }

    /** Returns the MenuType used for this tier's container. */
    public class_3917<?> getMenuType() {
        // The switch has no default, so a new constant will not compile until it is given a menu
        // type.
        return switch (this) {
            case IRON -> class_3917.field_18666;
            case GOLD -> class_3917.field_18667;
            case DIAMOND -> class_3917.field_17327;
        };
    }

    /** Registry name suffix, e.g. "iron_chest". */
    public String getRegistryName() {
        // Lower-cases the constant name, e.g. GOLD becomes "gold_chest"; renaming a constant
        // changes its registry id.
        return name().toLowerCase(Locale.ROOT) + "_chest";
    }
}
