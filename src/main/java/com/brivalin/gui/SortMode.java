package com.brivalin.gui;

/**
 * Sort orders of the storage views; the ordinal is saved and sent to clients, so reordering or
 * inserting constants changes the meaning of saved and sent values.
 */
public enum SortMode {
    NAME("Name"),
    COUNT("Count"),
    MOD("Mod");

    private final String displayName;

    SortMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }

    public SortMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public static SortMode fromOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NAME;
    }
}
