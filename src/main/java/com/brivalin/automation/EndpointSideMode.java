/*
 * Lists four side modes, each with a display name, a color and a symbol. NORMAL allows both
 * passive insertion and extraction. INPUT allows insertion and active pulling, and OUTPUT allows
 * extraction and active pushing. DISABLED allows none of these.
 */
package com.brivalin.automation;

import net.minecraft.class_124;

/**
 * Side modes for automation endpoints: which faces accept insertion or
 * extraction, and which faces actively pull or push.
 */
public enum EndpointSideMode {
    NORMAL("Normal", class_124.field_1068, "●"),
    INPUT("Input", class_124.field_1060, "▶"),
    OUTPUT("Output", class_124.field_1065, "◀"),
    DISABLED("Disabled", class_124.field_1061, "✕");

    private final String displayName;
    private final class_124 color;
    private final String symbol;

    EndpointSideMode(String displayName, class_124 color, String symbol) {
        this.displayName = displayName;
        this.color = color;
        this.symbol = symbol;
    }

    /**
     * Moves through the modes in declaration order and wraps at the end. DISABLED has ordinal 3,
     * and (3 + 1) % 4 = 0, which gives NORMAL.
     */
    public EndpointSideMode next() {
        EndpointSideMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public boolean allowsInsert() {
        return this == NORMAL || this == INPUT;
    }

    public boolean allowsExtract() {
        return this == NORMAL || this == OUTPUT;
    }

    public boolean allowsActivePull() {
        return this == INPUT;
    }

    public boolean allowsActivePush() {
        return this == OUTPUT;
    }

    public String getDisplayName() {
        return displayName;
    }

    public class_124 getColor() {
        return color;
    }

    public String getSymbol() {
        return symbol;
    }
}
