/*
 * Opens the digital chest screen for a player and works it through slot clicks. The tests list
 * stored items, take and deposit stacks, remove a whitelisted offline player, cycle the sort modes
 * and search. Each test places its own chest at y 64, z 10 with a distinct x and fills its
 * effective storage. view reads the listing from the screen's first 45 slots; stored reads counts
 * back from storage.
 */
package com.brivalin.gui;

import static com.brivalin.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.item.ModItems;
import com.brivalin.storage.DigitalStorage;

import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class DigitalChestGuiTest {

    private static BrivaLinBlockEntity chestWith(int x, class_1799... stacks) {
        BrivaLinBlockEntity chest = place(ModBlocks.DIGITAL_CHEST, x, 64, 10);
        for (class_1799 stack : stacks) chest.getEffectiveStorage().depositItem(stack);
        return chest;
    }

    private static long stored(DigitalStorage storage, class_1792 item) {
        // Counts from every entry whose template matches the item are added up.
        return storage.getItems().stream().filter(e -> e.getTemplate().method_31574(item))
                .mapToLong(e -> e.getCount()).sum();
    }

    private static List<class_1792> view(class_3222 player) {
        List<class_1792> items = new ArrayList<>();
        // Stops at the first empty slot and never reads past 45, so it relies on the listing
        // filling slots from 0 without gaps.
        for (int i = 0; i < 45 && !shown(player, i).method_7960(); i++) items.add(shown(player, i).method_7909());
        return items;
    }

    @Test
    void openingListsStoredItems() {
        class_3222 player = TestWorld.player("DcViewer");
        BrivaLinBlockEntity chest = chestWith(0, new class_1799(class_1802.field_8477, 10),
                new class_1799(class_1802.field_20412, 30));
        BrivaLinGui.open(player, chest);

        assertTrue(view(player).containsAll(List.of(class_1802.field_8477, class_1802.field_20412)));
        assertEquals(2, view(player).size());
        int diamond = view(player).indexOf(class_1802.field_8477);
        // The listed slot for that item shows the full stored count of 10.
        assertEquals(10, shown(player, diamond).method_7947());
    }

    @Test
    void clickTakesAStackAndCarriedStackIsDeposited() {
        class_3222 player = TestWorld.player("DcTaker");
        BrivaLinBlockEntity chest = chestWith(2, new class_1799(class_1802.field_8477, 100));
        BrivaLinGui.open(player, chest);

        // Clicking the first listed stack takes one full stack of 64 from the 100 stored, leaving
        // 36.
        click(player, 0, 0);
        assertEquals(36, stored(chest.getEffectiveStorage(), class_1802.field_8477));
        assertEquals(64, countInInventory(player, class_1802.field_8477));

        // The player inventory begins after the screen's 54 slots; picking that stack up puts all
        // 64 on the cursor.
        click(player, playerSlotWith(player, 54, class_1802.field_8477), 0);
        assertEquals(64, player.field_7512.method_34255().method_7947());
        // Clicking a listing slot while carrying a stack deposits it, clearing the cursor and
        // bringing storage back to 100.
        click(player, 0, 0);
        assertTrue(player.field_7512.method_34255().method_7960());
        assertEquals(100, stored(chest.getEffectiveStorage(), class_1802.field_8477));
    }

    @Test
    void whitelistListsAnOfflinePlayerSoTheOwnerCanRemoveThem() {
        class_3222 owner = TestWorld.player("DcOwner");
        BrivaLinBlockEntity chest = chestWith(8);
        chest.setPrivate(true);
        chest.setOwnerUUID(owner.method_5667());
        UUID offline = UUID.randomUUID();
        // The chest is private to its owner. The whitelisted UUID is random and belongs to no
        // player in the world, so it stands for an offline player.
        chest.addWhitelistedPlayer(offline);
        BrivaLinGui.open(owner, chest);

        // Slot 52 opens the whitelist screen; clicking slot 1 there must remove the offline entry.
        click(owner, 52, 0);
        assertInstanceOf(WhitelistGui.class, ((VirtualScreenHandler) owner.field_7512).getGui());
        click(owner, 1, 0);
        assertFalse(chest.isWhitelisted(offline));
    }

    @Test
    void sortButtonCyclesNameCountMod() {
        class_3222 player = TestWorld.player("DcSorter");
        BrivaLinBlockEntity chest = chestWith(4, new class_1799(class_1802.field_8477, 5),
                new class_1799(class_1802.field_8687, 50), new class_1799(ModItems.IRON_CHEST, 3));
        BrivaLinGui.open(player, chest);
        // Slot 49's name shows the current sort mode, which starts at Name.
        assertTrue(shown(player, 49).method_7964().getString().contains("Name"));
        assertTrue(view(player).indexOf(class_1802.field_8477) < view(player).indexOf(class_1802.field_8687));

        click(player, 49, 0);
        assertTrue(shown(player, 49).method_7964().getString().contains("Count"));
        // Count sort orders by stored amount, highest first: 50, then 5, then 3.
        assertEquals(List.of(class_1802.field_8687, class_1802.field_8477, ModItems.IRON_CHEST), view(player));

        click(player, 49, 0);
        assertTrue(shown(player, 49).method_7964().getString().contains("Mod"));
        // Mod sort puts the one item from this mod's own ModItems first.
        assertEquals(ModItems.IRON_CHEST, view(player).get(0));
    }

    @Test
    void searchNarrowsTheView() {
        class_3222 player = TestWorld.player("DcSearcher");
        BrivaLinBlockEntity chest = chestWith(6, new class_1799(class_1802.field_8477, 5),
                new class_1799(class_1802.field_8687, 5));
        BrivaLinGui.open(player, chest);

        // Slot 51 opens an anvil text screen. Once the text is set, clicking slot 2 submits it and
        // returns to the chest screen with only matching items listed.
        click(player, 51, 0);
        AnvilInputGui search = (AnvilInputGui) ((VirtualScreenHandler) player.field_7512).getGui();
        search.setInput("diamond");
        click(player, 2, 0);

        assertInstanceOf(BrivaLinGui.class, ((VirtualScreenHandler) player.field_7512).getGui());
        assertEquals(List.of(class_1802.field_8477), view(player));
    }
}
