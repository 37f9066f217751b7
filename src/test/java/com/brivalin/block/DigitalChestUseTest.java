/*
 * Tests what right-clicks on a digital chest and key uses in the air do, in the shared test world.
 * Each test places its own chest at a distinct x on row z 40, and uses distinctly named players,
 * so state left by other tests does not mix in. place returns the chest's block entity, use puts
 * the held stack in the main hand before clicking, and count totals a channel's amount of one
 * item.
 */
package com.brivalin.block;

import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.component.BrivaLinDataComponents;
import com.brivalin.component.KeyStorageRef;
import com.brivalin.item.ModItems;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

/**
 * Right-clicks on a digital chest and key uses, in the order the host applies them.
 */
class DigitalChestUseTest {

    /**
     * Replaces the block at (x, 64, 40) and casts the block entity there, which assumes the block
     * placed creates a BrivaLinBlockEntity.
     */
    private static BrivaLinBlockEntity place(int x) {
        class_2338 pos = new class_2338(x, 64, 40);
        TestWorld.world().method_8501(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        return (BrivaLinBlockEntity) TestWorld.world().method_8321(pos);
    }

    /** Right-click on the chest with a stack in the main hand, as the console's `use x y z`. */
    private static class_1269 use(class_3222 player, BrivaLinBlockEntity chest, class_1799 held) {
        // The held stack replaces whatever is in the main hand, so passing the empty stack makes a
        // bare-hand click.
        player.method_6122(class_1268.field_5808, held);
        return Main.use(player, chest.method_11016());
    }

    /**
     * Sums every entry whose template is the item, so the total does not depend on how the channel
     * splits that item into entries.
     */
    private static long count(ColorChannel channel, class_1792 item) {
        return channel.getItems().stream().filter(e -> e.getTemplate().method_31574(item)).mapToLong(e -> e.getCount()).sum();
    }

    @Test
    void dyeColoursTheChest() {
        BrivaLinBlockEntity chest = place(0);
        assertEquals(class_1269.field_5812, use(TestWorld.player("UseDyer"), chest, new class_1799(class_1802.field_8345)));
        assertEquals(class_1767.field_7966, chest.getDyeColor());
        // The block state's COLOR property holds the colour's method_7789 value plus one.
        assertEquals(class_1767.field_7966.method_7789() + 1, chest.method_11010().method_11654(BrivaLinBlock.COLOR));
    }

    @Test
    void pearlLinksLocalItemsIntoTheChannelAndUnlinks() {
        class_3222 player = TestWorld.player("UseLinker");
        BrivaLinBlockEntity chest = place(2);
        use(player, chest, new class_1799(class_1802.field_8296));
        chest.depositItem(new class_1799(class_1802.field_8687, 16));
        ColorChannel channel = LinkedDigitalStorage.get(TestWorld.server()).getOrCreateChannel(class_1767.field_7945);
        // The channel lives in the shared world and may already hold this item from other tests,
        // so the assertions compare against this starting total.
        long before = count(channel, class_1802.field_8687);

        // After this use the chest is linked, its own items are gone, and the channel has gained
        // exactly the 16 deposited.
        use(player, chest, new class_1799(class_1802.field_8634));
        assertTrue(chest.isLinked());
        assertTrue(chest.getItems().isEmpty());
        assertEquals(before + 16, count(channel, class_1802.field_8687));

        // Repeating the same use unlinks the chest, and the channel total stays at before + 16.
        use(player, chest, new class_1799(class_1802.field_8634));
        assertFalse(chest.isLinked());
        assertEquals(before + 16, count(channel, class_1802.field_8687));
    }

    @Test
    void keyBindsToTheChestAndOpensItFromTheAir() {
        class_3222 player = TestWorld.player("UseKeyHolder");
        BrivaLinBlockEntity chest = place(4);
        class_1799 key = new class_1799(ModItems.DIGITAL_KEY);

        // Binding returns field_5812 and stores a LocalChestRef on the key. The open handler is
        // still the player's own, so binding opens no screen.
        assertEquals(class_1269.field_5812, use(player, chest, key));
        assertInstanceOf(KeyStorageRef.LocalChestRef.class, key.method_58694(BrivaLinDataComponents.KEY_STORAGE_REF));
        assertSame(player.playerScreenHandler, player.field_7512);

        // A null position is a use with nothing targeted. The bound key now opens a handler other
        // than the player's own.
        assertEquals(class_1269.field_5812, Main.use(player, null));
        assertNotSame(player.playerScreenHandler, player.field_7512);
    }

    @Test
    void secondPlayerWithoutAccessIsRefused() {
        class_3222 owner = TestWorld.player("UseOwner");
        class_3222 stranger = TestWorld.player("UseStranger");
        BrivaLinBlockEntity chest = place(6);
        use(owner, chest, new class_1799(class_1802.field_8264));
        use(owner, chest, new class_1799(class_1802.field_8634));
        // The stranger used the chest while it was public, so the key remembers it.
        use(stranger, chest, class_1799.field_8037);
        stranger.closeHandledScreen();

        // The owner's key use is wrapped in method_5660(true) and (false), and afterwards the
        // chest reports private.
        owner.method_5660(true);
        assertEquals(class_1269.field_5812, use(owner, chest, new class_1799(ModItems.DIGITAL_KEY)));
        owner.method_5660(false);
        assertTrue(chest.isPrivate());

        // The stranger gets field_5814 both by clicking the chest and by a key use in the air, and
        // the open handler stays the stranger's own.
        assertEquals(class_1269.field_5814, use(stranger, chest, class_1799.field_8037));
        stranger.method_6122(class_1268.field_5808, new class_1799(ModItems.DIGITAL_KEY));
        assertEquals(class_1269.field_5814, Main.use(stranger, null));
        assertSame(stranger.playerScreenHandler, stranger.field_7512);
    }

    @Test
    void chestMadePublicAgainForgetsItsWhitelistAndPublicAccess() {
        class_3222 ann = TestWorld.player("UseAnn");
        class_3222 carol = TestWorld.player("UseCarol");
        class_3222 bob = TestWorld.player("UseBob");
        BrivaLinBlockEntity chest = place(8);
        use(ann, chest, new class_1799(class_1802.field_8264));
        use(ann, chest, new class_1799(class_1802.field_8634));
        ann.method_5660(true);
        use(ann, chest, new class_1799(ModItems.DIGITAL_KEY));
        chest.addWhitelistedPlayer(bob.method_5667());
        chest.setAllowOthers(true);
        // Bob is whitelisted and setAllowOthers is on before this second key use. The assertions
        // below show that neither survives it: Bob and a fresh player are both refused.
        use(ann, chest, new class_1799(ModItems.DIGITAL_KEY));
        ann.method_5660(false);
        carol.method_5660(true);
        use(carol, chest, new class_1799(ModItems.DIGITAL_KEY));
        carol.method_5660(false);

        // Carol's key use under the same method_5660 wrapping leaves her as the owner.
        assertTrue(chest.isOwner(carol.method_5667()));
        assertEquals(class_1269.field_5814, use(bob, chest, class_1799.field_8037));
        assertEquals(class_1269.field_5814, use(TestWorld.player("UseEve"), chest, class_1799.field_8037));
    }

    @Test
    void keyStaysWithThePlayerThroughDeath() {
        class_3222 player = TestWorld.player("UseMortal");
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8477, 5));
        player.method_31548().method_5447(7, new class_1799(ModItems.DIGITAL_KEY));

        // Main.die returns a new player object, and the counts below read that object's inventory.
        class_3222 respawned = Main.die(TestWorld.server(), player);

        // These count slots, not items. So the key must survive in exactly one slot, and the
        // 5-count stack from slot 0 must be in none.
        int keys = 0;
        int diamonds = 0;
        for (int i = 0; i < respawned.method_31548().method_5439(); i++) {
            class_1799 stack = respawned.method_31548().method_5438(i);
            if (stack.method_31574(ModItems.DIGITAL_KEY)) keys++;
            if (stack.method_31574(class_1802.field_8477)) diamonds++;
        }
        assertEquals(1, keys);
        assertEquals(0, diamonds);
    }
}
