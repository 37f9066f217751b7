/*
 * Drives three machine screens by clicks: the quantum furnace's link and mode buttons, a digital
 * chest's endpoint filter, and a metal chest's screen taking items from the player. Each test
 * places its block through GuiTestSupport.place at z 20 and checks the block entity afterwards.
 */
package com.brivalin.gui;

import static com.brivalin.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.automation.EndpointSideMode;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.MetalChestBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.block.QuantumFurnaceBlockEntity;

import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2350;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class MachineGuiTest {

    @Test
    void quantumFurnaceLinkAndModeButtons() {
        class_3222 player = TestWorld.player("FurnaceUser");
        QuantumFurnaceBlockEntity furnace = place(ModBlocks.QUANTUM_FURNACE, 0, 64, 20);
        // The furnace gets a channel colour before its link button in slot 0 is clicked.
        furnace.setChannelColor(class_1767.field_7964);
        QuantumFurnaceGui.open(player, furnace);

        click(player, 0, 0);
        assertTrue(furnace.isLinked());
        // The mode is read before the click, so the check holds whatever the starting mode is: one
        // click must advance it by exactly one step.
        var mode = furnace.getMode();
        click(player, 1, 0);
        assertEquals(mode.next(), furnace.getMode());
    }

    @Test
    void endpointFilterAddsHeldItemType() {
        class_3222 player = TestWorld.player("FilterUser");
        BrivaLinBlockEntity chest = place(ModBlocks.DIGITAL_CHEST, 2, 64, 20);
        player.method_31548().method_7394(new class_1799(class_1802.field_8477, 3));
        BrivaLinEndpointConfigGui.open(player, chest);

        click(player, 3, 0); // DOWN row: mode NORMAL -> INPUT, so its filter button works
        assertEquals(EndpointSideMode.INPUT, chest.getEndpointMode(class_2350.field_11033));
        // Slot 4 opens the filter for that row. The item is then picked up from the player's
        // inventory and clicked onto slot 0 to register its type.
        click(player, 4, 0);
        click(player, playerSlotWith(player, 54, class_1802.field_8477), 0);
        click(player, 0, 0);

        assertTrue(chest.getEndpointFilter(class_2350.field_11033).getItems().contains(class_1802.field_8477));
        // The cursor still holds all 3 items, so the filter records the type without using any of
        // them up.
        assertEquals(3, player.field_7512.method_34255().method_7947());
    }

    @Test
    void metalChestGuiMovesItemsIntoTheChest() {
        class_3222 player = TestWorld.player("MetalChestUser");
        MetalChestBlockEntity chest = place(ModBlocks.IRON_CHEST, 4, 64, 20);
        player.method_31548().method_7394(new class_1799(class_1802.field_20412, 16));
        player.method_31548().method_7394(new class_1799(class_1802.field_8620, 5));
        MetalChestGui.open(player, chest);

        // In this screen the player inventory starts at slot 36; shift-clicking moves all 16 into
        // the chest's first slot.
        shiftClick(player, playerSlotWith(player, 36, class_1802.field_20412));
        // The other stack is picked up and then placed in chest slot 10, which takes two clicks.
        click(player, playerSlotWith(player, 36, class_1802.field_8620), 0);
        click(player, 10, 0);

        assertEquals(0, countInInventory(player, class_1802.field_20412));
        assertEquals(16, chest.method_5438(0).method_7947());
        assertTrue(chest.method_5438(10).method_31574(class_1802.field_8620));
        assertEquals(5, chest.method_5438(10).method_7947());
    }
}
