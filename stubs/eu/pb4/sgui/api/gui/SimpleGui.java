// Stand-in for sgui's SimpleGui: a server-side chest-like GUI whose slots hold elements or redirect to real slots.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import java.util.List;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.server.MinecraftServer;

public class SimpleGui implements SlotGuiInterface {
    protected final class_3222 player;
    protected VirtualScreenHandler screenHandler;
    private final class_3917<?> type;
    private final GuiElementInterface[] elements;
    private final class_1735[] redirects;
    private class_2561 title = class_2561.method_43473();

    // manipulatePlayerSlots is always false in the mod: the player's inventory stays a normal one.
    public SimpleGui(class_3917<?> type, class_3222 player, boolean manipulatePlayerSlots) {
        this.type = type;
        this.player = player;
        this.elements = new GuiElementInterface[type.width * type.height];
        this.redirects = new class_1735[elements.length];
    }

    // Runs onTick of every open GUI; the host calls it once per server tick.
    public static void tickAll() {
        if (MinecraftServer.INSTANCE == null) return;
        for (class_3222 p : List.copyOf(MinecraftServer.INSTANCE.players)) {
            if (p.field_7512 instanceof VirtualScreenHandler handler) handler.getGui().onTick();
        }
    }

    public int getVirtualSize() { return elements.length; }

    public void setSlot(int index, GuiElementInterface element) {
        elements[index] = element;
        redirects[index] = null;
    }

    public GuiElementInterface getSlot(int index) { return elements[index]; }

    /**
     * The open handler keeps the slots it was built with, so a redirect set after open() does not
     * reach it here; sgui updates the open screen.
     */
    public void setSlotRedirect(int index, class_1735 slot) {
        elements[index] = null;
        redirects[index] = slot;
    }

    public class_1735 getSlotRedirect(int index) {
        return index >= 0 && index < redirects.length ? redirects[index] : null;
    }

    public class_1735 getSlotRedirectOrPlayer(int index) {
        if (index < redirects.length) return getSlotRedirect(index);
        return screenHandler != null && index < screenHandler.field_7761.size() ? screenHandler.field_7761.get(index) : null;
    }

    public void setTitle(class_2561 title) { this.title = title; }

    public class_2561 getTitle() { return title; }

    public boolean isOpen() { return screenHandler != null; }

    public boolean open() {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() { return title; }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 p) {
                screenHandler = new VirtualScreenHandler(type, syncId, SimpleGui.this, p);
                return screenHandler;
            }
        });
        if (screenHandler == null) return false;
        afterOpen();
        return true;
    }

    public void close() {
        if (screenHandler == null) return;
        if (player.field_7512 == screenHandler) player.closeHandledScreen();
        else onScreenHandlerClosed(screenHandler);
    }

    // Called by the handler's onClosed: the GUI is closed once, whoever closed it.
    public void onScreenHandlerClosed(VirtualScreenHandler handler) {
        if (handler != screenHandler) return;
        screenHandler = null;
        onClose();
    }

    public void afterOpen() {
    }

    public void onClose() {
    }

    public void onTick() {
    }

    public boolean onAnyClick(int index, ClickType type, class_1713 action) {
        return true;
    }

    public boolean onClick(int index, ClickType type, class_1713 action, GuiElementInterface element) {
        return false;
    }

    // Shift-click: a redirected slot's stack goes to the player's inventory, a player stack to the redirected slots.
    public class_1799 quickMove(int index) {
        class_1735 from = getSlotRedirectOrPlayer(index);
        if (from == null || !from.method_7681()) return class_1799.field_8037;
        class_1799 stack = from.method_7677();
        class_1799 original = stack.method_7972();
        int size = getVirtualSize();
        if (index < size) insert(stack, size, screenHandler.field_7761.size());
        else insert(stack, 0, size);
        if (stack.method_7947() == original.method_7947()) return class_1799.field_8037;
        from.method_7673(stack.method_7960() ? class_1799.field_8037 : stack);
        return original;
    }

    private void insert(class_1799 stack, int start, int end) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = start; i < end && !stack.method_7960(); i++) {
                class_1735 slot = getSlotRedirectOrPlayer(i);
                if (slot != null && slot.method_7681() == (pass == 0)) slot.insertStack(stack);
            }
        }
    }
}
