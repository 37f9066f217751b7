/*
 * Collects a search string in an anvil-style prompt for a DigitalCraftingGui. Typing alone changes
 * nothing. The parent receives the text only when the confirm item in slot 2 is clicked, after
 * which the parent is rebuilt and reopened.
 */
package com.brivalin.gui;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.AnvilInputGui;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Anvil-style search input for the digital crafting search filter.
 */
public class CraftingSearchInputGui extends AnvilInputGui {

    private final DigitalCraftingGui parentGui;

    public CraftingSearchInputGui(class_3222 player, DigitalCraftingGui parentGui) {
        super(player, false);
        this.parentGui = parentGui;
        this.setTitle(class_2561.method_43470("Search Items"));
        this.setDefaultInputValue("");

        // Confirm button placed in the output slot
        this.setSlot(2, new GuiElementBuilder(class_1802.field_8448)
            .setName(class_2561.method_43470("Confirm Search")
                .method_27692(class_124.field_1060))
            .addLoreLine(class_2561.method_43470("Click to apply search filter")
                .method_27692(class_124.field_1080))
            .hideDefaultTooltip()
            .setCallback((index, type, action, gui) -> {
                // The query is trimmed, so "  iron " becomes "iron". The prompt closes before the
                // parent reopens, and the parent's display is rebuilt with the new query first.
                String query = this.getInput().trim();
                this.close();
                parentGui.setSearchQuery(query);
                parentGui.refreshDisplay();
                parentGui.open();
            })
            .build());
    }

    public static void open(class_3222 player, DigitalCraftingGui parentGui) {
        new CraftingSearchInputGui(player, parentGui).open();
    }

    /**
     * Left empty, so typing does not filter the parent until confirm is clicked.
     */
    @Override
    public void onInput(String input) {
        // Input is handled via the confirm button slot
    }
}
