// Stand-in for sgui's GuiElement: a built, immutable GUI element.
package eu.pb4.sgui.api.elements;

import net.minecraft.class_1799;

public class GuiElement implements GuiElementInterface {
    private final class_1799 stack;
    private final ClickCallback callback;

    public GuiElement(class_1799 stack, ClickCallback callback) {
        this.stack = stack;
        this.callback = callback != null ? callback : (index, type, action, gui) -> { };
    }

    @Override
    public class_1799 getItemStack() { return stack; }

    @Override
    public ClickCallback getGuiCallback() { return callback; }
}
