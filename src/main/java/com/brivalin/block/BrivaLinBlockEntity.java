/*
 * Implements a chest block entity whose items are held as template-plus-count entries rather than
 * slots. Its own items serve unless the chest is linked and dyed, in which case
 * getEffectiveStorage routes reads and transfers to a shared channel keyed by dye color, or by
 * owner and color when private. serverTick keeps the block-state color, the hologram, side-based
 * push/pull automation and particles in step with this state. Setters bump metadataVersion and
 * call method_5431 only when something actually changes. Private state survives only while the
 * chest is both linked and dyed.
 */
package com.brivalin.block;

import com.brivalin.automation.EndpointIoConfig;
import com.brivalin.automation.EndpointSideMode;
import com.brivalin.automation.EndpointTransferManager;
import com.brivalin.automation.EndpointVisualHost;
import com.brivalin.automation.PipeCompatibleEndpoint;
import com.brivalin.hologram.BrivaLinHologram;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.PrivateDigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.transfer.BrivaLinItemStorage;
import com.brivalin.visual.EndpointConfigHologram;
import com.brivalin.visual.EndpointItemAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own DigitalStorage; items, index, version and cached total are plain fields that the
 * interface's callers read and mutate directly.
 */
public class BrivaLinBlockEntity extends class_2586 implements DigitalStorage, PipeCompatibleEndpoint, EndpointVisualHost {

    /**
     * Sizes the EndpointIoConfig created below; the config is final, so this count is fixed for
     * every instance.
     */
    public static final int ENDPOINT_FILTER_SLOTS = 27;

    /**
     * Each entry keeps a single-item template plus a long count. The returned list and map are the
     * live collections, not copies.
     */
    private final List<StoredItemEntry> items = new ArrayList<>();
    /**
     * Not saved; method_11014 refills it through rebuildIndex after loading the list.
     */
    private final Map<Integer, StoredItemEntry> itemIndex = new HashMap<>();

    private ChestTier tier = ChestTier.IRON;
    private class_1767 dyeColor = null;
    private boolean linked = false;
    private boolean hologramEnabled = true;

    /**
     * Bumped on tier changes or by callers through incrementVersion. Neither it nor
     * cachedTotalCount is written by method_11007, so both restart from zero after a load.
     */
    private int version = 0;
    /**
     * Covers color, link, hologram, privacy and endpoint-config changes. Unlike version, it is
     * persisted.
     */
    private long metadataVersion = 0;
    private long cachedTotalCount = 0;

    // Privacy / Lock Screen state
    private boolean isPrivate = false;
    @Nullable
    private UUID ownerUUID = null;
    private boolean allowOthers = false;
    private final Set<UUID> whitelistedPlayers = new HashSet<>();

    @Nullable
    private BrivaLinItemStorage transferStorage;
    /**
     * Counted down once per server tick; automation only runs when it reaches zero.
     */
    private int endpointTransferCooldown = 0;
    @Nullable
    private BrivaLinHologram hologram;
    @Nullable
    private EndpointConfigHologram endpointConfigHologram;
    private final EndpointIoConfig endpointIoConfig = new EndpointIoConfig(ENDPOINT_FILTER_SLOTS);

    public BrivaLinBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.DIGITAL_CHEST_BLOCK_ENTITY, pos, state);
    }

    @Override
    public List<StoredItemEntry> getItems() { return items; }

    @Override
    public Map<Integer, StoredItemEntry> getItemIndex() { return itemIndex; }

    @Override
    public int getVersion() { return version; }

    @Override
    public void incrementVersion() { version++; }

    public long getMetadataVersion() { return metadataVersion; }

    public void incrementMetadataVersion() { metadataVersion++; }

    @Override
    public long getCachedTotalCount() { return cachedTotalCount; }

    @Override
    public void setCachedTotalCount(long count) { this.cachedTotalCount = count; }

    @Override
    public ChestTier getTier() { return tier; }

    @Override
    public void setTier(ChestTier tier) {
        this.tier = tier;
        incrementVersion();
        // Runs unconditionally, even when the same tier is set again.
        method_5431();
    }

    @Nullable
    public class_1767 getDyeColor() { return dyeColor; }

    public void setDyeColor(@Nullable class_1767 dyeColor) {
        // The && short-circuits, so private state is wiped only when the dye is being removed.
        // privateStateChanged forces the bump and dirty mark even if the color was already null.
        boolean privateStateChanged = (dyeColor == null) && clearPrivateStateInternal();
        if (!Objects.equals(this.dyeColor, dyeColor) || privateStateChanged) {
            this.dyeColor = dyeColor;
            incrementMetadataVersion();
            method_5431();
        }
    }

    public boolean isLinked() { return linked; }

    public void setLinked(boolean linked) {
        // Same rule as setDyeColor: unlinking drops owner, whitelist and flags. A chest that was
        // already unlinked still reports a change if stale private state was cleared.
        boolean privateStateChanged = !linked && clearPrivateStateInternal();
        if (this.linked != linked || privateStateChanged) {
            this.linked = linked;
            incrementMetadataVersion();
            method_5431();
        }
    }

    public boolean isHologramEnabled() { return hologramEnabled; }

    public void setHologramEnabled(boolean hologramEnabled) {
        if (this.hologramEnabled != hologramEnabled) {
            this.hologramEnabled = hologramEnabled;
            incrementMetadataVersion();
            // Only disabling acts here; re-enabling leaves creation to serverTick's next 20-tick
            // pass.
            if (!hologramEnabled) {
                destroyHologram();
            }
            method_5431();
        }
    }

    // --- Privacy / Lock Screen API ---

    public boolean isPrivate() { return isPrivate; }

    public void setPrivate(boolean isPrivate) {
        if (this.isPrivate != isPrivate) {
            this.isPrivate = isPrivate;
            incrementMetadataVersion();
            method_5431();
        }
    }

    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(@Nullable UUID ownerUUID) {
        if (!Objects.equals(this.ownerUUID, ownerUUID)) {
            this.ownerUUID = ownerUUID;
            incrementMetadataVersion();
            method_5431();
        }
    }

    public boolean isAllowOthers() { return allowOthers; }

    public void setAllowOthers(boolean allowOthers) {
        if (this.allowOthers != allowOthers) {
            this.allowOthers = allowOthers;
            incrementMetadataVersion();
            method_5431();
        }
    }

    /**
     * Neither bumps a version nor marks dirty; callers do that based on the returned flag, which
     * is true if any of the four fields actually changed.
     */
    private boolean clearPrivateStateInternal() {
        boolean changed = false;
        if (this.isPrivate) {
            this.isPrivate = false;
            changed = true;
        }
        if (this.ownerUUID != null) {
            this.ownerUUID = null;
            changed = true;
        }
        if (this.allowOthers) {
            this.allowOthers = false;
            changed = true;
        }
        if (!this.whitelistedPlayers.isEmpty()) {
            this.whitelistedPlayers.clear();
            changed = true;
        }
        return changed;
    }

    /**
     * Checks whether the given player is allowed to access this chest.
     * Returns true if:
     * - The chest is not private, OR
     * - No owner is set, OR
     * - The player is the owner, OR
     * - The player is in the whitelist, OR
     * - allowOthers is true
     */
    public boolean canAccess(UUID playerUUID) {
        // Example: private with an owner, a non-owner outside the whitelist and allowOthers false
        // gets false; any change to those three inputs turns it true.
        if (!isPrivate) return true;
        if (ownerUUID == null) return true; // No owner set — treat as public
        if (ownerUUID.equals(playerUUID)) return true;
        if (whitelistedPlayers.contains(playerUUID)) return true;
        return allowOthers;
    }

    public Set<UUID> getWhitelistedPlayers() {
        // Read-only view, so edits must go through the add/remove/clear methods that bump
        // metadataVersion.
        return Collections.unmodifiableSet(whitelistedPlayers);
    }

    public boolean isWhitelisted(UUID playerUUID) {
        return whitelistedPlayers.contains(playerUUID);
    }

    public void addWhitelistedPlayer(UUID playerUUID) {
        // Set.add returns false for a duplicate, so re-adding a player neither bumps nor dirties.
        if (whitelistedPlayers.add(playerUUID)) {
            incrementMetadataVersion();
            method_5431();
        }
    }

    public void removeWhitelistedPlayer(UUID playerUUID) {
        if (whitelistedPlayers.remove(playerUUID)) {
            incrementMetadataVersion();
            method_5431();
        }
    }

    public void clearWhitelist() {
        if (!whitelistedPlayers.isEmpty()) {
            whitelistedPlayers.clear();
            incrementMetadataVersion();
            method_5431();
        }
    }

    public boolean isOwner(UUID playerUUID) {
        return ownerUUID != null && ownerUUID.equals(playerUUID);
    }

    @Override
    public void markDirty() {
        method_5431();
    }

    public BrivaLinItemStorage getTransferStorage() {
        // Created lazily and cached, so every side-less caller shares one instance.
        if (transferStorage == null) {
            transferStorage = new BrivaLinItemStorage(this);
        }
        return transferStorage;
    }

    public BrivaLinItemStorage getTransferStorage(@Nullable class_2350 side) {
        if (side == null) {
            return getTransferStorage();
        }
        // A new instance on every call; unlike the side-less overload, sided views are never
        // cached.
        return new BrivaLinItemStorage(this, side);
    }

    @Override
    public EndpointIoConfig getEndpointIoConfig() {
        return endpointIoConfig;
    }

    @Override
    public void setEndpointMode(class_2350 side, EndpointSideMode mode) {
        // Unlike the privacy setters, this bumps and dirties even when the mode is unchanged.
        endpointIoConfig.setMode(side, mode);
        incrementMetadataVersion();
        method_5431();
    }

    @Override
    public void setEndpointPriority(class_2350 side, int priority) {
        endpointIoConfig.setPriority(side, priority);
        incrementMetadataVersion();
        method_5431();
    }

    @Override
    public void markEndpointConfigChanged() {
        incrementMetadataVersion();
        method_5431();
    }

    public DigitalStorage getEffectiveStorage() {
        // All four conditions must hold to use a shared channel: linked, dyed, level present and
        // passing the method_8608 and method_8503 checks. Otherwise the chest's own items are
        // used.
        if (linked && dyeColor != null && field_11863 != null && !field_11863.method_8608() && field_11863.method_8503() != null) {
            // Private + linked: use PrivateDigitalStorage channel (keyed by owner+color)
            if (isPrivate && ownerUUID != null) {
                return PrivateDigitalStorage.get(field_11863.method_8503()).getOrCreateChannel(ownerUUID, dyeColor);
            }
            return LinkedDigitalStorage.get(field_11863.method_8503()).getOrCreateChannel(dyeColor);
        }
        return this;
    }

    /**
     * Returns the effective storage; the player argument does not affect the result.
     */
    public DigitalStorage getEffectiveStorage(UUID playerUUID) {
        // Same routing as the no-argument overload.
        if (linked && dyeColor != null && field_11863 != null && !field_11863.method_8608() && field_11863.method_8503() != null) {
            if (isPrivate && ownerUUID != null) {
                return PrivateDigitalStorage.get(field_11863.method_8503()).getOrCreateChannel(ownerUUID, dyeColor);
            }
            return LinkedDigitalStorage.get(field_11863.method_8503()).getOrCreateChannel(dyeColor);
        }
        return this;
    }

    public void destroyHologram() {
        if (hologram != null) {
            hologram.destroy();
            hologram = null;
        }
    }

    @Override
    @Nullable
    public EndpointConfigHologram getEndpointConfigHologram() {
        return endpointConfigHologram;
    }

    @Override
    public void setEndpointConfigHologram(@Nullable EndpointConfigHologram hologram) {
        this.endpointConfigHologram = hologram;
    }

    @Override
    public class_2561 getEndpointConfigDisplayName() {
        return class_2561.method_43470("Digital Chest");
    }

    @Override
    public class_1937 method_10997() {
        return field_11863;
    }

    @Override
    public class_2338 method_11016() {
        return field_11867;
    }

    public ChestTier getEffectiveTier() {
        // A linked chest takes its tier from the channel it resolves to, not from its own tier
        // field, so transfer speed follows the shared storage.
        return getEffectiveStorage().getTier();
    }

    /**
     * Upper bound passed to EndpointTransferManager.transfer for a single move.
     */
    public int getEndpointTransferRate() {
        return switch (getEffectiveTier()) {
            case IRON -> 1;
            case DIAMOND -> 4;
            case EMERALD -> 16;
            case NETHERITE -> 64;
        };
    }

    /**
     * The cooldown is set to this after a successful move and decremented on following ticks, so
     * automation reruns every interval+1 ticks. Example: IRON gives 8, so at most 1 item every 9
     * ticks; NETHERITE gives up to 64 every 3 ticks.
     */
    public int getEndpointTransferInterval() {
        return switch (getEffectiveTier()) {
            case IRON -> 8;
            case DIAMOND -> 6;
            case EMERALD -> 4;
            case NETHERITE -> 2;
        };
    }

    @Override
    public void method_11012() {
        // Both holograms are destroyed on removal so no display outlives the block.
        super.method_11012();
        destroyHologram();
        destroyEndpointConfigHologram();
    }

    /**
     * Tries pushes on every side first, then pulls, in class_2350.values() order. The first
     * successful transfer ends the run, so at most one move happens per call.
     */
    private boolean runEndpointAutomation(class_3218 serverLevel) {
        for (class_2350 direction : class_2350.values()) {
            if (canActivePush(direction) && tryExportToAdjacent(serverLevel, direction)) {
                return true;
            }
        }

        for (class_2350 direction : class_2350.values()) {
            if (canActivePull(direction) && tryImportFromAdjacent(serverLevel, direction)) {
                return true;
            }
        }

        return false;
    }

    private boolean tryExportToAdjacent(class_3218 serverLevel, class_2350 direction) {
        class_2338 targetPos = field_11867.method_10093(direction);
        // Looks up the neighbour's Fabric sided item storage on the face given by
        // direction.method_10153(). Returns false when the block exposes none.
        Storage<ItemVariant> targetStorage = ItemStorage.SIDED.find(serverLevel, targetPos, direction.method_10153());
        if (targetStorage == null) {
            return false;
        }

        // Uses the side-specific view so the transfer goes through that side's endpoint view
        // rather than the cached side-less storage.
        EndpointTransferManager.TransferResult moved = EndpointTransferManager.transfer(
            getTransferStorage(direction),
            targetStorage,
            getEndpointTransferRate()
        );
        if (moved != null && moved.amount() > 0) {
            // Records the receiving position with the current time. tryImportFromAdjacent checks
            // the same record to avoid pulling straight back from a block that was just fed.
            EndpointTransferManager.markDelivery(serverLevel.method_27983(), targetPos, serverLevel.method_75260());
            // The animation stack is a single item of the moved resource, whatever amount actually
            // moved.
            EndpointItemAnimator.spawnAnimation(serverLevel, field_11867, targetPos, moved.resource().toStack(1), 10);
            return true;
        }

        return false;
    }

    private boolean tryImportFromAdjacent(class_3218 serverLevel, class_2350 direction) {
        class_2338 sourcePos = field_11867.method_10093(direction);
        // Skips any neighbour recently marked as a delivery target, checked before the storage
        // lookup.
        if (EndpointTransferManager.isRecentDeliveryTarget(serverLevel.method_27983(), sourcePos, serverLevel.method_75260())) {
            return false;
        }

        Storage<ItemVariant> sourceStorage = ItemStorage.SIDED.find(serverLevel, sourcePos, direction.method_10153());
        if (sourceStorage == null) {
            return false;
        }

        EndpointTransferManager.TransferResult moved = EndpointTransferManager.transfer(
            sourceStorage,
            getTransferStorage(direction),
            getEndpointTransferRate()
        );
        if (moved != null && moved.amount() > 0) {
            // Marks this chest as a delivery target after pulling, so other endpoints consulting
            // isRecentDeliveryTarget skip it for now.
            EndpointTransferManager.markDelivery(serverLevel.method_27983(), field_11867, serverLevel.method_75260());
            EndpointItemAnimator.spawnAnimation(serverLevel, sourcePos, field_11867, moved.resource().toStack(1), 10);
            return true;
        }

        return false;
    }

    public void serverTick() {
        // Client-side or missing levels do nothing; everything below needs the server level.
        if (!(field_11863 instanceof class_3218 serverLevel)) {
            return;
        }

        long time = serverLevel.method_75260();
        tickEndpointConfigHologram();
        if (time % 20 == 0) {
            // The COLOR property stores 0 for no dye and the dye's method_7789 id plus one
            // otherwise. Example: id 14 yields 15, and clearing the dye writes 0.
            int expectedColor = dyeColor != null ? dyeColor.method_7789() + 1 : 0;
            int currentColor = method_11010().method_11654(BrivaLinBlock.COLOR);
            if (expectedColor != currentColor) {
                // Only written when it differs, to avoid redundant block updates every second.
                field_11863.method_8652(field_11867, method_11010().method_11657(BrivaLinBlock.COLOR, expectedColor), 3);
            }
        }

        if (time % 20 == 0) {
            // Uses the effective storage, so a linked chest's hologram reflects the shared
            // channel. It is removed when disabled or when that storage is empty.
            DigitalStorage storage = getEffectiveStorage();
            if (hologramEnabled && !storage.getItems().isEmpty()) {
                if (hologram == null) {
                    hologram = new BrivaLinHologram();
                    hologram.attach(serverLevel, this);
                }
                // update runs every 20 ticks, including right after attach.
                hologram.update(this, storage);
            } else {
                destroyHologram();
            }
        }

        // If nothing moves, the cooldown stays at zero and automation retries on the next tick.
        if (endpointTransferCooldown > 0) {
            endpointTransferCooldown--;
        } else if (runEndpointAutomation(serverLevel)) {
            endpointTransferCooldown = getEndpointTransferInterval();
        }

        // Everything below is cosmetic and only for dyed chests; hologram and automation have
        // already run.
        if (dyeColor == null) {
            return;
        }

        // Particles only when a player is within 32 blocks
        boolean hasNearbyPlayer = false;
        for (var player : serverLevel.method_18456()) {
            // The comparison is against the squared distance, hence 1024 for 32 blocks.
            if (player.method_24515().method_10262(field_11867) <= 1024) {
                hasNearbyPlayer = true;
                break;
            }
        }

        if (!hasNearbyPlayer) {
            return;
        }

        if (time % 20 == 0) {
            var random = serverLevel.field_9229;
            // Offsets of 0.1 to 0.9 keep x and z inside the block; y spans 0.5 to 1.1 above the
            // base.
            double x = field_11867.method_10263() + 0.1 + random.method_43058() * 0.8;
            double y = field_11867.method_10264() + 0.5 + random.method_43058() * 0.6;
            double z = field_11867.method_10260() + 0.1 + random.method_43058() * 0.8;
            // One particle built from the dye's method_7790 value at size 0.8, with no spread or
            // speed.
            serverLevel.method_65096(
                new class_2390(dyeColor.method_7790(), 0.8f),
                x, y, z,
                1, 0, 0, 0, 0.0
            );
        }

        // Linked chests add two spread particles every 30 ticks; at multiples of 60 both effects
        // fire on the same tick.
        if (linked && time % 30 == 0) {
            var random = serverLevel.field_9229;
            double x = field_11867.method_10263() + random.method_43058();
            double y = field_11867.method_10264() + random.method_43058();
            double z = field_11867.method_10260() + random.method_43058();
            serverLevel.method_65096(
                class_2398.field_11214,
                x, y, z,
                2, 0.25, 0.25, 0.25, 0.5
            );
        }
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        // Saved by ordinal, so reordering ChestTier would remap stored tiers. Load reads it back
        // through fromOrdinal with a default of 0.
        output.method_71465("Tier", tier.ordinal());
        if (dyeColor != null) {
            // Omitted when undyed; load treats the missing key's -1 default as no dye.
            output.method_71465("DyeColor", dyeColor.method_7789());
        }
        output.method_71472("Linked", linked);
        output.method_71472("HologramEnabled", hologramEnabled);
        output.method_71466("MetadataVersion", metadataVersion);
        output.method_71472("Private", isPrivate);
        if (ownerUUID != null) {
            // Owner and whitelist are written as UUID strings and parsed back in method_11014.
            output.method_71469("OwnerUUID", ownerUUID.toString());
        }
        output.method_71472("AllowOthers", allowOthers);
        if (!whitelistedPlayers.isEmpty()) {
            var wlList = output.method_71476("Whitelist");
            for (UUID wlUUID : whitelistedPlayers) {
                class_11372 wlChild = wlList.method_71480();
                wlChild.method_71469("UUID", wlUUID.toString());
            }
        }
        // Written from the chest's own list only, never from a linked channel, with counts kept as
        // longs.
        var list = output.method_71476("Items");
        for (StoredItemEntry entry : items) {
            class_11372 child = list.method_71480();
            child.method_71468("item", class_1799.field_24671, entry.getTemplate());
            child.method_71466("count", entry.getCount());
        }
        endpointIoConfig.save(output, "EndpointIo");
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        // Cleared first so a reload replaces the contents instead of appending to them.
        items.clear();
        tier = ChestTier.fromOrdinal(input.method_71424("Tier", 0));
        int colorId = input.method_71424("DyeColor", -1);
        dyeColor = colorId >= 0 ? class_1767.method_7791(colorId) : null;
        linked = input.method_71433("Linked", false);
        hologramEnabled = input.method_71433("HologramEnabled", true);
        metadataVersion = input.method_71425("MetadataVersion", 0L);
        isPrivate = input.method_71433("Private", false);
        String uuidStr = input.method_71428("OwnerUUID", "");
        if (!uuidStr.isEmpty()) {
            // A malformed owner string loads as no owner rather than failing the whole load.
            try { ownerUUID = UUID.fromString(uuidStr); } catch (IllegalArgumentException e) { ownerUUID = null; }
        } else {
            ownerUUID = null;
        }
        allowOthers = input.method_71433("AllowOthers", false);
        whitelistedPlayers.clear();
        for (class_11368 wlChild : input.method_71438("Whitelist")) {
            String wlUuidStr = wlChild.method_71428("UUID", "");
            if (!wlUuidStr.isEmpty()) {
                // Blank or malformed whitelist entries are dropped silently.
                try { whitelistedPlayers.add(UUID.fromString(wlUuidStr)); } catch (IllegalArgumentException ignored) {}
            }
        }
        // Enforces on load the same rule the setters keep: private state only survives on a chest
        // that is both linked and dyed.
        if (!linked || dyeColor == null) {
            clearPrivateStateInternal();
        }
        for (class_11368 child : input.method_71438("Items")) {
            child.method_71426("item", class_1799.field_24671).ifPresent(template -> {
                long count = child.method_71425("count", 0L);
                // Empty templates and non-positive counts are discarded. The template is reset to
                // count 1 because the quantity lives in the entry's count.
                if (!template.method_7960() && count > 0) {
                    template.method_7939(1);
                    items.add(new StoredItemEntry(template, count));
                }
            });
        }
        // Runs after the list is filled, so the index matches exactly the entries that survived
        // filtering.
        rebuildIndex();
        endpointIoConfig.load(input, "EndpointIo");
    }
}
