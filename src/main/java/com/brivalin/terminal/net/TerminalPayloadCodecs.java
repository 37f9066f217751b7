/*
 * Converts the terminal's network messages to and from a class_9129 buffer: storage references,
 * item entries, query specs, full snapshots, deltas, player intents and intent results. Each write
 * method has a read counterpart that must consume the same fields in exactly the same order,
 * because nothing in the stream marks field boundaries. Storage refs and intents are tagged
 * unions: an integer id from the constants below is written first, and the reader switches on it
 * to choose the payload layout. Snapshots, deltas and most intents embed a storage ref, and
 * snapshots and deltas embed entry lists. On read, list lengths are bounds-checked before any list
 * is allocated.
 */
package com.brivalin.terminal.net;

import com.brivalin.gui.SortMode;
import com.brivalin.storage.ChestTier;
import com.brivalin.terminal.model.TerminalDelta;
import com.brivalin.terminal.model.TerminalEntry;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalSnapshot;
import com.brivalin.terminal.model.TerminalStorageRef;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4208;
import net.minecraft.class_4844;
import net.minecraft.class_9129;

final class TerminalPayloadCodecs {
    /**
     * Upper bound on the entry count readEntryList accepts, for both snapshot entries and delta
     * changed entries. The writers do not check it, so a longer list is written in full and then
     * rejected when read.
     */
    private static final int MAX_ENTRIES = 200_000;
    /**
     * Upper bound on the removed-key count readDelta accepts. As with entries, it is checked only
     * on the read side.
     */
    private static final int MAX_REMOVED_KEYS = 200_000;
    /**
     * Used both to truncate search text before writing and as the length limit passed to the
     * string read, so writer and reader agree on the same 128-character ceiling.
     */
    private static final int MAX_SEARCH_LENGTH = 128;
    /**
     * Ceiling for the code and message strings of an intent result, applied on write through
     * limitString and on read through method_10800.
     */
    private static final int MAX_RESULT_TEXT = 128;

    /**
     * Tag values for the three storage ref variants. writeStorageRef and readStorageRef must use
     * identical numbers, so changing one breaks decoding between peers built with different
     * values.
     */
    private static final int STORAGE_REF_LOCAL = 0;
    private static final int STORAGE_REF_SHARED = 1;
    private static final int STORAGE_REF_PRIVATE = 2;

    /**
     * Intent tag values 0 through 13. Each number selects both the instanceof branch in
     * writeIntent and the matching case in readIntent, so the two must stay paired.
     */
    private static final int INTENT_EXTRACT = 0;
    private static final int INTENT_INSERT = 1;
    private static final int INTENT_SET_SORT = 2;
    private static final int INTENT_SET_SEARCH = 3;
    private static final int INTENT_SET_ALLOW_OTHERS = 4;
    private static final int INTENT_WHITELIST_ADD = 5;
    private static final int INTENT_WHITELIST_REMOVE = 6;
    private static final int INTENT_OPEN_CRAFTING = 7;
    private static final int INTENT_SET_DYE_COLOR = 8;
    private static final int INTENT_SET_LINKED = 9;
    private static final int INTENT_SET_HOLOGRAM = 10;
    private static final int INTENT_FILL_RECIPE = 11;
    private static final int INTENT_FILL_GRID = 12;
    private static final int INTENT_UPGRADE_TIER = 13;

    private TerminalPayloadCodecs() {
    }

    /**
     * Writes the tag, then the variant payload: a position for local chests, a color for shared
     * channels, and owner UUID followed by color for private channels. A null ref fails every
     * instanceof test and then throws NullPointerException at getClass; any other subtype throws
     * IllegalArgumentException.
     */
    static void writeStorageRef(class_9129 buf, TerminalStorageRef storageRef) {
        if (storageRef instanceof TerminalStorageRef.LocalChestRef localRef) {
            buf.method_10804(STORAGE_REF_LOCAL);
            class_4208.field_48451.encode(buf, localRef.chestPos());
            return;
        }

        if (storageRef instanceof TerminalStorageRef.SharedChannelRef sharedRef) {
            buf.method_10804(STORAGE_REF_SHARED);
            class_1767.field_49259.encode(buf, sharedRef.color());
            return;
        }

        if (storageRef instanceof TerminalStorageRef.PrivateChannelRef privateRef) {
            buf.method_10804(STORAGE_REF_PRIVATE);
            class_4844.field_48453.encode(buf, privateRef.ownerUuid());
            class_1767.field_49259.encode(buf, privateRef.color());
            return;
        }

        throw new IllegalArgumentException("Unsupported storage ref type: " + storageRef.getClass().getName());
    }

    static TerminalStorageRef readStorageRef(class_9129 buf) {
        // The tag is read before the switch, so an unknown id throws after consuming only that
        // value.
        int type = buf.method_10816();

        return switch (type) {
            case STORAGE_REF_LOCAL -> new TerminalStorageRef.LocalChestRef(
                class_4208.field_48451.decode(buf)
            );
            case STORAGE_REF_SHARED -> new TerminalStorageRef.SharedChannelRef(
                class_1767.field_49259.decode(buf)
            );
            // Java evaluates constructor arguments left to right, so the UUID is decoded before
            // the color, matching the order writeStorageRef emits them.
            case STORAGE_REF_PRIVATE -> new TerminalStorageRef.PrivateChannelRef(
                class_4844.field_48453.decode(buf),
                class_1767.field_49259.decode(buf)
            );
            default -> throw new IllegalArgumentException("Unknown storage ref type id: " + type);
        };
    }

    /**
     * The item key, the template stack and the count travel as three separate fields. The count is
     * written with method_10791 rather than through the stack, so it is not limited by the stack's
     * own count field.
     */
    static void writeEntry(class_9129 buf, TerminalEntry entry) {
        buf.method_53002(entry.itemKey());
        class_1799.field_48349.encode(buf, entry.template());
        buf.method_10791(entry.count());
    }

    static TerminalEntry readEntry(class_9129 buf) {
        // method_53002 on the write side is paired with this readInt, the same pairing used for
        // removed keys and extract item keys.
        int itemKey = buf.readInt();
        class_1799 template = class_1799.field_48349.decode(buf);
        // For any template where method_7960 is false, method_7939(1) is applied, so the decoded
        // template carries a fixed count of 1. The quantity comes from the separate count read
        // next.
        if (!template.method_7960()) {
            template.method_7939(1);
        }
        long count = buf.method_10792();
        return new TerminalEntry(itemKey, template, count);
    }

    static void writeQuerySpec(class_9129 buf, TerminalQuerySpec querySpec) {
        // A null search is sent as an empty string, and longer text is cut before writing. For
        // example, a 150-character search is sent as its first 128 characters.
        String search = querySpec.searchText() == null ? "" : querySpec.searchText();
        if (search.length() > MAX_SEARCH_LENGTH) {
            search = search.substring(0, MAX_SEARCH_LENGTH);
        }

        buf.method_10788(search, MAX_SEARCH_LENGTH);
        // The sort mode travels as its enum ordinal, so reordering SortMode constants changes the
        // meaning of values already on the wire.
        buf.method_10804(querySpec.sortMode().ordinal());
        // Offset is clamped to at least 0 and limit to at least 1. readQuerySpec repeats both
        // clamps, so an offset of -5 and a limit of 0 arrive as 0 and 1 whichever side produced
        // them.
        buf.method_10804(Math.max(0, querySpec.offset()));
        buf.method_10804(Math.max(1, querySpec.limit()));
        buf.method_52964(querySpec.serverSidePaging());
    }

    static TerminalQuerySpec readQuerySpec(class_9129 buf) {
        String search = buf.method_10800(MAX_SEARCH_LENGTH);
        SortMode sortMode = SortMode.fromOrdinal(buf.method_10816());
        int offset = Math.max(0, buf.method_10816());
        int limit = Math.max(1, buf.method_10816());
        boolean serverSidePaging = buf.readBoolean();

        return new TerminalQuerySpec(search, sortMode, offset, limit, serverSidePaging);
    }

    /**
     * Field order here is the snapshot wire format, and readSnapshot must mirror it one to one:
     * storage ref, two versions, type count, total count, tier, three flags, whitelist size, dye
     * color, two more flags, then the entry list.
     */
    static void writeSnapshot(class_9129 buf, TerminalSnapshot snapshot) {
        writeStorageRef(buf, snapshot.storageRef());
        buf.method_10791(snapshot.storageVersion());
        buf.method_10791(snapshot.metadataVersion());
        buf.method_10804(snapshot.totalItemTypes());
        buf.method_10791(snapshot.cachedTotalCount());
        // The tier is sent by ordinal and mapped back through ChestTier.fromOrdinal, so ChestTier
        // constant order is part of the format.
        buf.method_10804(snapshot.tier().ordinal());
        buf.method_52964(snapshot.canAcceptNewType());
        buf.method_52964(snapshot.isPrivate());
        buf.method_52964(snapshot.allowOthers());
        buf.method_10804(snapshot.whitelistSize());
        // A missing dye color is encoded as -1 in place of the method_7789 id. readSnapshot reads
        // it back with readByte and treats any negative value as no color.
        buf.method_52997(snapshot.dyeColor() != null ? snapshot.dyeColor().method_7789() : -1);
        buf.method_52964(snapshot.hologramEnabled());
        buf.method_52964(snapshot.linked());
        writeEntryList(buf, snapshot.entries());
    }

    static TerminalSnapshot readSnapshot(class_9129 buf) {
        TerminalStorageRef storageRef = readStorageRef(buf);
        long storageVersion = buf.method_10792();
        long metadataVersion = buf.method_10792();
        int totalItemTypes = buf.method_10816();
        long cachedTotalCount = buf.method_10792();
        ChestTier tier = ChestTier.fromOrdinal(buf.method_10816());
        boolean canAcceptNewType = buf.readBoolean();
        boolean isPrivate = buf.readBoolean();
        boolean allowOthers = buf.readBoolean();
        int whitelistSize = buf.method_10816();
        int dyeColorId = buf.readByte();
        // Only non-negative ids are passed to method_7791. A negative byte, including the -1
        // written for a missing color, becomes null.
        class_1767 dyeColor = dyeColorId >= 0 ? class_1767.method_7791(dyeColorId) : null;
        boolean hologramEnabled = buf.readBoolean();
        boolean linked = buf.readBoolean();
        // The entry list is read last, after all scalar fields, and is limited to MAX_ENTRIES.
        List<TerminalEntry> entries = readEntryList(buf, MAX_ENTRIES);

        return new TerminalSnapshot(
            storageRef,
            storageVersion,
            metadataVersion,
            totalItemTypes,
            cachedTotalCount,
            tier,
            canAcceptNewType,
            isPrivate,
            allowOthers,
            whitelistSize,
            dyeColor,
            hologramEnabled,
            linked,
            entries
        );
    }

    /**
     * Writes the storage ref, old and new versions, the changed entries, and then a counted list
     * of removed item keys. readDelta consumes them in that order.
     */
    static void writeDelta(class_9129 buf, TerminalDelta delta) {
        writeStorageRef(buf, delta.storageRef());
        buf.method_10791(delta.oldVersion());
        buf.method_10791(delta.newVersion());
        writeEntryList(buf, delta.changedEntries());

        List<Integer> removed = delta.removedItemKeys();
        buf.method_10804(removed.size());
        for (Integer removedKey : removed) {
            buf.method_53002(removedKey);
        }
    }

    static TerminalDelta readDelta(class_9129 buf) {
        TerminalStorageRef storageRef = readStorageRef(buf);
        long oldVersion = buf.method_10792();
        long newVersion = buf.method_10792();
        List<TerminalEntry> changedEntries = readEntryList(buf, MAX_ENTRIES);

        // readCount validates the removed-key count before the ArrayList is presized, so a corrupt
        // count above MAX_REMOVED_KEYS throws instead of reserving a huge backing array.
        int removedSize = readCount(buf, MAX_REMOVED_KEYS);
        List<Integer> removed = new ArrayList<>(removedSize);
        for (int i = 0; i < removedSize; i++) {
            removed.add(buf.readInt());
        }

        return new TerminalDelta(storageRef, oldVersion, newVersion, changedEntries, removed);
    }

    /**
     * Checks each intent subtype in turn and writes its tag followed by its payload. Sort, search,
     * allow-others and whitelist intents carry no storage ref; the others write one immediately
     * after the tag. A null intent reaches getClass and throws NullPointerException, and an
     * unlisted subtype throws IllegalArgumentException.
     */
    static void writeIntent(class_9129 buf, TerminalIntent intent) {
        if (intent instanceof TerminalIntent.TerminalIntentExtract extract) {
            buf.method_10804(INTENT_EXTRACT);
            writeStorageRef(buf, extract.storageRef());
            buf.method_53002(extract.itemKey());
            buf.method_10791(extract.amount());
            buf.method_52964(extract.toCursor());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentInsert insert) {
            buf.method_10804(INTENT_INSERT);
            writeStorageRef(buf, insert.storageRef());
            class_1799.field_48349.encode(buf, insert.template());
            buf.method_10791(insert.amount());
            buf.method_10804(insert.preferredSlot());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentSetSort setSort) {
            buf.method_10804(INTENT_SET_SORT);
            buf.method_10804(setSort.sortMode().ordinal());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentSetSearch setSearch) {
            // Uses the same null-to-empty and 128-character truncation as writeQuerySpec.
            String search = setSearch.searchText() == null ? "" : setSearch.searchText();
            if (search.length() > MAX_SEARCH_LENGTH) {
                search = search.substring(0, MAX_SEARCH_LENGTH);
            }

            buf.method_10804(INTENT_SET_SEARCH);
            buf.method_10788(search, MAX_SEARCH_LENGTH);
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentSetAllowOthers setAllowOthers) {
            buf.method_10804(INTENT_SET_ALLOW_OTHERS);
            buf.method_52964(setAllowOthers.allowOthers());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentWhitelistAdd whitelistAdd) {
            buf.method_10804(INTENT_WHITELIST_ADD);
            class_4844.field_48453.encode(buf, whitelistAdd.playerUuid());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentWhitelistRemove whitelistRemove) {
            buf.method_10804(INTENT_WHITELIST_REMOVE);
            class_4844.field_48453.encode(buf, whitelistRemove.playerUuid());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentOpenCrafting openCrafting) {
            buf.method_10804(INTENT_OPEN_CRAFTING);
            writeStorageRef(buf, openCrafting.storageRef());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentSetDyeColor setDyeColor) {
            buf.method_10804(INTENT_SET_DYE_COLOR);
            writeStorageRef(buf, setDyeColor.storageRef());
            // Same -1 convention for a missing color as in writeSnapshot, decoded by the
            // INTENT_SET_DYE_COLOR case with readByte.
            buf.method_52997(setDyeColor.color() != null ? setDyeColor.color().method_7789() : -1);
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentSetLinked setLinked) {
            buf.method_10804(INTENT_SET_LINKED);
            writeStorageRef(buf, setLinked.storageRef());
            buf.method_52964(setLinked.linked());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentSetHologram setHologram) {
            buf.method_10804(INTENT_SET_HOLOGRAM);
            writeStorageRef(buf, setHologram.storageRef());
            buf.method_52964(setHologram.enabled());
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentFillRecipe fillRecipe) {
            buf.method_10804(INTENT_FILL_RECIPE);
            writeStorageRef(buf, fillRecipe.storageRef());
            class_2960.field_48267.encode(buf, fillRecipe.recipeId());
            return;
        }

        // The grid is sent as a count and then each stack through field_49268, a different stack
        // codec from the field_48349 used for inserts and entries. The reader accepts only 0 to 9
        // stacks, so a larger grid is written but fails on read.
        if (intent instanceof TerminalIntent.TerminalIntentFillGrid fillGrid) {
            buf.method_10804(INTENT_FILL_GRID);
            writeStorageRef(buf, fillGrid.storageRef());

            List<class_1799> grid = fillGrid.grid();
            buf.method_10804(grid.size());
            for (class_1799 stack : grid) {
                class_1799.field_49268.encode(buf, stack);
            }
            return;
        }

        if (intent instanceof TerminalIntent.TerminalIntentUpgradeTier upgradeTier) {
            buf.method_10804(INTENT_UPGRADE_TIER);
            writeStorageRef(buf, upgradeTier.storageRef());
            return;
        }

        throw new IllegalArgumentException("Unsupported intent type: " + intent.getClass().getName());
    }

    static TerminalIntent readIntent(class_9129 buf) {
        int type = buf.method_10816();

        return switch (type) {
            // This case and the other single-expression cases rely on left-to-right argument
            // evaluation to read the storage ref, key, amount and flag in the order writeIntent
            // wrote them.
            case INTENT_EXTRACT -> new TerminalIntent.TerminalIntentExtract(
                readStorageRef(buf),
                buf.readInt(),
                buf.method_10792(),
                buf.readBoolean()
            );
            case INTENT_INSERT -> new TerminalIntent.TerminalIntentInsert(
                readStorageRef(buf),
                class_1799.field_48349.decode(buf),
                buf.method_10792(),
                buf.method_10816()
            );
            case INTENT_SET_SORT -> new TerminalIntent.TerminalIntentSetSort(
                SortMode.fromOrdinal(buf.method_10816())
            );
            case INTENT_SET_SEARCH -> new TerminalIntent.TerminalIntentSetSearch(
                buf.method_10800(MAX_SEARCH_LENGTH)
            );
            case INTENT_SET_ALLOW_OTHERS -> new TerminalIntent.TerminalIntentSetAllowOthers(buf.readBoolean());
            case INTENT_WHITELIST_ADD -> new TerminalIntent.TerminalIntentWhitelistAdd(
                class_4844.field_48453.decode(buf)
            );
            case INTENT_WHITELIST_REMOVE -> new TerminalIntent.TerminalIntentWhitelistRemove(
                class_4844.field_48453.decode(buf)
            );
            case INTENT_OPEN_CRAFTING -> new TerminalIntent.TerminalIntentOpenCrafting(
                readStorageRef(buf)
            );
            // A block is needed here because the raw color byte must be converted to a nullable
            // color before the intent is built.
            case INTENT_SET_DYE_COLOR -> {
                TerminalStorageRef ref = readStorageRef(buf);
                int colorId = buf.readByte();
                class_1767 color = colorId >= 0 ? class_1767.method_7791(colorId) : null;
                yield new TerminalIntent.TerminalIntentSetDyeColor(ref, color);
            }
            case INTENT_SET_LINKED -> new TerminalIntent.TerminalIntentSetLinked(
                readStorageRef(buf),
                buf.readBoolean()
            );
            case INTENT_SET_HOLOGRAM -> new TerminalIntent.TerminalIntentSetHologram(
                readStorageRef(buf),
                buf.readBoolean()
            );
            case INTENT_FILL_RECIPE -> new TerminalIntent.TerminalIntentFillRecipe(
                readStorageRef(buf),
                class_2960.field_48267.decode(buf)
            );
            case INTENT_FILL_GRID -> {
                TerminalStorageRef ref = readStorageRef(buf);
                int gridSize = buf.method_10816();
                // The count is validated before allocation. For example, 10 or -1 throws, while 0
                // yields an empty grid.
                if (gridSize < 0 || gridSize > 9) {
                    throw new IllegalArgumentException("Invalid grid size: " + gridSize);
                }
                List<class_1799> grid = new ArrayList<>(gridSize);
                for (int i = 0; i < gridSize; i++) {
                    grid.add(class_1799.field_49268.decode(buf));
                }
                yield new TerminalIntent.TerminalIntentFillGrid(ref, grid);
            }
            case INTENT_UPGRADE_TIER -> new TerminalIntent.TerminalIntentUpgradeTier(
                readStorageRef(buf)
            );
            default -> throw new IllegalArgumentException("Unknown intent type id: " + type);
        };
    }

    /**
     * Null code or message is written as an empty string and longer text is cut to 128 characters,
     * so readIntentResult never produces null strings.
     */
    static void writeIntentResult(class_9129 buf, TerminalIntentResult result) {
        buf.method_52964(result.success());
        buf.method_10788(limitString(result.code(), MAX_RESULT_TEXT), MAX_RESULT_TEXT);
        buf.method_10788(limitString(result.message(), MAX_RESULT_TEXT), MAX_RESULT_TEXT);
    }

    static TerminalIntentResult readIntentResult(class_9129 buf) {
        boolean success = buf.readBoolean();
        String code = buf.method_10800(MAX_RESULT_TEXT);
        String message = buf.method_10800(MAX_RESULT_TEXT);
        return new TerminalIntentResult(success, code, message);
    }

    /**
     * Writes the size prefix and then each entry through writeEntry. No upper bound is enforced
     * here.
     */
    private static void writeEntryList(class_9129 buf, List<TerminalEntry> entries) {
        buf.method_10804(entries.size());
        for (TerminalEntry entry : entries) {
            writeEntry(buf, entry);
        }
    }

    /**
     * Reads the size through readCount before presizing the list, then decodes that many entries
     * in order.
     */
    private static List<TerminalEntry> readEntryList(class_9129 buf, int maxSize) {
        int size = readCount(buf, maxSize);
        List<TerminalEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(readEntry(buf));
        }
        return entries;
    }

    /**
     * Rejects counts outside 0..maxSize. For example, 200001 against a limit of 200000 throws, as
     * does any negative count, so callers never allocate from an unchecked size.
     */
    private static int readCount(class_9129 buf, int maxSize) {
        int size = buf.method_10816();
        if (size < 0 || size > maxSize) {
            throw new IllegalArgumentException("Collection size out of bounds: " + size + " (max " + maxSize + ")");
        }
        return size;
    }

    /**
     * Returns an empty string for null and the first maxLength characters for longer text. For
     * example, a 300-character message with a limit of 128 keeps characters 0 through 127.
     */
    private static String limitString(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        if (value.length() > maxLength) {
            return value.substring(0, maxLength);
        }
        return value;
    }
}
