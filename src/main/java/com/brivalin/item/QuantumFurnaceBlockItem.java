/*
 * Client-facing item for the quantum furnace: clients get a vanilla item, a model chosen by the
 * stored channel color, and a name and lore describing the saved block-entity state. Both
 * getPolymerItemModel and modifyBasePolymerItemStack read the same ChannelColor tag and accept
 * only ids 0 through 15. Outside that range they fall back to the uncolored model or leave out the
 * channel line.
 */
package com.brivalin.item;

import com.brivalin.block.ModBlocks;
import com.brivalin.block.QuantumFurnaceMode;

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

public class QuantumFurnaceBlockItem extends PolymerBlockItem implements PolymerItem {

    public QuantumFurnaceBlockItem(class_1792.class_1793 settings) {
        super(ModBlocks.QUANTUM_FURNACE, settings, class_1802.field_8732, true);
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, PacketContext context) {
        // Returns the same vanilla item passed to the constructor, whatever the stack or context.
        return class_1802.field_8732;
    }

    @Nullable
    @Override
    public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
        // Return per-color model based on ChannelColor in the block entity data
        class_11580 beData = stack.method_58694(class_9334.field_49611);
        if (beData != null) {
            class_2487 nbt = beData.method_72539();
            // ChannelColor defaults to -1 when missing. An id from 0 to 15 gives
            // "quantum_furnace_" plus the color's name, and anything else, including the -1
            // default, falls through to plain "quantum_furnace".
            int colorId = nbt.method_10550("ChannelColor").orElse(-1);
            if (colorId >= 0 && colorId < 16) {
                class_1767 dyeColor = class_1767.method_7791(colorId);
                return class_2960.method_60655("brivalin",
                        "quantum_furnace_" + dyeColor.method_7792());
            }
        }
        return class_2960.method_60655("brivalin", "quantum_furnace");
    }

    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
        // Set name unless the stack has a custom name
        if (!stack.method_57826(class_9334.field_49631)) {
            out.method_57379(class_9334.field_50239,
                    class_2561.method_43470("Quantum Furnace")
                            .method_27694(s -> s.method_36139(0x55FFFF).method_10978(false)));
        }

        List<class_2561> lore = new ArrayList<>();
        class_11580 beData = stack.method_58694(class_9334.field_49611);
        if (beData != null) {
            class_2487 nbt = beData.method_72539();
            int colorId = nbt.method_10550("ChannelColor").orElse(-1);
            if (colorId >= 0 && colorId < 16) {
                class_1767 dyeColor = class_1767.method_7791(colorId);
                lore.add(class_2561.method_43470("Channel: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43471("color.minecraft." + dyeColor.method_7792())
                                .method_27694(s -> s.method_36139(dyeColor.method_16357()).method_10982(true))));
            }
            // The defaults differ: a missing Linked tag reads as Unlinked, but a missing Enabled
            // tag reads as Active.
            boolean linked = nbt.method_10577("Linked").orElse(false);
            lore.add(class_2561.method_43470(linked ? "Linked" : "Unlinked")
                    .method_27692(linked ? class_124.field_1060 : class_124.field_1061));
            boolean enabled = nbt.method_10577("Enabled").orElse(true);
            lore.add(class_2561.method_43470(enabled ? "Active" : "Paused")
                    .method_27692(enabled ? class_124.field_1060 : class_124.field_1061));
            // A missing Mode tag goes through fromId(0); the mode's own display name and color
            // style the value.
            QuantumFurnaceMode mode = QuantumFurnaceMode.fromId(nbt.method_10550("Mode").orElse(0));
            lore.add(class_2561.method_43470("Mode: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(mode.getDisplayName())
                            .method_27694(s -> s.method_36139(mode.getColor()))));
        }
        // Added after the data-driven lines and even when the stack has no block-entity data, so a
        // fresh furnace's lore holds just this line.
        lore.add(class_2561.method_43470("Smelts from linked channel input and exports results")
                .method_27692(class_124.field_1063));
        out.method_57379(class_9334.field_49632, new class_9290(lore));
    }
}
