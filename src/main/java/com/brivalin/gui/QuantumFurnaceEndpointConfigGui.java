/*
 * Fills the title and the two info slots that AbstractEndpointConfigGui asks for, using data read
 * from a QuantumFurnaceBlockEntity. The primary slot reads the enabled state, mode, link state and
 * channel colour. The secondary slot reads the effective tier, transfer rate and interval. Nothing
 * is cached here, so each slot shows the endpoint's values at the moment it is built.
 */
package com.brivalin.gui;

import com.brivalin.block.QuantumFurnaceBlockEntity;
import com.brivalin.block.QuantumFurnaceMode;
import com.brivalin.storage.ChestTier;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;

import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Endpoint I/O configuration GUI for a Quantum Furnace. Extends
 * {@link AbstractEndpointConfigGui} and replaces the title and the two info
 * slots with the Quantum Furnace status (enabled, mode, linked, channel) and
 * the linked channel's tier.
 */
public class QuantumFurnaceEndpointConfigGui extends AbstractEndpointConfigGui<QuantumFurnaceBlockEntity> {

    public QuantumFurnaceEndpointConfigGui(class_3222 player,
                                           QuantumFurnaceBlockEntity endpoint) {
        super(player, endpoint);
    }

    public static void open(class_3222 player, QuantumFurnaceBlockEntity endpoint) {
        new QuantumFurnaceEndpointConfigGui(player, endpoint).open();
    }

    @Override
    protected class_2561 createTitle() {
        // The title is fixed text and shows no endpoint state.
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("\u2699 ").method_27694(s -> s.method_36139(0xFFAA00)))
                .method_10852(class_2561.method_43470("Quantum Furnace I/O").method_27694(s -> s.method_36139(0x55FFFF)));
    }

    @Override
    protected GuiElementInterface buildPrimaryInfoSlot() {
        // These values are read once into locals, but isEnabled is called again for the icon, for
        // the state word and for its colour.
        QuantumFurnaceMode mode = endpoint.getMode();
        boolean linked = endpoint.isLinked();
        class_1767 channelColor = endpoint.getChannelColor();

        // isEnabled chooses between two icons, so the icon always matches the ACTIVE or PAUSED
        // line below it.
        GuiElementBuilder b = new GuiElementBuilder(
                endpoint.isEnabled() ? class_1802.field_16306 : class_1802.field_8732)
                .setName(class_2561.method_43470("Furnace Status").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("State: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(endpoint.isEnabled() ? "ACTIVE" : "PAUSED")
                                .method_27694(s -> s.method_36139(endpoint.isEnabled() ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Mode: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(mode.getDisplayName())
                                .method_27694(s -> s.method_36139(mode.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Linked: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(linked ? "YES" : "NO")
                                .method_27694(s -> s.method_36139(linked ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .hideDefaultTooltip();

        // The channel line is added only when getChannelColor returns non-null, so a furnace
        // without a channel colour gets three lore lines instead of four. Its text comes from
        // method_43471 with a key made of the color.minecraft. prefix and method_7792(), and it is
        // tinted with method_16357().
        if (channelColor != null) {
            b.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("Channel: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                    .method_10852(class_2561.method_43471("color.minecraft." + channelColor.method_7792())
                            .method_27694(s -> s.method_36139(channelColor.method_16357()).method_10982(true))));
        }
        return b.build();
    }

    @Override
    protected GuiElementInterface buildSecondaryInfoSlot() {
        // getEffectiveTier alone decides the icon, the tier name and its colour. The rate and the
        // interval are read separately from the endpoint and are not derived from the tier here.
        ChestTier tier = endpoint.getEffectiveTier();
        // This switch expression has no default, so it must cover every ChestTier constant. Adding
        // a constant to ChestTier stops this file from compiling until a matching case is added.
        class_1792 tierItem = switch (tier) {
            case IRON -> class_1802.field_8620;
            case DIAMOND -> class_1802.field_8477;
            case EMERALD -> class_1802.field_8687;
            case NETHERITE -> class_1802.field_8137;
        };
        // The rate and the interval are shown as the plain numbers returned by getTransferRate and
        // getTransferInterval, with the units items/op and ticks added as text.
        return new GuiElementBuilder(tierItem)
                .setName(class_2561.method_43470("Channel Tier").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Tier: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(tier.getDisplayName())
                                .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Rate: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(endpoint.getTransferRate() + " items/op")
                                .method_27694(s -> s.method_36139(0x55FF55))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Interval: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(endpoint.getTransferInterval() + " ticks")
                                .method_27694(s -> s.method_36139(0xFFFF55))))
                .addLoreLine(class_2561.method_43470("Upgrade the linked channel through a Digital Chest")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build();
    }
}
