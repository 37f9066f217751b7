/*
 * Runs the /dctest subcommands give, fill and color as a player. It checks their effects on the
 * player's inventory, on a linked chest's channel and on the chat lines recorded in the player's
 * seen list. count sums one item over the inventory's first 36 slots.
 */
package com.brivalin.debug;

import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.item.ModItems;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;

import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.junit.jupiter.api.Test;

class DebugCommandsTest {

    private static int count(class_3222 player, class_1792 item) {
        int total = 0;
        // Only slots 0 to 35 are read, so stacks in any later slots are not counted.
        for (int i = 0; i < 36; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }

    @Test
    void dctestGiveFillsTheInventory() {
        class_3222 player = TestWorld.player("CommandUser");
        // This test builds its own dispatcher with the ALL environment, while the other tests use
        // TestWorld.commands().
        class_2170 commands = new class_2170(class_2170.class_5364.ALL, new class_7157());

        commands.execute(new class_2168(player), "/dctest give");

        assertEquals(1, count(player, ModItems.DIGITAL_CHEST));
        assertEquals(1, count(player, ModItems.DIAMOND_CHEST));
        assertEquals(16, count(player, class_1802.field_8634));
        assertEquals(8, count(player, class_1802.field_8477));
        assertTrue(player.seen.contains("[chat] Given all chest items + upgrade materials."));
    }

    @Test
    void dctestFillDepositsIntoALinkedChestsChannel() {
        class_3222 player = TestWorld.player("FillTester");
        player.setPosition(100, 64, 100);
        // The chest sits one block from the player's set position, so fill runs with the chest
        // right beside the player.
        class_2338 pos = new class_2338(101, 64, 100);
        TestWorld.world().method_8501(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        BrivaLinBlockEntity chest = (BrivaLinBlockEntity) TestWorld.world().method_8321(pos);
        chest.setDyeColor(class_1767.field_7961);
        chest.setLinked(true);
        // The channel may already hold items from other tests, so the rise is measured from this
        // value.
        long before = chest.getEffectiveStorage().getCachedTotalCount();

        TestWorld.commands().execute(new class_2168(player), "/dctest fill");

        assertTrue(chest.getItems().isEmpty());
        // fill must leave the chest's own item list empty and add exactly 6384 items to the linked
        // channel.
        assertEquals(before + 6384, chest.getEffectiveStorage().getCachedTotalCount());
    }

    @Test
    void dctestColorPassesWhenRunTwiceAndLeavesTheGreenChannelAsItWas() {
        class_3222 player = TestWorld.player("ColorTester");
        ColorChannel green = LinkedDigitalStorage.get(TestWorld.server()).getOrCreateChannel(class_1767.field_7942);
        // Green starts with 64 items, so an unchanged total after both runs shows the command puts
        // back what it touched, not merely that the channel was empty.
        green.depositItem(new class_1799(class_1802.field_8477, 64));
        long before = green.getCachedTotalCount();
        for (int run = 0; run < 2; run++) TestWorld.commands().execute(new class_2168(player), "/dctest color");
        // Each of the two runs must end with the same "6 passed, 0 failed" line, so the second run
        // must work on the state the first one left. The full chat log is the failure message.
        assertEquals(2, player.seen.stream().filter(l -> l.endsWith("Results: 6 passed, 0 failed")).count(), String.join("\n", player.seen));
        assertEquals(before, green.getCachedTotalCount());
    }
}
