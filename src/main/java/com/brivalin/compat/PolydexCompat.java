/*
 * Adds Polydex hover tooltips for the three metal chest blocks and the digital chest block. Each
 * registration installs a callback that inspects the hovered target and returns without output
 * when its block entity is not the expected type. Otherwise it sets an INPUT line naming the block
 * and its tier and an OUTPUT line with fill statistics. Those statistics are computed from the
 * block entity on every hover.
 */
package com.brivalin.compat;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.MetalChestBlock;
import com.brivalin.block.MetalChestBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.MetalChestTier;
import com.brivalin.util.FormatUtils;

import eu.pb4.polydex.api.v1.hover.HoverDisplayBuilder;
import eu.pb4.polydex.api.v1.hover.PolydexTarget;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public final class PolydexCompat {

    /**
     * The three metal chests share one builder, and the digital chest has its own because its
     * storage model differs.
     */
    public static void init() {
        // Metal chests — show tier and fill status
        registerMetalChestHover(ModBlocks.IRON_CHEST);
        registerMetalChestHover(ModBlocks.GOLD_CHEST);
        registerMetalChestHover(ModBlocks.DIAMOND_CHEST);

        // Digital chest — show tier and storage info
        registerBrivaLinHover();
    }

    private static void registerMetalChestHover(MetalChestBlock block) {
        HoverDisplayBuilder.register(block, builder -> {
            PolydexTarget target = builder.getTarget();
            var blockEntity = target.blockEntity();
            // A target with no block entity, or one of another type, leaves the builder untouched,
            // so no tooltip lines are set.
            if (!(blockEntity instanceof MetalChestBlockEntity be)) return;

            MetalChestTier tier = be.getTier();
            int usedSlots = 0;
            int totalItems = 0;
            // Walks every slot: usedSlots counts non-empty stacks and totalItems sums their
            // counts. For example, stacks of 64 and 10 give 2 slots used and 74 total.
            for (int i = 0; i < be.method_5439(); i++) {
                class_1799 stack = be.method_5438(i);
                if (!stack.method_7960()) {
                    usedSlots++;
                    totalItems += stack.method_7947();
                }
            }

            // Reads as "<tier> Chest — N slots", with the slot count in a second, differently
            // formatted text part.
            builder.setComponent(HoverDisplayBuilder.INPUT,
                    class_2561.method_43470(tier.getDisplayName() + " Chest")
                            .method_27692(class_124.field_1068)
                            .method_10852(class_2561.method_43470(" \u2014 " + tier.getSlotCount() + " slots")
                                    .method_27692(class_124.field_1080)));

            // The used-slot text uses field_1063 when empty and field_1054 otherwise. The star in
            // 0x55FFFF is appended only when retainsInventory is true; otherwise empty text keeps
            // the chain the same shape.
            builder.setComponent(HoverDisplayBuilder.OUTPUT,
                    class_2561.method_43470("Items: ").method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(usedSlots + "/" + tier.getSlotCount() + " slots used")
                                    .method_27692(usedSlots == 0 ? class_124.field_1063 : class_124.field_1054))
                            .method_10852(class_2561.method_43470(" (" + totalItems + " total)").method_27692(class_124.field_1063))
                            .method_10852(be.retainsInventory()
                                    ? class_2561.method_43470(" \u2726").method_27694(s -> s.method_36139(0x55FFFF))
                                    : class_2561.method_43473()));
        });
    }

    private static void registerBrivaLinHover() {
        HoverDisplayBuilder.register(ModBlocks.DIGITAL_CHEST, builder -> {
            PolydexTarget target = builder.getTarget();
            var blockEntity = target.blockEntity();
            if (!(blockEntity instanceof BrivaLinBlockEntity be)) return;

            // Figures come from whatever storage getEffectiveStorage returns for this block
            // entity, not from a field read directly.
            DigitalStorage storage = be.getEffectiveStorage();
            ChestTier tier = storage.getTier();
            int uniqueTypes = storage.getItems().size();
            long totalItems = storage.getCachedTotalCount();

            String capacityText;
            // Unlimited tiers show an infinity sign; others show distinct types against
            // getMaxSlots, for example "12/27 types".
            if (tier.isUnlimited()) {
                capacityText = "\u221e capacity";
            } else {
                capacityText = uniqueTypes + "/" + tier.getMaxSlots() + " types";
            }

            var inputLine = class_2561.method_43470("Digital Chest")
                    .method_27692(class_124.field_1076)
                    .method_10852(class_2561.method_43470(" [" + tier.getDisplayName() + "]")
                            .method_27692(class_124.field_1080));

            // The color name is added only when a dye color is set. It is a translatable key
            // "color.minecraft.<name>" tinted with the color's method_16357 value.
            if (be.getDyeColor() != null) {
                inputLine.method_10852(class_2561.method_43470(" ")
                        .method_10852(class_2561.method_43471("color.minecraft." + be.getDyeColor().method_7792())
                                .method_27694(s -> s.method_36139(be.getDyeColor().method_16357()))));

                // The purple linked star sits inside the color branch, so a chest with no dye
                // color never shows it, even if isLinked is true.
                if (be.isLinked()) {
                    inputLine.method_10852(class_2561.method_43470(" \u2605")
                            .method_27694(s -> s.method_36139(0xAA00AA)));
                }
            }

            builder.setComponent(HoverDisplayBuilder.INPUT, inputLine);

            // The capacity text is dimmed with field_1063 when no types are stored and uses
            // field_1075 otherwise; the item count follows in parentheses.
            builder.setComponent(HoverDisplayBuilder.OUTPUT,
                    class_2561.method_43470("Stored: ").method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(capacityText)
                                    .method_27692(uniqueTypes == 0 ? class_124.field_1063 : class_124.field_1075))
                            .method_10852(class_2561.method_43470(" (" + FormatUtils.formatCount(totalItems) + " items)")
                                    .method_27692(class_124.field_1063)));
        });
    }
}
