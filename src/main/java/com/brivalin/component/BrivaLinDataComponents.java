/*
 * Registers two item data components for terminal keys in the component registry and marks both
 * for Polymer. KEY_STORAGE_REF persists and syncs a KeyStorageRef through its string form.
 * KEY_DYE_COLOR holds a plain integer. Registration runs in the static initialisers, so calling
 * init loads the class before handing the components to Polymer.
 */
package com.brivalin.component;

import com.mojang.serialization.Codec;

import eu.pb4.polymer.core.api.other.PolymerComponent;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9331;

public final class BrivaLinDataComponents {

    public static final class_9331<KeyStorageRef> KEY_STORAGE_REF = class_2378.method_10230(
            class_7923.field_49658,
            class_2960.method_60655("brivalin", "key_storage_ref"),
            class_9331.<KeyStorageRef>method_57873()
                    .method_57881(KeyStorageRef.CODEC)
                    .method_57882(new class_9139<class_9129, KeyStorageRef>() {
                        // Reads one string and parses it. A parse failure throws
                        // IllegalArgumentException, which aborts reading the buffer instead of
                        // producing a null component.
                        @Override
                        public KeyStorageRef decode(class_9129 buf) {
                            String encoded = buf.method_19772();
                            return KeyStorageRef.decode(encoded).getOrThrow(
                                msg -> new IllegalArgumentException("Failed to decode storage ref: " + msg));
                        }

                        @Override
                        public void encode(class_9129 buf, KeyStorageRef value) {
                            // Writes the same string that CODEC uses for saving, so the network
                            // form and the saved form stay identical.
                            buf.method_10814(KeyStorageRef.encode(value));
                        }
                    })
                    .method_57880()
    );

    /**
     * A bare integer, saved with Codec.INT and sent with the field_49675 stream codec.
     */
    public static final class_9331<Integer> KEY_DYE_COLOR = class_2378.method_10230(
            class_7923.field_49658,
            class_2960.method_60655("brivalin", "key_dye_color"),
            class_9331.<Integer>method_57873()
                    .method_57881(Codec.INT)
                    .method_57882(class_9135.field_49675)
                    .method_57880()
    );

    private BrivaLinDataComponents() {}

    /**
     * Loads this class so the components get registered, and registers them with Polymer.
     */
    public static void init() {
        PolymerComponent.registerDataComponent(KEY_STORAGE_REF);
        PolymerComponent.registerDataComponent(KEY_DYE_COLOR);
    }
}
