package com.brivalin.gui;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.AnvilInputGui;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Anvil-style search input GUI.
 * The result slot confirms the query and hands it to the parent GUI.
 */
public class SearchInputGui extends AnvilInputGui {

    private final SearchableGui parentGui;

    public SearchInputGui(class_3222 player, SearchableGui parentGui) {
        super(player, false);
        this.parentGui = parentGui;
        this.setTitle(class_2561.method_43470("Search Items"));
        this.setDefaultInputValue("");

        // Slot 2 is the result slot in the anvil GUI (index 0 = left input, 1 = right input, 2 = result)
        this.setSlot(2, new GuiElementBuilder(class_1802.field_8448)
                .setName(class_2561.method_43470("Confirm Search")
                        .method_27692(class_124.field_1060)) // Formatting.GREEN
                .addLoreLine(class_2561.method_43470("Click to apply search filter")
                        .method_27692(class_124.field_1080)) // Formatting.GRAY
                .hideDefaultTooltip()
                .setCallback((index, type, action, gui) -> {
                    String query = this.getInput().trim();
                    this.close();
                    this.parentGui.setSearchQuery(query);
                    this.parentGui.refreshDisplay();
                    this.parentGui.reopen();
                })
                .build());
    }

    public static void open(class_3222 player, SearchableGui parentGui) {
        new SearchInputGui(player, parentGui).open();
    }

    @Override
    public void onInput(String input) {
        // Confirmation happens through the result slot (slot 2)
    }
}
