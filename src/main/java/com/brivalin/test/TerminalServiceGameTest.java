/*
 * Game tests that drive TerminalService end to end against chest block entities placed in the test
 * structure. They cover snapshots, version-based deltas, intents (insert, extract, access
 * settings, recolour, tier upgrade, grid fill) and mixing with the Fabric transfer API. Most tests
 * place a DIGITAL_CHEST at relative (0, 1, 0) and make it a player's active chest in a fresh
 * TerminalSessionManager. They then call querySnapshot, queryDelta or handleIntent and compare
 * counts, result codes and versions. Deltas are computed against an earlier snapshot's storageRef
 * and version, so the order snapshot, then mutate, then delta matters, and linked colour channels
 * come from server-wide storage objects that these tests empty before and after use.
 */
package com.brivalin.test;

import com.brivalin.attachment.ModAttachments;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.component.BrivaLinDataComponents;
import com.brivalin.component.KeyStorageRef;
import com.brivalin.gui.SortMode;
import com.brivalin.item.DigitalKeyItem;
import com.brivalin.item.ModItems;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.PrivateDigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.terminal.TerminalService;
import com.brivalin.terminal.TerminalSessionManager;
import com.brivalin.terminal.menu.TerminalMenu;
import com.brivalin.terminal.model.TerminalDelta;
import com.brivalin.terminal.model.TerminalEntry;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalSnapshot;
import com.brivalin.terminal.model.TerminalStorageRef;
import com.brivalin.terminal.net.TerminalNetworking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1661;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.class_4516;
import net.minecraft.class_9334;

public class TerminalServiceGameTest {
    /**
     * One service instance is shared by every test here; each test isolates its player state by
     * building its own TerminalSessionManager instead.
     */
    private static final TerminalService SERVICE = TerminalService.INSTANCE;

    /**
     * A snapshot must report contents and access metadata together. Deposits of 64 and 20 give two
     * item types and a cached total of 84, and the private flag, allowOthers and a whitelist
     * holding one random UUID must carry through.
     */
    @GameTest
    public void terminalSnapshotContainsStorageAndMetadata(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        // The checks run inside the callback given to method_36018, where the block entity at pos
        // is read back as BrivaLinBlockEntity.
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();
            chest.depositItem(new class_1799(class_1802.field_8477, 64));
            chest.depositItem(new class_1799(class_1802.field_8620, 20));
            // Access settings are changed after the deposits; the metadata check below only needs
            // the metadata version to be positive, not any exact value.
            chest.setPrivate(true);
            chest.setOwnerUUID(owner.method_5667());
            chest.setAllowOthers(true);
            // A random UUID is enough because only the whitelist size is checked, and one add
            // gives size 1.
            chest.addWhitelistedPlayer(UUID.randomUUID());

            // A fresh manager per test means no active chest or limiter state carries over from
            // another test.
            TerminalSessionManager sessions = new TerminalSessionManager();
            // The active chest is given as the level key from method_27983 plus the position
            // passed through method_36052; querySnapshot falls back to it because its ref argument
            // is null.
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));

            // The null ref and the -1L seen version are used whenever a test wants the storage
            // picked from the session's active chest rather than from a ref.
            TerminalSnapshot snapshot = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), null, -1L, sessions);
            if (snapshot.totalItemTypes() != 2) {
                helper.method_73071("Expected 2 item types in snapshot, got " + snapshot.totalItemTypes());
            }
            // 64 + 20 = 84: the cached total is the sum over all types, not the number of stacks.
            if (snapshot.cachedTotalCount() != 84L) {
                helper.method_73071("Expected cached total 84, got " + snapshot.cachedTotalCount());
            }
            if (!snapshot.isPrivate()) {
                helper.method_73071("Snapshot should report private chest");
            }
            if (!snapshot.allowOthers()) {
                helper.method_73071("Snapshot should report allowOthers=true");
            }
            if (snapshot.whitelistSize() != 1) {
                helper.method_73071("Expected whitelist size 1, got " + snapshot.whitelistSize());
            }
            if (snapshot.metadataVersion() <= 0L) {
                helper.method_73071("Expected metadata version to be > 0");
            }
            // The snapshot's storage version must equal the chest's own getVersion, which is what
            // later delta tests use as their baseline.
            if (snapshot.storageVersion() != chest.getVersion()) {
                helper.method_73071("Snapshot version mismatch with storage version");
            }
        });
    }

    /**
     * One chest is walked through three storage-ref kinds in order, each step keeping the earlier
     * settings. Unlinked gives LocalChestRef, dyed and linked gives SharedChannelRef, and then
     * private with an owner gives PrivateChannelRef carrying that owner and colour.
     */
    @GameTest
    public void terminalStorageRefResolvesLocalSharedAndPrivate(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();

            var localRef = SERVICE.toStorageRef(chest, owner.method_5667());
            if (!(localRef instanceof TerminalStorageRef.LocalChestRef)) {
                helper.method_73071("Expected local storage ref for unlinked chest");
            }

            // Colour and link are set together; at this point the chest is still public, which is
            // why a shared rather than private ref is expected.
            chest.setDyeColor(class_1767.field_7955);
            chest.setLinked(true);
            var sharedRef = SERVICE.toStorageRef(chest, owner.method_5667());
            if (!(sharedRef instanceof TerminalStorageRef.SharedChannelRef)) {
                helper.method_73071("Expected shared channel ref for linked public chest");
            }

            // The chest stays dyed field_7955 and linked here, so the private ref must still carry
            // field_7955 as its colour.
            chest.setPrivate(true);
            chest.setOwnerUUID(owner.method_5667());
            var privateRef = SERVICE.toStorageRef(chest, owner.method_5667());
            if (privateRef instanceof TerminalStorageRef.PrivateChannelRef privateChannel) {
                // The owner UUID in the ref must match the one set with setOwnerUUID; toStorageRef
                // was given the same UUID as the viewer.
                if (!privateChannel.ownerUuid().equals(owner.method_5667())) {
                    helper.method_73071("Private channel owner UUID mismatch");
                }
                if (privateChannel.color() != class_1767.field_7955) {
                    helper.method_73071("Private channel color mismatch");
                }
            } else {
                helper.method_73071("Expected private channel ref for linked private chest");
            }
        });
    }

    /**
     * After depositing 32, taking a snapshot and depositing 8 more, the delta against the snapshot
     * version must carry the same item key with the new total 40 and no removed keys.
     */
    @GameTest
    public void terminalDeltaReportsChangedEntries(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();
            chest.depositItem(new class_1799(class_1802.field_8477, 32));

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalSnapshot snapshot = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), null, -1L, sessions);
            // With only one item type deposited, entry 0 is that type, so its key identifies it in
            // the delta.
            int diamondKey = snapshot.entries().get(0).itemKey();

            chest.depositItem(new class_1799(class_1802.field_8477, 8));
            // The baseline is the snapshot's storageRef and storageVersion; the deposit after the
            // snapshot is what should make the delta non-empty.
            TerminalDelta delta = SERVICE.queryDelta(owner, snapshot.storageRef(), snapshot.storageVersion(), TerminalQuerySpec.defaults(), sessions);
            if (delta == null) {
                helper.method_73071("Expected delta, got null");
                return;
            }
            if (delta.changedEntries().isEmpty()) {
                helper.method_73071("Expected at least one changed entry");
            }
            boolean foundDiamond = false;
            for (TerminalEntry changed : delta.changedEntries()) {
                // 40 is the total after 32 + 8, so changed entries carry absolute counts, not the
                // increment of 8.
                if (changed.itemKey() == diamondKey && changed.count() == 40L) {
                    foundDiamond = true;
                    break;
                }
            }
            if (!foundDiamond) {
                helper.method_73071("Expected diamond count update to 40 in delta");
            }
            // Adding to an existing type must not also list that type as removed.
            if (!delta.removedItemKeys().isEmpty()) {
                helper.method_73071("Did not expect removed keys in delta");
            }
        });
    }

    /**
     * A type absent from the baseline must appear in changedEntries with its full count of 3, and
     * must not appear in removedItemKeys.
     */
    @GameTest
    public void terminalDeltaReportsNewTypeEntry(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            chest.depositItem(new class_1799(class_1802.field_8477, 16));
            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalSnapshot snapshot = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), null, -1L, sessions);

            // A second, different item type is deposited after the snapshot, so the baseline knows
            // nothing of it.
            chest.depositItem(new class_1799(class_1802.field_8687, 3));
            TerminalDelta delta = SERVICE.queryDelta(owner, snapshot.storageRef(), snapshot.storageVersion(), TerminalQuerySpec.defaults(), sessions);
            if (delta == null) {
                helper.method_73071("Expected delta with new item type entry, got null");
                return;
            }
            // The key is computed from a fresh one-item stack, so the test relies on
            // StoredItemEntry.itemKey giving the same key regardless of stack count.
            int emeraldKey = StoredItemEntry.itemKey(new class_1799(class_1802.field_8687));
            boolean hasEmerald = false;
            for (TerminalEntry changed : delta.changedEntries()) {
                if (changed.itemKey() == emeraldKey && changed.count() == 3L) {
                    hasEmerald = true;
                    break;
                }
            }
            if (!hasEmerald) {
                helper.method_73071("Expected delta changedEntries to include emerald key with count 3");
            }
            if (!delta.removedItemKeys().isEmpty()) {
                helper.method_73071("Expected no removed keys for new type insertion");
            }
        });
    }

    /**
     * Withdrawing all 4 of the only stored type must list its key in removedItemKeys.
     */
    @GameTest
    public void terminalDeltaReportsRemovedKeys(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            chest.depositItem(new class_1799(class_1802.field_8687, 4));
            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalSnapshot snapshot = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), null, -1L, sessions);
            // Entry 0 is the only entry, so its key is the one that should later be reported as
            // removed.
            int emeraldKey = snapshot.entries().get(0).itemKey();

            // withdrawByTemplate takes a template stack and an amount; taking 4 of 4 empties that
            // entry completely.
            chest.withdrawByTemplate(new class_1799(class_1802.field_8687), 4);
            TerminalDelta delta = SERVICE.queryDelta(owner, snapshot.storageRef(), snapshot.storageVersion(), TerminalQuerySpec.defaults(), sessions);
            if (delta == null) {
                helper.method_73071("Expected delta, got null");
                return;
            }
            if (!delta.removedItemKeys().contains(emeraldKey)) {
                helper.method_73071("Expected removed item key for emerald entry");
            }
        });
    }

    /**
     * An aborted transfer transaction must leave both the contents and the delta view unchanged. A
     * snapshot taken against the old baseline must then still anchor later deltas.
     */
    @GameTest
    public void terminalDeltaRollbackPathRestoresState(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            // clearStorage runs first so the chest holds exactly the 10 deposited next; the chest
            // is passed where a DigitalStorage is expected.
            clearStorage(chest);
            chest.depositItem(new class_1799(class_1802.field_8477, 10));

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalSnapshot initial = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), null, -1L, sessions);

            // Fabric transfer transactions undo changes made inside them when aborted; here 4 of
            // the 10 are extracted and then rolled back.
            try (Transaction tx = Transaction.openOuter()) {
                long extracted = chest.getTransferStorage().extract(ItemVariant.of(class_1802.field_8477), 4, tx);
                if (extracted != 4L) {
                    helper.method_73071("Expected transactional extract of 4 diamonds, got " + extracted);
                    // Returning ends the callback early, so the rollback checks never run after a
                    // failed extract.
                    return;
                }
                // abort rolls back the extract; closing the try block without commit would also
                // abort the transaction.
                tx.abort();
            }

            // The extract of 4 was rolled back, so the count must be back at 10, not 6.
            long diamondsAfterRollback = countInStorage(chest, class_1802.field_8477);
            if (diamondsAfterRollback != 10L) {
                helper.method_73071("Rollback should restore 10 diamonds, got " + diamondsAfterRollback);
            }

            // The delta is computed against the version from before the transaction. A non-null
            // delta with nothing changed or removed is expected because the contents equal the
            // baseline.
            TerminalDelta staleDelta = SERVICE.queryDelta(owner, initial.storageRef(), initial.storageVersion(), TerminalQuerySpec.defaults(), sessions);
            if (staleDelta == null) {
                helper.method_73071("Expected rollback delta against baseline, got null");
                return;
            }
            if (!staleDelta.changedEntries().isEmpty() || !staleDelta.removedItemKeys().isEmpty()) {
                helper.method_73071("Rollback to identical state should not report changed or removed entries");
            }

            // Passing the initial ref and version to querySnapshot gives the snapshot that serves
            // as the new baseline for the next delta.
            TerminalSnapshot restored = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), initial.storageRef(), initial.storageVersion(), sessions);
            // 10 - 2 = 8 is the count the next delta must report for field_8477.
            chest.withdrawByTemplate(new class_1799(class_1802.field_8477), 2);

            TerminalDelta deltaAfterRestore = SERVICE.queryDelta(owner, restored.storageRef(), restored.storageVersion(), TerminalQuerySpec.defaults(), sessions);
            if (deltaAfterRestore == null) {
                helper.method_73071("Expected delta after restored-baseline mutation");
                return;
            }
            int diamondKey = StoredItemEntry.itemKey(new class_1799(class_1802.field_8477));
            boolean foundUpdatedDiamond = false;
            for (TerminalEntry changed : deltaAfterRestore.changedEntries()) {
                if (changed.itemKey() == diamondKey && changed.count() == 8L) {
                    foundUpdatedDiamond = true;
                    break;
                }
            }
            if (!foundUpdatedDiamond) {
                helper.method_73071("Expected restored-state delta to report diamond count 8");
            }
            // A partial withdraw keeps the entry, so no key should be listed as removed.
            if (!deltaAfterRestore.removedItemKeys().isEmpty()) {
                helper.method_73071("Expected no removed keys after partial withdraw from restored state");
            }
        });
    }

    /**
     * A delta requested with a seen version one below the current version must come back null,
     * meaning no delta is built from that version.
     */
    @GameTest
    public void terminalDeltaFallsBackWhenClientVersionIsStale(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            chest.depositItem(new class_1799(class_1802.field_8695, 12));
            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalSnapshot snapshot = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), null, -1L, sessions);

            // Math.max keeps the seen version non-negative; with a snapshot version of 5, for
            // example, this asks for version 4.
            long staleSeenVersion = Math.max(0L, snapshot.storageVersion() - 1L);
            TerminalDelta delta = SERVICE.queryDelta(owner, snapshot.storageRef(), staleSeenVersion, TerminalQuerySpec.defaults(), sessions);
            if (delta != null) {
                helper.method_73071("Expected null delta when clientSeenVersion is stale");
            }
        });
    }

    /**
     * A stranger trying to extract from a linked private chest, with allowOthers off and no
     * whitelist entry, must fail with invalid_storage.
     */
    @GameTest
    public void terminalIntentRejectsUnauthorizedExtract(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            var owner = helper.method_51891();
            // A second call to method_51891 supplies the stranger; the test needs its UUID to
            // differ from the owner's for the access rules to apply.
            var stranger = helper.method_51891();
            chest.depositItem(new class_1799(class_1802.field_8477, 8));
            chest.setDyeColor(class_1767.field_7945);
            chest.setLinked(true);
            chest.setPrivate(true);
            chest.setOwnerUUID(owner.method_5667());
            // allowOthers is explicitly off and nobody is whitelisted, so only the owner should
            // reach this storage.
            chest.setAllowOthers(false);

            TerminalSessionManager sessions = new TerminalSessionManager();
            // The stranger's session points at the chest, so the refusal must come from ownership
            // rules rather than from a missing active chest.
            sessions.setActiveChest(stranger, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            // The ref is derived with the stranger's UUID, as a client of that player would
            // receive it.
            TerminalStorageRef storageRef = SERVICE.toStorageRef(chest, stranger.method_5667());

            // -1 is used as the key when the chest is empty; with 8 deposited, the first key in
            // the index is taken.
            int itemKey = chest.getItems().isEmpty() ? -1 : chest.getItemIndex().keySet().iterator().next();
            var result = SERVICE.handleIntent(stranger, new TerminalIntent.TerminalIntentExtract(storageRef, itemKey, 1L), sessions);
            if (result.success()) {
                helper.method_73071("Stranger extract should not succeed on private chest");
            }
            // The expected failure code is invalid_storage, not an ownership code, for a storage
            // the player may not reach.
            if (!"invalid_storage".equals(result.code())) {
                helper.method_73071("Expected invalid_storage error code, got " + result.code());
            }
        });
    }

    /**
     * An insert of 6 from a slot of 10, then an extract of 3 by key. The chest goes 0 to 6 to 3,
     * and the owner's inventory goes 10 to 4 to 7.
     */
    @GameTest
    public void terminalIntentOwnerInsertAndExtractWorks(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            // The chest here is unlinked, so this is a LocalChestRef, as the storage-ref test
            // above establishes.
            TerminalStorageRef storageRef = SERVICE.toStorageRef(chest, owner.method_5667());

            // The owner's inventory, from method_31548, gets 10 items of field_8477 in slot 0 as
            // the insert source.
            owner.method_31548().method_5447(0, new class_1799(class_1802.field_8477, 10));
            // The three-argument insert names no source slot, so the items may be drawn from
            // anywhere in the inventory.
            var insert = SERVICE.handleIntent(
                owner,
                new TerminalIntent.TerminalIntentInsert(storageRef, new class_1799(class_1802.field_8477), 6L),
                sessions
            );
            if (!insert.success()) {
                helper.method_73071("Owner insert should succeed, got code " + insert.code());
            }
            // The chest was empty, so its cached total after inserting 6 is exactly 6.
            if (chest.getCachedTotalCount() != 6L) {
                helper.method_73071("Expected chest total 6 after insert, got " + chest.getCachedTotalCount());
            }
            int ownerDiamondsAfterInsert = countInventory(owner, class_1802.field_8477);
            if (ownerDiamondsAfterInsert != 4) {
                helper.method_73071("Expected owner to keep 4 diamonds after insert, got " + ownerDiamondsAfterInsert);
            }

            // After one insert there is one item type, so the first key in the index is the
            // inserted item.
            int key = chest.getItemIndex().keySet().iterator().next();
            var extract = SERVICE.handleIntent(owner, new TerminalIntent.TerminalIntentExtract(storageRef, key, 3L), sessions);
            if (!extract.success()) {
                helper.method_73071("Owner extract should succeed, got code " + extract.code());
            }
            if (chest.getCachedTotalCount() != 3L) {
                helper.method_73071("Expected chest total 3 after extract, got " + chest.getCachedTotalCount());
            }
            int ownerDiamondsAfterExtract = countInventory(owner, class_1802.field_8477);
            // 4 left after the insert plus 3 extracted = 7.
            if (ownerDiamondsAfterExtract != 7) {
                helper.method_73071("Expected owner to have 7 diamonds after extract, got " + ownerDiamondsAfterExtract);
            }
        });
    }

    /**
     * With preferred slot 0, the insert draws only from that slot. Six are asked for but slot 0
     * holds 4, so the chest gets 4, slot 0 empties and slot 1 keeps its 7.
     */
    @GameTest
    public void terminalIntentInsertPreferredSlotBehavesLikeQuickMove(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalStorageRef storageRef = SERVICE.toStorageRef(chest, owner.method_5667());

            // Slot 0 is the preferred source slot,
            // slot 1 holds extras that must remain untouched.
            owner.method_31548().method_5447(0, new class_1799(class_1802.field_8477, 4));
            // Slot 1 holds the same item, so a quantity not capped to slot 0 would show up as
            // fewer than 7 here.
            owner.method_31548().method_5447(1, new class_1799(class_1802.field_8477, 7));
            owner.method_31548().method_5431();

            // The fourth constructor argument 0 names the source slot; asking for more than the
            // slot holds is expected to be capped rather than fail.
            var insert = SERVICE.handleIntent(
                owner,
                new TerminalIntent.TerminalIntentInsert(storageRef, new class_1799(class_1802.field_8477), 6L, 0),
                sessions
            );
            if (!insert.success()) {
                helper.method_73071("Preferred-slot insert should succeed, got " + insert.code());
            }
            // 4 rather than 6: the missing 2 would have had to come from slot 1.
            if (chest.getCachedTotalCount() != 4L) {
                helper.method_73071("Expected chest total 4 from slot-0 insert, got " + chest.getCachedTotalCount());
            }
            if (!owner.method_31548().method_5438(0).method_7960()) {
                helper.method_73071("Expected slot 0 to be emptied by preferred-slot insert");
            }
            var slot1 = owner.method_31548().method_5438(1);
            // Both item type and count are checked, so a slot 1 that was partly drained or
            // replaced fails.
            if (!slot1.method_31574(class_1802.field_8477) || slot1.method_7947() != 7) {
                helper.method_73071("Expected slot 1 diamonds to remain untouched at 7");
            }
        });
    }

    /**
     * With CURSOR_SLOT as the source, the insert takes from the stack carried on the player's
     * current menu (field_7512). Inventory slot 0, holding 9 of the same item, must be left alone.
     */
    @GameTest
    public void terminalIntentInsertFromCursorSourceWorks(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalStorageRef storageRef = SERVICE.toStorageRef(chest, owner.method_5667());

            // Slot 0 holds the same item as the cursor, so drawing from the inventory instead of
            // the cursor would be caught by the final check.
            owner.method_31548().method_5447(0, new class_1799(class_1802.field_8687, 9));
            owner.method_31548().method_5431();
            // method_34254 puts 5 items on field_7512; the check after the insert reads this back
            // with method_34255 and expects it empty.
            owner.field_7512.method_34254(new class_1799(class_1802.field_8687, 5));

            var insert = SERVICE.handleIntent(
                owner,
                new TerminalIntent.TerminalIntentInsert(storageRef, new class_1799(class_1802.field_8687), 5L, TerminalIntent.TerminalIntentInsert.CURSOR_SLOT),
                sessions
            );
            if (!insert.success()) {
                helper.method_73071("Cursor-source insert should succeed, got " + insert.code());
            }
            // 5 were requested from a cursor of 5, so the chest ends with 5 and the carried stack
            // is used up.
            if (chest.getCachedTotalCount() != 5L) {
                helper.method_73071("Expected chest total 5 from cursor insert, got " + chest.getCachedTotalCount());
            }
            if (!owner.field_7512.method_34255().method_7960()) {
                helper.method_73071("Expected carried cursor stack to be emptied after insert");
            }

            var slot0 = owner.method_31548().method_5438(0);
            if (!slot0.method_31574(class_1802.field_8687) || slot0.method_7947() != 9) {
                helper.method_73071("Expected inventory emerald stack to remain unchanged at 9");
            }
        });
    }

    /**
     * Only the owner may toggle allowOthers or edit the whitelist. Owner calls succeed and change
     * the chest, while stranger calls fail with not_owner.
     */
    @GameTest
    public void terminalIntentWhitelistAndAllowOthersAreOwnerOnly(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            var owner = helper.method_51891();
            var stranger = helper.method_51891();

            chest.setDyeColor(class_1767.field_7966);
            chest.setLinked(true);
            chest.setPrivate(true);
            chest.setOwnerUUID(owner.method_5667());
            chest.setAllowOthers(false);

            // These intents carry no storage ref, so each player's own session manager, both
            // pointing at the same chest, decides which chest is changed.
            TerminalSessionManager ownerSessions = new TerminalSessionManager();
            ownerSessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalSessionManager strangerSessions = new TerminalSessionManager();
            strangerSessions.setActiveChest(stranger, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));

            var ownerToggle = SERVICE.handleIntent(owner, new TerminalIntent.TerminalIntentSetAllowOthers(true), ownerSessions);
            // Both the result and the chest state are checked, so a success code that leaves
            // allowOthers off still fails.
            if (!ownerToggle.success() || !chest.isAllowOthers()) {
                helper.method_73071("Owner should be able to enable allowOthers");
            }

            // This runs after the owner enabled allowOthers, so the stranger can be allowed in and
            // must still get not_owner when changing settings.
            var strangerToggle = SERVICE.handleIntent(stranger, new TerminalIntent.TerminalIntentSetAllowOthers(false), strangerSessions);
            if (strangerToggle.success() || !"not_owner".equals(strangerToggle.code())) {
                helper.method_73071("Stranger allowOthers toggle should fail with not_owner");
            }

            // The whitelist add is checked through isWhitelisted, so the intent must change the
            // chest itself.
            var ownerAdd = SERVICE.handleIntent(owner, new TerminalIntent.TerminalIntentWhitelistAdd(stranger.method_5667()), ownerSessions);
            if (!ownerAdd.success() || !chest.isWhitelisted(stranger.method_5667())) {
                helper.method_73071("Owner whitelist add should succeed");
            }

            // The stranger is whitelisted at this point, yet still may not remove even its own
            // entry.
            var strangerRemove = SERVICE.handleIntent(stranger, new TerminalIntent.TerminalIntentWhitelistRemove(stranger.method_5667()), strangerSessions);
            if (strangerRemove.success() || !"not_owner".equals(strangerRemove.code())) {
                helper.method_73071("Stranger whitelist remove should fail with not_owner");
            }

            // The owner's removal must undo the earlier add, leaving the stranger off the
            // whitelist.
            var ownerRemove = SERVICE.handleIntent(owner, new TerminalIntent.TerminalIntentWhitelistRemove(stranger.method_5667()), ownerSessions);
            if (!ownerRemove.success() || chest.isWhitelisted(stranger.method_5667())) {
                helper.method_73071("Owner whitelist remove should succeed");
            }
        });
    }

    /**
     * The per-player query limiter allows 40 calls in one window and refuses the 41st. It allows
     * calls again once the injected clock moves 1001 past the start.
     */
    @GameTest
    public void terminalQueryRateLimiterWindowIsDeterministic(class_4516 helper) {
        helper.method_36018(() -> {
            var player = helper.method_51891();
            // A one-element array lets the lambda read a time the test can move forward; a plain
            // local would have to be effectively final.
            long[] now = {10_000L};
            // The supplier replaces the real time source, so the window edge is reached exactly
            // rather than by waiting.
            TerminalSessionManager sessions = new TerminalSessionManager(() -> now[0]);
            for (int i = 0; i < 40; i++) {
                // All 40 calls happen at time 10 000, so they share one window.
                if (!sessions.allowQuery(player)) {
                    helper.method_73071("Expected query " + (i + 1) + " to be allowed in current window");
                }
            }
            if (sessions.allowQuery(player)) {
                helper.method_73071("Expected 41st query to be rate-limited");
            }
            // The test expects a step of 1001 from the start time to leave the window.
            now[0] += 1001L;
            if (!sessions.allowQuery(player)) {
                helper.method_73071("Expected query to be allowed again after limiter window expires");
            }
        });
    }

    /**
     * Two chests of the same colour, both linked, resolve to one shared channel. After a direct
     * deposit into that channel, each viewer's delta from its own snapshot must reach the same
     * newVersion and report count 5.
     */
    @GameTest
    public void terminalSharedChannelDeltasCoherentForTwoViewers(class_4516 helper) {
        class_2338 posA = new class_2338(0, 1, 0);
        // The second chest sits two blocks away, so the viewers watch distinct block entities but
        // the same channel.
        class_2338 posB = new class_2338(2, 1, 0);
        helper.method_35986(posA, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(posB, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chestA = helper.method_36014(posA, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity chestB = helper.method_36014(posB, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();

            chestA.setDyeColor(class_1767.field_7942);
            chestA.setLinked(true);
            chestB.setDyeColor(class_1767.field_7942);
            chestB.setLinked(true);

            // The channel is fetched from server-wide LinkedDigitalStorage by colour and emptied,
            // so items left by another test cannot change the counts.
            ColorChannel shared = LinkedDigitalStorage.get(level.method_8503()).getOrCreateChannel(class_1767.field_7942);
            clearStorage(shared);

            var viewerA = helper.method_51891();
            var viewerB = helper.method_51891();

            TerminalSessionManager sessionsA = new TerminalSessionManager();
            sessionsA.setActiveChest(viewerA, class_4208.method_19443(level.method_27983(), helper.method_36052(posA)));
            TerminalSessionManager sessionsB = new TerminalSessionManager();
            sessionsB.setActiveChest(viewerB, class_4208.method_19443(level.method_27983(), helper.method_36052(posB)));

            // Both baselines are taken before the deposit, so each delta covers exactly that one
            // deposit.
            TerminalSnapshot beforeA = SERVICE.querySnapshot(viewerA, TerminalQuerySpec.defaults(), null, -1L, sessionsA);
            TerminalSnapshot beforeB = SERVICE.querySnapshot(viewerB, TerminalQuerySpec.defaults(), null, -1L, sessionsB);

            // Depositing straight into the channel, not through either chest, checks that both
            // viewers see changes made elsewhere; depositItem returns false if the deposit fails.
            if (!shared.depositItem(new class_1799(class_1802.field_8477, 5))) {
                helper.method_73071("Expected shared channel deposit to succeed");
            }

            TerminalDelta deltaA = SERVICE.queryDelta(viewerA, beforeA.storageRef(), beforeA.storageVersion(), TerminalQuerySpec.defaults(), sessionsA);
            TerminalDelta deltaB = SERVICE.queryDelta(viewerB, beforeB.storageRef(), beforeB.storageVersion(), TerminalQuerySpec.defaults(), sessionsB);
            if (deltaA == null || deltaB == null) {
                helper.method_73071("Expected both viewers to receive non-null deltas");
                return;
            }
            // Both viewers watch one channel, so their deltas must end on one version number.
            if (deltaA.newVersion() != deltaB.newVersion()) {
                helper.method_73071("Viewer deltas should converge on same new version");
            }
            int diamondKey = StoredItemEntry.itemKey(new class_1799(class_1802.field_8477));
            if (extractCount(deltaA, diamondKey) != 5L || extractCount(deltaB, diamondKey) != 5L) {
                helper.method_73071("Both viewer deltas should report diamond count 5");
            }
            if (!deltaA.removedItemKeys().isEmpty() || !deltaB.removedItemKeys().isEmpty()) {
                helper.method_73071("Did not expect removed keys in shared-channel insert delta");
            }

            // The channel is emptied again so the next test using this colour starts clean.
            clearStorage(shared);
        });
    }

    /**
     * A SharedChannelRef passed explicitly must work with no active chest in the session. The
     * snapshot shows the 6 deposited, and a delta after adding 2 of another type reports count 2
     * for that key.
     */
    @GameTest
    public void terminalSharedChannelSnapshotAndDeltaWorkWithoutActiveChest(class_4516 helper) {
        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            ColorChannel shared = LinkedDigitalStorage.get(level.method_8503()).getOrCreateChannel(class_1767.field_7966);
            // The channel is emptied before the deposit so the snapshot shows exactly the 6 added
            // here.
            clearStorage(shared);
            shared.depositItem(new class_1799(class_1802.field_8477, 6));

            var player = helper.method_51891();
            // This manager never gets setActiveChest, so the explicit ref is the only route to the
            // storage.
            TerminalSessionManager sessions = new TerminalSessionManager();
            TerminalStorageRef ref = new TerminalStorageRef.SharedChannelRef(class_1767.field_7966);

            TerminalSnapshot snapshot = SERVICE.querySnapshot(player, TerminalQuerySpec.defaults(), ref, -1L, sessions);
            // The pattern binding checks kind and colour at once; a ref of another kind goes
            // straight to the failure.
            if (!(snapshot.storageRef() instanceof TerminalStorageRef.SharedChannelRef sharedRef) || sharedRef.color() != class_1767.field_7966) {
                helper.method_73071("Expected shared blue storage ref in snapshot");
            }
            // Both the type count and the summed count must match: one type, 6 items.
            if (snapshot.totalItemTypes() != 1 || countEntries(snapshot, class_1802.field_8477) != 6L) {
                helper.method_73071("Expected snapshot to expose 6 diamonds from unloaded shared channel");
            }

            shared.depositItem(new class_1799(class_1802.field_8687, 2));
            TerminalDelta delta = SERVICE.queryDelta(player, snapshot.storageRef(), snapshot.storageVersion(), TerminalQuerySpec.defaults(), sessions);
            if (delta == null) {
                helper.method_73071("Expected non-null delta for shared channel without active chest");
            }
            // extractCount gives -1 when the key is absent from changedEntries, so a missing entry
            // also fails the != 2 check.
            if (extractCount(delta, StoredItemEntry.itemKey(new class_1799(class_1802.field_8687))) != 2L) {
                helper.method_73071("Expected delta to report 2 emeralds added to shared channel");
            }

            clearStorage(shared);
        });
    }

    /**
     * One colour, two chests: one private to the owner and one public. Their channels must stay
     * apart: the owner's 7 field_8477 go only to the private channel, the stranger cannot extract
     * from it, and the stranger's 4 field_8687 go only to the shared channel.
     */
    @GameTest
    public void terminalPrivateAndSharedIntentsRemainIsolated(class_4516 helper) {
        class_2338 privatePos = new class_2338(0, 1, 0);
        class_2338 sharedPos = new class_2338(2, 1, 0);
        helper.method_35986(privatePos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(sharedPos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            BrivaLinBlockEntity privateChest = helper.method_36014(privatePos, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity sharedChest = helper.method_36014(sharedPos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            var stranger = helper.method_51891();

            // Both chests use field_7947, so only the private flag and the owner separate their
            // storages.
            privateChest.setDyeColor(class_1767.field_7947);
            privateChest.setLinked(true);
            privateChest.setPrivate(true);
            privateChest.setOwnerUUID(owner.method_5667());
            privateChest.setAllowOthers(false);

            sharedChest.setDyeColor(class_1767.field_7947);
            sharedChest.setLinked(true);
            sharedChest.setPrivate(false);
            sharedChest.setOwnerUUID(null);

            TerminalSessionManager ownerSessions = new TerminalSessionManager();
            ownerSessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(privatePos)));
            // The stranger gets one session manager per chest, so each of its intents is judged
            // against the intended chest.
            TerminalSessionManager strangerPrivateSessions = new TerminalSessionManager();
            strangerPrivateSessions.setActiveChest(stranger, class_4208.method_19443(level.method_27983(), helper.method_36052(privatePos)));
            TerminalSessionManager strangerSharedSessions = new TerminalSessionManager();
            strangerSharedSessions.setActiveChest(stranger, class_4208.method_19443(level.method_27983(), helper.method_36052(sharedPos)));

            TerminalStorageRef privateRef = SERVICE.toStorageRef(privateChest, owner.method_5667());
            TerminalStorageRef sharedRef = SERVICE.toStorageRef(sharedChest, stranger.method_5667());

            // The owner holds 12 but inserts 7, so the private storage count of 7 shows the exact
            // amount went in.
            owner.method_31548().method_5447(0, new class_1799(class_1802.field_8477, 12));
            var ownerInsert = SERVICE.handleIntent(
                owner,
                new TerminalIntent.TerminalIntentInsert(privateRef, new class_1799(class_1802.field_8477), 7L),
                ownerSessions
            );
            if (!ownerInsert.success()) {
                helper.method_73071("Owner insert into private storage should succeed");
            }
            // getEffectiveStorage with the owner's UUID reaches the private channel; its only key
            // is the item just inserted.
            int privateDiamondKey = privateChest.getEffectiveStorage(owner.method_5667()).getItemIndex().keySet().iterator().next();
            var strangerExtract = SERVICE.handleIntent(
                stranger,
                new TerminalIntent.TerminalIntentExtract(privateRef, privateDiamondKey, 1L),
                strangerPrivateSessions
            );
            // The stranger is refused with invalid_storage, the same code as in the single-chest
            // extract test.
            if (strangerExtract.success() || !"invalid_storage".equals(strangerExtract.code())) {
                helper.method_73071("Stranger should not access owner's private storage via intent");
            }

            stranger.method_31548().method_5447(0, new class_1799(class_1802.field_8687, 9));
            var sharedInsert = SERVICE.handleIntent(
                stranger,
                new TerminalIntent.TerminalIntentInsert(sharedRef, new class_1799(class_1802.field_8687), 4L),
                strangerSharedSessions
            );
            if (!sharedInsert.success()) {
                helper.method_73071("Stranger insert into shared channel should succeed");
            }

            // Each storage is read as its own player sees it, so a leak of either item type into
            // the wrong channel shows up as a non-zero cross count.
            DigitalStorage privateStorage = privateChest.getEffectiveStorage(owner.method_5667());
            DigitalStorage sharedStorage = sharedChest.getEffectiveStorage(stranger.method_5667());
            if (countInStorage(privateStorage, class_1802.field_8477) != 7L || countInStorage(privateStorage, class_1802.field_8687) != 0L) {
                helper.method_73071("Private storage should contain only owner's 7 diamonds");
            }
            if (countInStorage(sharedStorage, class_1802.field_8687) != 4L || countInStorage(sharedStorage, class_1802.field_8477) != 0L) {
                helper.method_73071("Shared storage should contain only stranger's 4 emeralds");
            }

            // Both channels are server-wide, so they are emptied here; the private one is looked
            // up by owner UUID and colour.
            clearStorage(sharedStorage);
            clearStorage(PrivateDigitalStorage.get(level.method_8503()).getOrCreateChannel(owner.method_5667(), class_1767.field_7947));
        });
    }

    /**
     * Recolouring a linked chest through the terminal must keep it linked and move it to the new
     * colour's shared channel. This is checked by binding a key to the chest.
     */
    @GameTest
    public void terminalSetDyeColorKeepsLinkedChestBoundToChannel(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            var owner = helper.method_51891();

            chest.setDyeColor(class_1767.field_7946);
            chest.setLinked(true);

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            var result = SERVICE.handleIntent(
                owner,
                new TerminalIntent.TerminalIntentSetDyeColor(SERVICE.toStorageRef(chest, owner.method_5667()), class_1767.field_7966),
                sessions
            );
            if (!result.success()) {
                helper.method_73071("Expected dye color intent to succeed, got " + result.code());
            }
            // The recolour must not clear the link flag as a side effect.
            if (!chest.isLinked()) {
                helper.method_73071("Linked chest should remain linked after terminal recolor");
            }
            if (chest.getDyeColor() != class_1767.field_7966) {
                helper.method_73071("Chest should be recolored blue");
            }

            var keyStack = new class_1799(ModItems.DIGITAL_KEY);
            // bindKeyToChest writes a KEY_STORAGE_REF component onto the stack; a SharedChannelRef
            // with field_7966 shows the key follows the new colour.
            DigitalKeyItem.bindKeyToChest(owner, chest, keyStack);
            var ref = keyStack.method_58694(BrivaLinDataComponents.KEY_STORAGE_REF);
            if (!(ref instanceof KeyStorageRef.SharedChannelRef sharedRef) || sharedRef.color != class_1767.field_7966) {
                helper.method_73071("Key should bind to the blue shared channel after terminal recolor");
            }
        });
    }

    /**
     * For a linked shared chest, the upgrade acts on the channel's tier. The channel goes from
     * IRON to DIAMOND, the local chest stays EMERALD, and the one field_8477 item in slot 0 is
     * consumed.
     */
    @GameTest
    public void terminalUpgradeTierIntentUsesSharedLinkedChannelTier(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var player = helper.method_51891();

            // The local tier EMERALD differs from the channel's IRON, so the checks can tell which
            // tier was upgraded.
            chest.setTier(ChestTier.EMERALD);
            chest.setDyeColor(class_1767.field_7966);
            chest.setLinked(true);

            ColorChannel channel = LinkedDigitalStorage.get(level.method_8503()).getOrCreateChannel(class_1767.field_7966);
            clearStorage(channel);
            // The tier is set after clearing, so the channel starts at IRON whatever an earlier
            // test left.
            channel.setTier(ChestTier.IRON);

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(player, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            // A one-item stack is used; the count check after the upgrade expects none left, so
            // exactly one is spent.
            player.method_31548().method_5447(0, new class_1799(class_1802.field_8477));

            var result = SERVICE.handleIntent(
                player,
                new TerminalIntent.TerminalIntentUpgradeTier(SERVICE.toStorageRef(chest, player.method_5667())),
                sessions
            );
            if (!result.success()) {
                helper.method_73071("Expected linked shared upgrade intent to succeed, got " + result.code());
                return;
            }
            if (channel.getTier() != ChestTier.DIAMOND) {
                helper.method_73071("Expected linked shared channel to upgrade to DIAMOND, got " + channel.getTier());
                return;
            }
            if (chest.getTier() != ChestTier.EMERALD) {
                helper.method_73071("Local chest tier should remain EMERALD when upgrading linked shared storage");
                return;
            }
            // Zero left from a starting one means exactly one item was used as the upgrade cost.
            if (countInventory(player, class_1802.field_8477) != 0) {
                helper.method_73071("Expected 1 diamond to be consumed for linked shared channel upgrade");
                return;
            }

            // The snapshot must report the channel's DIAMOND, not the chest's EMERALD.
            TerminalSnapshot snapshot = SERVICE.querySnapshot(player, TerminalQuerySpec.defaults(), SERVICE.toStorageRef(chest, player.method_5667()), -1L, sessions);
            if (snapshot.tier() != ChestTier.DIAMOND) {
                helper.method_73071("Snapshot should report DIAMOND tier after linked shared upgrade");
            }
        });
    }

    /**
     * The same as the shared case, but for a private linked chest whose channel comes from
     * PrivateDigitalStorage by owner UUID and colour; the local tier NETHERITE must stay.
     */
    @GameTest
    public void terminalUpgradeTierIntentUsesPrivateLinkedChannelTier(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();

            chest.setTier(ChestTier.NETHERITE);
            chest.setPrivate(true);
            chest.setOwnerUUID(owner.method_5667());
            chest.setDyeColor(class_1767.field_7964);
            chest.setLinked(true);

            // The private channel is keyed by owner and colour, matching the owner and dye set on
            // the chest just above.
            ColorChannel channel = PrivateDigitalStorage.get(level.method_8503())
                .getOrCreateChannel(owner.method_5667(), class_1767.field_7964);
            clearStorage(channel);
            channel.setTier(ChestTier.IRON);

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            owner.method_31548().method_5447(0, new class_1799(class_1802.field_8477));

            var result = SERVICE.handleIntent(
                owner,
                new TerminalIntent.TerminalIntentUpgradeTier(SERVICE.toStorageRef(chest, owner.method_5667())),
                sessions
            );
            if (!result.success()) {
                helper.method_73071("Expected linked private upgrade intent to succeed, got " + result.code());
                return;
            }
            if (channel.getTier() != ChestTier.DIAMOND) {
                helper.method_73071("Expected linked private channel to upgrade to DIAMOND, got " + channel.getTier());
                return;
            }
            if (chest.getTier() != ChestTier.NETHERITE) {
                helper.method_73071("Local chest tier should remain NETHERITE when upgrading linked private storage");
                return;
            }
            if (countInventory(owner, class_1802.field_8477) != 0) {
                helper.method_73071("Expected 1 diamond to be consumed for linked private channel upgrade");
                return;
            }

            TerminalSnapshot snapshot = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), SERVICE.toStorageRef(chest, owner.method_5667()), -1L, sessions);
            if (snapshot.tier() != ChestTier.DIAMOND) {
                helper.method_73071("Snapshot should report DIAMOND tier after linked private upgrade");
            }
        });
    }

    /**
     * Terminal intents and Fabric transfer operations are mixed on one chest. An intent inserts 6,
     * transfers extract 2 and insert 3 of field_8687, then an intent extracts 1 of field_8687,
     * ending at 4 and 2.
     */
    @GameTest
    public void terminalAndTransferApiMutationsRemainCompatible(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            TerminalStorageRef storageRef = SERVICE.toStorageRef(chest, owner.method_5667());

            owner.method_31548().method_5447(0, new class_1799(class_1802.field_8477, 10));
            var insert = SERVICE.handleIntent(
                owner,
                new TerminalIntent.TerminalIntentInsert(storageRef, new class_1799(class_1802.field_8477), 6L),
                sessions
            );
            if (!insert.success()) {
                helper.method_73071("Intent insert should succeed before transfer operations");
            }

            // Each transfer step runs in its own outer transaction and is committed; without
            // commit, closing the try-with-resources block would roll it back.
            try (Transaction tx = Transaction.openOuter()) {
                long extracted = chest.getTransferStorage().extract(ItemVariant.of(class_1802.field_8477), 2L, tx);
                if (extracted != 2L) {
                    helper.method_73071("Transfer extract should remove 2 diamonds, got " + extracted);
                }
                tx.commit();
            }

            try (Transaction tx = Transaction.openOuter()) {
                long inserted = chest.getTransferStorage().insert(ItemVariant.of(class_1802.field_8687), 3L, tx);
                if (inserted != 3L) {
                    helper.method_73071("Transfer insert should add 3 emeralds, got " + inserted);
                }
                tx.commit();
            }

            // A fresh snapshot is needed to learn the key of field_8687, since that item was added
            // outside the terminal.
            TerminalSnapshot snapshot = SERVICE.querySnapshot(owner, TerminalQuerySpec.defaults(), storageRef, -1L, sessions);
            // -1 marks not found; the loop takes the first entry whose template matches.
            int emeraldKey = -1;
            for (TerminalEntry entry : snapshot.entries()) {
                if (entry.template().method_31574(class_1802.field_8687)) {
                    emeraldKey = entry.itemKey();
                    break;
                }
            }
            if (emeraldKey == -1) {
                helper.method_73071("Expected emerald entry after transfer insert");
                return;
            }

            // The key from the snapshot is used with the same storageRef the insert used, so
            // transfer-added items must be reachable by intent.
            var extractEmerald = SERVICE.handleIntent(owner, new TerminalIntent.TerminalIntentExtract(storageRef, emeraldKey, 1L), sessions);
            if (!extractEmerald.success()) {
                helper.method_73071("Intent extract should succeed after transfer operations");
            }
            // 6 - 2 = 4 of field_8477 and 3 - 1 = 2 of field_8687.
            if (countInStorage(chest, class_1802.field_8477) != 4L) {
                helper.method_73071("Diamond count should remain 4 after mixed terminal/transfer operations");
            }
            if (countInStorage(chest, class_1802.field_8687) != 2L) {
                helper.method_73071("Emerald count should be 2 after extracting 1 via intent");
            }
        });
    }

    /**
     * A private chest with allowOthers off must not open for a stranger through the key item's
     * remote path.
     */
    @GameTest
    public void terminalRemoteKeyPathStillEnforcesAccess(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            var stranger = helper.method_51891();

            chest.setPrivate(true);
            chest.setOwnerUUID(owner.method_5667());
            chest.setAllowOthers(false);

            // The stranger's LAST_CHEST attachment is set to this chest's level key and position
            // before the key item is used.
            stranger.setAttached(ModAttachments.LAST_CHEST, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            class_1269 result = ModItems.DIGITAL_KEY.method_7836(level, stranger, class_1268.field_5808);

            // Any result other than field_5814 counts as a failure.
            if (result != class_1269.field_5814) {
                helper.method_73071("Stranger remote key open should fail on private chest");
            }
        });
    }

    /**
     * With the system property brivalin.terminal.forceSupport set to "true",
     * clientSupportsTerminal must return true for a test player.
     */
    @GameTest
    public void terminalForceSupportPropertyBypassesHandshakeGate(class_4516 helper) {
        helper.method_36018(() -> {
            var player = helper.method_51891();
            String key = "brivalin.terminal.forceSupport";
            // The previous value is saved so the finally block can restore the JVM-wide property,
            // which every later test would otherwise see.
            String previous = System.getProperty(key);
            try {
                System.setProperty(key, "true");
                if (!TerminalNetworking.clientSupportsTerminal(player)) {
                    helper.method_73071("Expected force-support property to bypass handshake gate");
                }
            } finally {
                // System.setProperty throws on a null value, so an absent property is restored
                // with clearProperty instead.
                if (previous == null) {
                    System.clearProperty(key);
                } else {
                    System.setProperty(key, previous);
                }
            }
        });
    }

    /**
     * 1500 distinct one-item stacks must all appear in one snapshot, giving 1500 types, 1500
     * entries and a total count of 1500.
     */
    @GameTest
    public void terminalLargeSnapshotHandlesHighCardinalityEntries(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var owner = helper.method_51891();
            class_3218 level = helper.method_35943();

            int entryCount = 1500;
            // The tier is raised before the loop; the loop stops at the first deposit that returns
            // false.
            chest.setTier(ChestTier.NETHERITE);
            for (int i = 0; i < entryCount; i++) {
                class_1799 stack = new class_1799(class_1802.field_20391, 1);
                // Each stack gets its own text "probe_entry_" plus its index in component
                // field_49631, so the stacks differ and each forms its own item type.
                stack.method_57379(class_9334.field_49631, class_2561.method_43470("probe_entry_" + i));
                if (!chest.depositItem(stack)) {
                    helper.method_73071("Failed to insert synthetic entry at index " + i);
                    return;
                }
            }

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(owner, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));
            // The spec is built directly with SortMode.NAME and 5000 as its fourth value; the
            // checks expect all 1500 entries back in this one snapshot.
            TerminalSnapshot snapshot = SERVICE.querySnapshot(
                owner,
                new TerminalQuerySpec("", SortMode.NAME, 0, 5000, false),
                null,
                -1L,
                sessions
            );

            if (snapshot.totalItemTypes() != entryCount) {
                helper.method_73071("Expected " + entryCount + " item types, got " + snapshot.totalItemTypes());
            }
            if (snapshot.entries().size() != entryCount) {
                helper.method_73071("Expected snapshot entries size " + entryCount + ", got " + snapshot.entries().size());
            }
            // Each type holds one item, so the total count equals the type count.
            if (snapshot.cachedTotalCount() != entryCount) {
                helper.method_73071("Expected cached total count " + entryCount + ", got " + snapshot.cachedTotalCount());
            }
        });
    }

    /**
     * Counts how many items of the given type are in the player's inventory.
     */
    private static int countInventory(class_3222 player, class_1792 item) {
        // Sums counts over every slot up to method_5439, so several stacks of one item add up;
        // slots of 4 and 7 give 11.
        int total = 0;
        class_1661 inventory = player.method_31548();
        for (int i = 0; i < inventory.method_5439(); i++) {
            var stack = inventory.method_5438(i);
            if (stack.method_31574(item)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Counts how many items of the given type are in the storage.
     */
    private static long countInStorage(DigitalStorage storage, class_1792 item) {
        // Sums getCount over every entry with a matching template; with one entry per type, this
        // is just that entry's count.
        long total = 0;
        for (StoredItemEntry entry : storage.getItems()) {
            if (entry.getTemplate().method_31574(item)) {
                total += entry.getCount();
            }
        }
        return total;
    }

    private static long countInStorage(BrivaLinBlockEntity chest, class_1792 item) {
        // The cast shows the chest is itself a DigitalStorage. This reads the chest's own items
        // rather than getEffectiveStorage(), so tests on linked storage pass the effective storage
        // instead.
        return countInStorage((DigitalStorage) chest, item);
    }

    private static long countEntries(TerminalSnapshot snapshot, class_1792 item) {
        // Only entries present in the snapshot are counted, so this reflects what the terminal
        // reports rather than the storage itself.
        long total = 0L;
        for (TerminalEntry entry : snapshot.entries()) {
            if (entry.template().method_31574(item)) {
                total += entry.count();
            }
        }
        return total;
    }

    private static long extractCount(TerminalDelta delta, int itemKey) {
        // Returns the count of the first changed entry with this key, or -1 when none matches, a
        // value no expected count equals.
        for (TerminalEntry changed : delta.changedEntries()) {
            if (changed.itemKey() == itemKey) {
                return changed.count();
            }
        }
        return -1L;
    }

    private static void clearStorage(DigitalStorage storage) {
        // The list is emptied first, then the index is rebuilt from the now-empty list so key
        // lookups agree with it, then markDirty flags the change.
        storage.getItems().clear();
        storage.rebuildIndex();
        storage.markDirty();
    }

    // ==========================================
    // Fill Grid Intent Tests
    // ==========================================

    /**
     * Helper: opens a TerminalMenu as the current container for the given player
     * using the chest at relative position (0, 1, 0).
     */
    private static TerminalMenu openTerminalMenu(
        class_4516 helper,
        BrivaLinBlockEntity chest,
        class_3222 player
    ) {
        // The menu is built over the chest's effective storage, with no player UUID passed.
        var storage = chest.getEffectiveStorage();
        class_3218 level = helper.method_35943();
        // The position is fixed at (0, 1, 0) whatever chest is passed; every caller places its
        // chest there.
        var ref = new TerminalStorageRef.LocalChestRef(
            class_4208.method_19443(level.method_27983(), helper.method_36052(new class_2338(0, 1, 0)))
        );
        // The menu gets its own session manager, separate from the one each test passes to
        // handleIntent.
        var sessions = new TerminalSessionManager();
        sessions.setActiveChest(player, class_4208.method_19443(level.method_27983(), helper.method_36052(new class_2338(0, 1, 0))));
        // 99 is passed as the window id; assigning the menu to field_7512 makes it the menu the
        // fill intent looks for.
        var menu = new TerminalMenu(99, player.method_31548(), storage, ref, sessions, chest);
        player.field_7512 = menu;
        return menu;
    }

    /**
     * A fill intent with one slot of field_8118 takes storage from 10 to 9, puts field_8118 into
     * craft-matrix slot 0, and returns code grid_filled.
     */
    @GameTest
    public void fillGridIntentPullsItemsFromStorage(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var player = helper.method_51891();
            class_3218 level = helper.method_35943();

            chest.depositItem(new class_1799(class_1802.field_8118, 10));

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(player, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));

            // Open the menu first so the fill intent finds an open TerminalMenu
            openTerminalMenu(helper, chest, player);

            var ref = new TerminalStorageRef.LocalChestRef(
                class_4208.method_19443(level.method_27983(), helper.method_36052(pos))
            );
            // Nine positions, all class_1799.field_8037 except slot 0; list positions line up with
            // craft-matrix slots.
            List<class_1799> grid = new ArrayList<>(Collections.nCopies(9, class_1799.field_8037));
            grid.set(0, new class_1799(class_1802.field_8118));

            // The intent carries a LocalChestRef for the same chest the session and the menu point
            // at.
            var result = SERVICE.handleIntent(player, new TerminalIntent.TerminalIntentFillGrid(ref, grid), sessions);
            if (!result.success()) {
                helper.method_73071("FillGrid intent failed: " + result.code() + " - " + result.message());
            }
            if (!"grid_filled".equals(result.code())) {
                helper.method_73071("Expected code 'grid_filled', got '" + result.code() + "'");
            }

            // 10 - 1 = 9: one item per filled grid slot.
            long remaining = countInStorage(chest.getEffectiveStorage(), class_1802.field_8118);
            if (remaining != 9L) {
                helper.method_73071("Expected 9 planks in storage after fill, got " + remaining);
            }

            // The cast holds because openTerminalMenu set field_7512 to a TerminalMenu.
            TerminalMenu menu = (TerminalMenu) player.field_7512;
            var slot0 = menu.getCraftMatrix().method_5438(0);
            if (!slot0.method_31574(class_1802.field_8118)) {
                helper.method_73071("Grid slot 0 should have OAK_PLANKS, got " + slot0);
            }
        });
    }

    /**
     * Without a TerminalMenu on field_7512, the fill intent must fail with code wrong_menu.
     */
    @GameTest
    public void fillGridIntentFailsWhenNoTerminalMenuOpen(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var player = helper.method_51891();
            class_3218 level = helper.method_35943();

            // Storage holds enough to fill the grid, so the failure can only come from the menu
            // check.
            chest.depositItem(new class_1799(class_1802.field_20391, 10));

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(player, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));

            var ref = new TerminalStorageRef.LocalChestRef(
                class_4208.method_19443(level.method_27983(), helper.method_36052(pos))
            );
            List<class_1799> grid = new ArrayList<>(Collections.nCopies(9, class_1799.field_8037));
            grid.set(0, new class_1799(class_1802.field_20391));

            // No TerminalMenu is open — no openTerminalMenu call
            var result = SERVICE.handleIntent(player, new TerminalIntent.TerminalIntentFillGrid(ref, grid), sessions);
            if (result.success()) {
                helper.method_73071("FillGrid should fail when no TerminalMenu is open");
            }
            if (!"wrong_menu".equals(result.code())) {
                helper.method_73071("Expected code 'wrong_menu', got '" + result.code() + "'");
            }
        });
    }

    /**
     * Three grid slots each ask for one field_8477 and storage has exactly 3, so all are pulled
     * out and each of slots 0 to 2 holds one.
     */
    @GameTest
    public void fillGridIntentMutatesStorageThroughAuthoritativePath(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var player = helper.method_51891();
            class_3218 level = helper.method_35943();

            chest.depositItem(new class_1799(class_1802.field_8477, 3));

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(player, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));

            openTerminalMenu(helper, chest, player);

            var ref = new TerminalStorageRef.LocalChestRef(
                class_4208.method_19443(level.method_27983(), helper.method_36052(pos))
            );
            List<class_1799> grid = new ArrayList<>(Collections.nCopies(9, class_1799.field_8037));
            grid.set(0, new class_1799(class_1802.field_8477));
            grid.set(1, new class_1799(class_1802.field_8477));
            grid.set(2, new class_1799(class_1802.field_8477));

            var result = SERVICE.handleIntent(player, new TerminalIntent.TerminalIntentFillGrid(ref, grid), sessions);
            if (!result.success()) {
                helper.method_73071("FillGrid should succeed: " + result.code() + " " + result.message());
            }

            // Storage should be empty — all diamonds pulled to grid
            long remaining = countInStorage(chest.getEffectiveStorage(), class_1802.field_8477);
            if (remaining != 0L) {
                helper.method_73071("Expected 0 diamonds in storage (all pulled to grid), got " + remaining);
            }

            TerminalMenu menu = (TerminalMenu) player.field_7512;
            // Each of the three requested slots is checked separately, so a fill that stacked all
            // three into one slot fails.
            for (int i = 0; i < 3; i++) {
                var slot = menu.getCraftMatrix().method_5438(i);
                if (!slot.method_31574(class_1802.field_8477)) {
                    helper.method_73071("Grid slot " + i + " should have DIAMOND, got " + slot);
                }
            }
        });
    }

    /**
     * Grid fill must change storage in a way the version tracks. The version afterwards is above
     * the one before, and a new snapshot shows 10 - 1 = 9 of field_8620.
     */
    @GameTest
    public void fillGridIntentStorageProducesCorrectSnapshotDelta(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            var player = helper.method_51891();
            class_3218 level = helper.method_35943();

            chest.depositItem(new class_1799(class_1802.field_8620, 10));

            TerminalSessionManager sessions = new TerminalSessionManager();
            sessions.setActiveChest(player, class_4208.method_19443(level.method_27983(), helper.method_36052(pos)));

            openTerminalMenu(helper, chest, player);

            // The baseline version is read after the menu is opened, so only the fill itself
            // should advance it.
            TerminalSnapshot before = SERVICE.querySnapshot(player, TerminalQuerySpec.defaults(), null, -1L, sessions);
            long versionBefore = before.storageVersion();

            var ref = new TerminalStorageRef.LocalChestRef(
                class_4208.method_19443(level.method_27983(), helper.method_36052(pos))
            );
            List<class_1799> grid = new ArrayList<>(Collections.nCopies(9, class_1799.field_8037));
            grid.set(0, new class_1799(class_1802.field_8620));

            // The result is not checked here; the version and count checks after it cover success.
            SERVICE.handleIntent(player, new TerminalIntent.TerminalIntentFillGrid(ref, grid), sessions);

            TerminalSnapshot after = SERVICE.querySnapshot(player, TerminalQuerySpec.defaults(), null, -1L, sessions);
            if (after.storageVersion() <= versionBefore) {
                helper.method_73071("Storage version should have advanced after fill, was " + versionBefore + " now " + after.storageVersion());
            }

            long storedIron = 0;
            for (TerminalEntry entry : after.entries()) {
                if (entry.template().method_31574(class_1802.field_8620)) {
                    // The last matching entry wins; with one stored type there is only one such
                    // entry.
                    storedIron = entry.count();
                }
            }
            if (storedIron != 9L) {
                helper.method_73071("Snapshot should show 9 iron after fill, got " + storedIron);
            }
        });
    }
}
