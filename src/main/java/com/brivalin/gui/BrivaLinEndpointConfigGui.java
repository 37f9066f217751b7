/*
 * Configures a chest block entity through the shared endpoint layout, adding storage information
 * to the title and both info slots. All tier data is read through storage(), which asks the block
 * entity for its effective storage for the viewing player. The secondary slot either reports the
 * top tier or offers an upgrade. Clicking an upgrade runs handleUpgrade, which spends one upgrade
 * item from the player's inventory and rebuilds both the title and the slots.
 */
package com.brivalin.gui;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.storage.ChestTier;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;

import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Endpoint configuration GUI for the Digital Chest block entity.
 * Shares the slot layout of {@link AbstractEndpointConfigGui} and adds
 * tier / upgrade information in the secondary info slot.
 */
public class BrivaLinEndpointConfigGui extends AbstractEndpointConfigGui<BrivaLinBlockEntity> {

    public BrivaLinEndpointConfigGui(class_3222 player, BrivaLinBlockEntity chest) {
        super(player, chest);
    }

    public static void open(class_3222 player, BrivaLinBlockEntity chest) {
        // Builds the screen, which fills every slot during construction, and then shows it to the
        // player.
        new BrivaLinEndpointConfigGui(player, chest).open();
    }

    // ── Storage access ──────────────────────────────────────────────────────

    private com.brivalin.storage.DigitalStorage storage() {
        // The storage is looked up on each call, keyed by the viewing player's method_5667, so the
        // tier and items are never cached between rebuilds.
        return endpoint.getEffectiveStorage(player.method_5667());
    }

    // ── AbstractEndpointConfigGui overrides ──────────────────────────────────

    @Override
    protected class_2561 createTitle() {
        ChestTier tier = storage().getTier();
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("\u2699 ").method_27694(s -> s.method_36139(0xFFAA00)))
                .method_10852(class_2561.method_43470("Digital Chest I/O").method_27694(s -> s.method_36139(0x55FFFF)))
                .method_10852(class_2561.method_43470(" [").method_27694(s -> s.method_36139(0x555555)))
                .method_10852(class_2561.method_43470(tier.getDisplayName())
                        .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true)))
                .method_10852(class_2561.method_43470("]").method_27694(s -> s.method_36139(0x555555)));
    }

    @Override
    protected GuiElementInterface buildPrimaryInfoSlot() {
        ChestTier tier = storage().getTier();
        int usedSlots = storage().getItems().size();
        // For example, 12 stored types in a tier with 27 slots reads "12 / 27". An unlimited tier
        // reads "12 / ∞".
        String slotText = tier.isUnlimited()
                ? usedSlots + " / \u221E"
                : usedSlots + " / " + tier.getMaxSlots();

        // Each of the four tiers maps to a display item. The switch has no default branch, so a
        // new tier needs its own case here.
        class_1792 tierItem = switch (tier) {
            case IRON     -> class_1802.field_8620;
            case DIAMOND  -> class_1802.field_8477;
            case EMERALD  -> class_1802.field_8687;
            case NETHERITE -> class_1802.field_8137;
        };

        GuiElementBuilder builder = new GuiElementBuilder(tierItem)
                .setName(class_2561.method_43470("Storage Tier").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Tier: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(tier.getDisplayName())
                                .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Types: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(slotText).method_27694(s -> s.method_36139(0xFFFF55))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Linked: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(endpoint.isLinked() ? "YES" : "NO")
                                .method_27694(s -> s.method_36139(endpoint.isLinked() ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .hideDefaultTooltip();

        // Show dye colour if set
        class_1767 dyeColor = endpoint.getDyeColor();
        // The colour line appears only when a dye colour is set. Its text is a translation key
        // built as "color.minecraft." plus method_7792, and it is coloured with method_16357.
        if (dyeColor != null) {
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("Color: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                    .method_10852(class_2561.method_43471("color.minecraft." + dyeColor.method_7792())
                            .method_27694(s -> s.method_36139(dyeColor.method_16357()).method_10982(true))));
        }

        return builder.build();
    }

    @Override
    protected GuiElementInterface buildSecondaryInfoSlot() {
        ChestTier currentTier = storage().getTier();
        ChestTier nextTier = currentTier.nextTier();

        // A null next tier means the current tier is the highest. That slot glows and has no
        // callback, so no upgrade can be started from it.
        if (nextTier == null) {
            return new GuiElementBuilder(class_1802.field_8077)
                    .setName(class_2561.method_43470("Max Tier").method_27694(s -> s.method_36139(0xAA00AA).method_10982(true)))
                    .addLoreLine(class_2561.method_43470("This storage is fully upgraded").method_27694(s -> s.method_36139(0x555555)))
                    .hideDefaultTooltip()
                    .glow()
                    .build();
        }

        class_1792 upgradeMaterial = nextTier.getUpgradeMaterial();
        // The material's display name is taken from a one-item stack of it, for the "1x" cost
        // line.
        String matName = new class_1799(upgradeMaterial).method_7964().getString();
        // hasMaterial only picks the hint text. The callback is attached either way, and
        // handleUpgrade checks the inventory again on click.
        boolean hasMaterial = playerHasItem(upgradeMaterial);

        return new GuiElementBuilder(upgradeMaterial)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("\u2B06 Upgrade to ").method_27694(s -> s.method_36139(0xFFFF55)))
                        .method_10852(class_2561.method_43470(nextTier.getDisplayName())
                                .method_27694(s -> s.method_36139(nextTier.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Cost: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470("1x " + matName).method_27694(s -> s.method_36139(0xFFFFFF))))
                .addLoreLine(class_2561.method_43470(hasMaterial ? "Click to upgrade" : "Missing material in inventory")
                        .method_27694(s -> s.method_36139(hasMaterial ? 0x55FF55 : 0xFF5555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> handleUpgrade())
                .build();
    }

    // ── Upgrade logic (chest-specific) ──────────────────────────────────────

    private boolean playerHasItem(class_1792 item) {
        // Scans every inventory slot in order and returns true at the first stack matching the
        // item.
        var inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_31574(item)) return true;
        }
        return false;
    }

    private void handleUpgrade() {
        // The next tier is computed again at click time rather than reusing the one shown, so a
        // screen showing an old tier cannot skip or repeat an upgrade.
        ChestTier nextTier = storage().getTier().nextTier();
        if (nextTier == null) return;

        class_1792 material = nextTier.getUpgradeMaterial();
        var inv = player.method_31548();

        // Only the first matching non-empty stack loses one item, and the return below stops the
        // loop. If nothing matches, the loop ends with no change and no message.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(material) && !stack.method_7960()) {
                stack.method_7934(1);
                // A stack shrunk to empty is replaced with field_8037 in its slot.
                if (stack.method_7960()) {
                    inv.method_5447(i, class_1799.field_8037);
                }
                // The tier changes only after the item is taken. The title is rebuilt separately
                // because refreshDisplay does not touch the title.
                storage().setTier(nextTier);
                inv.method_5431();
                // Rebuild to reflect new tier
                setTitle(createTitle());
                refreshDisplay();
                return;
            }
        }
    }
}
