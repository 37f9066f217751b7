// Stand-in for sgui's AnvilInputGui: an anvil screen whose rename box is the input (slot 2 = output).
package eu.pb4.sgui.api.gui;

import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class AnvilInputGui extends SimpleGui {
    private String input = "";

    public AnvilInputGui(class_3222 player, boolean manipulatePlayerSlots) {
        super(class_3917.ANVIL, player, manipulatePlayerSlots);
    }

    public void setDefaultInputValue(String value) { this.input = value; }

    public String getInput() { return input; }

    // What the client's rename packet does: the host's `type <text>` calls it.
    public void setInput(String value) {
        this.input = value;
        onInput(value);
    }

    public void onInput(String input) {
    }
}
