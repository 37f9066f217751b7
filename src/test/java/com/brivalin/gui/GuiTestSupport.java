/*
 * Static helpers for the GUI tests. They act on whatever screen handler the player has open: place
 * a block and return its block entity, send pickup or quick-move clicks, read a slot's shown
 * stack, find a player slot by item, and count an item in the player's inventory. Slot indices are
 * the open screen's; playerSlotWith searches from a caller-given index.
 */
package com.brivalin.gui;

import com.brivalin.TestWorld;

import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3222;

/**
 * Places blocks and clicks the open screen the way the console's `place` and `click` do.
 */
final class GuiTestSupport {

    private GuiTestSupport() {
    }

    @SuppressWarnings("unchecked")
    static <T extends class_2586> T place(class_2248 block, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        TestWorld.world().method_8501(pos, block.method_9564());
        return (T) TestWorld.world().method_8321(pos);
    }

    static void click(class_3222 player, int slot, int button) {
        // Sends a PICKUP click with the given button to the open screen, just as a player click
        // would.
        player.field_7512.onSlotClick(slot, button, class_1713.PICKUP, player);
    }

    static void shiftClick(class_3222 player, int slot) {
        player.field_7512.onSlotClick(slot, 0, class_1713.QUICK_MOVE, player);
    }

    static class_1799 shown(class_3222 player, int slot) {
        return player.field_7512.field_7761.get(slot).method_7677();
    }

    /** Index in the open screen of the first player-inventory slot holding the item, or -1. */
    static int playerSlotWith(class_3222 player, int guiSize, class_1792 item) {
        // Starts at guiSize to skip the screen's own container slots.
        for (int i = guiSize; i < player.field_7512.field_7761.size(); i++) {
            if (shown(player, i).method_31574(item)) return i;
        }
        return -1;
    }

    static int countInInventory(class_3222 player, class_1792 item) {
        int total = 0;
        // Reads the player's inventory directly, not the screen, covering slots 0 to 35.
        for (int i = 0; i < 36; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }
}
