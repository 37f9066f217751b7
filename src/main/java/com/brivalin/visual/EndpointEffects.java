/*
 * Static server-side feedback at a block position: a click sound, a fixed puff of particles above
 * the block, and a colour-chosen burst around its centre.
 */
package com.brivalin.visual;

import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class EndpointEffects {

    private EndpointEffects() {
    }

    /**
     * The click plays at volume 0.5 and pitch 1.2.
     */
    public static void playConfigClickSound(class_3218 level, class_2338 pos) {
        level.method_8396(null, pos, class_3417.UI_BUTTON_CLICK.comp_349(), class_3419.field_15245, 0.5f, 1.2f);
    }

    public static void spawnClickParticles(class_3218 level, class_2338 pos) {
        // A small white puff just above the block.
        level.method_65096(new class_2390(0xFFFFFF, 0.8f),
                pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5,
                8, 0.3, 0.2, 0.3, 0.02);
    }

    /**
     * The colour comes from the caller as is. The 12 particles spread 0.4 around the block centre
     * with zero speed.
     */
    public static void spawnModeParticles(class_3218 level, class_2338 pos, int rgb) {
        level.method_65096(new class_2390(rgb, 1.0f),
                pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                12, 0.4, 0.4, 0.4, 0.0);
    }
}
