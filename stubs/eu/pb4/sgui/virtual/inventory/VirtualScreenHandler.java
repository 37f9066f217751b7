// Stand-in for sgui's VirtualScreenHandler: the screen handler a GUI opens; clicks go to elements or real slots.
package eu.pb4.sgui.virtual.inventory;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.SimpleGui;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

public class VirtualScreenHandler extends class_1703 {
    private final SimpleGui gui;

    // Slots: the GUI's (redirects or element views), then 27 main and 9 hotbar player slots.
    public VirtualScreenHandler(class_3917<?> type, int syncId, SimpleGui gui, class_1657 player) {
        super(type, syncId);
        this.gui = gui;
        for (int i = 0; i < gui.getVirtualSize(); i++) {
            class_1735 redirect = gui.getSlotRedirect(i);
            addSlot(redirect != null ? redirect : new VirtualSlot(gui, i));
        }
        class_1661 inventory = player.method_31548();
        for (int i = 9; i < 36; i++) addSlot(new class_1735(inventory, i, 0, 0));
        for (int i = 0; i < 9; i++) addSlot(new class_1735(inventory, i, 0, 0));
    }

    public SimpleGui getGui() { return gui; }

    @Override
    public void onSlotClick(int index, int button, class_1713 action, class_1657 player) {
        ClickType type = ClickType.toClickType(action, button);
        boolean allowed = gui.onAnyClick(index, type, action);
        if (index >= 0 && index < gui.getVirtualSize() && gui.getSlotRedirect(index) == null) {
            if (!allowed) return;
            GuiElementInterface element = gui.getSlot(index);
            if (element != null) element.getGuiCallback().click(index, type, action, gui);
            gui.onClick(index, type, action, element);
        } else if (allowed) {
            super.onSlotClick(index, button, action, player);
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) { return gui.quickMove(index); }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        gui.onScreenHandlerClosed(this);
    }

    // Shows the element's item; it holds nothing, so vanilla slot logic never takes from or puts into it.
    public static class VirtualSlot extends class_1735 {
        private final SimpleGui gui;

        public VirtualSlot(SimpleGui gui, int index) {
            super(null, index, 0, 0);
            this.gui = gui;
        }

        @Override
        public class_1799 method_7677() {
            GuiElementInterface element = gui.getSlot(method_34266());
            return element != null ? element.getItemStack() : class_1799.field_8037;
        }

        @Override
        public boolean canInsert(class_1799 stack) { return false; }

        @Override
        public boolean canTakeItems(class_1657 player) { return false; }
    }
}
