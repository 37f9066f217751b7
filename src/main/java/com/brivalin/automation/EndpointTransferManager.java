/*
 * Holds two separate helpers. The first is a static map from dimension and position to the game
 * time of the last delivery there, used to ask whether a target received items within the last 40
 * ticks. The second is a one-shot move that takes up to maxTransfer of a single resource from the
 * first source view the target accepts. The map is shared static state, and clearState empties it.
 */
package com.brivalin.automation;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

/**
 * Small helper for item movement between storages and anti-ping-pong guards.
 */
public final class EndpointTransferManager {
    private static final long DELIVERY_COOLDOWN_TICKS = 40L;

    private static final Map<DeliveryTarget, Long> recentDeliveries = new HashMap<>();

    private EndpointTransferManager() {}

    public static void clearState() {
        recentDeliveries.clear();
    }

    /**
     * A lookup depends on record equality of dimension and position. With a delivery at 100, time
     * 139 gives 39 < 40, so true. Time 140 gives false.
     */
    public static boolean isRecentDeliveryTarget(class_5321<class_1937> dimension, class_2338 pos, long currentGameTime) {
        Long deliveredAt = recentDeliveries.get(new DeliveryTarget(dimension, pos));
        return deliveredAt != null && currentGameTime - deliveredAt < DELIVERY_COOLDOWN_TICKS;
    }

    /**
     * A later delivery to the same target overwrites its time. Expired entries are removed only
     * once the map holds more than 256 entries, so stale entries can stay until then.
     */
    public static void markDelivery(class_5321<class_1937> dimension, class_2338 pos, long currentGameTime) {
        recentDeliveries.put(new DeliveryTarget(dimension, pos.method_10062()), currentGameTime);
        // Prune expired entries once the map grows large.
        if (recentDeliveries.size() > 256) {
            recentDeliveries.entrySet().removeIf(entry -> currentGameTime - entry.getValue() >= DELIVERY_COOLDOWN_TICKS);
        }
    }

    /**
     * Returns null when either storage is null, maxTransfer is not positive, or no view moves
     * anything. At most one resource moves per call. For example, a view holds 64 and maxTransfer
     * is 16; if the target takes 10, then 10 is extracted and the result is (resource, 10).
     */
    @Nullable
    public static TransferResult transfer(Storage<ItemVariant> source, Storage<ItemVariant> target, long maxTransfer) {
        if (source == null || target == null || maxTransfer <= 0L) {
            return null;
        }

        try (Transaction transaction = Transaction.openOuter()) {
            for (StorageView<ItemVariant> view : source) {
                if (view.isResourceBlank() || view.getAmount() <= 0L) {
                    continue;
                }

                ItemVariant resource = view.getResource();
                long toMove = Math.min(maxTransfer, view.getAmount());
                // Each view moves in a nested transaction: the insert runs first, then exactly the
                // accepted amount is extracted, and a view that gives up less is rolled back alone,
                // so the target never gets more than the source gives up.
                try (Transaction nested = transaction.openNested()) {
                    long inserted = target.insert(resource, toMove, nested);
                    // Leaving the nested transaction without a commit rolls it back, and the loop
                    // goes on to the next view.
                    if (inserted <= 0L) {
                        continue;
                    }

                    long extracted = view.extract(resource, inserted, nested);
                    // If the view gives up less than was inserted, the nested transaction closes
                    // uncommitted and the insert is undone. If no view succeeds, the outer
                    // transaction also closes uncommitted.
                    if (extracted == inserted) {
                        nested.commit();
                        transaction.commit();
                        return new TransferResult(resource, extracted);
                    }
                }
            }
        }

        return null;
    }

    private record DeliveryTarget(class_5321<class_1937> dimension, class_2338 pos) {
    }

    public record TransferResult(ItemVariant resource, long amount) {
    }
}
