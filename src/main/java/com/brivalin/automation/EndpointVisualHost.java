/*
 * Adds a config hologram and feedback effects to endpoint hosts. The implementor stores the
 * hologram and supplies a display name, method_10997 and method_11016. Opening and changing the
 * config both only act when method_10997 is a class_3218. Each gets or creates a live hologram,
 * stamps it with the current method_3780 tick and redraws its title, summary and controls lines.
 * Both then play a click sound and particles. The tick method destroys the hologram once
 * shouldDespawn reports true for the current tick.
 */
package com.brivalin.automation;

import com.brivalin.visual.EndpointConfigHologram;
import com.brivalin.visual.EndpointEffects;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public interface EndpointVisualHost extends PipeCompatibleEndpoint {

    @Nullable
    EndpointConfigHologram getEndpointConfigHologram();

    void setEndpointConfigHologram(@Nullable EndpointConfigHologram hologram);

    class_2561 getEndpointConfigDisplayName();

    class_1937 method_10997();

    class_2338 method_11016();

    /**
     * Shows the summary across all sides (focus side null) and spawns plain click particles, not
     * mode-colored ones.
     */
    default void openEndpointConfigVisuals() {
        if (!(method_10997() instanceof class_3218 level)) {
            return;
        }

        EndpointConfigHologram hologram = getOrCreateEndpointConfigHologram(level);
        hologram.forceUpdate(buildEndpointConfigTitle(), buildEndpointConfigSummary(null), buildEndpointConfigControls());
        EndpointEffects.playConfigClickSound(level, method_11016());
        EndpointEffects.spawnClickParticles(level, method_11016());
    }

    /**
     * A null side shows the all-sides summary with white particles. A given side shows that side's
     * mode line and particles in the mode color, so an INPUT side gets 0x55FF55.
     */
    default void onEndpointConfigChanged(@Nullable class_2350 side) {
        if (!(method_10997() instanceof class_3218 level)) {
            return;
        }

        EndpointConfigHologram hologram = getOrCreateEndpointConfigHologram(level);
        hologram.forceUpdate(buildEndpointConfigTitle(), buildEndpointConfigSummary(side), buildEndpointConfigControls());

        EndpointSideMode mode = side != null ? getEndpointMode(side) : EndpointSideMode.NORMAL;
        int color = switch (mode) {
            case NORMAL -> 0xFFFFFF;
            case INPUT -> 0x55FF55;
            case OUTPUT -> 0xFFAA00;
            case DISABLED -> 0xFF5555;
        };

        EndpointEffects.playConfigClickSound(level, method_11016());
        EndpointEffects.spawnModeParticles(level, method_11016(), color);
    }

    /**
     * Returns early when there is no level or method_8608 is true. Otherwise the current
     * method_3780 tick is checked against the hologram, which is the same tick source used for
     * touch.
     */
    default void tickEndpointConfigHologram() {
        if (method_10997() == null || method_10997().method_8608()) {
            return;
        }

        EndpointConfigHologram hologram = getEndpointConfigHologram();
        if (hologram != null && hologram.shouldDespawn(method_10997().method_8503().method_3780())) {
            destroyEndpointConfigHologram();
        }
    }

    /**
     * Clearing the stored reference after destroy makes the next open or change build a fresh
     * hologram.
     */
    default void destroyEndpointConfigHologram() {
        EndpointConfigHologram hologram = getEndpointConfigHologram();
        if (hologram != null) {
            hologram.destroy();
            setEndpointConfigHologram(null);
        }
    }

    /**
     * A missing or dead hologram is replaced, stored on the host and attached before use, while a
     * live one is reused. touch runs on both paths with the current tick.
     */
    private EndpointConfigHologram getOrCreateEndpointConfigHologram(class_3218 level) {
        long tick = level.method_8503().method_3780();
        EndpointConfigHologram hologram = getEndpointConfigHologram();
        if (hologram == null || !hologram.isAlive()) {
            hologram = new EndpointConfigHologram(tick);
            setEndpointConfigHologram(hologram);
            hologram.attach(level, method_11016());
        }
        hologram.touch(tick);
        return hologram;
    }

    private class_2561 buildEndpointConfigTitle() {
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("⚙ ").method_27694(style -> style.method_36139(0xFFAA00)))
                .method_10852(getEndpointConfigDisplayName().method_27661().method_27694(style -> style.method_36139(0x55FFFF).method_10982(true)));
    }

    /**
     * With a focus side, the text reads "SIDE -> MODE" in uppercase. Without one, it counts INPUT,
     * OUTPUT and DISABLED sides and leaves NORMAL uncounted. For example, two INPUT, one OUTPUT
     * and three NORMAL sides read "IN 2   OUT 1   OFF 0".
     */
    private class_2561 buildEndpointConfigSummary(@Nullable class_2350 focusSide) {
        if (focusSide != null) {
            EndpointSideMode mode = getEndpointMode(focusSide);
            return class_2561.method_43473()
                    .method_10852(class_2561.method_43470(focusSide.method_10151().toUpperCase())
                            .method_27694(style -> style.method_36139(directionColor(focusSide)).method_10982(true)))
                    .method_10852(class_2561.method_43470(" -> ").method_27694(style -> style.method_36139(0x777777)))
                    .method_10852(class_2561.method_43470(mode.getDisplayName().toUpperCase())
                            .method_27692(mode.getColor()));
        }

        int inputs = 0;
        int outputs = 0;
        int disabled = 0;
        for (class_2350 direction : class_2350.values()) {
            switch (getEndpointMode(direction)) {
                case INPUT -> inputs++;
                case OUTPUT -> outputs++;
                case DISABLED -> disabled++;
                default -> {
                }
            }
        }

        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("IN ").method_27694(style -> style.method_36139(0x55FF55)))
                .method_10852(class_2561.method_43470(String.valueOf(inputs)).method_27694(style -> style.method_36139(0xFFFFFF).method_10982(true)))
                .method_10852(class_2561.method_43470("   OUT ").method_27694(style -> style.method_36139(0xFFAA00)))
                .method_10852(class_2561.method_43470(String.valueOf(outputs)).method_27694(style -> style.method_36139(0xFFFFFF).method_10982(true)))
                .method_10852(class_2561.method_43470("   OFF ").method_27694(style -> style.method_36139(0xFF5555)))
                .method_10852(class_2561.method_43470(String.valueOf(disabled)).method_27694(style -> style.method_36139(0xFFFFFF).method_10982(true)));
    }

    /**
     * Fixed text that is the same on every call and does not depend on the config.
     */
    private class_2561 buildEndpointConfigControls() {
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("Mode").method_27694(style -> style.method_36139(0x55FF55)))
                .method_10852(class_2561.method_43470("  Filter  ").method_27694(style -> style.method_36139(0x666666)))
                .method_10852(class_2561.method_43470("Priority").method_27694(style -> style.method_36139(0xFFFF55)));
    }

    /**
     * Gives each of the six class_2350 constants its own label color. The switch lists every
     * constant, so it needs no default branch.
     */
    private static int directionColor(class_2350 direction) {
        return switch (direction) {
            case field_11033 -> 0x8B4513;
            case field_11036 -> 0x87CEEB;
            case field_11043 -> 0x5555FF;
            case field_11035 -> 0xFF5555;
            case field_11034 -> 0xFFFF55;
            case field_11039 -> 0x55FF55;
        };
    }
}
