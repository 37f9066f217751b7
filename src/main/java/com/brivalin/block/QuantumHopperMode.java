/*
 * Defines the three hopper modes, each with a label, description and RGB color; saved ids are
 * ordinals, and next cycles INPUT, EXTRACT, STOCK and back to INPUT.
 */
package com.brivalin.block;

public enum QuantumHopperMode {
    INPUT("Input", "Absorb → Network", 0x55FF55),
    EXTRACT("Extract", "Network → Export", 0xFF9955),
    STOCK("Stock", "Network → Keep stocked", 0x55FFFF);

    private final String displayName;
    private final String description;
    private final int color;

    QuantumHopperMode(String displayName, String description, int color) {
        this.displayName = displayName;
        this.description = description;
        this.color = color;
    }

    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public int getColor() { return color; }

    public QuantumHopperMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public static QuantumHopperMode fromId(int id) {
        // Any id outside 0..2, such as 5 or -1, falls back to INPUT.
        return id >= 0 && id < values().length ? values()[id] : INPUT;
    }

    /**
     * Saved data relies on declaration order, so reordering constants changes what stored ids load
     * as.
     */
    public int getId() { return ordinal(); }
}
