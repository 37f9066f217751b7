package com.brivalin.attachment;

import static com.brivalin.BrivaLinMod.MOD_ID;

import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_2960;
import net.minecraft.class_4208;

/**
 * Registry for Fabric persistent data attachments.
 */
public final class ModAttachments {

    /**
     * Stores the position of the last chest a player clicked.
     */
    public static final AttachmentType<class_4208> LAST_CHEST = AttachmentRegistry.<class_4208>builder()
            .persistent(class_4208.field_25066)
            .buildAndRegister(class_2960.method_60655(MOD_ID, "last_chest"));

    /** Color of the last chest clicked. Persistent. */
    public static final AttachmentType<Integer> LAST_CHEST_COLOR = AttachmentRegistry.<Integer>builder()
            .persistent(Codec.INT)
            .initializer(() -> -1)
            .buildAndRegister(class_2960.method_60655(MOD_ID, "last_chest_color"));

    /** Sort mode preference. Persistent. */
    public static final AttachmentType<Integer> SORT_MODE = AttachmentRegistry.<Integer>builder()
            .persistent(Codec.INT)
            .initializer(() -> 0)
            .buildAndRegister(class_2960.method_60655(MOD_ID, "sort_mode"));

    /**
     * Holder of static fields only, so it is never instantiated.
     */
    private ModAttachments() {}

    /**
     * Ensure the static fields above are initialized (the actual registrations
     * happen inside their builder chains).
     */
    public static void init() {
        // No-op — attachment types are registered in the static initializers above.
        // This method exists so callers can force class-load before first use.
    }
}
