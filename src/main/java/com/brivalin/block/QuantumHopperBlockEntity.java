/*
 * Ties a hopper-like block to one colored channel of the shared linked storage and moves items
 * between that channel and a neighbouring inventory through the Fabric transfer API. serverTick
 * drives everything. It keeps the COLOR block-state property and a floating colored dot in step
 * with channelColor. Then, when the hopper is enabled, linked and colored and the cooldown has run
 * out, it calls the handler for the current mode. All three handlers share the filter slots, the
 * per-slot stock targets and the tier-based rate, and they edit the channel's item list, key index
 * and cached total while holding the channel's lock. method_11007 writes the settings and
 * method_11014 reads them back.
 */
package com.brivalin.block;

import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.StoredItemEntry;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_8113;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class QuantumHopperBlockEntity extends class_2586 {

    /**
     * A null color means no channel: the transfer and particle code is skipped, serverTick writes
     * 0 to COLOR, and the overlay is torn down.
     */
    @Nullable private class_1767 channelColor = null;
    private boolean linked = false;
    private boolean enabled = true;
    private QuantumHopperMode mode = QuantumHopperMode.INPUT;
    private boolean locked = false;
    @Nullable private UUID ownerUuid = null;

    // Filter: 9 ghost slots; only the item identity matters, the stack count is ignored
    private final List<class_1799> filterSlots = new ArrayList<>(9);

    // Stock mode: target quantities per filter slot (index matches filterSlots)
    private final int[] stockTargets = new int[9];

    /**
     * Counts down by one on each tick and is reset to getTransferInterval only after a transfer
     * moved something, so a handler that finds nothing to move is tried again on every tick.
     */
    private int transferCooldown = 0;

    /**
     * Created lazily by updateColorOverlay and cleared together by destroyColorOverlay.
     */
    @Nullable private ElementHolder colorHolder;
    @Nullable private TextDisplayElement colorDisplay;
    @Nullable private HolderAttachment colorAttachment;

    /**
     * Fills all nine filter entries up front so that setFilterItem and method_11014 can replace
     * them by index with set.
     */
    public QuantumHopperBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.QUANTUM_HOPPER_BLOCK_ENTITY, pos, state);
        for (int i = 0; i < 9; i++) {
            filterSlots.add(class_1799.field_8037);
            stockTargets[i] = 64; // default stock target: 1 stack
        }
    }

    @Nullable public class_1767 getChannelColor() { return channelColor; }
    public void setChannelColor(@Nullable class_1767 color) { this.channelColor = color; method_5431(); }

    public boolean isLinked() { return linked; }
    public void setLinked(boolean linked) { this.linked = linked; method_5431(); }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; method_5431(); }

    public QuantumHopperMode getMode() { return mode; }
    public void setMode(QuantumHopperMode mode) { this.mode = mode; method_5431(); }

    public boolean isLocked() { return locked; }
    @Nullable public UUID getOwnerUuid() { return ownerUuid; }
    /**
     * Returns false for a null argument, and also whenever no owner is recorded.
     */
    public boolean isOwner(UUID uuid) { return uuid != null && uuid.equals(ownerUuid); }

    /**
     * Access is refused only when the hopper is locked and has a recorded owner that differs from
     * the given id; a null id counts as a different id.
     */
    public boolean canAccess(UUID playerUuid) {
        if (!locked) return true;
        if (ownerUuid == null) return true;
        return ownerUuid.equals(playerUuid);
    }

    /**
     * The owner is overwritten together with the flag, so passing null here clears the owner even
     * when locking.
     */
    public void setLocked(boolean locked, @Nullable UUID owner) {
        this.locked = locked;
        this.ownerUuid = owner;
        method_5431();
    }

    public int getStockTarget(int slot) {
        // Out-of-range slots read as the default target of 64.
        return slot >= 0 && slot < 9 ? stockTargets[slot] : 64;
    }

    public void setStockTarget(int slot, int target) {
        if (slot >= 0 && slot < 9) {
            // Clamps to 1..576, where 576 is nine stacks of 64; for example, 0 becomes 1 and 1000
            // becomes 576.
            stockTargets[slot] = Math.max(1, Math.min(target, 576));
            method_5431();
        }
    }

    // ==== Color Overlay ====

    @Nullable private class_1767 lastRenderedColor = null;

    /**
     * Called every 10 ticks; it rebuilds the text only when the color changed or no attachment
     * exists, so the display is not resent on every call.
     */
    private void updateColorOverlay() {
        if (!(this.field_11863 instanceof class_3218 serverLevel)) return;

        if (channelColor == null) {
            destroyColorOverlay();
            lastRenderedColor = null;
            return;
        }

        // Reaching this point after destroyColorOverlay still rebuilds, because that method nulls
        // colorAttachment even though lastRenderedColor keeps its value.
        if (channelColor == lastRenderedColor && colorAttachment != null) return;

        if (colorHolder == null) {
            colorHolder = new ElementHolder();
            colorDisplay = new TextDisplayElement();
            colorDisplay.setBillboardMode(class_8113.class_8114.field_42406);
            colorDisplay.setBackground(0);
            colorDisplay.setScale(new Vector3f(0.5f, 0.5f, 0.5f));
            colorDisplay.setTranslation(new Vector3f(0, 0.05f, 0));
            colorHolder.addElement(colorDisplay);
        }

        // The display text is a single bold glyph tinted with the channel's RGB value.
        int rgb = channelColor.method_16357();
        colorDisplay.setText(class_2561.method_43470("\u2b24")
            .method_27694(s -> s.method_36139(rgb).method_10982(true)));
        colorDisplay.tick();

        // The attachment is created once and then reused, so later color changes only swap the
        // text.
        if (colorAttachment == null) {
            colorAttachment = ChunkAttachment.ofTicking(colorHolder, serverLevel, this.field_11867);
        }
        lastRenderedColor = channelColor;
    }

    /**
     * Nulling all three fields makes the next updateColorOverlay build a fresh holder and display.
     */
    public void destroyColorOverlay() {
        if (colorAttachment != null) {
            colorAttachment.destroy();
            colorAttachment = null;
        }
        colorHolder = null;
        colorDisplay = null;
    }

    @Override
    public void method_11012() {
        super.method_11012();
        destroyColorOverlay();
    }

    // ==== Filter ====

    public int getFilterSize() { return 9; }

    public class_1799 getFilterItem(int slot) {
        return slot >= 0 && slot < 9 ? filterSlots.get(slot) : class_1799.field_8037;
    }

    public void setFilterItem(int slot, class_1799 stack) {
        if (slot >= 0 && slot < 9) {
            filterSlots.set(slot, stack);
            method_5431();
        }
    }

    public boolean isFilterEmpty() {
        for (class_1799 s : filterSlots) if (!s.method_7960()) return false;
        return true;
    }

    public boolean matchesFilter(class_1799 stack) {
        // An empty filter lets every item through; otherwise the item must pass method_31577
        // against at least one non-empty slot.
        if (isFilterEmpty()) return true;
        for (class_1799 filter : filterSlots) {
            if (!filter.method_7960() && class_1799.method_31577(filter, stack)) return true;
        }
        return false;
    }

    // ==== Tiering ====

    public ChestTier getEffectiveTier() {
        // Falls back to IRON when the hopper is unlinked or uncolored, or the level or method_8503
        // is unavailable, or method_8608 is true; otherwise it reads the tier of the channel,
        // creating the channel if needed.
        if (!linked || channelColor == null || field_11863 == null || field_11863.method_8608()
                || field_11863.method_8503() == null) {
            return ChestTier.IRON;
        }
        ColorChannel channel = LinkedDigitalStorage.get(field_11863.method_8503())
            .getOrCreateChannel(channelColor);
        return channel.getTier();
    }

    public int getTransferRate() {
        // The maximum number of items one successful attempt may move; all three handlers stop
        // once this many have been moved.
        return switch (getEffectiveTier()) {
            case IRON -> 1;
            case DIAMOND -> 4;
            case EMERALD -> 16;
            case NETHERITE -> 64;
        };
    }

    public int getTransferInterval() {
        // Because the cooldown is set to this value and then counts down one per tick, successive
        // transfers happen interval + 1 ticks apart; for example, IRON moves 1 item every 9 ticks
        // and NETHERITE moves up to 64 items every 3 ticks.
        return switch (getEffectiveTier()) {
            case IRON -> 8;
            case DIAMOND -> 6;
            case EMERALD -> 4;
            case NETHERITE -> 2;
        };
    }

    // ==== Tick ====

    public void serverTick() {
        if (!(field_11863 instanceof class_3218 serverLevel)) return;
        long time = serverLevel.method_75260();
        if (time % 20 == 0) {
            // COLOR holds the color id plus one, leaving 0 for no color; for example, id 4 becomes
            // 5. The block state is rewritten at most once every 20 ticks, and only on a mismatch.
            int expectedColor = channelColor != null ? channelColor.method_7789() + 1 : 0;
            int currentColor = method_11010().method_11654(QuantumHopperBlock.COLOR);
            if (expectedColor != currentColor) {
                field_11863.method_8652(field_11867,
                    method_11010().method_11657(QuantumHopperBlock.COLOR, expectedColor), 3);
            }
        }
        if (time % 10 == 0) updateColorOverlay();

        if (enabled && linked && channelColor != null) {
            if (transferCooldown > 0) {
                transferCooldown--;
            } else {
                boolean transferred = switch (mode) {
                    case INPUT -> tryInputToNetwork(serverLevel);
                    case EXTRACT -> tryExtractFromNetwork(serverLevel);
                    case STOCK -> tryStockTargetInventory(serverLevel);
                };

                if (transferred) transferCooldown = getTransferInterval();
            }
        }

        // Particles are emitted every 20 ticks, and only while some player's method_10262 value
        // against this position is at most 1024. Returning early is harmless because nothing
        // follows this block.
        if (channelColor != null && time % 20 == 0) {
            boolean playerNearby = false;
            for (class_3222 p : serverLevel.method_18456()) {
                if (p.method_24515().method_10262(field_11867) <= 1024) { playerNearby = true; break; }
            }
            if (!playerNearby) return;
            class_5819 random = serverLevel.field_9229;
            // Each coordinate falls between 0.1 and 0.9 inside the block, so the dust stays off
            // the block's faces.
            double x = field_11867.method_10263() + 0.1 + random.method_43058() * 0.8;
            double y = field_11867.method_10264() + 0.1 + random.method_43058() * 0.8;
            double z = field_11867.method_10260() + 0.1 + random.method_43058() * 0.8;
            serverLevel.method_65096(
                new class_2390(channelColor.method_7790(), 0.6f),
                x, y, z, 1, 0, 0, 0, 0);
            // Nested inside the time % 20 check, this fires only when time is a multiple of 60.
            if (linked && time % 30 == 0) {
                serverLevel.method_65096(
                    class_2398.field_11214,
                    field_11867.method_10263() + random.method_43058(),
                    field_11867.method_10264() + random.method_43058(),
                    field_11867.method_10260() + random.method_43058(),
                    2, 0.15, 0.15, 0.15, 0.3);
            }
        }
    }

    // ==== 3 Modes ====

    /** INPUT: inventory above → network */
    private boolean tryInputToNetwork(class_3218 serverLevel) {
        class_2338 source = field_11867.method_10084();
        Storage<ItemVariant> sourceStorage = ItemStorage.SIDED.find(
            serverLevel, source, class_2350.field_11033);
        if (sourceStorage == null) return false;

        ColorChannel channel = LinkedDigitalStorage.get(serverLevel.method_8503())
            .getOrCreateChannel(channelColor);
        int rate = getTransferRate();

        // A single outer transaction covers the whole pass. Extraction from the source becomes
        // final only through the commit below, while channel counts change at once.
        try (Transaction tx = Transaction.openOuter()) {
            int moved = 0;
            for (var view : sourceStorage) {
                if (view.isResourceBlank()) continue;
                ItemVariant variant = view.getResource();
                class_1799 template = variant.toStack(1);
                if (!matchesFilter(template)) continue;
                // Block new types if network full (known types still pass)
                int key = StoredItemEntry.itemKey(template);
                var existing = channel.getItemIndex().get(key);
                boolean isWhitelisted = existing != null && existing.matches(template);
                boolean isKnown = existing != null;
                // isWhitelisted implies isKnown, so this skips only items with no index entry at
                // all, and only while the channel cannot take a new type.
                if (!isWhitelisted && !isKnown && !channel.canAcceptNewType()) continue;

                // Limited by both the remaining rate and the view's amount; for example, with rate
                // 4, moved 3 and a stack of 10, one item is taken.
                long toTake = Math.min(rate - moved, view.getAmount());
                if (toTake <= 0) continue;
                long taken = view.extract(variant, toTake, tx);
                if (taken > 0) {
                    // The index is re-read under the lock. If the key maps to a different item,
                    // the item list is scanned for a real match. With no match, a new entry is
                    // added, and it replaces whatever the index held under that key.
                    synchronized (channel) {
                        var entry = channel.getItemIndex().get(key);
                        if (entry != null && !entry.matches(template)) {
                            entry = null;
                            for (var e : channel.getItems()) {
                                if (e.matches(template)) { entry = e; break; }
                            }
                        }
                        if (entry != null && entry.matches(template)) {
                            entry.grow(taken);
                        } else {
                            var newEntry = new StoredItemEntry(template, taken);
                            channel.getItems().add(newEntry);
                            channel.getItemIndex().put(key, newEntry);
                        }
                        // The cached total, version and dirty mark are updated on every
                        // extraction, not once per pass.
                        channel.setCachedTotalCount(channel.getCachedTotalCount() + taken);
                        channel.incrementVersion();
                        channel.markDirty();
                        // taken never exceeds toTake, which is at most rate, so the int cast keeps
                        // the value.
                        moved += (int) taken;
                    }
                }
                if (moved >= rate) break;
            }
            // Without a commit, closing the transaction undoes every extraction from the source.
            if (moved > 0) { tx.commit(); return true; }
            return false;
        }
    }

    /** EXTRACT: network → adjacent inventory */
    private boolean tryExtractFromNetwork(class_3218 serverLevel) {
        class_2350 facing = method_11010()
            .method_11654(QuantumHopperBlock.FACING);
        class_2338 target = field_11867.method_10093(facing);
        Storage<ItemVariant> targetStorage = ItemStorage.SIDED.find(
            serverLevel, target, facing.method_10153());
        if (targetStorage == null) return false;

        ColorChannel channel = LinkedDigitalStorage.get(serverLevel.method_8503())
            .getOrCreateChannel(channelColor);
        int rate = getTransferRate();

        // Safe iteration: take a snapshot first
        List<StoredItemEntry> channelSnapshot;
        // The copy lets the loop below run while the lock is released, and other code can change
        // the live list in the meantime.
        synchronized (channel) {
            channelSnapshot = new ArrayList<>(channel.getItems());
        }

        try (Transaction tx = Transaction.openOuter()) {
            int moved = 0;
            for (StoredItemEntry entry : channelSnapshot) {
                if (entry.getCount() <= 0) continue;
                class_1799 template = entry.getTemplate();
                ItemVariant variant = ItemVariant.of(template);
                if (!matchesFilter(template)) continue;

                long toSend = Math.min(rate - moved, entry.getCount());
                if (toSend <= 0) continue;

                // The insertion stays pending in tx, but the channel is debited at once inside the
                // lock below.
                long sent = targetStorage.insert(variant, toSend, tx);
                if (sent > 0) {
                    synchronized (channel) {
                        int key = StoredItemEntry.itemKey(template);
                        var e2 = channel.getItemIndex().get(key);
                        if (e2 != null && !e2.matches(template)) {
                            e2 = null;
                            for (var e : channel.getItems()) {
                                if (e.matches(template)) { e2 = e; break; }
                            }
                        }
                        if (e2 != null) {
                            e2.shrink(sent);
                            channel.setCachedTotalCount(channel.getCachedTotalCount() - sent);
                            // Emptied entries leave both the list and the index; remove(key, e2)
                            // drops the index mapping only if it still points at this exact entry.
                            if (e2.getCount() <= 0) {
                                channel.getItems().remove(e2);
                                channel.getItemIndex().remove(key, e2);
                            }
                            channel.incrementVersion();
                            channel.markDirty();
                        }
                    }
                    moved += (int) sent;
                }
                if (moved >= rate) break;
            }
            // Closing without a commit undoes every insertion into the target.
            if (moved > 0) { tx.commit(); return true; }
            return false;
        }
    }

    /** STOCK: target inventory receives items from network, bounded quantities */
    private boolean tryStockTargetInventory(class_3218 serverLevel) {
        // Stock mode only sends items named in filter slots, so an empty filter moves nothing.
        if (isFilterEmpty()) return false;

        class_2350 facing = method_11010()
            .method_11654(QuantumHopperBlock.FACING);
        class_2338 target = field_11867.method_10093(facing);
        Storage<ItemVariant> targetStorage = ItemStorage.SIDED.find(
            serverLevel, target, facing.method_10153());
        if (targetStorage == null) return false;

        ColorChannel channel = LinkedDigitalStorage.get(serverLevel.method_8503())
            .getOrCreateChannel(channelColor);
        int rate = getTransferRate();
        int totalMoved = 0;

        // Filter slots are served in order until the rate is used up, so early slots take
        // precedence when the rate is low.
        for (int s = 0; s < 9 && totalMoved < rate; s++) {
            class_1799 filter = filterSlots.get(s);
            if (filter.method_7960()) continue;
            int targetCount = stockTargets[s];

            // Count how many of this type already in target inventory
            ItemVariant variant = ItemVariant.of(filter);
            long currentInInv = 0;
            // Counts every view of the target whose resource equals the filter's variant exactly.
            for (var view : targetStorage) {
                if (!view.isResourceBlank() && view.getResource().equals(variant))
                    currentInInv += view.getAmount();
            }

            // For example, a target of 64 with 50 already present gives 14; with rate 16 and
            // nothing moved yet, up to 14 are sent, fewer if the channel entry holds less.
            long needed = targetCount - currentInInv;
            if (needed <= 0) continue;
            long toSend = Math.min(needed, rate - totalMoved);

            // Extract from network
            StoredItemEntry entry;
            synchronized (channel) {
                int key = StoredItemEntry.itemKey(filter);
                entry = channel.getItemIndex().get(key);
                if (entry != null && !entry.matches(filter)) {
                    entry = null;
                    for (StoredItemEntry e : channel.getItems()) {
                        if (e.matches(filter)) { entry = e; break; }
                    }
                }
            }
            if (entry == null || entry.getCount() <= 0) continue;
            toSend = Math.min(toSend, entry.getCount());
            if (toSend <= 0) continue;

            // Each slot gets its own transaction, so one slot's insertion commits independently of
            // the others.
            try (Transaction tx = Transaction.openOuter()) {
                long sent = targetStorage.insert(variant, toSend, tx);
                if (sent > 0) {
                    synchronized (channel) {
                        int key = StoredItemEntry.itemKey(filter);
                        var e2 = channel.getItemIndex().get(key);
                        if (e2 != null && !e2.matches(filter)) {
                            e2 = null;
                            for (var e : channel.getItems()) {
                                if (e.matches(filter)) { e2 = e; break; }
                            }
                        }
                        if (e2 != null) {
                            e2.shrink(sent);
                            channel.setCachedTotalCount(channel.getCachedTotalCount() - sent);
                            if (e2.getCount() <= 0) {
                                channel.getItems().remove(e2);
                                channel.getItemIndex().remove(key, e2);
                            }
                            channel.incrementVersion();
                            channel.markDirty();
                        }
                    }
                    totalMoved += (int) sent;
                    tx.commit();
                }
            }
        }
        return totalMoved > 0;
    }

    // ==== NBT ====

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        // The color is written only when set; method_11014 reads a missing value as -1, which
        // restores null.
        if (channelColor != null) output.method_71465("ChannelColor", channelColor.method_7789());
        output.method_71472("Linked", linked);
        output.method_71472("Enabled", enabled);
        output.method_71465("Mode", mode.getId());
        // Only non-empty slots are written, each tagged with its Slot index.
        class_11372.class_11374 list = output.method_71476("Filter");
        for (int i = 0; i < 9; i++) {
            class_1799 stack = filterSlots.get(i);
            if (!stack.method_7960()) {
                class_11372 entry = list.method_71480();
                entry.method_71465("Slot", i);
                entry.method_71468("item", class_1799.field_24671, stack);
            }
        }
        output.method_71473("StockTargets", stockTargets);
        output.method_71472("Locked", locked);
        // A missing owner is simply not written; method_11014 reads it back as an empty string and
        // then null.
        if (ownerUuid != null) output.method_71469("OwnerUUID", ownerUuid.toString());
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        int colorId = input.method_71424("ChannelColor", -1);
        this.channelColor = colorId >= 0 ? class_1767.method_7791(colorId) : null;
        this.linked = input.method_71433("Linked", false);
        this.enabled = input.method_71433("Enabled", true);
        // fromId turns unknown mode ids into INPUT.
        this.mode = QuantumHopperMode.fromId(input.method_71424("Mode", 0));
        // Load filter: init all to empty, then fill from saved list
        for (int i = 0; i < 9; i++) filterSlots.set(i, class_1799.field_8037);
        for (class_11368 entry : input.method_71438("Filter")) {
            int slot = entry.method_71424("Slot", -1);
            // Entries without a valid Slot value are ignored.
            if (slot >= 0 && slot < 9) {
                entry.method_71426("item", class_1799.field_24671).ifPresent(s -> filterSlots.set(slot, s));
            }
        }
        input.method_71442("StockTargets").ifPresent(arr -> {
            // A shorter saved array leaves the remaining targets unchanged; every loaded value is
            // clamped to 1..576, as in setStockTarget.
            for (int i = 0; i < Math.min(9, arr.length); i++) {
                stockTargets[i] = Math.max(1, Math.min(arr[i], 576));
            }
        });
        this.locked = input.method_71433("Locked", false);
        String ownerStr = input.method_71428("OwnerUUID", "");
        // UUID.fromString throws IllegalArgumentException on a malformed string.
        this.ownerUuid = ownerStr.isEmpty() ? null : UUID.fromString(ownerStr);
    }
}
