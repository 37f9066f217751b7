// Stand-in for sgui's ClickType: the kind of click on a GUI slot, from the slot action and button.
package eu.pb4.sgui.api;

import net.minecraft.class_1713;

public enum ClickType {
    MOUSE_LEFT(true, false, false), MOUSE_RIGHT(false, true, false),
    MOUSE_LEFT_SHIFT(true, false, true), MOUSE_RIGHT_SHIFT(false, true, true),
    MOUSE_MIDDLE(false, false, false), MOUSE_DOUBLE_CLICK(true, false, false),
    DROP(false, false, false), CTRL_DROP(false, false, false), UNKNOWN(false, false, false);

    public final boolean isLeft;
    public final boolean isRight;
    public final boolean shift;

    ClickType(boolean isLeft, boolean isRight, boolean shift) {
        this.isLeft = isLeft;
        this.isRight = isRight;
        this.shift = shift;
    }

    /**
     * Number-key swaps, offhand swaps and drags all come out as UNKNOWN here, where sgui gives
     * them their own kinds.
     */
    public static ClickType toClickType(class_1713 action, int button) {
        return switch (action) {
            case PICKUP -> button == 0 ? MOUSE_LEFT : button == 1 ? MOUSE_RIGHT : UNKNOWN;
            case QUICK_MOVE -> button == 0 ? MOUSE_LEFT_SHIFT : button == 1 ? MOUSE_RIGHT_SHIFT : UNKNOWN;
            case CLONE -> MOUSE_MIDDLE;
            case THROW -> button == 0 ? DROP : CTRL_DROP;
            case PICKUP_ALL -> MOUSE_DOUBLE_CLICK;
            default -> UNKNOWN;
        };
    }
}
