/*
 * Keeps, for each side of an endpoint, a side mode, a priority from 0 to 9 and an item filter. The
 * constructor fills all three maps for every side, so the getters normally find an entry. Save
 * writes the mode and priority only when they differ from NORMAL and 0, and always writes the
 * filter. Load reads each key with those same defaults, so a missing key restores the default
 * value.
 */
package com.brivalin.automation;

import java.util.EnumMap;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2350;

/**
 * Per-endpoint item IO configuration: a side mode, a priority and an item
 * filter for each face.
 */
public final class EndpointIoConfig {
    private final EnumMap<class_2350, EndpointSideMode> modes = new EnumMap<>(class_2350.class);
    private final EnumMap<class_2350, Integer> priorities = new EnumMap<>(class_2350.class);
    private final EnumMap<class_2350, EndpointItemFilter> filters = new EnumMap<>(class_2350.class);
    private final int filterSlots;

    /**
     * filterSlots is only stored and handed back by getFilterSlots. Each side starts as NORMAL
     * with priority 0 and its own empty filter.
     */
    public EndpointIoConfig(int filterSlots) {
        this.filterSlots = filterSlots;
        for (class_2350 direction : class_2350.values()) {
            modes.put(direction, EndpointSideMode.NORMAL);
            priorities.put(direction, 0);
            filters.put(direction, new EndpointItemFilter());
        }
    }

    public int getFilterSlots() {
        return filterSlots;
    }

    public EndpointSideMode getMode(class_2350 side) {
        return modes.getOrDefault(side, EndpointSideMode.NORMAL);
    }

    public void setMode(class_2350 side, EndpointSideMode mode) {
        modes.put(side, mode);
    }

    public int getPriority(class_2350 side) {
        return priorities.getOrDefault(side, 0);
    }

    /**
     * Values are clamped into 0..9. For example, 12 is stored as 9 and -3 is stored as 0.
     */
    public void setPriority(class_2350 side, int priority) {
        priorities.put(side, Math.max(0, Math.min(9, priority)));
    }

    /**
     * Returns the live filter object, so edits a caller makes to it change this config directly.
     */
    public EndpointItemFilter getFilter(class_2350 side) {
        return filters.computeIfAbsent(side, ignored -> new EndpointItemFilter());
    }

    /**
     * Keys are built from the prefix, a kind tag and the side's method_10151 string. Because
     * default modes and priorities are skipped, load has to fall back to the same defaults.
     */
    public void save(class_11372 output, String prefix) {
        for (class_2350 direction : class_2350.values()) {
            EndpointSideMode mode = getMode(direction);
            if (mode != EndpointSideMode.NORMAL) {
                output.method_71469(prefix + "_Mode_" + direction.method_10151(), mode.name());
            }
            int priority = getPriority(direction);
            if (priority != 0) {
                output.method_71465(prefix + "_Priority_" + direction.method_10151(), priority);
            }
            getFilter(direction).save(output, prefix + "_Filter_" + direction.method_10151());
        }
    }

    /**
     * A stored mode name that EndpointSideMode.valueOf does not know throws
     * IllegalArgumentException, and that side is reset to NORMAL. A stored priority outside the
     * range is clamped here as well, so 15 loads as 9.
     */
    public void load(class_11368 input, String prefix) {
        for (class_2350 direction : class_2350.values()) {
            try {
                modes.put(direction, EndpointSideMode.valueOf(input.method_71428(
                        prefix + "_Mode_" + direction.method_10151(),
                        EndpointSideMode.NORMAL.name()
                )));
            } catch (IllegalArgumentException ignored) {
                modes.put(direction, EndpointSideMode.NORMAL);
            }
            priorities.put(direction, Math.max(0, Math.min(9, input.method_71424(
                    prefix + "_Priority_" + direction.method_10151(),
                    0
            ))));
            getFilter(direction).load(input, prefix + "_Filter_" + direction.method_10151());
        }
    }
}
