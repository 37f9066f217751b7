/*
 * Runs a furnace block entity that burns fuel into stored heat and spends that heat on smelting,
 * at a rate set by the tier of its linked color channel. Each serverTick refreshes the visuals and
 * moves items with adjacent storages side by side. It then either smelts directly or, when linked,
 * queues itself with QuantumFurnaceScheduler, which calls back into runScheduledLinkedWorkLocked
 * to pull input and fuel from the channel, smelt, and push output. Smelt results come from a
 * per-furnace cache, then a static cache shared by all furnaces, then the recipe manager, and a
 * static epoch invalidates both caches. The heat values are the real state; the tick-based burn
 * and cook fields are recomputed from them and saved alongside them.
 */
package com.brivalin.block;

import com.brivalin.automation.EndpointIoConfig;
import com.brivalin.automation.EndpointSideMode;
import com.brivalin.automation.EndpointTransferManager;
import com.brivalin.automation.EndpointVisualHost;
import com.brivalin.automation.PipeCompatibleEndpoint;
import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.transfer.QuantumFurnaceItemStorage;
import com.brivalin.visual.EndpointConfigHologram;
import com.brivalin.visual.EndpointItemAnimator;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3861;
import net.minecraft.class_3956;
import net.minecraft.class_5819;
import net.minecraft.class_8113;
import net.minecraft.class_8786;
import net.minecraft.class_9696;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Holds three single-stack slots (input, fuel, output), three nine-entry filter rows, channel link
 * settings and lock ownership. Item movement works on the slot fields directly, so most mutating
 * paths end by calling method_5431, and paths that change the input also drop the local recipe
 * cache.
 */
public class QuantumFurnaceBlockEntity extends class_2586 implements PipeCompatibleEndpoint, EndpointVisualHost {
    /**
     * Length of each of the import, export and fuel filter rows; the filter getters return the
     * empty constant and the setters do nothing for any index outside 0..8.
     */
    private static final int FILTER_SIZE = 9;
    /**
     * Starting value of cookTimeTotal and the load fallback for CookTimeTotal; once
     * syncLegacyProgressFields runs, the tier-derived value replaces it.
     */
    private static final int DEFAULT_COOK_TIME = 200;
    /**
     * Heat one smelt costs. Fuel adds its duration times 100, so a fuel of duration 200 supplies
     * 20000 heat, exactly one smelt.
     */
    private static final long HEAT_PER_SMELT = 20000L;
    /**
     * Shared by all instances: each local cache stores the epoch it was filled under, and any
     * mismatch with this value forces a fresh lookup.
     */
    private static long recipeEpoch = 1L;
    /**
     * Keyed by StoredItemEntry.itemKey of a one-item input; entries also keep the full input
     * template, and SharedSmeltPlan.matches rejects a different item that happens to share the int
     * key.
     */
    private static final Map<Integer, SharedSmeltPlan> SHARED_SMELT_PLAN_CACHE = new HashMap<>();
    /**
     * Size handed to EndpointIoConfig, separate from the nine-entry filter rows below.
     */
    public static final int ENDPOINT_FILTER_SLOTS = 27;

    @Nullable private class_1767 channelColor = null;
    private boolean linked = false;
    private boolean enabled = true;
    private QuantumFurnaceMode mode = QuantumFurnaceMode.AUTO;
    private boolean locked = false;
    @Nullable private UUID ownerUuid = null;

    /**
     * Each slot is a single stack; fills through freeSpaceFor and hasRoomForResult keep counts
     * within that stack's own method_7914 limit.
     */
    private class_1799 inputSlot = class_1799.field_8037;
    private class_1799 fuelSlot = class_1799.field_8037;
    private class_1799 outputSlot = class_1799.field_8037;
    /**
     * Tick-based fields that syncLegacyProgressFields derives from the heat fields; they are
     * written to saves next to the heat values.
     */
    private int burnTime = 0;
    private int burnTotalTime = 0;
    private int cookTime = 0;
    private int cookTimeTotal = DEFAULT_COOK_TIME;
    /**
     * transferCooldown paces channel transfers in the scheduled path, while
     * endpointTransferCooldown separately paces transfers with adjacent storages. Both count down
     * one per enabled tick, and transferCooldown also counts down while disabled.
     */
    private int transferCooldown = 0;
    private int endpointTransferCooldown = 0;
    /**
     * fuelHeatStored is heat not yet spent, smeltProgressHeat is heat already put into the current
     * smelt, and lastFuelHeatAdded is the heat of the last fuel unit burned, used as the
     * denominator for burn progress.
     */
    private long fuelHeatStored = 0L;
    private long smeltProgressHeat = 0L;
    private long lastFuelHeatAdded = 0L;
    /**
     * Long.MIN_VALUE means no progress save has been noted since construction or load, so the next
     * heat spend marks the entity dirty at once.
     */
    private long lastProgressSaveTick = Long.MIN_VALUE;
    /**
     * Local recipe cache: one input template and its result (or a remembered miss when
     * cachedRecipeValid is false), tagged with its epoch; -1 never equals recipeEpoch, which
     * starts at 1 and only increments.
     */
    private class_1799 cachedRecipeInputTemplate = class_1799.field_8037;
    private class_1799 cachedRecipeResultTemplate = class_1799.field_8037;
    private int cachedRecipeInputKey = 0;
    private boolean cachedRecipeValid = false;
    private long cachedRecipeEpoch = -1L;
    /**
     * Input and result that the current smeltProgressHeat was built up for;
     * reconcileRecipeProgress discards progress once the input slot no longer yields this pair.
     */
    private class_1799 activeRecipeInputTemplate = class_1799.field_8037;
    private class_1799 activeRecipeResultTemplate = class_1799.field_8037;

    /**
     * Filled to nine empty entries in the constructor so that indexed set calls within 0..8 always
     * land on an existing entry.
     */
    private final List<class_1799> importFilterSlots = new ArrayList<>(FILTER_SIZE);
    private final List<class_1799> exportFilterSlots = new ArrayList<>(FILTER_SIZE);
    private final List<class_1799> fuelFilterSlots = new ArrayList<>(FILTER_SIZE);
    private final EndpointIoConfig endpointIoConfig = new EndpointIoConfig(ENDPOINT_FILTER_SLOTS);

    /**
     * Floating color marker built lazily by updateColorOverlay and torn down by
     * destroyColorOverlay; lastRenderedColor lets updates skip the rebuild when the color is
     * unchanged.
     */
    @Nullable private ElementHolder colorHolder;
    @Nullable private TextDisplayElement colorDisplay;
    @Nullable private HolderAttachment colorAttachment;
    @Nullable private class_1767 lastRenderedColor = null;
    /**
     * Set and read through the accessors below; serverTick ticks it and method_11012 destroys it.
     */
    @Nullable private EndpointConfigHologram endpointConfigHologram;

    public QuantumFurnaceBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.QUANTUM_FURNACE_BLOCK_ENTITY, pos, state);
        for (int i = 0; i < FILTER_SIZE; i++) {
            this.importFilterSlots.add(class_1799.field_8037);
            this.exportFilterSlots.add(class_1799.field_8037);
            this.fuelFilterSlots.add(class_1799.field_8037);
        }
        // Default side layout: field_11033 is the single OUTPUT side and the other five sides take
        // INPUT; endpointIoConfig.load may replace this when saved data is read.
        this.endpointIoConfig.setMode(class_2350.field_11036, EndpointSideMode.INPUT);
        this.endpointIoConfig.setMode(class_2350.field_11033, EndpointSideMode.OUTPUT);
        this.endpointIoConfig.setMode(class_2350.field_11043, EndpointSideMode.INPUT);
        this.endpointIoConfig.setMode(class_2350.field_11035, EndpointSideMode.INPUT);
        this.endpointIoConfig.setMode(class_2350.field_11034, EndpointSideMode.INPUT);
        this.endpointIoConfig.setMode(class_2350.field_11039, EndpointSideMode.INPUT);
    }

    /**
     * Invalidates every furnace's local cache at once, because each one stores the epoch it was
     * filled under, and empties the shared plans that carry the old epoch.
     */
    public static void bumpRecipeEpoch() {
        recipeEpoch++;
        SHARED_SMELT_PLAN_CACHE.clear();
    }

    /**
     * Clears only the shared plans. Local caches stay valid because the epoch is unchanged, and
     * shared entries refill on the next lookup that misses locally.
     */
    public static void clearRecipeCache() {
        SHARED_SMELT_PLAN_CACHE.clear();
    }

    @Nullable public class_1767 getChannelColor() { return this.channelColor; }

    /**
     * Resetting transferCooldown lets the next scheduled run move items over the new channel at
     * once instead of waiting out the old interval.
     */
    public void setChannelColor(@Nullable class_1767 channelColor) {
        this.channelColor = channelColor;
        this.transferCooldown = 0;
        this.method_5431();
    }

    public boolean isLinked() { return this.linked; }

    /**
     * Same cooldown reset as setChannelColor, so a newly linked furnace trades with its channel on
     * its next scheduled run.
     */
    public void setLinked(boolean linked) {
        this.linked = linked;
        this.transferCooldown = 0;
        this.method_5431();
    }

    public boolean isEnabled() { return this.enabled; }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Only disabling clears the cooldown; serverTick keeps counting it down to zero while
        // disabled, so nothing is left to reset on re-enable.
        if (!enabled) {
            this.transferCooldown = 0;
        }
        this.method_5431();
    }

    public QuantumFurnaceMode getMode() { return this.mode; }

    public void setMode(QuantumFurnaceMode mode) {
        this.mode = mode;
        this.transferCooldown = 0;
        this.method_5431();
    }

    public boolean isLocked() { return this.locked; }

    @Nullable public UUID getOwnerUuid() { return this.ownerUuid; }

    /**
     * Returns false for a null argument even when the furnace has no owner, so an unowned furnace
     * matches nobody.
     */
    public boolean isOwner(UUID uuid) {
        return uuid != null && uuid.equals(this.ownerUuid);
    }

    /**
     * A lock with no recorded owner grants access to everyone; otherwise only the owner's UUID
     * passes.
     */
    public boolean canAccess(UUID playerUuid) {
        if (!this.locked) return true;
        if (this.ownerUuid == null) return true;
        return this.ownerUuid.equals(playerUuid);
    }

    /**
     * Sets both values together; passing locked true with a null owner leaves the furnace locked
     * but open to all, per canAccess.
     */
    public void setLocked(boolean locked, @Nullable UUID owner) {
        this.locked = locked;
        this.ownerUuid = owner;
        this.method_5431();
    }

    public class_1799 getInputSlot() { return this.inputSlot; }
    public class_1799 getFuelSlot() { return this.fuelSlot; }
    public class_1799 getOutputSlot() { return this.outputSlot; }

    /**
     * The input slot is cleared only when the channel accepts the whole stack. On a partial insert
     * the slot keeps only what the channel did not take.
     */
    public boolean ejectInputToNetwork(class_3218 serverLevel) {
        // Returns true only when the whole stack went into the channel. False also covers an
        // unlinked furnace, no color or an empty slot, and in those cases nothing changes.
        class_1799 stack = this.inputSlot;
        if (!this.ejectStackToLinkedChannel(serverLevel, stack)) {
            return false;
        }
        this.inputSlot = class_1799.field_8037;
        this.method_5431();
        return true;
    }

    /**
     * Same contract as ejectInputToNetwork for the fuel slot; the recipe cache is not touched
     * because fuel plays no part in the smelt lookup.
     */
    public boolean ejectFuelToNetwork(class_3218 serverLevel) {
        class_1799 stack = this.fuelSlot;
        if (!this.ejectStackToLinkedChannel(serverLevel, stack)) {
            return false;
        }
        this.fuelSlot = class_1799.field_8037;
        this.method_5431();
        return true;
    }

    public EndpointIoConfig getEndpointIoConfig() { return this.endpointIoConfig; }
    /**
     * Each config setter marks the entity dirty so the new side layout is saved.
     */
    public void setEndpointMode(class_2350 side, EndpointSideMode mode) { this.endpointIoConfig.setMode(side, mode); this.method_5431(); }
    public void setEndpointPriority(class_2350 side, int priority) { this.endpointIoConfig.setPriority(side, priority); this.method_5431(); }
    public void markEndpointConfigChanged() { this.method_5431(); }
    @Nullable public EndpointConfigHologram getEndpointConfigHologram() { return endpointConfigHologram; }
    public void setEndpointConfigHologram(@Nullable EndpointConfigHologram hologram) { this.endpointConfigHologram = hologram; }
    public class_2561 getEndpointConfigDisplayName() { return class_2561.method_43470("Quantum Furnace"); }

    public class_1937 method_10997() { return this.field_11863; }
    public class_2338 method_11016() { return this.field_11867; }

    /**
     * Accepts only items with a smelt result, capped by free space: into an empty slot with a
     * limit of 64 and amount 100, 64 go in and 64 is returned. An item that differs from the
     * slot's item gets 0 from freeSpaceFor. The recipe cache is dropped because the input changed.
     */
    public long insertInputExternal(class_3218 level, class_1799 template, long amount) {
        if (template.method_7960() || amount <= 0L || !this.isSmeltable(level, template)) {
            return 0L;
        }
        int free = this.freeSpaceFor(this.inputSlot, template);
        if (free <= 0) {
            return 0L;
        }
        int inserted = (int)Math.min(amount, free);
        if (this.inputSlot.method_7960()) {
            this.inputSlot = template.method_46651(inserted);
        } else {
            this.inputSlot.method_7933(inserted);
        }
        this.invalidateLocalRecipeCache();
        this.method_5431();
        return inserted;
    }

    /**
     * Same shape as insertInputExternal, but gated on a positive fuel duration instead of a smelt
     * result, and without a recipe-cache reset because fuel does not affect the lookup.
     */
    public long insertFuelExternal(class_3218 level, class_1799 template, long amount) {
        if (template.method_7960() || amount <= 0L || !this.isFuelItem(level, template)) {
            return 0L;
        }
        int free = this.freeSpaceFor(this.fuelSlot, template);
        if (free <= 0) {
            return 0L;
        }
        int inserted = (int)Math.min(amount, free);
        if (this.fuelSlot.method_7960()) {
            this.fuelSlot = template.method_46651(inserted);
        } else {
            this.fuelSlot.method_7933(inserted);
        }
        this.method_5431();
        return inserted;
    }

    /**
     * Takes from the output only when template matches it per method_31577. The amount is clamped
     * to the stack count, and a drained slot is set back to the empty constant.
     */
    public long extractOutputExternal(class_1799 template, long amount) {
        if (template.method_7960() || amount <= 0L || this.outputSlot.method_7960()) {
            return 0L;
        }
        if (!class_1799.method_31577(this.outputSlot, template)) {
            return 0L;
        }
        int extracted = (int)Math.min(amount, this.outputSlot.method_7947());
        this.outputSlot.method_7934(extracted);
        if (this.outputSlot.method_7960()) {
            this.outputSlot = class_1799.field_8037;
        }
        this.method_5431();
        return extracted;
    }

    public class_1799 snapshotInputSlot() { return this.inputSlot.method_7972(); }
    public class_1799 snapshotFuelSlot() { return this.fuelSlot.method_7972(); }
    public class_1799 snapshotOutputSlot() { return this.outputSlot.method_7972(); }

    /**
     * Replaces all three slots at once and drops the local recipe cache, since the restored input
     * may differ from the cached one.
     */
    public void restoreTransferSnapshot(class_1799 input, class_1799 fuel, class_1799 output) {
        this.inputSlot = input;
        this.fuelSlot = fuel;
        this.outputSlot = output;
        this.invalidateLocalRecipeCache();
        this.method_5431();
    }

    /**
     * Remaining share of the last fuel unit's heat: 40000 left of 160000 gives 25. Returns 0
     * before any fuel has burned, and the clamp keeps loaded values inside 0..100.
     */
    public int getBurnProgressPercent() {
        if (this.lastFuelHeatAdded <= 0L) return 0;
        return Math.max(0, Math.min(100, (int)(this.fuelHeatStored * 100L / this.lastFuelHeatAdded)));
    }

    /**
     * Progress toward one smelt: 5000 of 20000 heat reads 25.
     */
    public int getCookProgressPercent() {
        return Math.max(0, Math.min(100, (int)(this.smeltProgressHeat * 100L / HEAT_PER_SMELT)));
    }

    /**
     * Lit means heat remains, not that anything is smelting; syncVisualState uses this value for
     * the LIT property.
     */
    public boolean isBurning() { return this.fuelHeatStored > 0L; }

    public int getFilterSize() { return FILTER_SIZE; }

    public class_1799 getImportFilterItem(int slot) {
        if (slot < 0 || slot >= FILTER_SIZE) return class_1799.field_8037;
        return this.importFilterSlots.get(slot);
    }

    public void setImportFilterItem(int slot, class_1799 stack) {
        if (slot < 0 || slot >= FILTER_SIZE) return;
        this.importFilterSlots.set(slot, stack);
        this.method_5431();
    }

    public class_1799 getExportFilterItem(int slot) {
        if (slot < 0 || slot >= FILTER_SIZE) return class_1799.field_8037;
        return this.exportFilterSlots.get(slot);
    }

    public void setExportFilterItem(int slot, class_1799 stack) {
        if (slot < 0 || slot >= FILTER_SIZE) return;
        this.exportFilterSlots.set(slot, stack);
        this.method_5431();
    }

    /**
     * A row counts as empty only when every entry is empty; the import and fuel rows then accept
     * everything, while the export row accepts nothing.
     */
    public boolean isImportFilterEmpty() {
        for (class_1799 stack : this.importFilterSlots) {
            if (!stack.method_7960()) return false;
        }
        return true;
    }

    public boolean isExportFilterEmpty() {
        for (class_1799 stack : this.exportFilterSlots) {
            if (!stack.method_7960()) return false;
        }
        return true;
    }

    public class_1799 getFuelFilterItem(int slot) {
        if (slot < 0 || slot >= FILTER_SIZE) return class_1799.field_8037;
        return this.fuelFilterSlots.get(slot);
    }

    public void setFuelFilterItem(int slot, class_1799 stack) {
        if (slot < 0 || slot >= FILTER_SIZE) return;
        this.fuelFilterSlots.set(slot, stack);
        this.method_5431();
    }

    public boolean isFuelFilterEmpty() {
        for (class_1799 stack : this.fuelFilterSlots) {
            if (!stack.method_7960()) return false;
        }
        return true;
    }

    /**
     * Accepts everything when the row is empty; otherwise at least one non-empty filter entry must
     * match the stack per method_31577.
     */
    public boolean matchesFuelFilter(class_1799 stack) {
        if (this.isFuelFilterEmpty()) return true;
        for (class_1799 filter : this.fuelFilterSlots) {
            if (!filter.method_7960() && class_1799.method_31577(filter, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the fuel row: an empty import row admits any smeltable item.
     */
    public boolean matchesImportFilter(class_1799 stack) {
        if (this.isImportFilterEmpty()) return true;
        for (class_1799 filter : this.importFilterSlots) {
            if (!filter.method_7960() && class_1799.method_31577(filter, stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesExportFilter(class_1799 stack) {
        // The export row is a whitelist, so an empty one exports nothing.
        if (this.isExportFilterEmpty()) return false;
        for (class_1799 filter : this.exportFilterSlots) {
            if (!filter.method_7960() && class_1799.method_31577(filter, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to IRON when the furnace is unlinked, has no color, has no level, when
     * method_8608 is true, or when there is no server. Otherwise it reads the tier of the channel
     * for channelColor, which drives the transfer rate, interval and heat spend below.
     */
    public ChestTier getEffectiveTier() {
        if (!this.linked || this.channelColor == null || this.field_11863 == null || this.field_11863.method_8608() || this.field_11863.method_8503() == null) {
            return ChestTier.IRON;
        }
        ColorChannel channel = LinkedDigitalStorage.get(this.field_11863.method_8503()).getOrCreateChannel(this.channelColor);
        return channel.getTier();
    }

    /**
     * Items per transfer, from 1 at IRON up to 64 at NETHERITE.
     */
    public int getTransferRate() {
        return switch (this.getEffectiveTier()) {
            case IRON -> 1;
            case DIAMOND -> 4;
            case EMERALD -> 16;
            case NETHERITE -> 64;
        };
    }

    /**
     * Ticks between transfers; combined with the rate, IRON moves 1 item per 8 ticks while
     * NETHERITE moves up to 64 per 2 ticks.
     */
    public int getTransferInterval() {
        return switch (this.getEffectiveTier()) {
            case IRON -> 8;
            case DIAMOND -> 6;
            case EMERALD -> 4;
            case NETHERITE -> 2;
        };
    }

    /**
     * Public form of the tier-derived cook length, in ticks per smelt.
     */
    public int getCookTimeTotalTicks() {
        return this.getCookTimeTotal();
    }

    /**
     * Makes at most one move per pass. Pushes are tried on every side first and the first success
     * ends the pass; pulls are tried only when no push happened. canActivePush and canActivePull
     * decide which sides take part, and a true result makes serverTick start the endpoint
     * cooldown.
     */
    private boolean runEndpointAutomation(class_3218 serverLevel) {
        for (class_2350 direction : class_2350.values()) {
            if (this.canActivePush(direction) && this.tryExportToAdjacent(serverLevel, direction)) {
                return true;
            }
        }
        for (class_2350 direction : class_2350.values()) {
            if (this.canActivePull(direction) && this.tryImportFromAdjacent(serverLevel, direction)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The neighbor's storage is looked up on direction.method_10153(), and the furnace side is
     * wrapped in QuantumFurnaceItemStorage so that side's rules apply. After a move, the target is
     * recorded with markDelivery and one unit of the moved resource is animated.
     */
    private boolean tryExportToAdjacent(class_3218 serverLevel, class_2350 direction) {
        class_2338 targetPos = this.field_11867.method_10093(direction);
        Storage<ItemVariant> targetStorage = ItemStorage.SIDED.find(serverLevel, targetPos, direction.method_10153());
        if (targetStorage == null) return false;

        EndpointTransferManager.TransferResult moved = EndpointTransferManager.transfer(new QuantumFurnaceItemStorage(this, direction), targetStorage, this.getTransferRate());
        if (moved == null || moved.amount() <= 0L) {
            return false;
        }
        EndpointTransferManager.markDelivery(serverLevel.method_27983(), targetPos, serverLevel.method_75260());
        EndpointItemAnimator.spawnAnimation(serverLevel, this.field_11867, targetPos, moved.resource().toStack(1), 10);
        return true;
    }

    /**
     * Skips a neighbor that EndpointTransferManager still lists as a recent delivery target, so
     * items just pushed there are not pulled straight back. A successful pull records the furnace
     * itself as a delivery target.
     */
    private boolean tryImportFromAdjacent(class_3218 serverLevel, class_2350 direction) {
        class_2338 sourcePos = this.field_11867.method_10093(direction);
        if (EndpointTransferManager.isRecentDeliveryTarget(serverLevel.method_27983(), sourcePos, serverLevel.method_75260())) {
            return false;
        }
        Storage<ItemVariant> sourceStorage = ItemStorage.SIDED.find(serverLevel, sourcePos, direction.method_10153());
        if (sourceStorage == null) return false;

        EndpointTransferManager.TransferResult moved = EndpointTransferManager.transfer(sourceStorage, new QuantumFurnaceItemStorage(this, direction), this.getTransferRate());
        if (moved == null || moved.amount() <= 0L) {
            return false;
        }
        EndpointTransferManager.markDelivery(serverLevel.method_27983(), this.field_11867, serverLevel.method_75260());
        EndpointItemAnimator.spawnAnimation(serverLevel, sourcePos, this.field_11867, moved.resource().toStack(1), 10);
        return true;
    }

    /**
     * Heat spent per smelting tick; HEAT_PER_SMELT divided by these gives 200, 80, 20 and 2 ticks
     * per item.
     */
    private int getHeatSpendPerTick() {
        return switch (this.getEffectiveTier()) {
            case IRON -> 100;
            case DIAMOND -> 250;
            case EMERALD -> 1000;
            case NETHERITE -> 10000;
        };
    }

    private int getCookTimeTotal() {
        // Ceiling division, so a partial last tick still counts: IRON gives (20000 + 99) / 100 =
        // 200. The max with 1 keeps the result positive.
        return (int)Math.max(1L, (HEAT_PER_SMELT + this.getHeatSpendPerTick() - 1L) / this.getHeatSpendPerTick());
    }

    public void serverTick() {
        // Does nothing unless the level is a class_3218.
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        long time = serverLevel.method_75260();
        this.tickEndpointConfigHologram();
        // The visual sync every 20 ticks and the overlay refresh every 10 ticks run even while
        // disabled.
        if (time % 20L == 0L) {
            this.syncVisualState(serverLevel);
        }
        if (time % 10L == 0L) {
            this.updateColorOverlay();
        }

        // The channel cooldown counts down even while disabled, so a furnace re-enabled after a
        // long pause can trade right away.
        if (this.transferCooldown > 0) this.transferCooldown--;
        // A disabled furnace neither moves items nor smelts, though it keeps its stored heat; the
        // tick fields and particles still update.
        if (!this.enabled) {
            this.syncLegacyProgressFields();
            this.spawnChannelParticles(serverLevel, time);
            return;
        }

        // Adjacent transfers are paced by endpointTransferCooldown, which is reloaded only after a
        // successful move, so an idle furnace retries every tick.
        if (this.endpointTransferCooldown > 0) {
            this.endpointTransferCooldown--;
        } else if (this.runEndpointAutomation(serverLevel)) {
            this.endpointTransferCooldown = this.getTransferInterval();
        }

        // Linked furnaces hand channel work and smelting to QuantumFurnaceScheduler; unlinked ones
        // smelt right here with no channel transfers.
        if (this.usesLinkedScheduler()) {
            QuantumFurnaceScheduler.enqueue(serverLevel, this);
        } else {
            this.runStandaloneSmelting(serverLevel);
        }
        this.syncLegacyProgressFields();
        this.spawnChannelParticles(serverLevel, time);
    }

    boolean usesLinkedScheduler() {
        // All four conditions must hold, so clearing the color or the linked flag drops the
        // furnace back to standalone smelting on the next tick; method_11015 must also return
        // false.
        return this.linked && this.channelColor != null && this.field_11863 instanceof class_3218 && !this.method_11015();
    }

    /**
     * Package-private accessor the scheduler reads; it returns the live channelColor field.
     */
    @Nullable
    class_1767 getScheduledChannelColor() {
        return this.channelColor;
    }

    /**
     * Called by the scheduler, which holds the channel's lock (hence the Locked suffix). The
     * re-checks drop work for a furnace that was unlinked or recolored after it was
     * queued.
     */
    void runScheduledLinkedWorkLocked(class_3218 serverLevel, ColorChannel channel,
                                      BrivaLinMutationService.MatchingCursor inputCursor,
                                      BrivaLinMutationService.MatchingCursor fuelCursor) {
        if (!this.usesLinkedScheduler() || this.channelColor == null || this.channelColor != this.getScheduledChannelColor()) {
            return;
        }

        // Order matters: input and fuel are pulled before the heat engine so items fetched in this
        // run can start smelting now, and output is pushed afterward so items finished in this run
        // can leave now.
        boolean movedOverNetwork = false;
        int transferRate = this.getTransferRate();
        // Both pulls share one cooldown check and each gets the full transfer rate, so one run can
        // bring in up to twice the rate: rate 4 of input plus 4 of fuel.
        if (this.transferCooldown <= 0 && this.mode.allowsImport()) {
            movedOverNetwork |= this.pullInputFromChannelLocked(serverLevel, channel, transferRate, inputCursor) > 0;
            movedOverNetwork |= this.pullFuelFromChannelLocked(serverLevel, channel, transferRate, fuelCursor) > 0;
        }

        boolean consumedFuel = this.consumeFuelIfNeeded(serverLevel);
        boolean progressed = this.runHeatEngine(serverLevel);

        if (this.transferCooldown <= 0 && this.mode.allowsExport()) {
            movedOverNetwork |= this.pushOutputToChannelLocked(channel, transferRate) > 0;
        }

        // Any network move restarts the interval and marks the entity dirty.
        if (movedOverNetwork) {
            this.transferCooldown = this.getTransferInterval();
            this.method_5431();
        } else if (consumedFuel || progressed) {
            // Progress alone only refreshes the legacy fields here, without marking the entity dirty.
            this.syncLegacyProgressFields();
        }
    }

    /**
     * Standalone path: burn a fuel unit if heat has run out, then spend heat; no channel transfers
     * happen here.
     */
    private void runStandaloneSmelting(class_3218 serverLevel) {
        this.consumeFuelIfNeeded(serverLevel);
        this.runHeatEngine(serverLevel);
    }

    private void syncVisualState(class_3218 serverLevel) {
        // The COLOR property is the channel color id plus one, with 0 for no channel, so color id
        // 0 is stored as 1.
        int expectedColor = this.channelColor != null ? this.channelColor.method_7789() + 1 : 0;
        boolean expectedLit = this.isBurning();
        class_2680 state = this.method_11010();
        // The block state is rewritten with flag 3 only when COLOR or LIT differs, so an unchanged
        // furnace does not trigger a state update every 20 ticks.
        if (state.method_11654(QuantumFurnaceBlock.COLOR) == expectedColor
            && state.method_11654(QuantumFurnaceBlock.LIT) == expectedLit) {
            return;
        }
        this.field_11863.method_8652(
            this.field_11867,
            state.method_11657(QuantumFurnaceBlock.COLOR, expectedColor).method_11657(QuantumFurnaceBlock.LIT, expectedLit),
            3
        );
    }

    private void spawnChannelParticles(class_3218 serverLevel, long time) {
        // Runs only on ticks divisible by 20, and only when some player's position is within
        // 1024.0 of the furnace per method_10262.
        if (this.channelColor == null || time % 20L != 0L) {
            return;
        }
        boolean hasNearbyPlayer = false;
        for (class_3222 player : serverLevel.method_18456()) {
            if (player.method_24515().method_10262(this.field_11867) <= 1024.0) {
                hasNearbyPlayer = true;
                break;
            }
        }
        if (!hasNearbyPlayer) {
            return;
        }
        class_5819 random = serverLevel.field_9229;
        // The dust particle in the channel color appears at a random point within the inner 0.2 to
        // 0.8 of the block on each axis.
        double x = this.field_11867.method_10263() + 0.2 + random.method_43058() * 0.6;
        double y = this.field_11867.method_10264() + 0.2 + random.method_43058() * 0.6;
        double z = this.field_11867.method_10260() + 0.2 + random.method_43058() * 0.6;
        serverLevel.method_65096(new class_2390(this.channelColor.method_7790(), 0.6F), x, y, z, 1, 0.0, 0.0, 0.0, 0.0);

        // Requires time divisible by both 20 and 30, so for linked furnaces this burst fires every
        // 60 ticks.
        if (this.linked && time % 30L == 0L) {
            serverLevel.method_65096(
                class_2398.field_11214,
                this.field_11867.method_10263() + random.method_43058(),
                this.field_11867.method_10264() + random.method_43058(),
                this.field_11867.method_10260() + random.method_43058(),
                2,
                0.15,
                0.15,
                0.15,
                0.3
            );
        }
    }

    /**
     * Fills the input slot from the channel in rounds until maxMove items have moved, nothing
     * matching is left, or the slot is full. With an empty slot, the first round may take any
     * allowed item up to the remaining budget; from then on preferred is that item, so later
     * rounds only top up the same item.
     */
    private int pullInputFromChannelLocked(class_3218 serverLevel, ColorChannel channel, int maxMove, BrivaLinMutationService.MatchingCursor cursor) {
        if (maxMove <= 0) {
            return 0;
        }
        int moved = 0;
        while (moved < maxMove) {
            class_1799 preferred = this.inputSlot.method_7960() ? class_1799.field_8037 : this.inputSlot.method_46651(1);
            int free = this.inputSlot.method_7960() ? (maxMove - moved) : this.freeSpaceFor(this.inputSlot, preferred);
            if (free <= 0) break;
            // The predicate applies the import filter and the smelt check, and pins the item once
            // the slot holds one. The requested count is the smaller of the remaining budget and
            // the free room: rate 16 with a slot holding 60 of a 64-limit item asks for min(16, 4)
            // = 4.
            class_1799 extracted = BrivaLinMutationService.withdrawMatchingStack(channel, preferred,
                template -> this.matchesImportFilter(template) && this.isSmeltable(serverLevel, template)
                    && (preferred.method_7960() || class_1799.method_31577(template, preferred)),
                Math.min(maxMove - moved, free), cursor);
            if (extracted.method_7960()) break;

            if (this.inputSlot.method_7960()) {
                this.inputSlot = extracted.method_7972();
            } else {
                this.inputSlot.method_7933(extracted.method_7947());
            }
            // The slot changed, so the local recipe cache is dropped even when the same item was
            // added.
            this.invalidateLocalRecipeCache();
            moved += extracted.method_7947();
            // A full slot leaves no room for another round.
            if (!this.inputSlot.method_7960() && this.inputSlot.method_7947() >= this.inputSlot.method_7914()) {
                break;
            }
        }
        if (moved > 0) {
            this.method_5431();
        }
        return moved;
    }

    /**
     * Mirror of pullInputFromChannelLocked for the fuel slot, filtering by the fuel row and a
     * positive fuel duration; the recipe cache stays, because fuel is not part of the lookup.
     */
    private int pullFuelFromChannelLocked(class_3218 serverLevel, ColorChannel channel, int maxMove, BrivaLinMutationService.MatchingCursor cursor) {
        if (maxMove <= 0) {
            return 0;
        }
        int moved = 0;
        while (moved < maxMove) {
            class_1799 preferred = this.fuelSlot.method_7960() ? class_1799.field_8037 : this.fuelSlot.method_46651(1);
            int free = this.fuelSlot.method_7960() ? (maxMove - moved) : this.freeSpaceFor(this.fuelSlot, preferred);
            if (free <= 0) break;

            class_1799 extracted = BrivaLinMutationService.withdrawMatchingStack(channel, preferred,
                template -> this.matchesFuelFilter(template) && this.isFuelItem(serverLevel, template)
                    && (preferred.method_7960() || class_1799.method_31577(template, preferred)),
                Math.min(maxMove - moved, free), cursor);
            if (extracted.method_7960()) break;

            if (this.fuelSlot.method_7960()) {
                this.fuelSlot = extracted.method_7972();
            } else {
                this.fuelSlot.method_7933(extracted.method_7947());
            }
            moved += extracted.method_7947();
            if (!this.fuelSlot.method_7960() && this.fuelSlot.method_7947() >= this.fuelSlot.method_7914()) {
                break;
            }
        }
        if (moved > 0) {
            this.method_5431();
        }
        return moved;
    }

    /**
     * Moves at most maxMove of the output per run, and only when the export row names the output
     * item, so an empty export row keeps everything in the slot. Example: rate 4 with 10 items
     * offers 4 and removes however many the channel accepted.
     */
    private int pushOutputToChannelLocked(ColorChannel channel, int maxMove) {
        if (maxMove <= 0 || this.outputSlot.method_7960()) {
            return 0;
        }
        if (!this.matchesExportFilter(this.outputSlot)) {
            return 0;
        }
        class_1799 template = this.outputSlot.method_46651(1);
        long toInsert = Math.min(maxMove, this.outputSlot.method_7947());
        long inserted = BrivaLinMutationService.insert(channel, template, toInsert);
        if (inserted <= 0L) {
            return 0;
        }
        this.outputSlot.method_7934((int)inserted);
        if (this.outputSlot.method_7960()) {
            this.outputSlot = class_1799.field_8037;
        }
        this.method_5431();
        return (int)inserted;
    }

    /**
     * The passed stack itself is shrunk by the inserted amount, so a caller that hands in a slot's
     * own stack sees that slot reduced directly. The boolean only reports whether all of it went
     * in. The insert runs while holding the channel object's monitor.
     */
    private boolean ejectStackToLinkedChannel(class_3218 serverLevel, class_1799 stack) {
        if (!this.linked || this.channelColor == null || stack.method_7960()) {
            return false;
        }
        ColorChannel channel = LinkedDigitalStorage.get(serverLevel.method_8503()).getOrCreateChannel(this.channelColor);
        class_1799 template = stack.method_46651(1);
        long toInsert = stack.method_7947();
        synchronized (channel) {
            long inserted = BrivaLinMutationService.insert(channel, template, toInsert);
            stack.method_7934((int) inserted);
            this.method_5431();
            return inserted == toInsert;
        }
    }

    /**
     * Free room in slot for template: the template's own limit when the slot is empty, 0 for a
     * different item, otherwise limit minus count, for example 64 - 60 = 4.
     */
    private int freeSpaceFor(class_1799 slot, class_1799 template) {
        if (slot.method_7960()) {
            return template.method_7914();
        }
        if (!class_1799.method_31577(slot, template)) {
            return 0;
        }
        return Math.max(0, slot.method_7914() - slot.method_7947());
    }

    private boolean isFuelItem(class_3218 level, class_1799 stack) {
        // An item counts as fuel when method_61269().method_61755 returns a positive duration, the
        // same value consumeFuelIfNeeded turns into heat.
        return level.method_61269().method_61755(stack) > 0;
    }

    private boolean consumeFuelIfNeeded(class_3218 level) {
        // Burns one fuel unit only when no heat is left, fuel is present, and canSmelt reports an
        // input with a result and room for it, so fuel is not spent on an empty or blocked
        // furnace.
        if (this.fuelHeatStored > 0L || this.fuelSlot.method_7960() || !this.canSmelt(level)) {
            return false;
        }
        int duration = level.method_61269().method_61755(this.fuelSlot);
        if (duration <= 0) {
            return false;
        }
        class_1799 consumedUnit = this.fuelSlot.method_46651(1);
        this.fuelSlot.method_7934(1);
        if (this.fuelSlot.method_7960()) {
            this.fuelSlot = class_1799.field_8037;
        }
        // The consumed unit's remainder goes into the emptied slot, merges with the remaining fuel
        // if it matches and fits, or is otherwise passed to class_2248.method_9577 at the furnace
        // position.
        class_1799 remainder = consumedUnit.method_7909().method_7858();
        if (!remainder.method_7960()) {
            if (this.fuelSlot.method_7960()) {
                this.fuelSlot = remainder;
            } else if (class_1799.method_31577(this.fuelSlot, remainder) && this.fuelSlot.method_7947() + remainder.method_7947() <= this.fuelSlot.method_7914()) {
                this.fuelSlot.method_7933(remainder.method_7947());
            } else {
                class_2248.method_9577(level, this.field_11867, remainder);
            }
        }
        // Heat is duration times 100, so at IRON's 100 per tick the burn lasts duration ticks, and
        // at NETHERITE's 10000 per tick it lasts one hundredth as long.
        long addedHeat = duration * 100L;
        this.fuelHeatStored += addedHeat;
        this.lastFuelHeatAdded = addedHeat;
        // Resetting the save tick here pairs with the method_5431 below, so noteProgressActivity
        // waits a full 20 ticks before marking the entity dirty again.
        this.lastProgressSaveTick = level.method_75260();
        this.syncLegacyProgressFields();
        this.method_5431();
        return true;
    }

    private boolean canSmelt(class_3218 level) {
        // Needs an input that has a smelt result and room for one result in the output.
        if (this.inputSlot.method_7960()) {
            return false;
        }
        class_1799 result = this.getSmeltingResult(level, this.inputSlot);
        if (result.method_7960()) {
            return false;
        }
        return this.hasRoomForResult(result);
    }

    private boolean isSmeltable(class_3218 level, class_1799 stack) {
        return !this.getSmeltingResult(level, stack).method_7960();
    }

    private class_1799 getSmeltingResult(class_3218 level, class_1799 input) {
        // Looks up the result for one unit of input in three steps: the local cache, then the
        // shared cache, then the recipe manager. Misses are cached too, with valid false, so an
        // item with no result does not reach the recipe manager every tick. Each hit returns
        // method_7972 of the stored template.
        if (input.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 single = input.method_46651(1);
        int key = StoredItemEntry.itemKey(single);

        // A local hit needs the current epoch, the same key and an input template that matches per
        // method_31577; the cheap key comparison runs before the template check.
        if (this.cachedRecipeEpoch == recipeEpoch
            && this.cachedRecipeInputKey == key
            && !this.cachedRecipeInputTemplate.method_7960()
            && class_1799.method_31577(this.cachedRecipeInputTemplate, single)) {
            return this.cachedRecipeValid ? this.cachedRecipeResultTemplate.method_7972() : class_1799.field_8037;
        }

        SharedSmeltPlan sharedPlan = SHARED_SMELT_PLAN_CACHE.get(key);
        // A shared hit also needs the current epoch and a template match, since different items
        // may share an int key; the plan is then stored in the local cache as well.
        if (sharedPlan != null && sharedPlan.epoch == recipeEpoch && sharedPlan.matches(single)) {
            this.cacheLocalPlan(single, sharedPlan.resultTemplate, sharedPlan.valid, sharedPlan.epoch);
            return sharedPlan.valid ? sharedPlan.resultTemplate.method_7972() : class_1799.field_8037;
        }

        // Slow path: asks the server's recipe manager for a match on the single-item input and
        // assembles the result with the level's method_30349.
        class_1863 manager = level.method_8503().method_3772();
        class_9696 recipeInput = new class_9696(single);
        Optional<class_8786<class_3861>> recipe = manager.method_8132(class_3956.field_17546, recipeInput, level);
        class_1799 assembled = class_1799.field_8037;
        if (recipe.isPresent()) {
            assembled = recipe.get().comp_1933().method_59998(recipeInput, level.method_30349());
            if (!assembled.method_7960()) {
                assembled = assembled.method_7972();
            }
        }

        boolean valid = !assembled.method_7960();
        class_1799 cachedResult = valid ? assembled.method_7972() : class_1799.field_8037;
        // Both caches store the outcome under the current epoch, replacing any shared entry for
        // this key.
        SHARED_SMELT_PLAN_CACHE.put(key, new SharedSmeltPlan(single.method_7972(), cachedResult.method_7972(), valid, recipeEpoch));
        this.cacheLocalPlan(single, cachedResult, valid, recipeEpoch);
        return valid ? cachedResult.method_7972() : class_1799.field_8037;
    }

    private void cacheLocalPlan(class_1799 inputTemplate, class_1799 resultTemplate, boolean valid, long epoch) {
        // Stores its own key computed from inputTemplate, so later lookups can reject a different
        // item before the method_31577 check.
        this.cachedRecipeInputTemplate = inputTemplate.method_7972();
        this.cachedRecipeInputKey = StoredItemEntry.itemKey(inputTemplate);
        this.cachedRecipeResultTemplate = valid ? resultTemplate.method_7972() : class_1799.field_8037;
        this.cachedRecipeValid = valid;
        this.cachedRecipeEpoch = epoch;
    }

    private void invalidateLocalRecipeCache() {
        // Forces the next getSmeltingResult to miss locally; the shared cache is untouched, so the
        // refill can come from there instead of the recipe manager.
        this.cachedRecipeInputTemplate = class_1799.field_8037;
        this.cachedRecipeResultTemplate = class_1799.field_8037;
        this.cachedRecipeInputKey = 0;
        this.cachedRecipeValid = false;
        this.cachedRecipeEpoch = -1L;
    }

    private boolean hasRoomForResult(class_1799 result) {
        // Checks room for one result only; completeSmeltBatch works out separately how many
        // results fit.
        if (this.outputSlot.method_7960()) {
            return true;
        }
        if (!class_1799.method_31577(this.outputSlot, result)) {
            return false;
        }
        return this.outputSlot.method_7947() + result.method_7947() <= this.outputSlot.method_7914();
    }

    private boolean runHeatEngine(class_3218 level) {
        // One tick of smelting: confirm that saved progress still belongs to the input, spend up
        // to the tier's per-tick heat, then turn each full 20000 of progress into output. Returns
        // true if progress was reset, heat was spent or items were produced.
        boolean changed = this.reconcileRecipeProgress(level);
        class_1799 result = this.getSmeltingResult(level, this.inputSlot);
        // No result, a full output or no heat leaves stored progress as it is, so heat is spent
        // only when it can count toward a smelt.
        if (result.method_7960() || !this.hasRoomForResult(result) || this.fuelHeatStored <= 0L) {
            return changed;
        }

        // Records the pair this progress belongs to, so a later change of input is caught by
        // reconcileRecipeProgress.
        this.beginActiveRecipe(this.inputSlot, result);
        // Spends the tier rate or whatever heat remains: IRON with 60 heat left spends 60.
        long spent = Math.min(this.fuelHeatStored, this.getHeatSpendPerTick());
        if (spent <= 0L) {
            return changed;
        }
        this.fuelHeatStored -= spent;
        this.smeltProgressHeat += spent;
        this.noteProgressActivity(level);
        this.syncLegacyProgressFields();

        int completed = this.completeSmeltBatch(level, result);
        return changed || spent > 0L || completed > 0;
    }

    private boolean reconcileRecipeProgress(class_3218 level) {
        // Keeps progress only while the input still yields the recorded input and result, and
        // returns true when progress was thrown away. With no progress, the active pair is simply
        // cleared.
        if (this.smeltProgressHeat <= 0L) {
            this.activeRecipeInputTemplate = class_1799.field_8037;
            this.activeRecipeResultTemplate = class_1799.field_8037;
            return false;
        }
        if (this.inputSlot.method_7960()) {
            this.resetProgress();
            return true;
        }
        class_1799 currentResult = this.getSmeltingResult(level, this.inputSlot);
        if (currentResult.method_7960()) {
            this.resetProgress();
            return true;
        }
        class_1799 currentInput = this.inputSlot.method_46651(1);
        // Right after a load the active templates are empty; saved progress goes on with the input.
        if (this.activeRecipeInputTemplate.method_7960()) {
            this.beginActiveRecipe(currentInput, currentResult);
            return false;
        }
        if (!this.activeRecipeResultTemplate.method_7960()
            && class_1799.method_31577(this.activeRecipeInputTemplate, currentInput)
            && class_1799.method_31577(this.activeRecipeResultTemplate, currentResult)) {
            return false;
        }
        this.resetProgress();
        return true;
    }

    private void beginActiveRecipe(class_1799 currentInput, class_1799 result) {
        // Stores one unit of input and the result at its own count.
        this.activeRecipeInputTemplate = currentInput.method_46651(1);
        this.activeRecipeResultTemplate = result.method_46651(result.method_7947());
    }

    private void resetProgress() {
        // Only the smelt in progress is dropped; stored fuel heat and the burn fields are left
        // alone.
        this.smeltProgressHeat = 0L;
        this.cookTime = 0;
        this.activeRecipeInputTemplate = class_1799.field_8037;
        this.activeRecipeResultTemplate = class_1799.field_8037;
    }

    private int completeSmeltBatch(class_3218 level, class_1799 result) {
        // Turns whole multiples of HEAT_PER_SMELT into output, limited by the input count and the
        // output room. Example: 20000 progress, 10 input, and output holding 62 of a 64 limit with
        // one item per result gives min(1, min(10, 2)) = 1.
        long readySmelts = this.smeltProgressHeat / HEAT_PER_SMELT;
        if (readySmelts <= 0L) {
            return 0;
        }

        long maxByInput = this.inputSlot.method_7947();
        // Output room counts whole results; the Math.max guards against a result count of zero.
        long maxByOutput = this.outputSlot.method_7960()
            ? this.outputSlot.method_7914() / Math.max(1, result.method_7947())
            : (this.outputSlot.method_7914() - this.outputSlot.method_7947()) / Math.max(1, result.method_7947());
        long completed = Math.min(readySmelts, Math.min(maxByInput, maxByOutput));
        if (completed <= 0L) {
            return 0;
        }

        if (this.outputSlot.method_7960()) {
            this.outputSlot = result.method_46651((int)(result.method_7947() * completed));
        } else {
            this.outputSlot.method_7933((int)(result.method_7947() * completed));
        }
        this.inputSlot.method_7934((int)completed);
        if (this.inputSlot.method_7960()) {
            this.inputSlot = class_1799.field_8037;
        }
        // Heat beyond the completed smelts stays as progress for the next item, and
        // reconcileRecipeProgress checks it against what is now in the input slot.
        this.smeltProgressHeat -= completed * HEAT_PER_SMELT;
        if (this.smeltProgressHeat <= 0L) {
            this.smeltProgressHeat = 0L;
            this.activeRecipeInputTemplate = class_1799.field_8037;
            this.activeRecipeResultTemplate = class_1799.field_8037;
        } else {
            this.reconcileRecipeProgress(level);
        }
        // The input count changed, so the local cache is dropped.
        this.invalidateLocalRecipeCache();
        this.syncLegacyProgressFields();
        this.method_5431();
        return (int)completed;
    }

    private void noteProgressActivity(class_3218 level) {
        // During steady smelting this marks the entity dirty at most once every 20 ticks, so
        // progress is saved regularly without marking on every tick.
        long gameTime = level.method_75260();
        if (this.lastProgressSaveTick == Long.MIN_VALUE || gameTime - this.lastProgressSaveTick >= 20L) {
            this.lastProgressSaveTick = gameTime;
            this.method_5431();
        }
    }

    private void syncLegacyProgressFields() {
        // Derives the tick fields by rounding heat up to whole hundreds: 150 heat left shows
        // burnTime 2, and any positive heat shows at least 1. cookTime scales progress to the
        // tier's cook length: 10000 at DIAMOND (80 ticks) gives 40.
        this.burnTotalTime = this.lastFuelHeatAdded <= 0L ? 0 : (int)Math.min(Integer.MAX_VALUE, Math.max(1L, (this.lastFuelHeatAdded + 99L) / 100L));
        this.burnTime = this.fuelHeatStored <= 0L ? 0 : (int)Math.min(Integer.MAX_VALUE, Math.max(1L, (this.fuelHeatStored + 99L) / 100L));
        this.cookTimeTotal = this.getCookTimeTotal();
        this.cookTime = this.smeltProgressHeat <= 0L ? 0 : (int)Math.min(this.cookTimeTotal, this.smeltProgressHeat * this.cookTimeTotal / HEAT_PER_SMELT);
    }

    private void updateColorOverlay() {
        // Rebuilds only when the color differs from the last rendered one or no attachment exists.
        // With no color, the overlay is destroyed and the remembered color reset, so relinking
        // builds it again.
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        if (this.channelColor == null) {
            this.destroyColorOverlay();
            this.lastRenderedColor = null;
            return;
        }
        if (this.channelColor == this.lastRenderedColor && this.colorAttachment != null) {
            return;
        }
        // Holder and display are created once and reused across color changes; only the text is
        // replaced.
        if (this.colorHolder == null) {
            this.colorHolder = new ElementHolder();
            this.colorDisplay = new TextDisplayElement();
            this.colorDisplay.setBillboardMode(class_8113.class_8114.field_42406);
            this.colorDisplay.setBackground(0x00000000);
            this.colorDisplay.setScale(new Vector3f(0.5f, 0.5f, 0.5f));
            this.colorDisplay.setTranslation(new Vector3f(0.0f, 0.15f, 0.0f));
            this.colorHolder.addElement(this.colorDisplay);
        }
        int rgb = this.channelColor.method_16357();
        this.colorDisplay.setText(class_2561.method_43470("\u2B24").method_27694(s -> s.method_36139(rgb).method_10982(true)));
        this.colorDisplay.tick();

        // The chunk attachment is created once; later color changes only update the text on the
        // existing holder.
        if (this.colorAttachment == null) {
            this.colorAttachment = ChunkAttachment.ofTicking(this.colorHolder, serverLevel, this.field_11867);
        }
        this.lastRenderedColor = this.channelColor;
    }

    public void destroyColorOverlay() {
        // Clears all three references so the next updateColorOverlay builds a fresh holder and
        // attachment.
        if (this.colorAttachment != null) {
            this.colorAttachment.destroy();
            this.colorAttachment = null;
        }
        this.colorHolder = null;
        this.colorDisplay = null;
    }

    /**
     * Besides calling super, this destroys the color overlay and the config hologram so that no
     * display elements stay behind.
     */
    @Override
    public void method_11012() {
        super.method_11012();
        this.destroyColorOverlay();
        this.destroyEndpointConfigHologram();
    }

    /**
     * Saves the heat fields as the real state, with the derived tick fields beside them. Empty
     * slots and empty filter entries are left out, and each filter entry carries its index so gaps
     * survive a round trip. ChannelColor is omitted when there is none, which load reads back as
     * -1.
     */
    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        if (this.channelColor != null) {
            output.method_71465("ChannelColor", this.channelColor.method_7789());
        }
        output.method_71472("Linked", this.linked);
        output.method_71472("Enabled", this.enabled);
        output.method_71465("Mode", this.mode.getId());
        if (!this.inputSlot.method_7960()) {
            output.method_71468("InputSlot", class_1799.field_24671, this.inputSlot);
        }
        if (!this.fuelSlot.method_7960()) {
            output.method_71468("FuelSlot", class_1799.field_24671, this.fuelSlot);
        }
        if (!this.outputSlot.method_7960()) {
            output.method_71468("OutputSlot", class_1799.field_24671, this.outputSlot);
        }
        output.method_71465("BurnTime", this.burnTime);
        output.method_71465("BurnTotalTime", this.burnTotalTime);
        output.method_71465("CookTime", this.cookTime);
        output.method_71465("CookTimeTotal", this.cookTimeTotal);
        output.method_71466("FuelHeatStored", this.fuelHeatStored);
        output.method_71466("SmeltProgressHeat", this.smeltProgressHeat);
        output.method_71466("LastFuelHeatAdded", this.lastFuelHeatAdded);

        class_11372.class_11374 importList = output.method_71476("ImportFilter");
        for (int i = 0; i < FILTER_SIZE; i++) {
            class_1799 stack = this.importFilterSlots.get(i);
            if (!stack.method_7960()) {
                class_11372 child = importList.method_71480();
                child.method_71465("Slot", i);
                child.method_71468("item", class_1799.field_24671, stack);
            }
        }

        class_11372.class_11374 exportList = output.method_71476("ExportFilter");
        for (int i = 0; i < FILTER_SIZE; i++) {
            class_1799 stack = this.exportFilterSlots.get(i);
            if (!stack.method_7960()) {
                class_11372 child = exportList.method_71480();
                child.method_71465("Slot", i);
                child.method_71468("item", class_1799.field_24671, stack);
            }
        }

        class_11372.class_11374 fuelList = output.method_71476("FuelFilter");
        for (int i = 0; i < FILTER_SIZE; i++) {
            class_1799 stack = this.fuelFilterSlots.get(i);
            if (!stack.method_7960()) {
                class_11372 child = fuelList.method_71480();
                child.method_71465("Slot", i);
                child.method_71468("item", class_1799.field_24671, stack);
            }
        }

        this.endpointIoConfig.save(output, "EndpointIo");
        output.method_71472("Locked", this.locked);
        if (this.ownerUuid != null) {
            output.method_71469("OwnerUUID", this.ownerUuid.toString());
        }
    }

    /**
     * Unset values fall back to defaults: no ChannelColor means no channel, Enabled defaults to
     * true and Mode to id 0. Missing heat keys are rebuilt from the tick fields, for example
     * BurnTime 80 gives 8000 heat and CookTime 100 of 200 gives 10000 progress, capped at one
     * smelt.
     */
    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        int colorId = input.method_71424("ChannelColor", -1);
        this.channelColor = colorId >= 0 ? class_1767.method_7791(colorId) : null;
        this.linked = input.method_71433("Linked", false);
        this.enabled = input.method_71433("Enabled", true);
        this.mode = QuantumFurnaceMode.fromId(input.method_71424("Mode", 0));
        this.inputSlot = input.method_71426("InputSlot", class_1799.field_24671).orElse(class_1799.field_8037);
        this.fuelSlot = input.method_71426("FuelSlot", class_1799.field_24671).orElse(class_1799.field_8037);
        this.outputSlot = input.method_71426("OutputSlot", class_1799.field_24671).orElse(class_1799.field_8037);
        this.burnTime = input.method_71424("BurnTime", 0);
        this.burnTotalTime = input.method_71424("BurnTotalTime", 0);
        this.cookTime = input.method_71424("CookTime", 0);
        this.cookTimeTotal = input.method_71424("CookTimeTotal", DEFAULT_COOK_TIME);
        this.fuelHeatStored = input.method_71425("FuelHeatStored", Math.max(0L, this.burnTime * 100L));
        this.smeltProgressHeat = input.method_71425("SmeltProgressHeat", Math.max(0L, Math.min(HEAT_PER_SMELT, this.cookTime * HEAT_PER_SMELT / Math.max(1, this.cookTimeTotal))));
        this.lastFuelHeatAdded = input.method_71425("LastFuelHeatAdded", Math.max(0L, this.burnTotalTime * 100L));
        // Transient state is reset: the first progress tick marks the entity dirty at once, the
        // recipe cache starts empty, and reconcileRecipeProgress re-binds the active pair to the
        // current input.
        this.lastProgressSaveTick = Long.MIN_VALUE;
        this.invalidateLocalRecipeCache();
        this.activeRecipeInputTemplate = class_1799.field_8037;
        this.activeRecipeResultTemplate = class_1799.field_8037;

        // Clears every filter entry first, so entries absent from the save end up empty; Slot
        // values outside 0..8 are skipped.
        for (int i = 0; i < FILTER_SIZE; i++) {
            this.importFilterSlots.set(i, class_1799.field_8037);
            this.exportFilterSlots.set(i, class_1799.field_8037);
            this.fuelFilterSlots.set(i, class_1799.field_8037);
        }
        for (class_11368 child : input.method_71438("ImportFilter")) {
            int slot = child.method_71424("Slot", -1);
            if (slot >= 0 && slot < FILTER_SIZE) {
                child.method_71426("item", class_1799.field_24671).ifPresent(stack -> this.importFilterSlots.set(slot, stack));
            }
        }
        for (class_11368 child : input.method_71438("ExportFilter")) {
            int slot = child.method_71424("Slot", -1);
            if (slot >= 0 && slot < FILTER_SIZE) {
                child.method_71426("item", class_1799.field_24671).ifPresent(stack -> this.exportFilterSlots.set(slot, stack));
            }
        }
        for (class_11368 child : input.method_71438("FuelFilter")) {
            int slot = child.method_71424("Slot", -1);
            if (slot >= 0 && slot < FILTER_SIZE) {
                child.method_71426("item", class_1799.field_24671).ifPresent(stack -> this.fuelFilterSlots.set(slot, stack));
            }
        }
        this.endpointIoConfig.load(input, "EndpointIo");
        // Rewrites the tick fields from the loaded heat, so cookTimeTotal follows whatever tier
        // getEffectiveTier reports at this point rather than the saved value.
        this.syncLegacyProgressFields();
        this.locked = input.method_71433("Locked", false);
        // An empty OwnerUUID string stands for no owner.
        String uuidStr = input.method_71428("OwnerUUID", "");
        this.ownerUuid = uuidStr.isEmpty() ? null : UUID.fromString(uuidStr);
    }

    /**
     * Shared-cache entry holding the exact input template for key-collision checks, the result
     * template, whether a result exists, and the epoch it was built under.
     */
    private record SharedSmeltPlan(class_1799 inputTemplate, class_1799 resultTemplate, boolean valid, long epoch) {
        boolean matches(class_1799 stack) {
            return !this.inputTemplate.method_7960() && class_1799.method_31577(this.inputTemplate, stack);
        }
    }
}
