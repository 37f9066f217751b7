// Stand-in for sgui's GuiElementInterface: an item shown in a GUI slot with a click callback.
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SlotGuiInterface;
import net.minecraft.class_1713;
import net.minecraft.class_1799;

public interface GuiElementInterface {
    class_1799 getItemStack();

    ClickCallback getGuiCallback();

    @FunctionalInterface
    interface ClickCallback {
        void click(int index, ClickType type, class_1713 action, SlotGuiInterface gui);
    }
}
