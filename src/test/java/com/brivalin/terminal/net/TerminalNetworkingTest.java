/*
 * Drives the terminal's server networking the way a client with the terminal add-on would. Each
 * test places a chest block, opens it with an empty-handed use, feeds client payloads to
 * ServerPlayNetworking.receive and reads the server's replies from the player's receivedPayloads
 * list. Replies are checked by position: opening gives an open payload and then a snapshot, and
 * each later query or intent appends its answer. Tests therefore either record the list size
 * before sending or read the newest entry. Each test passes its own x to place, so no two tests
 * use the same chest position.
 */
package com.brivalin.terminal.net;

import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.terminal.TerminalService;
import com.brivalin.terminal.menu.TerminalMenu;
import com.brivalin.terminal.model.TerminalDelta;
import com.brivalin.terminal.model.TerminalEntry;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalSnapshot;
import com.brivalin.terminal.model.TerminalStorageRef;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

/**
 * A client with the terminal add-on, played at the byte level: payloads it sends go through
 * ServerPlayNetworking.receive, the answers are read from receivedPayloads.
 */
class TerminalNetworkingTest {

    /**
     * Sets the block at (x, 64, 80) in the TestWorld world and casts whatever block entity is
     * there. The cast only holds if setting that block state creates a BrivaLinBlockEntity.
     */
    private static BrivaLinBlockEntity place(int x) {
        class_2338 pos = new class_2338(x, 64, 80);
        TestWorld.world().method_8501(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        return (BrivaLinBlockEntity) TestWorld.world().method_8321(pos);
    }

    /**
     * The moddedClient flag is what separates the two players in
     * moddedPlayerGetsTheTerminalOthersTheGui. With it, opening gives a TerminalMenu and payloads;
     * without it, opening gives another screen and no payloads.
     */
    private static class_3222 modded(String name) {
        class_3222 player = TestWorld.player(name);
        player.moddedClient = true;
        return player;
    }

    /** Empty-handed right-click on the chest, as the console's `use x y z`. */
    private static void open(class_3222 player, BrivaLinBlockEntity chest) {
        class_2338 pos = chest.method_11016();
        // Builds a hit result at the block's own position and calls the block state's onUse
        // directly, so no client click is involved.
        TestWorld.world().method_8320(pos).onUse(TestWorld.world(), player,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    /**
     * Casts the newest received payload to the requested type. If a reply of another type arrived
     * last, the cast throws and the test fails at this point. An empty list makes get(-1) throw.
     */
    private static <T extends class_8710> T last(class_3222 player, Class<T> type) {
        return type.cast(player.receivedPayloads.get(player.receivedPayloads.size() - 1));
    }

    /**
     * Sums the counts of every entry whose template is the given item, so an item split over
     * several entries is counted in full. An absent item gives 0.
     */
    private static long count(TerminalSnapshot snapshot, class_1792 item) {
        return snapshot.entries().stream().filter(e -> e.template().method_31574(item)).mapToLong(TerminalEntry::count).sum();
    }

    /**
     * Walks every inventory slot and adds the sizes of the matching stacks. For example, 12 in one
     * slot and none elsewhere give 12.
     */
    private static int inInventory(class_3222 player, class_1792 item) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }

    @Test
    void moddedPlayerGetsTheTerminalOthersTheGui() {
        // The modded player gets exactly two payloads, and the open payload and the snapshot carry
        // one and the same storage ref.
        BrivaLinBlockEntity chest = place(0);
        chest.depositItem(new class_1799(class_1802.field_8477, 5));
        class_3222 alice = modded("NetOpener");
        open(alice, chest);
        assertInstanceOf(TerminalMenu.class, alice.field_7512);
        assertEquals(2, alice.receivedPayloads.size());
        var opened = assertInstanceOf(TerminalPayloads.OpenTerminalS2CPayload.class, alice.receivedPayloads.get(0));
        var snapshot = assertInstanceOf(TerminalPayloads.SnapshotS2CPayload.class, alice.receivedPayloads.get(1)).snapshot();
        assertEquals(opened.storageRef(), snapshot.storageRef());
        assertEquals(5L, count(snapshot, class_1802.field_8477));

        class_3222 bob = TestWorld.player("NetVanilla");
        open(bob, chest);
        assertFalse(bob.field_7512 instanceof TerminalMenu);
        // This check shows that a container screen did open for the plain player, rather than only
        // that the terminal was skipped.
        assertNotSame(bob.playerScreenHandler, bob.field_7512);
        assertTrue(bob.receivedPayloads.isEmpty());
    }

    @Test
    void linkedChestOpensWithItsMetadataAndItsChannelRefOpensCrafting() {
        BrivaLinBlockEntity chest = place(10);
        chest.setDyeColor(class_1767.field_7964);
        chest.setLinked(true);
        class_3222 player = modded("NetLinker");
        open(player, chest);
        var opened = assertInstanceOf(TerminalPayloads.OpenTerminalS2CPayload.class, player.receivedPayloads.get(0));
        TerminalSnapshot snapshot = last(player, TerminalPayloads.SnapshotS2CPayload.class).snapshot();
        assertEquals(chest.getMetadataVersion(), opened.metadataVersion());
        assertEquals(class_1767.field_7964, snapshot.dyeColor());
        assertTrue(snapshot.linked());

        ServerPlayNetworking.receive(player, new TerminalPayloads.IntentC2SPayload(new TerminalIntent.TerminalIntentOpenCrafting(opened.storageRef())));
        assertTrue(assertInstanceOf(TerminalPayloads.IntentResultS2CPayload.class, player.receivedPayloads.get(2)).result().success());
    }

    @Test
    void snapshotQueryThenDeltaAfterADeposit() {
        BrivaLinBlockEntity chest = place(2);
        chest.depositItem(new class_1799(class_1802.field_8477, 5));
        chest.depositItem(new class_1799(class_1802.field_8620, 10));
        class_3222 player = modded("NetQuerier");
        open(player, chest);
        // The ref from the opening snapshot is reused by both queries below.
        TerminalStorageRef ref = last(player, TerminalPayloads.SnapshotS2CPayload.class).snapshot().storageRef();

        ServerPlayNetworking.receive(player, new TerminalPayloads.QuerySnapshotC2SPayload(TerminalQuerySpec.defaults(), -1L, ref));
        TerminalSnapshot snapshot = last(player, TerminalPayloads.SnapshotS2CPayload.class).snapshot();
        assertEquals(2, snapshot.entries().size());
        assertEquals(5L, count(snapshot, class_1802.field_8477));
        assertEquals(10L, count(snapshot, class_1802.field_8620));

        // Depositing 3 more diamonds after the snapshot changes one entry. The delta from the
        // snapshot's version must carry only that entry, with its new total of 5 + 3 = 8 rather
        // than the change of 3, and no removed keys.
        chest.depositItem(new class_1799(class_1802.field_8477, 3));
        ServerPlayNetworking.receive(player, new TerminalPayloads.QueryDeltaC2SPayload(ref, snapshot.storageVersion(), TerminalQuerySpec.defaults()));
        TerminalDelta delta = last(player, TerminalPayloads.DeltaS2CPayload.class).delta();
        assertEquals(snapshot.storageVersion(), delta.oldVersion());
        assertTrue(delta.newVersion() > delta.oldVersion());
        assertEquals(1, delta.changedEntries().size());
        assertTrue(delta.changedEntries().get(0).template().method_31574(class_1802.field_8477));
        assertEquals(8L, delta.changedEntries().get(0).count());
        assertTrue(delta.removedItemKeys().isEmpty());
    }

    @Test
    void the41stQueryWithinASecondIsRateLimited() {
        BrivaLinBlockEntity chest = place(4);
        class_3222 player = modded("NetSpammer");
        open(player, chest);
        var query = new TerminalPayloads.QuerySnapshotC2SPayload(TerminalQuerySpec.defaults(), -1L, null);
        for (int i = 0; i < 40; i++) {
            ServerPlayNetworking.receive(player, query);
            assertInstanceOf(TerminalPayloads.SnapshotS2CPayload.class, last(player, class_8710.class), "query " + (i + 1));
        }
        ServerPlayNetworking.receive(player, query);
        TerminalIntentResult result = last(player, TerminalPayloads.IntentResultS2CPayload.class).result();
        assertFalse(result.success());
        assertEquals("rate_limited", result.code());
    }

    @Test
    void extractIntentMovesItemsToThePlayer() {
        BrivaLinBlockEntity chest = place(6);
        chest.depositItem(new class_1799(class_1802.field_8695, 20));
        class_3222 player = modded("NetExtractor");
        open(player, chest);
        TerminalSnapshot opened = last(player, TerminalPayloads.SnapshotS2CPayload.class).snapshot();
        int before = player.receivedPayloads.size();

        ServerPlayNetworking.receive(player, new TerminalPayloads.IntentC2SPayload(new TerminalIntent.TerminalIntentExtract(
                opened.storageRef(), opened.entries().get(0).itemKey(), 12L)));
        var result = assertInstanceOf(TerminalPayloads.IntentResultS2CPayload.class, player.receivedPayloads.get(before)).result();
        assertTrue(result.success());
        assertEquals("ok", result.code());
        TerminalSnapshot after = last(player, TerminalPayloads.SnapshotS2CPayload.class).snapshot();
        assertEquals(8L, count(after, class_1802.field_8695));
        assertEquals(12, inInventory(player, class_1802.field_8695));
        assertEquals(8L, chest.getCachedTotalCount());
    }

    @Test
    void extractToACursorHoldingAnotherItemKeepsThatStack() {
        BrivaLinBlockEntity chest = place(7);
        chest.depositItem(new class_1799(class_1802.field_8695, 20));
        class_3222 player = modded("NetCursorHolder");
        open(player, chest);
        TerminalSnapshot opened = last(player, TerminalPayloads.SnapshotS2CPayload.class).snapshot();
        player.field_7512.method_34254(new class_1799(class_1802.field_8477, 5));

        ServerPlayNetworking.receive(player, new TerminalPayloads.IntentC2SPayload(new TerminalIntent.TerminalIntentExtract(
                opened.storageRef(), opened.entries().get(0).itemKey(), 12L, true)));
        class_1799 cursor = player.field_7512.method_34255();
        assertTrue(cursor.method_31574(class_1802.field_8477));
        assertEquals(5, cursor.method_7947());
        assertEquals(12, inInventory(player, class_1802.field_8695));
    }

    @Test
    void playerWithoutAccessIsRefused() {
        BrivaLinBlockEntity chest = place(8);
        chest.depositItem(new class_1799(class_1802.field_8687, 7));
        chest.setOwnerUUID(UUID.nameUUIDFromBytes("NetOwner".getBytes(StandardCharsets.UTF_8)));
        chest.setPrivate(true);
        class_3222 stranger = modded("NetStranger");
        TerminalStorageRef ref = TerminalService.INSTANCE.toStorageRef(chest, stranger.method_5667());

        ServerPlayNetworking.receive(stranger, new TerminalPayloads.QuerySnapshotC2SPayload(TerminalQuerySpec.defaults(), -1L, ref));
        TerminalSnapshot snapshot = last(stranger, TerminalPayloads.SnapshotS2CPayload.class).snapshot();
        assertNotEquals(ref, snapshot.storageRef());
        assertTrue(snapshot.entries().isEmpty());

        // The key is computed from the stored template itself, so the extract names an item the
        // chest really holds. Even so, the extract of all 7 fails and leaves both the stranger's
        // inventory and the chest's cached total unchanged.
        int itemKey = StoredItemEntry.itemKey(chest.getItems().get(0).getTemplate());
        ServerPlayNetworking.receive(stranger, new TerminalPayloads.IntentC2SPayload(new TerminalIntent.TerminalIntentExtract(ref, itemKey, 7L)));
        TerminalIntentResult result = last(stranger, TerminalPayloads.IntentResultS2CPayload.class).result();
        assertFalse(result.success());
        assertEquals(0, inInventory(stranger, class_1802.field_8687));
        assertEquals(7L, chest.getCachedTotalCount());
    }
}
