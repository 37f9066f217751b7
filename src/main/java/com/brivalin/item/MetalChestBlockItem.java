/*
 * Block item shared by the metal chest tiers. Each instance carries one MetalChestTier, which
 * picks its item model and drives the name and capacity lore sent to clients. A retains-inventory
 * badge and a stored-slot count are added only when the stack carries block-entity data.
 */
package com.brivalin.item;

import com.brivalin.storage.MetalChestTier;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_11580;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class MetalChestBlockItem extends PolymerBlockItem {
    /**
     * Fixed for each registered item; every tier-dependent string, color and model id is read from
     * it.
     */
    private final MetalChestTier tier;

    public MetalChestBlockItem(class_2248 block, class_1792.class_1793 settings, MetalChestTier tier) {
        super(block, settings, class_1802.field_8106, true);
        this.tier = tier;
    }

    /**
     * Builds "brivalin:" plus the tier's registry name, so each tier needs a matching item model
     * under that id.
     */
    @Nullable
    @Override
    public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
        // Each tier gets its own item model
        return class_2960.method_60655("brivalin", tier.getRegistryName());
    }

    /**
     * Unlike the digital chest and quantum furnace items, the name is written without checking the
     * stack for an existing name component.
     */
    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
        // Custom name with tier colour
        out.method_57379(class_9334.field_50239, class_2561.method_43470(tier.getDisplayName() + " Chest")
                .method_27694(s -> s.method_36139(tier.getParticleColor())
                        .method_10978(false)));

        // Lore: capacity + info
        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470(tier.getSlotCount() + " slots (" + tier.getRows() + " rows)")
                .method_27694(s -> s.method_36139(0xAAAAAA)));

        // Read BE data if present
        class_11580 beData = stack.method_58694(class_9334.field_49611);
        if (beData != null) {
            class_2487 nbt = beData.method_72539();

            // Check if chest retains its inventory
            boolean retains = nbt.method_10577("RetainsInventory").orElse(false);
            // RetainsInventory defaults to false, so data without the tag shows no badge.
            if (retains) {
                lore.add(class_2561.method_43473());
                lore.add(class_2561.method_43470("✦ Retains Inventory")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)));
            }

            // Item count
            Optional<class_2499> itemsList = nbt.method_10554("Items");
            // Counts the entries of the Items list and reports them as stored slots; a list with 3
            // entries gives "Contains 3 stored slot(s)".
            if (itemsList.isPresent() && !itemsList.get().isEmpty()) {
                lore.add(class_2561.method_43470("Contains " + itemsList.get().size() + " stored slot(s)")
                        .method_27692(class_124.field_1065));
            }
        }

        out.method_57379(class_9334.field_49632, new class_9290(lore));
    }
}
