/*
 * Holds ColorChannels per player UUID and per color, so each player's tiers and items are kept
 * apart. Saves them as a list of players, each carrying a channel list in the same layout
 * LinkedDigitalStorage uses. It reuses LinkedDigitalStorage.nbtCodec, and every channel reports
 * changes through this object's method_80. Loading skips records whose UUID is missing or
 * malformed and rebuilds each channel's index after its entries are read.
 */
package com.brivalin.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_4284;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side per-player persistent storage.
 * Each player has their own color channels — items and tiers are isolated per player.
 */
public class PrivateDigitalStorage extends class_18 {

    /**
     * Uses the shared codec helper, so the save's DynamicOps reach item encoding the same way as
     * in the linked storage.
     */
    public static final Codec<PrivateDigitalStorage> CODEC = LinkedDigitalStorage.nbtCodec(
            PrivateDigitalStorage::fromTag,
            PrivateDigitalStorage::toTag
    );
    public static final class_10741<PrivateDigitalStorage> TYPE = new class_10741<>(
            "brivalin_private",
            PrivateDigitalStorage::new,
            CODEC,
            class_4284.field_45077
    );

    /**
     * An outer HashMap keyed by player and an inner EnumMap keyed by color, with both levels
     * filled lazily by getOrCreateChannel.
     */
    private final Map<UUID, Map<class_1767, ColorChannel>> playerChannels = new HashMap<>();

    public PrivateDigitalStorage() {}

    /** Gets or creates the ColorChannel for a specific player and color. */
    public ColorChannel getOrCreateChannel(UUID playerUUID, class_1767 color) {
        // Both levels are created on demand, so a lookup alone adds an empty IRON channel, which
        // toTag later leaves out.
        return playerChannels
                .computeIfAbsent(playerUUID, k -> new EnumMap<>(class_1767.class))
                .computeIfAbsent(color, c -> {
                    ColorChannel ch = new ColorChannel();
                    ch.setDirtyCallback(this::method_80);
                    return ch;
                });
    }

    /** All player-channel data (for serialization). */
    public Map<UUID, Map<class_1767, ColorChannel>> getPlayerChannels() { return playerChannels; }

    // ---- NBT Codec ----

    private class_2487 toTag(DynamicOps<class_2520> ops) {
        class_2487 root = new class_2487();
        class_2499 playerList = new class_2499();

        for (Map.Entry<UUID, Map<class_1767, ColorChannel>> pEntry : playerChannels.entrySet()) {
            class_2487 pTag = new class_2487();
            // Stored in the UUID's string form, which fromTag parses back with UUID.fromString.
            pTag.method_10582("UUID", pEntry.getKey().toString());

            class_2499 channelList = new class_2499();
            for (Map.Entry<class_1767, ColorChannel> cEntry : pEntry.getValue().entrySet()) {
                ColorChannel ch = cEntry.getValue();
                // An empty IRON channel equals a new one, so it is not written.
                if (ch.getItems().isEmpty() && ch.getTier() == ChestTier.IRON) continue;

                class_2487 chTag = new class_2487();
                chTag.method_10569("Color", cEntry.getKey().method_7789());
                chTag.method_10569("Tier", ch.getTier().ordinal());

                class_2499 itemList = new class_2499();
                for (StoredItemEntry entry : ch.getItems()) {
                    class_2487 itemTag = new class_2487();
                    // A template that fails to encode leaves a tag with only count, which loading
                    // skips because the item key is absent.
                    class_1799.field_24671.encodeStart(ops, entry.getTemplate())
                            .result()
                            .ifPresent(tag -> itemTag.method_10566("item", tag));
                    itemTag.method_10544("count", entry.getCount());
                    itemList.add(itemTag);
                }
                chTag.method_10566("Items", itemList);
                channelList.add(chTag);
            }

            // A player whose channels are all empty and at IRON is left out of the save entirely.
            if (!channelList.isEmpty()) {
                pTag.method_10566("Channels", channelList);
                playerList.add(pTag);
            }
        }

        root.method_10566("Players", playerList);
        return root;
    }

    private static PrivateDigitalStorage fromTag(class_2487 tag, DynamicOps<class_2520> ops) {
        PrivateDigitalStorage storage = new PrivateDigitalStorage();
        class_2499 playerList = tag.method_68569("Players");

        for (int pi = 0; pi < playerList.size(); pi++) {
            class_2487 pTag = playerList.method_68582(pi);
            // A missing UUID key yields the default value, which the isEmpty check then skips.
            String uuidStr = pTag.method_68564("UUID", "");
            if (uuidStr.isEmpty()) continue;

            UUID playerUUID;
            try {
                playerUUID = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                continue;
            }

            class_2499 channelList = pTag.method_68569("Channels");
            for (int ci = 0; ci < channelList.size(); ci++) {
                class_2487 chTag = channelList.method_68582(ci);
                int colorId = chTag.method_68083("Color", -1);
                // Missing or out-of-range color ids (below 0 or 16 and above) skip the channel.
                if (colorId < 0 || colorId >= 16) continue;
                class_1767 color = class_1767.method_7791(colorId);
                ColorChannel ch = storage.getOrCreateChannel(playerUUID, color);
                // Unknown tier ordinals fall back to IRON. setTier also bumps the version and
                // calls method_80 while loading.
                ch.setTier(ChestTier.fromOrdinal(chTag.method_68083("Tier", 0)));

                class_2499 itemList = chTag.method_68569("Items");
                for (int ii = 0; ii < itemList.size(); ii++) {
                    class_2487 itemTag = itemList.method_68582(ii);
                    class_2520 itemNbt = itemTag.method_10580("item");
                    if (itemNbt == null) continue;
                    class_1799.field_24671.parse(ops, itemNbt)
                            .result()
                            .ifPresent(template -> {
                                long count = itemTag.method_68080("count", 0L);
                                // Empty templates and counts of 0 or less are discarded, as are
                                // entries that fail to parse.
                                if (!template.method_7960() && count > 0) {
                                    template.method_7939(1);
                                    // Added directly to the list, bypassing the slot check, so an
                                    // over-full saved channel still loads in full.
                                    ch.getItems().add(new StoredItemEntry(template, count));
                                }
                            });
                }
                // Restores the index and cached total for the loaded entries. Without it, lookups
                // by key would find nothing.
                ch.rebuildIndex();
            }
        }

        return storage;
    }

    public static PrivateDigitalStorage get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE);
    }
}
