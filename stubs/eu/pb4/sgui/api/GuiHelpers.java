// Stand-in for sgui's GuiHelpers: re-sends the player's open screen state.
package eu.pb4.sgui.api;

import net.minecraft.class_3222;

public final class GuiHelpers {
    private GuiHelpers() {
    }

    public static void sendPlayerScreenHandler(class_3222 player) {
        player.field_7512.method_34252();
    }
}
