/*
 * Presents the digital chest block item to clients as a vanilla item, with a styled name and a
 * lore list rebuilt on every call to modifyBasePolymerItemStack. The lore comes from the stack's
 * saved block-entity data when it is present: tier, dye color, link state and stored item types. A
 * stack without that data gets a fixed upgrade guide instead. Everything is written onto the
 * outgoing copy, while the source stack is only read.
 */
package com.brivalin.item;

import com.brivalin.block.ModBlocks;
import com.brivalin.storage.ChestTier;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_11580;
import net.minecraft.class_124;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import xyz.nucleoid.packettweaker.PacketContext;

public class BrivaLinBlockItem extends PolymerBlockItem {

    /**
     * Binds the item to ModBlocks.DIGITAL_CHEST; the third argument is the vanilla item clients
     * receive instead.
     */
    public BrivaLinBlockItem(class_1792.class_1793 settings) {
        // Vanilla item shown to clients
        super(ModBlocks.DIGITAL_CHEST, settings, class_1802.field_8466);
    }

    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
        // Set a prominent tech-themed name unless the stack has a custom name
        if (!stack.method_57826(class_9334.field_49631)) {
            out.method_57379(class_9334.field_50239,
                    class_2561.method_43473()
                            .method_10852(class_2561.method_43470("✦ ").method_27694(s -> s.method_36139(0x00AAFF).method_10982(true)))
                            .method_10852(class_2561.method_43470("Digital Chest")
                                    .method_27694(s -> s.method_36139(0x55FFFF).method_10978(false).method_10982(false)))
                            .method_10852(class_2561.method_43470(" ✦").method_27694(s -> s.method_36139(0x00AAFF).method_10982(true)))
            );
        }

        // Override lore with tier-aware info
        List<class_2561> lore = new ArrayList<>();

        // Present block-entity data selects the detailed lore; absent data selects the fresh-stack
        // guide.
        class_11580 beData = stack.method_58694(class_9334.field_49611);
        if (beData != null) {
            class_2487 nbt = beData.method_72539();
            // A missing Tier tag falls back to ordinal 0 before fromOrdinal resolves it.
            int tierOrdinal = nbt.method_10550("Tier").orElse(0);
            ChestTier storedTier = ChestTier.fromOrdinal(tierOrdinal);
            lore.add(class_2561.method_43470("Tier: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(storedTier.getDisplayName())
                            .method_27694(s -> s.method_36139(storedTier.getColor()).method_10982(true))));

            // The value -1 marks no dye color, so the color line appears only for ids 0 or above;
            // the network line additionally needs Linked to be true.
            int colorId = nbt.method_10550("DyeColor").orElse(-1);
            if (colorId >= 0) {
                class_1767 dyeColor = class_1767.method_7791(colorId);
                boolean isLinked = nbt.method_10577("Linked").orElse(false);
                lore.add(class_2561.method_43470("Color: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43471("color.minecraft." + dyeColor.method_7792())
                                .method_27694(s -> s.method_36139(dyeColor.method_16357()).method_10982(true))));
                if (isLinked) {
                    lore.add(class_2561.method_43470("★ Linked to ")
                            .method_27694(s -> s.method_36139(0xAA00AA).method_10982(true))
                            .method_10852(class_2561.method_43471("color.minecraft." + dyeColor.method_7792())
                                    .method_27694(s -> s.method_36139(dyeColor.method_16357()).method_10982(true)))
                            .method_10852(class_2561.method_43470(" Network")
                                    .method_27694(s -> s.method_36139(0xAA00AA).method_10982(true))));
                }
            }

            // Linked is read again, independently of color, so a linked chest hides its content
            // count even without a color id. For example, an unlinked chest with 5 entries in
            // Items shows "Contains 5 item type(s)", while an empty or missing list shows nothing.
            boolean isLinkedChest = nbt.method_10577("Linked").orElse(false);
            Optional<class_2499> itemsList = nbt.method_10554("Items");
            if (!isLinkedChest && itemsList.isPresent() && !itemsList.get().isEmpty()) {
                lore.add(class_2561.method_43470("Contains " + itemsList.get().size() + " item type(s)")
                        .method_27692(class_124.field_1065));
            }
            // An empty text entry serves as a blank spacer line before the retains-inventory note,
            // which both branches show.
            lore.add(class_2561.method_43473());
            lore.add(class_2561.method_43470("✦ Always retains inventory")
                    .method_27694(s -> s.method_36139(0x55FFFF)));
        } else {
            // Fresh stack — show base tier info and upgrade guide
            lore.add(class_2561.method_43470("Starts at Iron Tier (2 pages)")
                    .method_27692(class_124.field_1080));
            lore.add(class_2561.method_43473());
            lore.add(class_2561.method_43470("✦ Always retains inventory")
                    .method_27694(s -> s.method_36139(0x55FFFF)));
            lore.add(class_2561.method_43473());
            // The upgrade guide is fixed text and is not read from ChestTier.
            lore.add(class_2561.method_43470("Upgrade via tier button in GUI:")
                    .method_27692(class_124.field_1062));
            lore.add(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("  Diamond").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                    .method_10852(class_2561.method_43470(" → 10 pages").method_27692(class_124.field_1080)));
            lore.add(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("  Emerald").method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                    .method_10852(class_2561.method_43470(" → 40 pages").method_27692(class_124.field_1080)));
            lore.add(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("  Nether Star").method_27694(s -> s.method_36139(0xAA00AA).method_10982(true)))
                    .method_10852(class_2561.method_43470(" → Unlimited").method_27692(class_124.field_1080)));
        }

        // Replaces the lore component on out with the whole list, so each call rebuilds it from
        // scratch.
        out.method_57379(class_9334.field_49632, new class_9290(lore));
    }
}
