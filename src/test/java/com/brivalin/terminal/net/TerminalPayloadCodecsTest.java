/*
 * Checks that each terminal payload codec writes a value and reads it back unchanged. Every
 * payload is encoded into a fresh buffer, decoded, required to leave no unread bytes, and encoded
 * again to the identical byte array. Payloads made only of refs, ids and numbers are compared
 * whole with equals. Payloads that carry item stacks are compared field by field, either through
 * assertEntries or with direct checks on the decoded parts.
 */
package com.brivalin.terminal.net;

import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.gui.SortMode;
import com.brivalin.storage.ChestTier;
import com.brivalin.terminal.model.TerminalDelta;
import com.brivalin.terminal.model.TerminalEntry;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalSnapshot;
import com.brivalin.terminal.model.TerminalStorageRef;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4208;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

/**
 * Each terminal payload goes through its own codec and comes back the same.
 */
class TerminalPayloadCodecsTest {
    /**
     * This fixed UUID serves both as the private channel's owner and as the whitelist entry in the
     * intents.
     */
    private static final UUID OWNER = UUID.fromString("01234567-89ab-cdef-0123-456789abcdef");
    /**
     * One ref of each kind the tests cover: a local chest at a global position in one dimension, a
     * shared coloured channel, and a private channel keyed by owner and colour.
     */
    private static final TerminalStorageRef LOCAL = new TerminalStorageRef.LocalChestRef(
            class_4208.method_19443(class_1937.field_25179, new class_2338(3, 64, -7)));
    private static final TerminalStorageRef SHARED = new TerminalStorageRef.SharedChannelRef(class_1767.field_7966);
    private static final TerminalStorageRef PRIVATE = new TerminalStorageRef.PrivateChannelRef(OWNER, class_1767.field_7945);

    /**
     * The unchecked cast lets one helper encode through a codec of any payload type.
     * ByteBufUtil.getBytes copies the readable bytes without moving the reader index.
     */
    private static byte[] encode(class_9139<class_9129, ?> codec, Object payload) {
        @SuppressWarnings("unchecked")
        class_9139<class_9129, Object> c = (class_9139<class_9129, Object>) codec;
        class_9129 buf = new class_9129(Unpooled.buffer());
        c.encode(buf, payload);
        return ByteBufUtil.getBytes(buf);
    }

    /** Encodes, decodes (every byte consumed) and checks the decoded payload encodes to the same bytes. */
    private static <T> T roundTrip(class_9139<class_9129, T> codec, T payload) {
        byte[] bytes = encode(codec, payload);
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes));
        T decoded = codec.decode(buf);
        // Leftover bytes would mean decode read less than encode wrote, and in a stream of
        // payloads that would misalign whatever follows.
        assertEquals(0, buf.readableBytes(), "unread bytes");
        // Comparing the re-encoded bytes catches a field that decode dropped or changed, even
        // where the test then checks only some fields.
        assertArrayEquals(bytes, encode(codec, decoded));
        return decoded;
    }

    /**
     * Compares entries in order by key, by count and by template, using the stack comparison that
     * ignores size. It then requires each decoded template to be a single item.
     */
    private static void assertEntries(List<TerminalEntry> expected, List<TerminalEntry> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).itemKey(), actual.get(i).itemKey());
            assertEquals(expected.get(i).count(), actual.get(i).count());
            assertTrue(class_1799.method_31577(expected.get(i).template(), actual.get(i).template()));
            assertEquals(1, actual.get(i).template().method_7947());
        }
    }

    @Test
    void storageRefsOfEachKindRoundTrip() {
        TestWorld.server();
        // Only the ref varies here; the open payload's two longs stay at 12 and 3.
        for (TerminalStorageRef ref : List.of(LOCAL, SHARED, PRIVATE)) {
            var open = new TerminalPayloads.OpenTerminalS2CPayload(ref, 12L, 3L);
            assertEquals(open, roundTrip(TerminalPayloads.OpenTerminalS2CPayload.CODEC, open));
        }
    }

    @Test
    void intentsOfEachKindRoundTrip() {
        TestWorld.server();
        // These intents hold no stacks, so each is compared whole with equals. One has a null dye
        // colour, so the intent codec must write and read back an absent colour.
        List<TerminalIntent> plain = List.of(
                new TerminalIntent.TerminalIntentExtract(LOCAL, 42, 1000L, true),
                new TerminalIntent.TerminalIntentSetSort(SortMode.COUNT),
                new TerminalIntent.TerminalIntentSetSearch("diamond"),
                new TerminalIntent.TerminalIntentSetAllowOthers(true),
                new TerminalIntent.TerminalIntentWhitelistAdd(OWNER),
                new TerminalIntent.TerminalIntentWhitelistRemove(OWNER),
                new TerminalIntent.TerminalIntentOpenCrafting(PRIVATE),
                new TerminalIntent.TerminalIntentSetDyeColor(SHARED, class_1767.field_7964),
                new TerminalIntent.TerminalIntentSetDyeColor(LOCAL, null),
                new TerminalIntent.TerminalIntentSetLinked(SHARED, true),
                new TerminalIntent.TerminalIntentSetHologram(LOCAL, true),
                new TerminalIntent.TerminalIntentFillRecipe(LOCAL, class_2960.method_60655("minecraft", "chest")),
                new TerminalIntent.TerminalIntentUpgradeTier(PRIVATE));
        for (TerminalIntent intent : plain) {
            var payload = new TerminalPayloads.IntentC2SPayload(intent);
            assertEquals(payload, roundTrip(TerminalPayloads.IntentC2SPayload.CODEC, payload));
        }

        // CURSOR_SLOT, given as the preferred slot, must come back as that same constant.
        var insert = (TerminalIntent.TerminalIntentInsert) roundTrip(TerminalPayloads.IntentC2SPayload.CODEC,
                new TerminalPayloads.IntentC2SPayload(new TerminalIntent.TerminalIntentInsert(
                        SHARED, new class_1799(class_1802.field_8477, 3), 64L,
                        TerminalIntent.TerminalIntentInsert.CURSOR_SLOT))).intent();
        assertEquals(SHARED, insert.storageRef());
        assertTrue(insert.template().method_31574(class_1802.field_8477));
        assertEquals(64L, insert.amount());
        assertEquals(TerminalIntent.TerminalIntentInsert.CURSOR_SLOT, insert.preferredSlot());

        // The grid mixes a stack of 2, an empty stack and a stack of 1. Decoding must keep all
        // three positions, the count of 2 and the empty slot in the middle.
        var grid = (TerminalIntent.TerminalIntentFillGrid) roundTrip(TerminalPayloads.IntentC2SPayload.CODEC,
                new TerminalPayloads.IntentC2SPayload(new TerminalIntent.TerminalIntentFillGrid(LOCAL, List.of(
                        new class_1799(class_1802.field_8620, 2), class_1799.field_8037, new class_1799(class_1802.field_8687))))).intent();
        assertEquals(3, grid.grid().size());
        assertTrue(grid.grid().get(0).method_31574(class_1802.field_8620));
        assertEquals(2, grid.grid().get(0).method_7947());
        assertTrue(grid.grid().get(1).method_7960());
        assertTrue(grid.grid().get(2).method_31574(class_1802.field_8687));
    }

    @Test
    void snapshotWithEntriesAndDeltaWithRemovedKeysRoundTrip() {
        TestWorld.server();
        // One key is negative, and the first count of five billion is beyond the int range. The
        // codec must therefore keep signed keys and full long counts.
        List<TerminalEntry> entries = List.of(
                new TerminalEntry(11, new class_1799(class_1802.field_8477), 5_000_000_000L),
                new TerminalEntry(-22, new class_1799(class_1802.field_8620), 64L),
                new TerminalEntry(33, new class_1799(class_1802.field_8687), 1L));
        // 5_000_000_065 is 5,000,000,000 + 64 + 1, the sum of the three entry counts, and it is
        // also beyond the int range.
        TerminalSnapshot snapshot = new TerminalSnapshot(PRIVATE, 9L, 4L, 3, 5_000_000_065L, ChestTier.EMERALD,
                true, true, false, 2, class_1767.field_7945, true, true, entries);

        TerminalSnapshot back = roundTrip(TerminalPayloads.SnapshotS2CPayload.CODEC,
                new TerminalPayloads.SnapshotS2CPayload(snapshot)).snapshot();
        assertEquals(snapshot.storageRef(), back.storageRef());
        assertEquals(ChestTier.EMERALD, back.tier());
        assertEquals(class_1767.field_7945, back.dyeColor());
        assertEquals(5_000_000_065L, back.cachedTotalCount());
        assertEntries(entries, back.entries());

        // The removed keys 7, -3 and 99 are compared as a list, so both their order and the
        // negative key must survive.
        TerminalDelta delta = new TerminalDelta(LOCAL, 9L, 10L, List.of(entries.get(1)), List.of(7, -3, 99));
        TerminalDelta deltaBack = roundTrip(TerminalPayloads.DeltaS2CPayload.CODEC,
                new TerminalPayloads.DeltaS2CPayload(delta)).delta();
        assertEquals(LOCAL, deltaBack.storageRef());
        assertEquals(9L, deltaBack.oldVersion());
        assertEquals(10L, deltaBack.newVersion());
        assertEntries(delta.changedEntries(), deltaBack.changedEntries());
        assertEquals(List.of(7, -3, 99), deltaBack.removedItemKeys());
    }

    @Test
    void queriesAndResultsRoundTrip() {
        TestWorld.server();
        TerminalQuerySpec spec = new TerminalQuerySpec("iron", SortMode.MOD, 20, 50, true);
        // A snapshot query is tried once with a version and a ref, and once with -1 and a null
        // ref, so the codec must also write and read back an absent ref.
        for (var query : List.of(new TerminalPayloads.QuerySnapshotC2SPayload(spec, 5L, SHARED),
                new TerminalPayloads.QuerySnapshotC2SPayload(spec, -1L, null))) {
            assertEquals(query, roundTrip(TerminalPayloads.QuerySnapshotC2SPayload.CODEC, query));
        }
        var delta = new TerminalPayloads.QueryDeltaC2SPayload(LOCAL, 8L, spec);
        assertEquals(delta, roundTrip(TerminalPayloads.QueryDeltaC2SPayload.CODEC, delta));
        // Both result forms are tried: ok carries only a code, and error carries a code and a
        // message.
        for (TerminalIntentResult result : List.of(TerminalIntentResult.ok("extract_ok"),
                TerminalIntentResult.error("rate_limited", "Too many terminal queries"))) {
            var payload = new TerminalPayloads.IntentResultS2CPayload(result);
            assertEquals(payload, roundTrip(TerminalPayloads.IntentResultS2CPayload.CODEC, payload));
        }
    }
}
