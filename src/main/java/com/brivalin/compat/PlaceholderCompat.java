/*
 * Registers seven placeholders in the brivalin namespace with the Placeholder API. Each is a
 * lambda that reads live state only when the placeholder is resolved. The four storage
 * placeholders need a server in the context and read the channel map of the shared
 * LinkedDigitalStorage. The three player placeholders need a player and read that player's
 * attachments. Nothing is cached between resolutions, so every result reflects state at that
 * moment.
 */
package com.brivalin.compat;

import com.brivalin.BrivaLinMod;
import com.brivalin.attachment.ModAttachments;
import com.brivalin.gui.SortMode;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.util.FormatUtils;

import eu.pb4.placeholders.api.PlaceholderResult;
import eu.pb4.placeholders.api.Placeholders;

import java.util.Map;

import net.minecraft.class_1767;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.server.MinecraftServer;

public final class PlaceholderCompat {

    private PlaceholderCompat() {
    }

    public static void init() {
        // %brivalin:total_items% — total items across all channels (formatted)
        Placeholders.register(class_2960.method_60655("brivalin", "total_items"), (ctx, arg) -> {
            MinecraftServer server = ctx.server();
            if (server == null) return PlaceholderResult.invalid("No server");
            LinkedDigitalStorage storage = LinkedDigitalStorage.get(server);
            // Summed as a long from each channel's cached count rather than a recount, then
            // shortened for display by FormatUtils.formatCount.
            long total = 0;
            for (ColorChannel channel : storage.getChannels().values()) {
                total += channel.getCachedTotalCount();
            }
            return PlaceholderResult.value(FormatUtils.formatCount(total));
        });

        // %brivalin:total_types% — total unique item types
        Placeholders.register(class_2960.method_60655("brivalin", "total_types"), (ctx, arg) -> {
            MinecraftServer server = ctx.server();
            if (server == null) return PlaceholderResult.invalid("No server");
            LinkedDigitalStorage storage = LinkedDigitalStorage.get(server);
            // Adds each channel's getItems().size() with no de-duplication across channels, so the
            // figure is per channel, not a count of distinct types network-wide.
            int total = 0;
            for (ColorChannel channel : storage.getChannels().values()) {
                total += channel.getItems().size();
            }
            return PlaceholderResult.value(String.valueOf(total));
        });

        // %brivalin:channel_count% — number of channels
        Placeholders.register(class_2960.method_60655("brivalin", "channel_count"), (ctx, arg) -> {
            MinecraftServer server = ctx.server();
            if (server == null) return PlaceholderResult.invalid("No server");
            return PlaceholderResult.value(String.valueOf(
                    LinkedDigitalStorage.get(server).getChannels().size()));
        });

        // %brivalin:channel_items% — items in a specific color channel; the argument is the color name
        Placeholders.register(class_2960.method_60655("brivalin", "channel_items"), (ctx, arg) -> {
            MinecraftServer server = ctx.server();
            if (server == null) return PlaceholderResult.invalid("No server");
            // A missing or empty argument is reported as invalid before any color lookup.
            if (arg == null || arg.isEmpty()) return PlaceholderResult.invalid("Specify color name");
            // Matching ignores case, so both "red" and "RED" reach the same color.
            class_1767 color = parseDyeColor(arg);
            if (color == null) return PlaceholderResult.invalid("Unknown color: " + arg);

            LinkedDigitalStorage storage = LinkedDigitalStorage.get(server);
            Map<class_1767, ColorChannel> channels = storage.getChannels();
            ColorChannel channel = channels.get(color);
            // A valid color whose channel is not in the map yields "0" rather than an error; only
            // unrecognised names are invalid.
            if (channel == null) return PlaceholderResult.value("0");
            return PlaceholderResult.value(FormatUtils.formatCount(channel.getCachedTotalCount()));
        });

        // %brivalin:player_last_chest% — last interacted digital chest position
        Placeholders.register(class_2960.method_60655("brivalin", "player_last_chest"), (ctx, arg) -> {
            class_3222 player = ctx.player();
            if (player == null) return PlaceholderResult.invalid("Requires player");
            class_4208 lastChest = player.getAttached(ModAttachments.LAST_CHEST);
            // A player who has no stored chest gets the value "None", not an invalid result.
            if (lastChest == null) return PlaceholderResult.value("None");
            class_2338 pos = lastChest.comp_2208();
            // Formatted as "x, y, z", for example "10, 64, -3".
            return PlaceholderResult.value(pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260());
        });

        // %brivalin:player_last_chest_dim% — last interacted chest's dimension
        Placeholders.register(class_2960.method_60655("brivalin", "player_last_chest_dim"), (ctx, arg) -> {
            class_3222 player = ctx.player();
            if (player == null) return PlaceholderResult.invalid("Requires player");
            class_4208 lastChest = player.getAttached(ModAttachments.LAST_CHEST);
            if (lastChest == null) return PlaceholderResult.value("None");
            // Prints the dimension's identifier string taken from the key via method_29177.
            return PlaceholderResult.value(lastChest.comp_2207().method_29177().toString());
        });

        // %brivalin:player_sort_mode% — player's terminal sort mode
        Placeholders.register(class_2960.method_60655("brivalin", "player_sort_mode"), (ctx, arg) -> {
            class_3222 player = ctx.player();
            if (player == null) return PlaceholderResult.invalid("Requires player");
            // getAttachedOrCreate fills in the attachment's default for a player who has none yet;
            // the stored int is then mapped back through SortMode.fromOrdinal.
            int ordinal = player.getAttachedOrCreate(ModAttachments.SORT_MODE);
            return PlaceholderResult.value(SortMode.fromOrdinal(ordinal).getDisplayName());
        });

        BrivaLinMod.LOGGER.info("Placeholder API integration enabled!");
    }

    /**
     * Linear scan over every class_1767 value comparing method_7792 without regard to case;
     * returns null when nothing matches, which the caller turns into "Unknown color".
     */
    private static class_1767 parseDyeColor(String name) {
        for (class_1767 color : class_1767.values()) {
            if (color.method_7792().equalsIgnoreCase(name)) return color;
        }
        return null;
    }
}
