package com.brivalin.block;

/**
 * Operating modes for the Quantum Furnace.
 * 
 * AUTO: Import items from channel, smelt them, export results back to channel.
 * 
 * IMPORT_ONLY: Import items from channel, smelt them. No auto-export.
 * 
 * EXPORT_ONLY: Smelt items, results auto-exported to channel. No auto-import.
 */
public enum QuantumFurnaceMode {
    AUTO("Auto", "Import + smelt + export", 0x55FF55),           // green
    IMPORT_ONLY("Import", "Import + smelt (no export)", 0x55FFFF), // aqua
    EXPORT_ONLY("Export", "Smelt + export (no import)", 0xFFAA55);  // orange

    private final String displayName;
    private final String description;
    private final int color;

    QuantumFurnaceMode(String displayName, String description, int color) {
        this.displayName = displayName;
        this.description = description;
        this.color = color;
    }

    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public int getColor() { return color; }

    /**
     * EXPORT_ONLY never imports and IMPORT_ONLY never exports; AUTO does both.
     */
    public boolean allowsImport() {
        return this == AUTO || this == IMPORT_ONLY;
    }

    public boolean allowsExport() {
        return this == AUTO || this == EXPORT_ONLY;
    }

    /**
     * Wraps after the last constant; adding constants changes the cycle order.
     */
    public QuantumFurnaceMode next() {
        QuantumFurnaceMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /** Numeric id of this mode. */
    public int getId() { return ordinal(); }

    /**
     * Ids out of range, such as from older or corrupt saves, fall back to AUTO rather than
     * failing.
     */
    public static QuantumFurnaceMode fromId(int id) {
        QuantumFurnaceMode[] values = values();
        return id >= 0 && id < values.length ? values[id] : AUTO;
    }
}
