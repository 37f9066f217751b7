/*
 * Groups linked quantum furnaces by channel color and runs their linked work once per server tick.
 * Furnaces call enqueue, then tick takes the server's whole pending queue and runs each color's
 * furnaces in turn. The start of each color's order rotates between ticks, and a shared pair of
 * cursors is used while the channel's monitor is held. State lives in static maps keyed by server
 * identity, and clearState wipes that state and the stats.
 */
package com.brivalin.block;

import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1767;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class QuantumFurnaceScheduler {
    /**
     * Within each color, entries are keyed by dimension and position. A furnace queued twice
     * before a tick therefore runs once, in its first position, using the later entity object.
     */
    private static final Map<MinecraftServer, PendingQueue> PENDING = new IdentityHashMap<>();
    /**
     * Start offsets stay between ticks, unlike PENDING, which is emptied by every tick.
     */
    private static final Map<MinecraftServer, EnumMap<class_1767, Integer>> ROUND_ROBIN_STARTS = new IdentityHashMap<>();
    /**
     * A single snapshot shared by all servers and replaced on every tick.
     */
    private static SchedulerStats lastCompletedStats = SchedulerStats.EMPTY;

    private QuantumFurnaceScheduler() {
    }

    public static void enqueue(class_3218 world, QuantumFurnaceBlockEntity blockEntity) {
        if (blockEntity == null || !blockEntity.usesLinkedScheduler()) {
            return;
        }
        class_1767 channelColor = blockEntity.getScheduledChannelColor();
        if (channelColor == null) {
            return;
        }

        PendingQueue queue = PENDING.computeIfAbsent(world.method_8503(), ignored -> new PendingQueue());
        LinkedHashMap<FurnaceKey, QuantumFurnaceBlockEntity> channelQueue = queue.byColor().computeIfAbsent(channelColor, ignored -> new LinkedHashMap<>());
        channelQueue.put(new FurnaceKey(world.method_27983(), blockEntity.method_11016()), blockEntity);
    }

    public static void tick(MinecraftServer server) {
        // Removing the queue means each entry is handled at most once, and anything queued after
        // this point waits for the next tick.
        PendingQueue queue = PENDING.remove(server);
        if (queue == null) {
            lastCompletedStats = SchedulerStats.EMPTY;
            return;
        }
        EnumMap<class_1767, Integer> starts = ROUND_ROBIN_STARTS.computeIfAbsent(server, ignored -> new EnumMap<>(class_1767.class));

        int queuedFurnaces = 0;
        int channelPasses = 0;
        int processedFurnaces = 0;
        for (Map.Entry<class_1767, LinkedHashMap<FurnaceKey, QuantumFurnaceBlockEntity>> entry : queue.byColor().entrySet()) {
            class_1767 channelColor = entry.getKey();
            List<QuantumFurnaceBlockEntity> furnaces = new ArrayList<>(entry.getValue().values());
            queuedFurnaces += furnaces.size();
            if (furnaces.isEmpty()) {
                starts.put(channelColor, 0);
                continue;
            }

            // With 3 furnaces and a saved start of 4, floorMod gives 1, so the order is 1, 2, 0.
            // floorMod also keeps the index in range if fewer furnaces are queued than before.
            int startIndex = Math.floorMod(starts.getOrDefault(channelColor, 0), furnaces.size());
            List<QuantumFurnaceBlockEntity> ordered = new ArrayList<>(furnaces.size());
            for (int i = 0; i < furnaces.size(); i++) {
                ordered.add(furnaces.get((startIndex + i) % furnaces.size()));
            }

            ColorChannel channel = LinkedDigitalStorage.get(server).getOrCreateChannel(channelColor);
            // One input cursor and one fuel cursor per color are passed to every furnace in that
            // color's pass.
            BrivaLinMutationService.MatchingCursor inputCursor = new BrivaLinMutationService.MatchingCursor();
            BrivaLinMutationService.MatchingCursor fuelCursor = new BrivaLinMutationService.MatchingCursor();
            // The whole pass for a color holds the channel's monitor.
            synchronized (channel) {
                for (QuantumFurnaceBlockEntity furnace : ordered) {
                    // Furnaces are re-checked because they may have changed after being queued; a
                    // skipped furnace counts as queued but not processed.
                    if (!(furnace.method_10997() instanceof class_3218 furnaceWorld)
                        || !isStillEligible(furnace, channelColor)) {
                        continue;
                    }
                    furnace.runScheduledLinkedWorkLocked(furnaceWorld, channel, inputCursor, fuelCursor);
                    processedFurnaces++;
                }
            }

            // The start moves forward by one each tick, so with 3 furnaces a start of 1 is saved
            // as 2.
            starts.put(channelColor, (startIndex + 1) % furnaces.size());
            channelPasses++;
        }
        lastCompletedStats = new SchedulerStats(queuedFurnaces, channelPasses, processedFurnaces);
    }

    public static void clearState() {
        PENDING.clear();
        ROUND_ROBIN_STARTS.clear();
        lastCompletedStats = SchedulerStats.EMPTY;
    }

    public static SchedulerStats getLastCompletedStats() {
        return lastCompletedStats;
    }

    private static boolean isStillEligible(QuantumFurnaceBlockEntity furnace, @Nullable class_1767 expectedColor) {
        // Requires a non-null color, method_11015() false, enabled and linked, and the same
        // scheduled color as the queue the furnace is in.
        return expectedColor != null
            && !furnace.method_11015()
            && furnace.isEnabled()
            && furnace.isLinked()
            && furnace.getScheduledChannelColor() == expectedColor;
    }

    private record PendingQueue(EnumMap<class_1767, LinkedHashMap<FurnaceKey, QuantumFurnaceBlockEntity>> byColor) {
        private PendingQueue() {
            this(new EnumMap<>(class_1767.class));
        }
    }

    public record SchedulerStats(int queuedFurnaces, int channelPasses, int processedFurnaces) {
        public static final SchedulerStats EMPTY = new SchedulerStats(0, 0, 0);
    }

    /**
     * Including the dimension keeps furnaces at the same position in different dimensions apart.
     */
    private record FurnaceKey(class_5321<class_1937> dimension, class_2338 pos) {
    }
}
