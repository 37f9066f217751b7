/*
 * Keeps one ColorChannel per color in a single saved-data object, creating channels on first use,
 * and converts the whole set to and from a compound tag. TYPE ties the name, the no-argument
 * constructor and CODEC together, and get looks the object up through it on the server's
 * method_30002 world. Encoding skips channels that are empty and at IRON. Decoding restores each
 * channel's tier and entries, then rebuilds its index.
 */
package com.brivalin.storage;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiFunction;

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
 * Server-side global persistent storage for all color channels.
 * Each color (0–15) has its own independent item list + tier.
 */
public class LinkedDigitalStorage extends class_18 {

    /**
     * Both directions pass the save's DynamicOps through to toTag and fromTag.
     */
    public static final Codec<LinkedDigitalStorage> CODEC = nbtCodec(
            LinkedDigitalStorage::fromTag,
            LinkedDigitalStorage::toTag
    );
    public static final class_10741<LinkedDigitalStorage> TYPE = new class_10741<>(
            "brivalin_linked",
            LinkedDigitalStorage::new,
            CODEC,
            class_4284.field_45077
    );

    /**
     * An EnumMap iterates in color order, so channels are written in the same order on every save.
     */
    private final Map<class_1767, ColorChannel> channels = new EnumMap<>(class_1767.class);

    public LinkedDigitalStorage() {}

    /** Gets or creates the ColorChannel for the given color. */
    public ColorChannel getOrCreateChannel(class_1767 color) {
        return channels.computeIfAbsent(color, c -> {
            ColorChannel ch = new ColorChannel();
            // Every channel created here reports changes by calling this storage's method_80,
            // including channels built while loading.
            ch.setDirtyCallback(this::method_80);
            return ch;
        });
    }

    /** All channels (for iteration / serialization). */
    public Map<class_1767, ColorChannel> getChannels() { return channels; }

    // ---- NBT Codec ----

    /**
     * An NBT codec that hands the ops of the save to the item codec, so items whose components
     * refer to registries (enchantments and the like) are written and read back.
     */
    @SuppressWarnings("unchecked")
    static <S> Codec<S> nbtCodec(BiFunction<class_2487, DynamicOps<class_2520>, S> fromTag,
                                 BiFunction<S, DynamicOps<class_2520>, class_2487> toTag) {
        // The casts to T and to DynamicOps<class_2520> assume the caller's ops work on class_2520
        // values. The prefix argument is not used.
        return Codec.of(new Encoder<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return DataResult.success((T) toTag.apply(input, (DynamicOps<class_2520>) ops));
            }
        }, new Decoder<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                // The whole input is consumed, so the remainder returned is ops.empty().
                return DataResult.success(Pair.of(fromTag.apply((class_2487) input, (DynamicOps<class_2520>) ops), ops.empty()));
            }
        });
    }

    private class_2487 toTag(DynamicOps<class_2520> ops) {
        class_2487 root = new class_2487();
        class_2499 channelList = new class_2499();

        for (Map.Entry<class_1767, ColorChannel> cEntry : channels.entrySet()) {
            ColorChannel ch = cEntry.getValue();
            // An empty IRON channel matches a freshly created one, so leaving it out loses
            // nothing: getOrCreateChannel recreates it the same way later.
            if (ch.getItems().isEmpty() && ch.getTier() == ChestTier.IRON) continue;

            class_2487 chTag = new class_2487();
            chTag.method_10569("Color", cEntry.getKey().method_7789());
            chTag.method_10569("Tier", ch.getTier().ordinal());

            class_2499 itemList = new class_2499();
            for (StoredItemEntry entry : ch.getItems()) {
                class_2487 itemTag = new class_2487();
                // If the template fails to encode, the tag holds only count, and fromTag skips it
                // because the item key is missing.
                class_1799.field_24671.encodeStart(ops, entry.getTemplate())
                        .result()
                        .ifPresent(tag -> itemTag.method_10566("item", tag));
                // Counts are written as long, so totals above the int range survive a save.
                itemTag.method_10544("count", entry.getCount());
                itemList.add(itemTag);
            }
            chTag.method_10566("Items", itemList);
            channelList.add(chTag);
        }

        root.method_10566("Channels", channelList);
        return root;
    }

    private static LinkedDigitalStorage fromTag(class_2487 tag, DynamicOps<class_2520> ops) {
        LinkedDigitalStorage storage = new LinkedDigitalStorage();
        class_2499 channelList = tag.method_68569("Channels");

        for (int ci = 0; ci < channelList.size(); ci++) {
            class_2487 chTag = channelList.method_68582(ci);
            // A missing Color reads as -1 and, like any id outside 0 to 15, causes the channel to
            // be skipped.
            int colorId = chTag.method_68083("Color", -1);
            if (colorId < 0 || colorId >= 16) continue;
            class_1767 color = class_1767.method_7791(colorId);
            ColorChannel ch = storage.getOrCreateChannel(color);
            // Unknown tier ordinals fall back to IRON through fromOrdinal. setTier here also bumps
            // the version and calls method_80 during loading.
            ch.setTier(ChestTier.fromOrdinal(chTag.method_68083("Tier", 0)));

            class_2499 itemList = chTag.method_68569("Items");
            for (int ii = 0; ii < itemList.size(); ii++) {
                class_2487 itemTag = itemList.method_68582(ii);
                class_2520 itemNbt = itemTag.method_10580("item");
                if (itemNbt == null) continue;
                // Entries that fail to parse, come out empty, or have a count of 0 or less are
                // dropped without error.
                class_1799.field_24671.parse(ops, itemNbt)
                        .result()
                        .ifPresent(template -> {
                            long count = itemTag.method_68080("count", 0L);
                            if (!template.method_7960() && count > 0) {
                                template.method_7939(1);
                                // Adding directly to the list bypasses the mutation service and
                                // its slot check, so a saved channel holding more types than its
                                // tier allows still loads in full.
                                ch.getItems().add(new StoredItemEntry(template, count));
                            }
                        });
            }
            // Without this step, the index and cached total would stay empty for the loaded
            // entries.
            ch.rebuildIndex();
        }

        return storage;
    }

    public static LinkedDigitalStorage get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE);
    }
}
