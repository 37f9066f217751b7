/*
 * Presents the quantum hopper block item to clients as a vanilla item, picking a model per channel
 * color and rebuilding the name and lore from data stored on the stack. Both getPolymerItemModel
 * and modifyBasePolymerItemStack read the same field_49611 component and its ChannelColor tag, so
 * the model and the lore describe the same channel. The model method also requires the id to lie
 * in 0 to 15. modifyBasePolymerItemStack writes its results into the out stack, which Polymer then
 * sends in place of the real item.
 */
package com.brivalin.item;

import com.brivalin.block.ModBlocks;
import com.brivalin.block.QuantumHopperMode;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;
import eu.pb4.polymer.core.api.item.PolymerItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11580;
import net.minecraft.class_124;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * BlockItem for the Quantum Hopper block.
 * Item model follows the stored channel color.
 */
public class QuantumHopperBlockItem extends PolymerBlockItem
        implements PolymerItem {

    public QuantumHopperBlockItem(class_1792.class_1793 properties) {
        // Ties the item to ModBlocks.QUANTUM_HOPPER and passes class_1802.field_8239, the same
        // item getPolymerItem returns, so the two client item choices stay consistent.
        super(ModBlocks.QUANTUM_HOPPER, properties,
                class_1802.field_8239, true);
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack,
                                PacketContext context) {
        // Returns the same client item for every stack, so the per-color look comes only from
        // getPolymerItemModel and never from switching the item.
        return class_1802.field_8239;
    }

    @Nullable
    @Override
    public class_2960 getPolymerItemModel(class_1799 stack,
                                          PacketContext context) {
        // Read channel color from saved BlockEntity data
        class_11580 beData = stack.method_58694(class_9334.field_49611);
        // A stack without the block-entity component goes straight to the default model.
        if (beData != null) {
            class_2487 tag = beData.method_72539();
            // A missing ChannelColor key becomes -1, which fails the range check below and falls
            // through to the default model.
            int colorId = tag.method_10550("ChannelColor").orElse(-1);
            // Only ids 0 to 15 reach method_7791, so for example a stored 16 and a missing key
            // (-1) both yield brivalin:quantum_hopper.
            if (colorId >= 0 && colorId < 16) {
                class_1767 dyeColor = class_1767.method_7791(colorId);
                // The model path is quantum_hopper_ followed by the dye's name from method_7792.
                // For example, a stored color whose name is red gives
                // brivalin:quantum_hopper_red.
                return class_2960.method_60655("brivalin",
                        "quantum_hopper_" + dyeColor.method_7792());
            }
        }
        // Default model when no valid channel color is stored
        return class_2960.method_60655("brivalin",
                "quantum_hopper");
    }

    @Override
    public void modifyBasePolymerItemStack(
            class_1799 out, class_1799 stack,
            PacketContext context) {
        // Don't override the item model — it's set dynamically
        // by getPolymerItemModel per color

        // Item name (skip if the stack has a custom name)
        if (!stack.method_57826(class_9334.field_49631)) {
            // Built as an empty root with three appended parts so each part carries its own style.
            // The middle text sets method_10978 and method_10982 to false explicitly, while the
            // outer symbols set method_10982 to true.
            out.method_57379(class_9334.field_50239,
                class_2561.method_43473()
                    .method_10852(class_2561.method_43470("⚡ ")
                        .method_27694(s -> s
                            .method_36139(0xAA00FF)
                            .method_10982(true)))
                    .method_10852(class_2561.method_43470("Quantum Hopper")
                        .method_27694(s -> s
                            .method_36139(0xCC66FF)
                            .method_10978(false)
                            .method_10982(false)))
                    .method_10852(class_2561.method_43470(" ⚡")
                        .method_27694(s -> s
                            .method_36139(0xAA00FF)
                            .method_10982(true)))
            );
        }

        // Lore: channel color, link state, enabled state and mode
        List<class_2561> lore = new ArrayList<>();

        class_11580 beData = stack.method_58694(class_9334.field_49611);
        // When the component is absent, the lore ends up holding only the closing hint line added
        // after this block.
        if (beData != null) {
            class_2487 tag = beData.method_72539();
            int colorId = tag.method_10550("ChannelColor").orElse(-1);
            // Only a non-negative id adds the channel lines. The Enabled and Mode lines below are
            // added whatever the color, as long as the component exists.
            if (colorId >= 0) {
                class_1767 dyeColor = class_1767.method_7791(colorId);
                // Linked defaults to false, so a tag without it shows the channel line but no
                // network line.
                boolean isLinked = tag.method_10577("Linked")
                    .orElse(false);

                // The color name is a translation key built from the dye name, for example
                // color.minecraft.red for a dye named red, so the client localizes it. Its text
                // color is the dye's method_16357 value.
                lore.add(class_2561.method_43470(
                    "Channel: ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43471(
                        "color.minecraft."
                            + dyeColor.method_7792())
                        .method_27694(s -> s
                            .method_36139(dyeColor
                                .method_16357())
                            .method_10982(true))));

                if (isLinked) {
                    lore.add(class_2561.method_43470(
                        "★ Linked to ")
                        .method_27694(s -> s
                            .method_36139(0xAA00AA)
                            .method_10982(true))
                        .method_10852(class_2561.method_43471(
                            "color.minecraft."
                                + dyeColor.method_7792())
                            .method_27694(s -> s
                                .method_36139(dyeColor
                                    .method_16357())
                                .method_10982(true)))
                        .method_10852(class_2561.method_43470(
                            " Network")
                            .method_27694(s -> s
                                .method_36139(0xAA00AA)
                                .method_10982(true))));
                }
            }

            // Enabled/disabled state
            boolean enabled = tag.method_10577("Enabled")
                .orElse(true);
            // Enabled defaults to true, so the paused line appears only when the tag explicitly
            // stores false.
            if (!enabled) {
                lore.add(class_2561.method_43470(
                    "⏸ Disabled")
                    .method_27692(class_124.field_1061));
            }

            // Hopper mode
            int modeId = tag.method_10550("Mode").orElse(0);
            // Mode defaults to 0 when absent, and the id goes to QuantumHopperMode.fromId. The
            // returned mode's display name and color style the value text.
            QuantumHopperMode mode =
                QuantumHopperMode.fromId(modeId);
            lore.add(class_2561.method_43470("Mode: ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(
                    mode.getDisplayName())
                    .method_27694(s -> s
                        .method_36139(mode.getColor())
                        .method_10982(true))));

        }

        // Added for every stack and always last. For example, a stack with a linked, disabled
        // channel shows Channel, Linked, Disabled and Mode lines, then this one.
        lore.add(class_2561.method_43470(
            "Transfers items via linked networks")
            .method_27692(class_124.field_1063));

        // Replaces the lore on the output stack with the whole built list in one call.
        out.method_57379(class_9334.field_49632,
            new class_9290(lore));
    }
}
