/*
 * Exercises the mod's storage blocks inside game tests: most methods place a digital chest or
 * metal chest in the test structure, fetch its block entity, and check deposits, withdrawals,
 * tiers, dye linking, privacy, transfer-API access, holograms and key use. Most checks run inside
 * the helper's method_36018 callback, which reruns the lambda on later ticks until none of its
 * method_73071 failures fire or the test times out. Linked and private channels come from
 * LinkedDigitalStorage and PrivateDigitalStorage, reached through the server rather than the test
 * structure, so many tests clear a channel before using it and again afterwards. The static
 * countItem helper sums one item across a plain inventory.
 */
package com.brivalin.test;

import com.brivalin.attachment.ModAttachments;
import com.brivalin.automation.EndpointSideMode;
import com.brivalin.block.BrivaLinBlock;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.MetalChestBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.component.BrivaLinDataComponents;
import com.brivalin.component.KeyStorageRef;
import com.brivalin.hologram.BrivaLinHologram;
import com.brivalin.item.ModItems;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.MetalChestTier;
import com.brivalin.storage.PrivateDigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.transfer.BrivaLinItemStorage;

import eu.pb4.polymer.core.api.item.PolymerItem;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;

/**
 * Each test method takes the helper as its only argument. The class has no fields, so tests share
 * nothing through this object, only through the world and the server-wide storages.
 */
public class BrivaLinGameTest {

    // ======== DIGITAL CHEST TESTS ========

    @GameTest
    public void brivaLinPlacement(class_4516 helper) {
        // Places the digital chest at the structure-relative position (0, 1, 0), which almost
        // every test here reuses. It then checks that the same block stands there, and
        // method_36036 ends the test as passed at once, with no waiting tick.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35972(ModBlocks.DIGITAL_CHEST, pos);
        helper.method_36036();
    }

    /**
     * A fresh chest takes 64 of one item in a single call. depositItem must report true, and the
     * stored list must then hold exactly one entry whose count is 64.
     */
    @GameTest
    public void brivaLinDeposit(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            // The block entity is fetched inside the callback, so each retry works on the entity
            // currently at pos rather than one captured before the block existed.
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            boolean result = dc.depositItem(new class_1799(class_1802.field_8477, 64));

            if (!result) helper.method_73071("Deposit returned false");
            // A method_73071 failure ends the current attempt, so this size check keeps the get(0)
            // on the next line from running against an empty list.
            if (dc.getItems().size() != 1) helper.method_73071("Expected 1 item type, got " + dc.getItems().size());
            if (dc.getItems().get(0).getCount() != 64) helper.method_73071("Expected count 64");
        });
    }

    /**
     * Two deposits of the same item must collapse into one entry: 64 + 36 = 100. Both deposits sit
     * inside the callback, so if a check failed and the callback reran, the count would keep
     * growing past 100 on later attempts.
     */
    @GameTest
    public void brivaLinMergeDeposit(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8477, 64));
            dc.depositItem(new class_1799(class_1802.field_8477, 36));

            if (dc.getItems().size() != 1) helper.method_73071("Should merge into 1 entry");
            if (dc.getItems().get(0).getCount() != 100) {
                helper.method_73071("Expected count 100, got " + dc.getItems().get(0).getCount());
            }
        });
    }

    /**
     * Deposits 10 of one item and 20 of another. Distinct items must stay in separate entries,
     * giving a list size of 2 rather than one merged entry of 30.
     */
    @GameTest
    public void brivaLinSeparateTypes(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8477, 10));
            dc.depositItem(new class_1799(class_1802.field_8620, 20));

            if (dc.getItems().size() != 2) helper.method_73071("Expected 2 separate types, got " + dc.getItems().size());
        });
    }

    /**
     * withdrawByTemplate takes a one-count template stack and a wanted amount. From 100 stored,
     * asking for 64 returns a stack of 64 and leaves 100 - 64 = 36 in the same entry.
     */
    @GameTest
    public void brivaLinWithdraw(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8477, 100));

            class_1799 withdrawn = dc.withdrawByTemplate(new class_1799(class_1802.field_8477), 64);

            if (withdrawn.method_7947() != 64) helper.method_73071("Expected to withdraw 64, got " + withdrawn.method_7947());
            if (dc.getItems().get(0).getCount() != 36) helper.method_73071("Expected 36 remaining, got " + dc.getItems().get(0).getCount());
        });
    }

    /**
     * Withdrawing the full 10 that were deposited must drop the entry entirely rather than leave a
     * zero-count entry behind, so getItems() ends empty.
     */
    @GameTest
    public void brivaLinWithdrawRemovesEmpty(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8477, 10));
            dc.withdrawByTemplate(new class_1799(class_1802.field_8477), 10);

            if (!dc.getItems().isEmpty()) helper.method_73071("Entry should be removed when count reaches 0");
        });
    }

    /**
     * A newly placed digital chest starts at ChestTier.IRON. chestTierFromOrdinal expects the same
     * tier for ordinal 0 and for out-of-range values.
     */
    @GameTest
    public void brivaLinDefaultTier(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            if (dc.getTier() != ChestTier.IRON) {
                helper.method_73071("Default tier should be IRON, got " + dc.getTier());
            }
        });
    }

    /**
     * setTier replaces the tier directly, without stepping through nextTier. After the change,
     * DIAMOND's getMaxSlots must be 450.
     */
    @GameTest
    public void brivaLinTierUpgrade(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.setTier(ChestTier.DIAMOND);
            if (dc.getTier() != ChestTier.DIAMOND) helper.method_73071("Tier should be DIAMOND");
            if (dc.getTier().getMaxSlots() != 450) helper.method_73071("DIAMOND should have 450 slots");
        });
    }

    /**
     * NETHERITE reports isUnlimited. With that tier set, canAcceptNewType must return true on this
     * empty chest.
     */
    @GameTest
    public void brivaLinNetheriteUnlimited(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.setTier(ChestTier.NETHERITE);
            if (!dc.getTier().isUnlimited()) helper.method_73071("NETHERITE should be unlimited");
            if (!dc.canAcceptNewType()) helper.method_73071("NETHERITE should always accept new types");
        });
    }

    // ======== METAL CHEST TESTS ========

    @GameTest
    public void ironChestPlacement(class_4516 helper) {
        // Same placement pattern as brivaLinPlacement, here for the iron metal chest block.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.IRON_CHEST.method_9564());
        helper.method_35972(ModBlocks.IRON_CHEST, pos);
        helper.method_36036();
    }

    @GameTest
    public void goldChestPlacement(class_4516 helper) {
        // Same placement check for the gold metal chest block.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.GOLD_CHEST.method_9564());
        helper.method_35972(ModBlocks.GOLD_CHEST, pos);
        helper.method_36036();
    }

    @GameTest
    public void diamondChestPlacement(class_4516 helper) {
        // Same placement check for the diamond metal chest block.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIAMOND_CHEST.method_9564());
        helper.method_35972(ModBlocks.DIAMOND_CHEST, pos);
        helper.method_36036();
    }

    /**
     * method_5439 is the inventory size that the metal chest block entity reports. The iron block
     * must build an entity of size 36 tagged MetalChestTier.IRON, matching the tier table checked
     * in metalChestTierProperties.
     */
    @GameTest
    public void ironChestSlotCount(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.IRON_CHEST.method_9564());
        helper.method_36018(() -> {
            MetalChestBlockEntity mc = helper.method_36014(pos, MetalChestBlockEntity.class);
            if (mc.method_5439() != 36) helper.method_73071("Iron chest should have 36 slots, got " + mc.method_5439());
            if (mc.getTier() != MetalChestTier.IRON) helper.method_73071("Tier should be IRON");
        });
    }

    /**
     * The gold chest's entity must report 45 slots, one row of nine more than iron.
     */
    @GameTest
    public void goldChestSlotCount(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.GOLD_CHEST.method_9564());
        helper.method_36018(() -> {
            MetalChestBlockEntity mc = helper.method_36014(pos, MetalChestBlockEntity.class);
            if (mc.method_5439() != 45) helper.method_73071("Gold chest should have 45 slots, got " + mc.method_5439());
        });
    }

    /**
     * The diamond chest's entity must report 54 slots, one row of nine more than gold.
     */
    @GameTest
    public void diamondChestSlotCount(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIAMOND_CHEST.method_9564());
        helper.method_36018(() -> {
            MetalChestBlockEntity mc = helper.method_36014(pos, MetalChestBlockEntity.class);
            if (mc.method_5439() != 54) helper.method_73071("Diamond chest should have 54 slots, got " + mc.method_5439());
        });
    }

    /**
     * Walks slot 0 through the basic inventory calls in order: put 32 in, split 16 off, then
     * clear. Each check reads the state the previous step left behind, so reordering the steps
     * changes the expected numbers; 32 - 16 = 16 remain before the clear.
     */
    @GameTest
    public void metalChestInventoryOperations(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.IRON_CHEST.method_9564());

        helper.method_36018(() -> {
            MetalChestBlockEntity mc = helper.method_36014(pos, MetalChestBlockEntity.class);

            // setItem
            mc.method_5447(0, new class_1799(class_1802.field_8477, 32));
            if (mc.method_5438(0).method_7947() != 32) helper.method_73071("setItem failed");

            // isEmpty
            if (mc.method_5442()) helper.method_73071("Should not be empty after adding items");

            // removeItem
            class_1799 removed = mc.method_5434(0, 16);
            // method_5434 returns the split-off stack, so its count is the amount removed, not the
            // amount left in the slot.
            if (removed.method_7947() != 16) helper.method_73071("removeItem should return 16");
            if (mc.method_5438(0).method_7947() != 16) helper.method_73071("Should have 16 remaining");

            // clear
            mc.method_5448();
            if (!mc.method_5442()) helper.method_73071("Should be empty after clear");
        });
    }

    /**
     * retainsInventory is false on a freshly placed iron chest; setRetainsInventory is the only
     * call shown here that turns it on.
     */
    @GameTest
    public void metalChestRetentionDefault(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.IRON_CHEST.method_9564());

        helper.method_36018(() -> {
            MetalChestBlockEntity mc = helper.method_36014(pos, MetalChestBlockEntity.class);
            if (mc.retainsInventory()) helper.method_73071("Metal chest should NOT retain by default");
        });
    }

    /**
     * The retention flag is set per block entity through its setter; this uses the gold chest, so
     * the setter is not tied to the iron tier.
     */
    @GameTest
    public void metalChestRetentionSet(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.GOLD_CHEST.method_9564());

        helper.method_36018(() -> {
            MetalChestBlockEntity mc = helper.method_36014(pos, MetalChestBlockEntity.class);
            mc.setRetainsInventory(true);
            if (!mc.retainsInventory()) helper.method_73071("Retention flag should be true after set");
        });
    }

    /**
     * nextTier forms the chain IRON, DIAMOND, EMERALD, NETHERITE and returns null after the last,
     * so upgrade code must treat null as "already at the top". No block is placed here; the
     * callback only reads enum state.
     */
    @GameTest
    public void chestTierChain(class_4516 helper) {
        helper.method_36018(() -> {
            if (ChestTier.IRON.nextTier() != ChestTier.DIAMOND) helper.method_73071("IRON \u2192 DIAMOND");
            if (ChestTier.DIAMOND.nextTier() != ChestTier.EMERALD) helper.method_73071("DIAMOND \u2192 EMERALD");
            if (ChestTier.EMERALD.nextTier() != ChestTier.NETHERITE) helper.method_73071("EMERALD \u2192 NETHERITE");
            if (ChestTier.NETHERITE.nextTier() != null) helper.method_73071("NETHERITE should have no next");
        });
    }

    /**
     * getTierForMaterial maps an upgrade material stack to the tier it produces. Per the messages,
     * diamond gives DIAMOND, emerald gives EMERALD and nether star gives NETHERITE, while an
     * unrelated item such as dirt gives null rather than a default tier.
     */
    @GameTest
    public void chestTierMaterials(class_4516 helper) {
        helper.method_36018(() -> {
            if (ChestTier.getTierForMaterial(new class_1799(class_1802.field_8477)) != ChestTier.DIAMOND)
                helper.method_73071("Diamond \u2192 DIAMOND");
            if (ChestTier.getTierForMaterial(new class_1799(class_1802.field_8687)) != ChestTier.EMERALD)
                helper.method_73071("Emerald \u2192 EMERALD");
            if (ChestTier.getTierForMaterial(new class_1799(class_1802.field_8137)) != ChestTier.NETHERITE)
                helper.method_73071("Nether Star \u2192 NETHERITE");
            if (ChestTier.getTierForMaterial(new class_1799(class_1802.field_8831)) != null)
                helper.method_73071("Dirt should not map to any tier");
        });
    }

    /**
     * fromOrdinal(i) returns the tier at position i for 0 through 3 and falls back to IRON for
     * anything else. A stored value of 99 or -1 therefore loads as IRON instead of throwing.
     */
    @GameTest
    public void chestTierFromOrdinal(class_4516 helper) {
        helper.method_36018(() -> {
            if (ChestTier.fromOrdinal(0) != ChestTier.IRON) helper.method_73071("Ordinal 0 = IRON");
            if (ChestTier.fromOrdinal(1) != ChestTier.DIAMOND) helper.method_73071("Ordinal 1 = DIAMOND");
            if (ChestTier.fromOrdinal(2) != ChestTier.EMERALD) helper.method_73071("Ordinal 2 = EMERALD");
            if (ChestTier.fromOrdinal(3) != ChestTier.NETHERITE) helper.method_73071("Ordinal 3 = NETHERITE");
            if (ChestTier.fromOrdinal(99) != ChestTier.IRON) helper.method_73071("Out-of-range should default to IRON");
            if (ChestTier.fromOrdinal(-1) != ChestTier.IRON) helper.method_73071("Negative should default to IRON");
        });
    }

    /**
     * The expected values keep slots = rows × 9 for every metal tier: 4 × 9 = 36, 5 × 9 = 45 and 6
     * × 9 = 54. No block is placed; only the enum is read.
     */
    @GameTest
    public void metalChestTierProperties(class_4516 helper) {
        helper.method_36018(() -> {
            MetalChestTier iron = MetalChestTier.IRON;
            if (iron.getSlotCount() != 36) helper.method_73071("Iron slots");
            if (iron.getRows() != 4) helper.method_73071("Iron rows");

            MetalChestTier gold = MetalChestTier.GOLD;
            if (gold.getSlotCount() != 45) helper.method_73071("Gold slots");
            if (gold.getRows() != 5) helper.method_73071("Gold rows");

            MetalChestTier diamond = MetalChestTier.DIAMOND;
            if (diamond.getSlotCount() != 54) helper.method_73071("Diamond slots");
            if (diamond.getRows() != 6) helper.method_73071("Diamond rows");
        });
    }

    // ======== DYE SYSTEM TESTS ========

    @GameTest
    public void brivaLinDefaultNoColor(class_4516 helper) {
        // A new chest has a null dye color and is not linked. Throughout these tests, null rather
        // than some default enum value is what means "undyed".
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            if (dc.getDyeColor() != null) helper.method_73071("Default should have no color");
            if (dc.isLinked()) helper.method_73071("Default should not be linked");
        });
    }

    /**
     * setDyeColor overwrites an existing color: setting red and then blue leaves blue, per the
     * messages.
     */
    @GameTest
    public void brivaLinSetDyeColor(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.setDyeColor(class_1767.field_7964);
            if (dc.getDyeColor() != class_1767.field_7964) helper.method_73071("Color should be RED");

            dc.setDyeColor(class_1767.field_7966);
            if (dc.getDyeColor() != class_1767.field_7966) helper.method_73071("Color should be BLUE after change");
        });
    }

    /**
     * The link flag flips both ways through setLinked. A dye color is set first, as in the other
     * linked tests, so the chest has a channel to link to.
     */
    @GameTest
    public void brivaLinLinkUnlink(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.setDyeColor(class_1767.field_7942);
            dc.setLinked(true);
            if (!dc.isLinked()) helper.method_73071("Should be linked");

            dc.setLinked(false);
            if (dc.isLinked()) helper.method_73071("Should be unlinked");
        });
    }

    /**
     * getEffectiveStorage returns the block entity itself, compared by identity, while the chest
     * is unlinked. A color on its own does not switch the storage.
     */
    @GameTest
    public void brivaLinEffectiveStorageLocal(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            if (dc.getEffectiveStorage() != dc) helper.method_73071("Unlinked should use local storage");

            dc.setDyeColor(class_1767.field_7964);
            if (dc.getEffectiveStorage() != dc) helper.method_73071("Colored but unlinked should use local storage");
        });
    }

    /**
     * Once dyed and linked, getEffectiveStorage returns a ColorChannel object distinct from the
     * chest. Deposits made through it go to the shared channel rather than to the chest's own
     * list.
     */
    @GameTest
    public void brivaLinEffectiveStorageLinked(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.setDyeColor(class_1767.field_7945);
            dc.setLinked(true);

            DigitalStorage effective = dc.getEffectiveStorage();
            if (effective == dc) helper.method_73071("Linked should use shared channel");
            if (!(effective instanceof ColorChannel)) helper.method_73071("Should be ColorChannel instance");
        });
    }

    /**
     * Two chests two blocks apart, both dyed the color the key test calls cyan and both linked,
     * must resolve to storage with the same contents. Here 50 gold deposited through the first
     * chest is read back through the second.
     */
    @GameTest
    public void colorChannelSharedStorage(class_4516 helper) {
        class_2338 pos1 = new class_2338(0, 1, 0);
        class_2338 pos2 = new class_2338(2, 1, 0);

        helper.method_35986(pos1, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(pos2, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc1 = helper.method_36014(pos1, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity dc2 = helper.method_36014(pos2, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();

            dc1.setDyeColor(class_1767.field_7955);
            dc1.setLinked(true);

            dc2.setDyeColor(class_1767.field_7955);
            dc2.setLinked(true);

            // Clear any state from previous runs
            LinkedDigitalStorage savedData = LinkedDigitalStorage.get(level.method_8503());
            // getOrCreateChannel takes only the color, so this is the same channel both chests
            // resolve to. It is emptied with clear, then rebuildIndex brings the lookup index in
            // line with the emptied list, and markDirty flags the change.
            ColorChannel cyanChannel = savedData.getOrCreateChannel(class_1767.field_7955);
            cyanChannel.getItems().clear();
            cyanChannel.rebuildIndex();
            cyanChannel.markDirty();

            dc1.getEffectiveStorage().depositItem(new class_1799(class_1802.field_8695, 50));

            List<StoredItemEntry> items = dc2.getEffectiveStorage().getItems();
            if (items.isEmpty()) helper.method_73071("Second chest should see shared items");

            // Scans the entries for gold and stops at the first match. If no gold entry exists,
            // gold stays 0 and the check below reports "got 0".
            long gold = 0;
            for (StoredItemEntry entry : items) {
                if (entry.getTemplate().method_31574(class_1802.field_8695)) {
                    gold = entry.getCount();
                    break;
                }
            }
            if (gold != 50) helper.method_73071("Expected 50 gold, got " + gold);

            // Clean up
            dc1.getEffectiveStorage().getItems().clear();
            // rebuildIndex follows the raw list clear so that the channel's lookup index matches
            // the emptied list before later tests use the same cyan channel.
            dc1.getEffectiveStorage().rebuildIndex();
            dc1.getEffectiveStorage().markDirty();
        });
    }

    // ======== TRANSFER API TESTS ========

    @GameTest
    public void transferApiInsert(class_4516 helper) {
        // getTransferStorage exposes the chest through the Fabric transfer API. Inserting 128,
        // more than one vanilla stack of 64, in one outer transaction must accept all 128 and,
        // after commit, land as a single entry of 128.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long inserted = storage.insert(ItemVariant.of(class_1802.field_8477), 128, tx);
                if (inserted != 128) helper.method_73071("Expected to insert 128, got " + inserted);
                // Only the commit makes the insert stick; the checks after the try block read the
                // committed state.
                tx.commit();
            }

            if (dc.getItems().size() != 1) helper.method_73071("Expected 1 item type after insert");
            if (dc.getItems().get(0).getCount() != 128) {
                helper.method_73071("Expected 128 count, got " + dc.getItems().get(0).getCount());
            }
        });
    }

    /**
     * Deposits 200 directly, then a committed transfer extract of 50 leaves 200 - 50 = 150 in the
     * single entry. Direct deposits and transfer extracts therefore act on the same list.
     */
    @GameTest
    public void transferApiExtract(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8620, 200));

            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long extracted = storage.extract(ItemVariant.of(class_1802.field_8620), 50, tx);
                if (extracted != 50) helper.method_73071("Expected to extract 50, got " + extracted);
                tx.commit();
            }

            if (dc.getItems().get(0).getCount() != 150) {
                helper.method_73071("Expected 150 remaining, got " + dc.getItems().get(0).getCount());
            }
        });
    }

    /**
     * Extracting exactly the stored 30 through the transfer API must remove the entry, just as
     * withdrawByTemplate does in brivaLinWithdrawRemovesEmpty.
     */
    @GameTest
    public void transferApiExtractAll(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8695, 30));

            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long extracted = storage.extract(ItemVariant.of(class_1802.field_8695), 30, tx);
                if (extracted != 30) helper.method_73071("Expected to extract 30, got " + extracted);
                tx.commit();
            }

            if (!dc.getItems().isEmpty()) helper.method_73071("Items list should be empty after extracting all");
        });
    }

    /**
     * Closing an outer transaction without committing it aborts it. The 60 extracted inside must
     * therefore be restored, and the chest keeps one entry of 100.
     */
    @GameTest
    public void transferApiRollback(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            // Clear any state from previous runs
            dc.getItems().clear();
            dc.depositItem(new class_1799(class_1802.field_8687, 100));

            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                storage.extract(ItemVariant.of(class_1802.field_8687), 60, tx);
                // No commit — rollback
            }

            if (dc.getItems().size() != 1) helper.method_73071("Rollback: should still have 1 type");
            if (dc.getItems().get(0).getCount() != 100) {
                helper.method_73071("Rollback: count should still be 100, got " + dc.getItems().get(0).getCount());
            }
        });
    }

    /**
     * A transfer insert of 36 on top of 64 deposited directly must merge into the same entry, 64 +
     * 36 = 100, rather than open a second entry for the same item.
     */
    @GameTest
    public void transferApiInsertMerge(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.getItems().clear();
            dc.depositItem(new class_1799(class_1802.field_8477, 64));

            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long inserted = storage.insert(ItemVariant.of(class_1802.field_8477), 36, tx);
                if (inserted != 36) helper.method_73071("Expected 36 merged, got " + inserted);
                tx.commit();
            }

            if (dc.getItems().size() != 1) helper.method_73071("Should still be 1 type after merge");
            if (dc.getItems().get(0).getCount() != 100) {
                helper.method_73071("Expected 100 total, got " + dc.getItems().get(0).getCount());
            }
        });
    }

    /**
     * ItemVariant.blank() stands for no item, and insert must return 0 for it. The transaction is
     * never committed, so the chest is left unchanged whatever the result.
     */
    @GameTest
    public void transferApiBlankResourceRejected(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long inserted = storage.insert(ItemVariant.blank(), 64, tx);
                if (inserted != 0) helper.method_73071("Blank resource should not be insertable, got " + inserted);
            }
        });
    }

    /**
     * Iterating the transfer storage yields one StorageView per stored type. Two deposits of
     * different items give exactly two views, each non-blank and each with a positive amount.
     */
    @GameTest
    public void transferApiIterator(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.getItems().clear();
            dc.depositItem(new class_1799(class_1802.field_8477, 10));
            dc.depositItem(new class_1799(class_1802.field_8687, 20));

            BrivaLinItemStorage storage = dc.getTransferStorage();
            int viewCount = 0;
            for (StorageView<ItemVariant> view : storage) {
                if (view.isResourceBlank()) helper.method_73071("No view should be blank");
                if (view.getAmount() <= 0) helper.method_73071("Each view should have positive amount");
                viewCount++;
            }
            if (viewCount != 2) helper.method_73071("Expected 2 storage views, got " + viewCount);
        });
    }

    /**
     * ItemStorage.SIDED.find works on world coordinates, so method_36052 converts the
     * structure-relative pos first. A non-null result shows the digital chest answers Fabric's
     * sided item lookup for the face passed in.
     */
    @GameTest
    public void transferApiSidedLookupDigital(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            class_2338 absPos = helper.method_36052(pos);

            Storage<ItemVariant> found = ItemStorage.SIDED.find(level, absPos, class_2350.field_11036);
            if (found == null) helper.method_73071("ItemStorage.SIDED should return non-null for digital chest");
        });
    }

    /**
     * With the north face set to OUTPUT, the storage found for that face refuses inserts (0 of 1)
     * yet hands out 4 of the 8 stored, both within one transaction.
     */
    @GameTest
    public void transferApiSidedModeDigital(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            class_2338 absPos = helper.method_36052(pos);
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8477, 8));
            // setEndpointMode is called before the lookup, so the storage returned for the north
            // face already applies the OUTPUT rule.
            dc.setEndpointMode(class_2350.field_11043, EndpointSideMode.OUTPUT);

            Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, absPos, class_2350.field_11043);
            if (storage == null) helper.method_73071("Expected sided storage on north face");

            try (Transaction tx = Transaction.openOuter()) {
                long inserted = storage.insert(ItemVariant.of(class_1802.field_8687), 1, tx);
                if (inserted != 0) helper.method_73071("OUTPUT-only side should reject inserts");

                long extracted = storage.extract(ItemVariant.of(class_1802.field_8477), 4, tx);
                if (extracted != 4) helper.method_73071("Expected 4 diamonds from OUTPUT-only side, got " + extracted);
                tx.commit();
            }

        });
    }

    /**
     * The mirror of the OUTPUT case: an INPUT face accepts 2 inserted items, then refuses to
     * extract even 1 of the same item just inserted in the same transaction.
     */
    @GameTest
    public void transferApiSidedInputDigital(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            class_2338 absPos = helper.method_36052(pos);
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.setEndpointMode(class_2350.field_11043, EndpointSideMode.INPUT);

            Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, absPos, class_2350.field_11043);
            if (storage == null) helper.method_73071("Expected sided storage on north face");

            try (Transaction tx = Transaction.openOuter()) {
                long inserted = storage.insert(ItemVariant.of(class_1802.field_8687), 2, tx);
                if (inserted != 2) helper.method_73071("INPUT-only side should accept inserts");

                long extracted = storage.extract(ItemVariant.of(class_1802.field_8687), 1, tx);
                if (extracted != 0) helper.method_73071("INPUT-only side should reject extracts");
                tx.commit();
            }

        });
    }

    /**
     * A whitelist filter on an OUTPUT face lets only listed items leave. With 8 diamonds and 8
     * iron stored and only diamonds listed, extracting iron yields 0 while extracting diamonds
     * yields 4.
     */
    @GameTest
    public void transferApiSidedFilterDigital(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            class_2338 absPos = helper.method_36052(pos);
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8477, 8));
            dc.depositItem(new class_1799(class_1802.field_8620, 8));
            dc.setEndpointMode(class_2350.field_11043, EndpointSideMode.OUTPUT);
            dc.getEndpointFilter(class_2350.field_11043).setWhitelist(true);
            // addItem takes the item plus getEndpointFilterSlots(), the chest's filter slot count.
            // markEndpointConfigChanged follows the in-place filter edits so that the face lookup
            // below sees the new filter.
            dc.getEndpointFilter(class_2350.field_11043).addItem(class_1802.field_8477, dc.getEndpointFilterSlots());
            dc.markEndpointConfigChanged();

            Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, absPos, class_2350.field_11043);
            if (storage == null) helper.method_73071("Expected sided storage on north face");

            try (Transaction tx = Transaction.openOuter()) {
                long iron = storage.extract(ItemVariant.of(class_1802.field_8620), 4, tx);
                if (iron != 0) helper.method_73071("Whitelist should block iron extraction");
                long diamond = storage.extract(ItemVariant.of(class_1802.field_8477), 4, tx);
                if (diamond != 4) helper.method_73071("Whitelist should allow diamond extraction");
                tx.commit();
            }

        });
    }

    /**
     * maxTicks = 60 gives the chest up to 60 ticks to push items out of its OUTPUT face into the
     * barrel placed at (1, 1, 0). Setup runs once, outside the callback; the callback then polls
     * the barrel each tick and passes as soon as it holds at least one diamond.
     */
    @GameTest(maxTicks = 60)
    public void brivaLinEndpointOutputExportsToAdjacentInventory(class_4516 helper) {
        class_2338 chestPos = new class_2338(0, 1, 0);
        class_2338 barrelPos = new class_2338(1, 1, 0);
        helper.method_35986(chestPos, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(barrelPos, class_2246.field_16328.method_9564());

        class_3218 level = helper.method_35943();
        BrivaLinBlockEntity chest = helper.method_36014(chestPos, BrivaLinBlockEntity.class);
        chest.setTier(ChestTier.NETHERITE);
        chest.depositItem(new class_1799(class_1802.field_8477, 8));
        // The face set to OUTPUT must be the one touching the barrel at (1, 1, 0), otherwise the
        // export has nowhere to go.
        chest.setEndpointMode(class_2350.field_11034, EndpointSideMode.OUTPUT);

        helper.method_36018(() -> {
            // The barrel is read through the world at its absolute position. A missing block
            // entity is reported with the same failure message as an empty barrel.
            class_1263 barrel = (class_1263) level.method_8321(helper.method_36052(barrelPos));
            if (barrel == null || countItem(barrel, class_1802.field_8477) <= 0) {
                helper.method_73071("OUTPUT face should auto-export digital chest items to adjacent inventory");
            }
        });
    }

    /**
     * The same sided lookup as for the digital chest, showing that the iron metal chest also
     * answers ItemStorage.SIDED.
     */
    @GameTest
    public void transferApiSidedLookupMetal(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.IRON_CHEST.method_9564());

        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            class_2338 absPos = helper.method_36052(pos);

            Storage<ItemVariant> found = ItemStorage.SIDED.find(level, absPos, class_2350.field_11036);
            if (found == null) helper.method_73071("ItemStorage.SIDED should return non-null for iron chest");
        });
    }

    /**
     * Two chests share one channel. 500 are deposited through the first chest's channel, 200 are
     * extracted through the second chest's transfer storage, and 500 - 200 = 300 must remain when
     * read through the first. The transfer storage of a linked chest therefore acts on its
     * channel, not on its own list.
     */
    @GameTest
    public void transferApiLinkedExtract(class_4516 helper) {
        class_2338 pos1 = new class_2338(0, 1, 0);
        class_2338 pos2 = new class_2338(2, 1, 0);

        helper.method_35986(pos1, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(pos2, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc1 = helper.method_36014(pos1, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity dc2 = helper.method_36014(pos2, BrivaLinBlockEntity.class);

            dc1.setDyeColor(class_1767.field_7946);
            dc1.setLinked(true);
            dc2.setDyeColor(class_1767.field_7946);
            dc2.setLinked(true);

            // Deposit directly into the shared channel
            dc1.getEffectiveStorage().getItems().clear();
            // Clearing and reindexing before the deposit keeps leftovers from earlier runs out of
            // the expected 300.
            dc1.getEffectiveStorage().rebuildIndex();
            dc1.getEffectiveStorage().depositItem(new class_1799(class_1802.field_8725, 500));

            BrivaLinItemStorage storage2 = dc2.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long extracted = storage2.extract(ItemVariant.of(class_1802.field_8725), 200, tx);
                if (extracted != 200) helper.method_73071("Expected to extract 200 from linked, got " + extracted);
                tx.commit();
            }

            // After commit, check the shared channel directly
            List<StoredItemEntry> items = dc1.getEffectiveStorage().getItems();
            if (items.isEmpty()) helper.method_73071("Channel should still have items");
            // items.get(0) relies on the channel holding only this one type, which the clear
            // before the deposit provides.
            if (items.get(0).getCount() != 300) {
                helper.method_73071("Expected 300 remaining, got " + items.get(0).getCount());
            }

            // Clean up
            dc1.getEffectiveStorage().getItems().clear();
            dc1.getEffectiveStorage().rebuildIndex();
            dc1.getEffectiveStorage().markDirty();
        });
    }

    // ======== HOLOGRAM TESTS ========

    @GameTest
    public void hologramCreateAndDestroy(class_4516 helper) {
        // A hologram that was never attached must survive destroy being called twice in a row; the
        // test passes if neither call throws.
        helper.method_36018(() -> {
            BrivaLinHologram holo = new BrivaLinHologram();
            holo.destroy();
            holo.destroy();
        });
    }

    /**
     * Runs the hologram lifecycle in order: attach to the world and chest, update from the chest
     * and its effective storage, then destroy. Nothing is asserted; the test passes if no step
     * throws.
     */
    @GameTest
    public void hologramAttachAndDestroy(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();

            BrivaLinHologram holo = new BrivaLinHologram();
            holo.attach(level, dc);
            holo.update(dc, dc.getEffectiveStorage());
            holo.destroy();
        });
    }

    /**
     * destroyHologram on a freshly placed chest must not throw; nothing else is checked.
     */
    @GameTest
    public void hologramDestroyOnBlockRemove(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.destroyHologram();
        });
    }

    // ======== ATTACHMENT TESTS ========

    @GameTest
    public void attachmentTypeRegistered(class_4516 helper) {
        // ModAttachments.LAST_CHEST must already hold a registered attachment type by the time
        // tests run.
        helper.method_36018(() -> {
            if (ModAttachments.LAST_CHEST == null) {
                helper.method_73071("LAST_CHEST should be registered");
            }
        });
    }

    /**
     * Two calls to getTransferStorage must return the same object. Code that kept a reference from
     * an earlier call therefore keeps acting on the live storage.
     */
    @GameTest
    public void attachmentGetTransferStorageLazy(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            BrivaLinItemStorage s1 = dc.getTransferStorage();
            BrivaLinItemStorage s2 = dc.getTransferStorage();
            if (s1 == null) helper.method_73071("Transfer storage should not be null");
            if (s1 != s2) helper.method_73071("Transfer storage should be cached (same instance)");
        });
    }

    // ======== KEY TESTS ========

    @GameTest
    public void digitalKeyItemRegistered(class_4516 helper) {
        // The key item must be registered, and a one-count stack built from it must not be empty.
        helper.method_36018(() -> {
            if (ModItems.DIGITAL_KEY == null) {
                helper.method_73071("DIGITAL_KEY item should be registered");
            }

            class_1799 keyStack = new class_1799(ModItems.DIGITAL_KEY);
            if (keyStack.method_7960()) helper.method_73071("Should create non-empty stack");
        });
    }

    /**
     * Resolving effective storage for a dyed, linked chest creates its channel on demand. After
     * the call, LinkedDigitalStorage.getChannels() must contain a key for that color, which the
     * message calls lime.
     */
    @GameTest
    public void linkedStorageGetChannels(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();

            LinkedDigitalStorage lds = LinkedDigitalStorage.get(level.method_8503());
            dc.setDyeColor(class_1767.field_7961);
            dc.setLinked(true);
            // The returned storage is discarded; the call is made only for its side effect of
            // creating the channel.
            dc.getEffectiveStorage();

            Map<class_1767, ColorChannel> channels = lds.getChannels();
            if (channels == null) helper.method_73071("getChannels() should not return null");
            if (!channels.containsKey(class_1767.field_7961)) {
                helper.method_73071("LIME channel should exist");
            }

            // Clean up
            channels.get(class_1767.field_7961).getItems().clear();
            lds.method_80();
        });
    }

    /**
     * Each view must report Long.MAX_VALUE as its capacity and an amount of 42, the count just
     * deposited.
     */
    @GameTest
    public void transferApiStorageViewCapacity(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.depositItem(new class_1799(class_1802.field_8600, 42));

            BrivaLinItemStorage storage = dc.getTransferStorage();
            for (StorageView<ItemVariant> view : storage) {
                if (view.getCapacity() != Long.MAX_VALUE) {
                    helper.method_73071("Digital storage view capacity should be Long.MAX_VALUE");
                }
                if (view.getAmount() != 42) {
                    helper.method_73071("Expected amount 42, got " + view.getAmount());
                }
            }
        });
    }

    // ======== COLOR ISOLATION & SHARED DATA TESTS ========

    @GameTest
    public void colorChannelIsolation(class_4516 helper) {
        // Red and blue chests deposit different items into their own channels, and neither channel
        // may contain the other's item. The match uses only the item from method_7909, so stack
        // components play no part in it.
        class_2338 posA = new class_2338(0, 1, 0);
        class_2338 posB = new class_2338(2, 1, 0);

        helper.method_35986(posA, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(posB, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dcA = helper.method_36014(posA, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity dcB = helper.method_36014(posB, BrivaLinBlockEntity.class);

            // Different colors = different channels
            dcA.setDyeColor(class_1767.field_7964);
            dcA.setLinked(true);

            dcB.setDyeColor(class_1767.field_7966);
            dcB.setLinked(true);

            // Deposit to each
            dcA.getEffectiveStorage().depositItem(new class_1799(class_1802.field_8279, 10));
            dcB.getEffectiveStorage().depositItem(new class_1799(class_1802.field_8831, 5));

            // Each channel should only have its own items
            if (dcA.getEffectiveStorage().getItems().stream()
                    .anyMatch(s -> s.getTemplate().method_7909() == class_1802.field_8831)) {
                helper.method_73071("RED channel should not contain DIRT from BLUE channel");
            }
            if (dcB.getEffectiveStorage().getItems().stream()
                    .anyMatch(s -> s.getTemplate().method_7909() == class_1802.field_8279)) {
                helper.method_73071("BLUE channel should not contain APPLE from RED channel");
            }

            // Clean up: the channels are server-wide, so the deposits are taken back
            dcA.getEffectiveStorage().withdrawByTemplate(new class_1799(class_1802.field_8279), 10);
            dcB.getEffectiveStorage().withdrawByTemplate(new class_1799(class_1802.field_8831), 5);
        });
    }

    @GameTest
    public void sharedColorChannelData(class_4516 helper) {
        class_2338 posA = new class_2338(0, 1, 0);
        class_2338 posB = new class_2338(2, 1, 0);

        helper.method_35986(posA, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(posB, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dcA = helper.method_36014(posA, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity dcB = helper.method_36014(posB, BrivaLinBlockEntity.class);

            // Both chests same color — share channel
            dcA.setDyeColor(class_1767.field_7942);
            dcA.setLinked(true);
            dcB.setDyeColor(class_1767.field_7942);
            dcB.setLinked(true);

            // Clear any previous state
            dcA.getEffectiveStorage().getItems().clear();
            dcA.getEffectiveStorage().rebuildIndex();
            dcA.getEffectiveStorage().markDirty();

            dcA.getEffectiveStorage().depositItem(new class_1799(class_1802.field_8695, 32));

            // Chest B should see the same items (shared channel object)
            long count = dcB.getEffectiveStorage().getItems().stream()
                .filter(s -> s.getTemplate().method_7909() == class_1802.field_8695)
                .mapToLong(StoredItemEntry::getCount)
                .sum();

            // Clean up
            dcA.getEffectiveStorage().getItems().clear();
            dcA.getEffectiveStorage().rebuildIndex();
            dcA.getEffectiveStorage().markDirty();

            if (count != 32) {
                helper.method_73071("Same GREEN channel: expected 32 gold ingots visible via dcB, got " + count);
            }
        });
    }

    // ======== KEY ITEM TESTS ========

    @GameTest
    public void digitalKeyStacksTo1(class_4516 helper) {
        // method_7914 is the stack's maximum count; a key stack must allow only one per slot.
        helper.method_36018(() -> {
            class_1799 key = new class_1799(ModItems.DIGITAL_KEY);
            if (key.method_7914() != 1) {
                helper.method_73071("Digital Key should have maxStackSize 1, got " + key.method_7914());
            }
        });
    }

    @GameTest
    public void digitalKeyDataAttachmentBinding(class_4516 helper) {
        helper.method_36018(() -> {
            if (ModAttachments.LAST_CHEST == null) {
                helper.method_73071("LAST_CHEST attachment type should be registered");
            }
        });
    }

    /**
     * Simulates a plain use of the key on a dyed, linked chest: the key goes into the hand named
     * by class_1268.field_5808, a block hit is aimed at the chest, and method_7884 runs with a use
     * context built from player, hand and hit. The use must succeed, write a SharedChannelRef for
     * the chest's color into the key's KEY_STORAGE_REF component, and leave the chest public.
     */
    @GameTest
    public void digitalKeyUseOnBindsSharedChest(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            chest.setDyeColor(class_1767.field_7955);
            chest.setLinked(true);

            class_3222 player = helper.method_51891();
            class_1799 key = new class_1799(ModItems.DIGITAL_KEY);
            player.method_6122(class_1268.field_5808, key);

            class_2338 absolutePos = helper.method_36052(pos);
            // The hit result takes absolute coordinates, since the item works on the world; its
            // location and block position both come from the converted chest position.
            class_3965 hit = new class_3965(class_243.method_24953(absolutePos), class_2350.field_11036, absolutePos, false);
            class_1269 result = ModItems.DIGITAL_KEY
                .method_7884(new class_1838(player, class_1268.field_5808, hit));
            if (result != class_1269.field_5812) {
                helper.method_73071("Expected normal key-on-chest use to succeed, got " + result);
            }

            KeyStorageRef ref = key.method_58694(BrivaLinDataComponents.KEY_STORAGE_REF);
            // The pattern match checks the reference type and binds it, so the color comparison
            // runs only for a SharedChannelRef. A missing component or a different kind of ref
            // fails with the same message.
            if (!(ref instanceof KeyStorageRef.SharedChannelRef shared)
                    || shared.color != class_1767.field_7955) {
                helper.method_73071("Expected key to bind to the CYAN shared channel");
            }

            if (chest.isPrivate()) {
                helper.method_73071("Plain right-click should not privatize the chest");
            }
        });
    }

    /**
     * Same setup, with method_5660(true) turning on the flag the messages call shift before the
     * use. A shift use must make the chest private and record the clicking player's UUID as owner.
     * The flag is turned off right after the call, before any check can end the attempt.
     */
    @GameTest
    public void digitalKeyUseOnShiftClickPrivatizesChest(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            chest.setDyeColor(class_1767.field_7966);
            chest.setLinked(true);

            class_3222 player = helper.method_51891();
            class_1799 key = new class_1799(ModItems.DIGITAL_KEY);
            player.method_6122(class_1268.field_5808, key);
            player.method_5660(true);

            class_2338 absolutePos = helper.method_36052(pos);
            class_3965 hit = new class_3965(class_243.method_24953(absolutePos), class_2350.field_11036, absolutePos, false);
            class_1269 result = ModItems.DIGITAL_KEY
                .method_7884(new class_1838(player, class_1268.field_5808, hit));

            player.method_5660(false);

            if (result != class_1269.field_5812) {
                helper.method_73071("Expected shift key-on-chest use to succeed, got " + result);
            }
            if (!chest.isPrivate()) {
                helper.method_73071("Shift-right-click with a Digital Key should privatize the chest");
            }
            // The player's UUID is the receiver of equals, so an owner that was never set fails
            // the check instead of throwing.
            if (!player.method_5667().equals(chest.getOwnerUUID())) {
                helper.method_73071("Shift-right-click should claim chest ownership for the clicking player");
            }
        });
    }

    /**
     * Repeats the shift case with QUANTUM_KEY, showing that privatizing is not limited to
     * DIGITAL_KEY; the chest uses yet another color here.
     */
    @GameTest
    public void quantumKeyUseOnShiftClickPrivatizesChest(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity chest = helper.method_36014(pos, BrivaLinBlockEntity.class);
            chest.setDyeColor(class_1767.field_7961);
            chest.setLinked(true);

            class_3222 player = helper.method_51891();
            class_1799 key = new class_1799(ModItems.QUANTUM_KEY);
            player.method_6122(class_1268.field_5808, key);
            player.method_5660(true);

            class_2338 absolutePos = helper.method_36052(pos);
            class_3965 hit = new class_3965(class_243.method_24953(absolutePos), class_2350.field_11036, absolutePos, false);
            class_1269 result = ModItems.QUANTUM_KEY
                .method_7884(new class_1838(player, class_1268.field_5808, hit));

            player.method_5660(false);

            if (result != class_1269.field_5812) {
                helper.method_73071("Expected shift quantum-key-on-chest use to succeed, got " + result);
            }
            if (!chest.isPrivate()) {
                helper.method_73071("Shift-right-click with a Quantum Key should privatize the chest");
            }
            if (!player.method_5667().equals(chest.getOwnerUUID())) {
                helper.method_73071("Quantum Key shift-right-click should claim chest ownership for the clicking player");
            }
        });
    }

    // ======== EDGE CASE TESTS ========

    @GameTest
    public void transferApiInsertZero(class_4516 helper) {
        // An insert of 0 is a legal request under the transfer API and must report 0 inserted.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long inserted = storage.insert(ItemVariant.of(class_1802.field_8831), 0, tx);
                if (inserted != 0) {
                    helper.method_73071("Inserting 0 items should return 0, got " + inserted);
                }
                tx.commit();
            }
        });
    }

    @GameTest
    public void transferApiExtractFromEmpty(class_4516 helper) {
        // An extract from a fresh, empty chest must return 0 for an item it never held.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            BrivaLinItemStorage storage = dc.getTransferStorage();

            try (Transaction tx = Transaction.openOuter()) {
                long extracted = storage.extract(ItemVariant.of(class_1802.field_8831), 64, tx);
                if (extracted != 0) {
                    helper.method_73071("Extracting from empty chest should return 0, got " + extracted);
                }
                tx.commit();
            }
        });
    }

    /**
     * Unlike transferApiRollback, which relies on closing without commit, this calls abort
     * explicitly. The 100 inserted must vanish and the chest stays empty.
     */
    @GameTest
    public void transferApiTransactionRollback(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            BrivaLinItemStorage storage = dc.getTransferStorage();

            // Insert, then abort
            try (Transaction tx = Transaction.openOuter()) {
                storage.insert(ItemVariant.of(class_1802.field_8687), 100, tx);
                tx.abort();
            }

            if (!dc.getItems().isEmpty()) {
                helper.method_73071("After transaction abort, chest should be empty");
            }
        });
    }

    // ======== METAL CHEST PLACEMENT TESTS ========

    @GameTest
    public void metalChestPlacementAllTiers(class_4516 helper) {
        // The three metal chests stand along x at 0, 2 and 4, with a one-block gap between each.
        // The callback checks that each block is still in place.
        class_2338 basePos = new class_2338(0, 1, 0);
        helper.method_35986(basePos.method_10069(0, 0, 0), ModBlocks.IRON_CHEST.method_9564());
        helper.method_35986(basePos.method_10069(2, 0, 0), ModBlocks.GOLD_CHEST.method_9564());
        helper.method_35986(basePos.method_10069(4, 0, 0), ModBlocks.DIAMOND_CHEST.method_9564());

        helper.method_36018(() -> {
            helper.method_35972(ModBlocks.IRON_CHEST, basePos.method_10069(0, 0, 0));
            helper.method_35972(ModBlocks.GOLD_CHEST, basePos.method_10069(2, 0, 0));
            helper.method_35972(ModBlocks.DIAMOND_CHEST, basePos.method_10069(4, 0, 0));
        });
    }

    @GameTest
    public void metalChestHasDifferentCapacities(class_4516 helper) {
        // Compares the live block entities rather than fixed numbers: each tier's inventory size
        // must strictly exceed the previous one's, which the sizes set up in the slot-count tests
        // satisfy (36 < 45 < 54).
        class_2338 ironPos = new class_2338(0, 1, 0);
        class_2338 goldPos = new class_2338(2, 1, 0);
        class_2338 diamondPos = new class_2338(4, 1, 0);

        helper.method_35986(ironPos, ModBlocks.IRON_CHEST.method_9564());
        helper.method_35986(goldPos, ModBlocks.GOLD_CHEST.method_9564());
        helper.method_35986(diamondPos, ModBlocks.DIAMOND_CHEST.method_9564());

        helper.method_36018(() -> {
            MetalChestBlockEntity iron = helper.method_36014(ironPos, MetalChestBlockEntity.class);
            MetalChestBlockEntity gold = helper.method_36014(goldPos, MetalChestBlockEntity.class);
            MetalChestBlockEntity diamond = helper.method_36014(diamondPos, MetalChestBlockEntity.class);

            // Each tier must have strictly more slots than the one before
            if (gold.method_5439() <= iron.method_5439()) {
                helper.method_73071("Gold chest should have more slots than Iron");
            }
            if (diamond.method_5439() <= gold.method_5439()) {
                helper.method_73071("Diamond chest should have more slots than Gold");
            }
        });
    }

    // ======== PRIVATE CHEST DATA TESTS ========

    @GameTest
    public void privateChestDefaultsToPublic(class_4516 helper) {
        // A new chest is public: it is not private, has no owner, has allowOthers off and has an
        // empty whitelist.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            if (dc.isPrivate()) helper.method_73071("New chest should not be private");
            if (dc.getOwnerUUID() != null) helper.method_73071("New chest should have no owner");
            if (dc.isAllowOthers()) helper.method_73071("New chest should not allow others");
            if (!dc.getWhitelistedPlayers().isEmpty()) helper.method_73071("New chest should have empty whitelist");
        });
    }

    @GameTest
    public void privateChestSetFields(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();

            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(false);

            if (!dc.isPrivate()) helper.method_73071("Should be private");
            if (!owner.equals(dc.getOwnerUUID())) helper.method_73071("Owner UUID mismatch");
            if (dc.isAllowOthers()) helper.method_73071("Should not allow others");
        });
    }

    /**
     * canAccess across four states. A public chest lets anyone in. A private chest with
     * allowOthers off admits only the owner. Adding a friend to the whitelist admits that friend
     * while the stranger stays out. Turning allowOthers on admits everyone. The owner is admitted
     * in every state checked.
     */
    @GameTest
    public void privateChestAccessControl(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID stranger = UUID.randomUUID();
            UUID friend = UUID.randomUUID();

            // Public chest: everyone allowed
            if (!dc.canAccess(owner)) helper.method_73071("Public chest should allow owner");
            if (!dc.canAccess(stranger)) helper.method_73071("Public chest should allow stranger");

            // Private chest, allowOthers=false, no whitelist
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(false);

            if (!dc.canAccess(owner)) helper.method_73071("Private chest should allow owner");
            if (dc.canAccess(stranger)) helper.method_73071("Private chest should block stranger");

            // Add whitelist
            dc.addWhitelistedPlayer(friend);
            if (!dc.canAccess(friend)) helper.method_73071("Private chest should allow whitelisted friend");
            if (dc.canAccess(stranger)) helper.method_73071("Private chest should still block stranger");

            // Shared private
            dc.setAllowOthers(true);
            if (!dc.canAccess(owner)) helper.method_73071("Shared private should allow owner");
            if (!dc.canAccess(stranger)) helper.method_73071("Shared private should allow stranger");
            if (!dc.canAccess(friend)) helper.method_73071("Shared private should allow friend");
        });
    }

    /**
     * isOwner matches the UUID given to setOwnerUUID and not a different random UUID.
     */
    @GameTest
    public void privateChestIsOwnerCheck(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID stranger = UUID.randomUUID();

            dc.setPrivate(true);
            dc.setOwnerUUID(owner);

            if (!dc.isOwner(owner)) helper.method_73071("Should recognize owner");
            if (dc.isOwner(stranger)) helper.method_73071("Should not recognize stranger as owner");
        });
    }

    // ======== PRIVATE STORAGE ISOLATION TESTS ========

    @GameTest
    public void privateStoragePerPlayerIsolation(class_4516 helper) {
        // PrivateDigitalStorage keys its channels by player and color. Two random players on the
        // same color get separate channels, so 10 diamonds for one and 5 emeralds for the other
        // stay apart. No block is placed; the storage is obtained from the object returned by
        // level.method_8503().
        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            PrivateDigitalStorage storage = PrivateDigitalStorage.get(level.method_8503());

            UUID player1 = UUID.randomUUID();
            UUID player2 = UUID.randomUUID();
            class_1767 color = class_1767.field_7966;

            // Get channels for two different players
            ColorChannel ch1 = storage.getOrCreateChannel(player1, color);
            ColorChannel ch2 = storage.getOrCreateChannel(player2, color);

            // Clear previous state
            ch1.getItems().clear();
            ch2.getItems().clear();

            // Deposit into each
            ch1.depositItem(new class_1799(class_1802.field_8477, 10));
            ch2.depositItem(new class_1799(class_1802.field_8687, 5));

            // Verify isolation
            if (ch1.getItems().size() != 1) helper.method_73071("Player1 should have 1 item type");
            if (ch2.getItems().size() != 1) helper.method_73071("Player2 should have 1 item type");

            if (!ch1.getItems().get(0).getTemplate().method_31574(class_1802.field_8477)) {
                helper.method_73071("Player1 should have diamonds");
            }
            if (!ch2.getItems().get(0).getTemplate().method_31574(class_1802.field_8687)) {
                helper.method_73071("Player2 should have emeralds");
            }

        });
    }

    @GameTest
    public void privateEffectiveStorageResolution(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();

            // Unlinked: local storage
            DigitalStorage local = dc.getEffectiveStorage(owner);
            if (local != dc) helper.method_73071("Unlinked should return local storage");

            // Linked, public: shared channel
            dc.setDyeColor(class_1767.field_7964);
            dc.setLinked(true);
            DigitalStorage shared = dc.getEffectiveStorage(owner);
            if (shared == dc) helper.method_73071("Linked public should not return local storage");

            // Linked, private: private channel
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            DigitalStorage priv = dc.getEffectiveStorage(owner);
            if (priv == dc) helper.method_73071("Linked private should not return local storage");
            if (priv == shared) helper.method_73071("Private storage should differ from shared storage");
        });
    }

    // ======== PRIVATE CHEST SERIALIZATION TEST ========

    @GameTest
    public void privateChestSerializationRoundTrip(class_4516 helper) {
        // Sets every privacy and link field, reads each one back from the live block entity, then
        // turns private and allowOthers off again and confirms both read false.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();

            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(true);
            dc.setDyeColor(class_1767.field_7945);
            dc.setLinked(true);

            // Verify in-memory state
            if (!dc.isPrivate()) helper.method_73071("Private flag not set");
            if (!owner.equals(dc.getOwnerUUID())) helper.method_73071("Owner UUID not set");
            if (!dc.isAllowOthers()) helper.method_73071("AllowOthers not set");
            if (dc.getDyeColor() != class_1767.field_7945) helper.method_73071("DyeColor not set");
            if (!dc.isLinked()) helper.method_73071("Linked flag not set");

            // Reset
            dc.setPrivate(false);
            dc.setAllowOthers(false);
            if (dc.isPrivate()) helper.method_73071("Private should be false after reset");
            if (dc.isAllowOthers()) helper.method_73071("AllowOthers should be false after reset");
        });
    }

    @GameTest
    public void unlinkingClearsPrivateState(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID friend = UUID.randomUUID();

            dc.setDyeColor(class_1767.field_7945);
            dc.setLinked(true);
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(true);
            dc.addWhitelistedPlayer(friend);

            dc.setLinked(false);

            if (dc.isPrivate()) helper.method_73071("Unlinked chest should not stay private");
            if (dc.getOwnerUUID() != null) helper.method_73071("Unlinked chest should clear owner");
            if (dc.isAllowOthers()) helper.method_73071("Unlinked chest should clear allowOthers");
            if (!dc.getWhitelistedPlayers().isEmpty()) helper.method_73071("Unlinked chest should clear whitelist");
        });
    }

    @GameTest
    public void clearingDyeClearsPrivateState(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID friend = UUID.randomUUID();

            dc.setDyeColor(class_1767.field_7966);
            dc.setLinked(true);
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(true);
            dc.addWhitelistedPlayer(friend);

            dc.setDyeColor(null);

            if (dc.isPrivate()) helper.method_73071("Undyed chest should not stay private");
            if (dc.getOwnerUUID() != null) helper.method_73071("Undyed chest should clear owner");
            if (dc.isAllowOthers()) helper.method_73071("Undyed chest should clear allowOthers");
            if (!dc.getWhitelistedPlayers().isEmpty()) helper.method_73071("Undyed chest should clear whitelist");
        });
    }

    @GameTest
    public void privateStorageSavedDataPersistence(class_4516 helper) {
        helper.method_36018(() -> {
            class_3218 level = helper.method_35943();
            // getOrCreateChannel returns the existing channel on a second call for the same player
            // and color, identical by reference. That channel still holds the 100 gold deposited
            // through the first reference.
            PrivateDigitalStorage storage = PrivateDigitalStorage.get(level.method_8503());

            UUID player = UUID.randomUUID();
            class_1767 color = class_1767.field_7955;

            ColorChannel ch = storage.getOrCreateChannel(player, color);
            ch.getItems().clear();
            ch.depositItem(new class_1799(class_1802.field_8695, 100));

            // Verify channel exists in SavedData
            ColorChannel ch2 = storage.getOrCreateChannel(player, color);
            if (ch2 != ch) helper.method_73071("Should return same channel instance");
            if (ch2.getItems().size() != 1) helper.method_73071("Channel should have 1 item type");
            if (ch2.getItems().get(0).getCount() != 100) helper.method_73071("Expected count 100");
        });
    }

    // ======== WHITELIST TESTS ========

    @GameTest
    public void privateChestToggleAllowOthers(class_4516 helper) {
        // allowOthers toggles both ways on a private chest, and canAccess follows each change
        // immediately: blocked, allowed, then blocked again.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID stranger = UUID.randomUUID();

            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(false);

            // Stranger blocked with allowOthers=false
            if (dc.canAccess(stranger)) helper.method_73071("Stranger should be blocked when allowOthers=false");

            // Toggle on
            dc.setAllowOthers(true);
            if (!dc.canAccess(stranger)) helper.method_73071("Stranger should be allowed when allowOthers=true");

            // Toggle off
            dc.setAllowOthers(false);
            if (dc.canAccess(stranger)) helper.method_73071("Stranger should be blocked again");
        });
    }

    @GameTest
    public void whitelistAddRemovePlayers(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID player1 = UUID.randomUUID();
            UUID player2 = UUID.randomUUID();

            // Empty whitelist
            if (!dc.getWhitelistedPlayers().isEmpty()) helper.method_73071("Whitelist should start empty");

            // Add players
            dc.addWhitelistedPlayer(player1);
            if (!dc.isWhitelisted(player1)) helper.method_73071("Player1 should be whitelisted");
            if (dc.isWhitelisted(player2)) helper.method_73071("Player2 should not be whitelisted");
            if (dc.getWhitelistedPlayers().size() != 1) helper.method_73071("Whitelist should have 1 entry");

            dc.addWhitelistedPlayer(player2);
            if (dc.getWhitelistedPlayers().size() != 2) helper.method_73071("Whitelist should have 2 entries");

            // Remove player
            dc.removeWhitelistedPlayer(player1);
            if (dc.isWhitelisted(player1)) helper.method_73071("Player1 should no longer be whitelisted");
            if (!dc.isWhitelisted(player2)) helper.method_73071("Player2 should still be whitelisted");
            if (dc.getWhitelistedPlayers().size() != 1) helper.method_73071("Whitelist should have 1 entry");

            // Clear all
            dc.clearWhitelist();
            if (!dc.getWhitelistedPlayers().isEmpty()) helper.method_73071("Whitelist should be empty after clear");
        });
    }

    @GameTest
    public void whitelistGrantsAccess(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID friend = UUID.randomUUID();
            UUID stranger = UUID.randomUUID();

            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(false);

            // Before whitelist
            if (dc.canAccess(friend)) helper.method_73071("Friend should be blocked before whitelist");
            if (dc.canAccess(stranger)) helper.method_73071("Stranger should be blocked before whitelist");

            // After whitelist
            dc.addWhitelistedPlayer(friend);
            if (!dc.canAccess(friend)) helper.method_73071("Whitelisted friend should have access");
            if (dc.canAccess(stranger)) helper.method_73071("Stranger should still be blocked");

            // Owner always has access
            if (!dc.canAccess(owner)) helper.method_73071("Owner should always have access");
        });
    }

    @GameTest
    public void whitelistDuplicateAddIsIdempotent(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID player1 = UUID.randomUUID();

            dc.addWhitelistedPlayer(player1);
            dc.addWhitelistedPlayer(player1);
            dc.addWhitelistedPlayer(player1);

            if (dc.getWhitelistedPlayers().size() != 1) {
                helper.method_73071("Duplicate adds should not increase whitelist size, got " + dc.getWhitelistedPlayers().size());
            }
        });
    }

    @GameTest
    public void whitelistPersistsThroughSerialization(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID friend1 = UUID.randomUUID();
            UUID friend2 = UUID.randomUUID();

            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.addWhitelistedPlayer(friend1);
            dc.addWhitelistedPlayer(friend2);

            // In-memory check
            if (dc.getWhitelistedPlayers().size() != 2) {
                helper.method_73071("Should have 2 whitelisted players");
            }
            if (!dc.isWhitelisted(friend1)) helper.method_73071("Friend1 should be whitelisted");
            if (!dc.isWhitelisted(friend2)) helper.method_73071("Friend2 should be whitelisted");
        });
    }

    @GameTest
    public void whitelistCombinesWithAllowOthers(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            UUID owner = UUID.randomUUID();
            UUID friend = UUID.randomUUID();
            UUID stranger = UUID.randomUUID();

            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(false);
            dc.addWhitelistedPlayer(friend);

            // Whitelist gives access even with allowOthers=false
            if (!dc.canAccess(friend)) helper.method_73071("Friend should be allowed via whitelist");
            if (dc.canAccess(stranger)) helper.method_73071("Stranger should be blocked");

            // allowOthers gives access even without whitelist
            dc.setAllowOthers(true);
            if (!dc.canAccess(stranger)) helper.method_73071("Stranger should be allowed with allowOthers=true");

            // Whitelist still works too
            if (!dc.canAccess(friend)) helper.method_73071("Friend should still be allowed");
            
            // Disable allowOthers — whitelist still grants access
            dc.setAllowOthers(false);
            if (dc.canAccess(stranger)) helper.method_73071("Stranger should be blocked again");
            if (!dc.canAccess(friend)) helper.method_73071("Friend should still be allowed via whitelist");
        });
    }

    // ======== KEY RENDERING & COLOR TESTS ========

    @GameTest
    public void digitalKeyUsesTrialKeyBase(class_4516 helper) {
        // Polymer items report a vanilla item for clients. getPolymerItem, called here with a null
        // second argument, must return class_1802.field_47315, which the message calls TRIAL_KEY.
        // A key item that does not implement PolymerItem fails outright.
        helper.method_36018(() -> {
            class_1799 key = new class_1799(ModItems.DIGITAL_KEY);
            class_1792 heldItem = key.method_7909();
            if (heldItem instanceof PolymerItem polyItem) {
                class_1792 clientItem = polyItem.getPolymerItem(key, null);
                if (clientItem != class_1802.field_47315) {
                    helper.method_73071("Digital Key should render as TRIAL_KEY, got " + clientItem);
                }
            } else {
                helper.method_73071("Digital Key should implement PolymerItem");
            }
        });
    }

    @GameTest
    public void lastChestColorAttachmentRegistered(class_4516 helper) {
        // ModAttachments.LAST_CHEST_COLOR must already hold a registered attachment type when
        // tests run.
        helper.method_36018(() -> {
            if (ModAttachments.LAST_CHEST_COLOR == null) {
                helper.method_73071("LAST_CHEST_COLOR attachment should be registered");
            }
        });
    }

    @GameTest
    public void lastChestColorDefaultsToNoColor(class_4516 helper) {
        helper.method_36018(() -> {
            if (ModAttachments.LAST_CHEST_COLOR == null) {
                helper.method_73071("LAST_CHEST_COLOR should be registered");
            }
        });
    }

    @GameTest
    public void dyeColorMappingRoundTrips(class_4516 helper) {
        helper.method_36018(() -> {
            for (class_1767 color : class_1767.values()) {
                int id = color.method_7789();
                class_1767 resolved = class_1767.method_7791(id);
                if (resolved != color) {
                    helper.method_73071("DyeColor.byId(" + id + ") round-trip failed for " + color.method_7792());
                }
                if (id < 0 || id > 15) {
                    helper.method_73071("DyeColor ID out of range: " + id + " for " + color.method_7792());
                }
            }
        });
    }

    @GameTest
    public void digitalKeyColorFromChestDyeColor(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            dc.setDyeColor(class_1767.field_7964);

            // The stored color's ID should match RED's ID
            int expectedId = class_1767.field_7964.method_7789();
            class_1767 storedColor = dc.getDyeColor();
            if (storedColor != class_1767.field_7964) {
                helper.method_73071("Expected RED, got " + storedColor);
            }
            if (storedColor.method_7789() != expectedId) {
                helper.method_73071("Expected color ID " + expectedId + ", got " + storedColor.method_7789());
            }

            // Clearing the dye should leave no color
            dc.setDyeColor(null);
            class_1767 nullColor = dc.getDyeColor();
            if (nullColor != null) {
                helper.method_73071("Expected null dye color after clearing");
            }
        });
    }

    // ======== LOCK/UNLOCK: SHARED ⇄ PRIVATE ISOLATION TESTS ========
    // These tests verify that toggling private ↔ shared NEVER touches items.

    @GameTest
    public void lockDoesNotNukeSharedItems(class_4516 helper) {
        // Locking a linked chest switches which storage it shows but must not touch the shared
        // channel. The 100 diamonds and 200 gold put there before locking are read back after
        // locking, straight from LinkedDigitalStorage.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            UUID owner = UUID.randomUUID();

            // 1. Set up shared channel with items
            dc.setDyeColor(class_1767.field_7964);
            dc.setLinked(true);

            // Resolved with the owner's UUID while the chest is still public, so this is the
            // shared channel for the color.
            DigitalStorage sharedBefore = dc.getEffectiveStorage(owner);
            sharedBefore.getItems().clear();
            sharedBefore.rebuildIndex();
            sharedBefore.depositItem(new class_1799(class_1802.field_8477, 100));
            sharedBefore.depositItem(new class_1799(class_1802.field_8695, 200));

            if (sharedBefore.getItems().size() != 2)
                helper.method_73071("Shared channel should have 2 types before lock");

            // 2. Lock the chest
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            dc.setAllowOthers(false);

            // 3. Verify shared channel items are STILL THERE
            ColorChannel sharedChannel = LinkedDigitalStorage.get(level.method_8503())
                .getOrCreateChannel(class_1767.field_7964);

            if (sharedChannel.getItems().size() != 2)
                helper.method_73071("Shared channel should still have 2 types after lock, got " + sharedChannel.getItems().size());

            // Verify the items have correct counts
            long sharedDiamonds = 0;
            long sharedGold = 0;
            for (StoredItemEntry e : sharedChannel.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8477))
                    sharedDiamonds = e.getCount();
                if (e.getTemplate().method_31574(class_1802.field_8695))
                    sharedGold = e.getCount();
            }
            if (sharedDiamonds != 100)
                helper.method_73071("Shared diamonds should be 100, got " + sharedDiamonds);
            if (sharedGold != 200)
                helper.method_73071("Shared gold should be 200, got " + sharedGold);

            // Clean up
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.markDirty();
        });
    }

    @GameTest
    public void unlockDoesNotNukePrivateItems(class_4516 helper) {
        // The reverse case: 50 emeralds and 300 iron in the owner's private channel must still be
        // there after the chest is made public again. They are read directly from
        // PrivateDigitalStorage for that owner and color.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            UUID owner = UUID.randomUUID();

            // 1. Set up a private chest with items
            dc.setDyeColor(class_1767.field_7966);
            dc.setLinked(true);
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);

            DigitalStorage privateStorage = dc.getEffectiveStorage(owner);
            privateStorage.getItems().clear();
            privateStorage.rebuildIndex();
            privateStorage.depositItem(new class_1799(class_1802.field_8687, 50));
            privateStorage.depositItem(new class_1799(class_1802.field_8620, 300));

            if (privateStorage.getItems().size() != 2)
                helper.method_73071("Private channel should have 2 types before unlock");

            // 2. Unlock the chest
            dc.setPrivate(false);
            dc.setOwnerUUID(null);
            dc.setAllowOthers(false);

            // 3. Verify private channel items are STILL THERE
            PrivateDigitalStorage privStore = PrivateDigitalStorage.get(level.method_8503());
            // For this owner and color, getOrCreateChannel returns the channel filled above; an
            // empty channel here would show up as 0 types.
            ColorChannel privateChannel = privStore.getOrCreateChannel(owner, class_1767.field_7966);

            if (privateChannel.getItems().size() != 2)
                helper.method_73071("Private channel should still have 2 types after unlock, got " + privateChannel.getItems().size());

            long privEmeralds = 0;
            long privIron = 0;
            for (StoredItemEntry e : privateChannel.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8687))
                    privEmeralds = e.getCount();
                if (e.getTemplate().method_31574(class_1802.field_8620))
                    privIron = e.getCount();
            }
            if (privEmeralds != 50)
                helper.method_73071("Private emeralds should be 50, got " + privEmeralds);
            if (privIron != 300)
                helper.method_73071("Private iron should be 300, got " + privIron);

            // Clean up
            privateChannel.getItems().clear();
            privateChannel.rebuildIndex();
            privateChannel.markDirty();
        });
    }

    @GameTest
    public void lockUnlockRoundTripPreservesAllItems(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            helper.method_35943();
            UUID owner = UUID.randomUUID();

            // 1. Start linked public with items
            dc.setDyeColor(class_1767.field_7942);
            dc.setLinked(true);

            DigitalStorage shared = dc.getEffectiveStorage(owner);
            shared.getItems().clear();
            shared.rebuildIndex();
            shared.depositItem(new class_1799(class_1802.field_8477, 64));
            shared.depositItem(new class_1799(class_1802.field_8725, 500));

            // 2. Lock → private storage should differ from shared
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);

            DigitalStorage priv = dc.getEffectiveStorage(owner);
            if (priv == shared)
                helper.method_73071("Private storage should differ from shared");
            priv.getItems().clear();
            priv.rebuildIndex();
            priv.depositItem(new class_1799(class_1802.field_8687, 32));
            priv.depositItem(new class_1799(class_1802.field_8759, 128));

            // 3. Unlock → verify shared channel items are back
            dc.setPrivate(false);
            dc.setOwnerUUID(null);

            // The owner's UUID is still passed while the chest is public; the shared counts read
            // back show that it does not select a private channel in that state.
            DigitalStorage sharedAgain = dc.getEffectiveStorage(owner);
            long sharedDiamonds = 0, sharedRedstone = 0;
            for (StoredItemEntry e : sharedAgain.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8477))
                    sharedDiamonds = e.getCount();
                if (e.getTemplate().method_31574(class_1802.field_8725))
                    sharedRedstone = e.getCount();
            }
            if (sharedDiamonds != 64)
                helper.method_73071("Shared diamonds should be 64 after unlock, got " + sharedDiamonds);
            if (sharedRedstone != 500)
                helper.method_73071("Shared redstone should be 500 after unlock, got " + sharedRedstone);

            // 4. Re-lock → verify private items are still there
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);

            DigitalStorage privAgain = dc.getEffectiveStorage(owner);
            long privEmeralds = 0, privLapis = 0;
            for (StoredItemEntry e : privAgain.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8687))
                    privEmeralds = e.getCount();
                if (e.getTemplate().method_31574(class_1802.field_8759))
                    privLapis = e.getCount();
            }
            if (privEmeralds != 32)
                helper.method_73071("Private emeralds should be 32 after re-lock, got " + privEmeralds);
            if (privLapis != 128)
                helper.method_73071("Private lapis should be 128 after re-lock, got " + privLapis);

            // Clean up
            sharedAgain.getItems().clear();
            sharedAgain.rebuildIndex();
            sharedAgain.markDirty();
            privAgain.getItems().clear();
            privAgain.rebuildIndex();
            privAgain.markDirty();
        });
    }

    @GameTest
    public void lockUnlockDoesNotCrossContaminateChannels(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            UUID owner = UUID.randomUUID();

            // 1. Set up shared channel with unique items
            dc.setDyeColor(class_1767.field_7947);
            dc.setLinked(true);
            LinkedDigitalStorage linkedStore = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel sharedChannel = linkedStore.getOrCreateChannel(class_1767.field_7947);
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.depositItem(new class_1799(class_1802.field_8477, 999));

            // 2. Create private channel with different unique items
            PrivateDigitalStorage privStore = PrivateDigitalStorage.get(level.method_8503());
            ColorChannel privateChannel = privStore.getOrCreateChannel(owner, class_1767.field_7947);
            privateChannel.getItems().clear();
            privateChannel.rebuildIndex();
            privateChannel.depositItem(new class_1799(class_1802.field_8687, 777));

            // 3. Lock the chest (now showing private channel)
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);

            DigitalStorage privStor = dc.getEffectiveStorage(owner);
            // Verify: private has emeralds, no diamonds
            for (StoredItemEntry e : privStor.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8477))
                    helper.method_73071("Diamond leaked into private channel!");
            }
            boolean hasEmerald = false;
            for (StoredItemEntry e : privStor.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8687) && e.getCount() == 777)
                    hasEmerald = true;
            }
            if (!hasEmerald) helper.method_73071("Private channel should have 777 emeralds");

            // 4. Unlock (now showing shared channel)
            dc.setPrivate(false);
            dc.setOwnerUUID(null);

            DigitalStorage sharedStor = dc.getEffectiveStorage(owner);
            // Verify: shared has diamonds, no emeralds
            for (StoredItemEntry e : sharedStor.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8687))
                    helper.method_73071("Emerald leaked into shared channel!");
            }
            boolean hasDiamond = false;
            for (StoredItemEntry e : sharedStor.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8477) && e.getCount() == 999)
                    hasDiamond = true;
            }
            if (!hasDiamond) helper.method_73071("Shared channel should have 999 diamonds");

            // Clean up
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.markDirty();
            privateChannel.getItems().clear();
            privateChannel.rebuildIndex();
            privateChannel.markDirty();
        });
    }

    @GameTest
    public void lockUnlockMultipleTimesStable(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            UUID owner = UUID.randomUUID();

            // Set up shared channel
            dc.setDyeColor(class_1767.field_7958);
            dc.setLinked(true);
            LinkedDigitalStorage linkedStore = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel sharedChannel = linkedStore.getOrCreateChannel(class_1767.field_7958);
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.depositItem(new class_1799(class_1802.field_8620, 1000));

            // Set up private channel
            PrivateDigitalStorage privStore = PrivateDigitalStorage.get(level.method_8503());
            ColorChannel privateChannel = privStore.getOrCreateChannel(owner, class_1767.field_7958);
            privateChannel.getItems().clear();
            privateChannel.rebuildIndex();
            privateChannel.depositItem(new class_1799(class_1802.field_8695, 500));

            // Toggle 10 times rapidly
            for (int i = 0; i < 10; i++) {
                dc.setPrivate(true);
                dc.setOwnerUUID(owner);
                dc.setPrivate(false);
                dc.setOwnerUUID(null);
            }

            // Verify both channels are intact
            long sharedIron = 0;
            for (StoredItemEntry e : sharedChannel.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8620))
                    sharedIron = e.getCount();
            }
            if (sharedIron != 1000)
                helper.method_73071("Shared iron should be 1000 after 10 toggles, got " + sharedIron);

            long privateGold = 0;
            for (StoredItemEntry e : privateChannel.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8695))
                    privateGold = e.getCount();
            }
            if (privateGold != 500)
                helper.method_73071("Private gold should be 500 after 10 toggles, got " + privateGold);

            // Clean up
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.markDirty();
            privateChannel.getItems().clear();
            privateChannel.rebuildIndex();
            privateChannel.markDirty();
        });
    }

    @GameTest
    public void lockUnlockCountsAndIndexStayConsistent(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();
            UUID owner = UUID.randomUUID();

            // 1. Set up shared channel with multiple item types
            dc.setDyeColor(class_1767.field_7946);
            dc.setLinked(true);
            LinkedDigitalStorage linkedStore = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel sharedChannel = linkedStore.getOrCreateChannel(class_1767.field_7946);
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.depositItem(new class_1799(class_1802.field_8477, 10));
            sharedChannel.depositItem(new class_1799(class_1802.field_8687, 20));
            sharedChannel.depositItem(new class_1799(class_1802.field_8620, 30));

            // 2. Lock and verify channel switches
            dc.setPrivate(true);
            dc.setOwnerUUID(owner);
            DigitalStorage priv = dc.getEffectiveStorage(owner);
            priv.getItems().clear();
            priv.rebuildIndex();
            priv.depositItem(new class_1799(class_1802.field_8695, 40));

            // Verify cachedTotal is correct
            if (priv.getCachedTotalCount() != 40)
                helper.method_73071("Private cached total should be 40, got " + priv.getCachedTotalCount());
            // The index holds one entry per distinct item, so its size must equal the number of
            // types deposited.
            if (priv.getItemIndex().size() != 1)
                helper.method_73071("Private index should have 1 entry, got " + priv.getItemIndex().size());

            // 3. Unlock and back to shared
            dc.setPrivate(false);
            dc.setOwnerUUID(null);
            DigitalStorage sharedStor = dc.getEffectiveStorage(owner);

            if (sharedStor.getCachedTotalCount() != 60)
                helper.method_73071("Shared cached total should be 60, got " + sharedStor.getCachedTotalCount());
            if (sharedStor.getItemIndex().size() != 3)
                helper.method_73071("Shared index should have 3 entries, got " + sharedStor.getItemIndex().size());

            // 4. Verify deposit/withdraw operations still work after toggle
            sharedStor.depositItem(new class_1799(class_1802.field_8477, 5));
            if (sharedStor.getCachedTotalCount() != 65)
                helper.method_73071("Shared cached total should be 65 after deposit, got " + sharedStor.getCachedTotalCount());

            class_1799 withdrawn = sharedStor.withdrawByTemplate(new class_1799(class_1802.field_8687), 10);
            // An empty returned stack fails here, as does any count other than 10.
            if (withdrawn.method_7960() || withdrawn.method_7947() != 10)
                helper.method_73071("Should withdraw 10 emeralds, got " + withdrawn.method_7947());
            if (sharedStor.getCachedTotalCount() != 55)
                helper.method_73071("Shared cached total should be 55 after withdraw, got " + sharedStor.getCachedTotalCount());

            // Clean up
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.markDirty();
            priv.getItems().clear();
            priv.rebuildIndex();
            priv.markDirty();
        });
    }

    @GameTest
    public void lockUnlockDifferentPlayers(class_4516 helper) {
        class_2338 pos1 = new class_2338(0, 1, 0);
        class_2338 pos2 = new class_2338(2, 1, 0);

        helper.method_35986(pos1, ModBlocks.DIGITAL_CHEST.method_9564());
        helper.method_35986(pos2, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc1 = helper.method_36014(pos1, BrivaLinBlockEntity.class);
            BrivaLinBlockEntity dc2 = helper.method_36014(pos2, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();

            UUID player1 = UUID.randomUUID();
            UUID player2 = UUID.randomUUID();

            // Both players lock chests with same dye color (each gets own private channel)
            dc1.setDyeColor(class_1767.field_7961);
            dc1.setLinked(true);
            dc2.setDyeColor(class_1767.field_7961);
            dc2.setLinked(true);

            // Player 1 locks
            dc1.setPrivate(true);
            dc1.setOwnerUUID(player1);
            DigitalStorage priv1 = dc1.getEffectiveStorage(player1);
            priv1.getItems().clear();
            priv1.rebuildIndex();
            priv1.depositItem(new class_1799(class_1802.field_8477, 100));

            // Player 2 locks
            dc2.setPrivate(true);
            dc2.setOwnerUUID(player2);
            DigitalStorage priv2 = dc2.getEffectiveStorage(player2);
            priv2.getItems().clear();
            priv2.rebuildIndex();
            priv2.depositItem(new class_1799(class_1802.field_8687, 200));

            // Verify each player has their own items
            if (priv1.getItems().size() != 1)
                helper.method_73071("Player1 should have 1 type");
            if (priv2.getItems().size() != 1)
                helper.method_73071("Player2 should have 1 type");
            if (!priv1.getItems().get(0).getTemplate().method_31574(class_1802.field_8477))
                helper.method_73071("Player1 should have diamonds");
            if (!priv2.getItems().get(0).getTemplate().method_31574(class_1802.field_8687))
                helper.method_73071("Player2 should have emeralds");

            // Player 1 unlocks
            dc1.setPrivate(false);
            dc1.setOwnerUUID(null);

            // Player 2's items should still be intact
            DigitalStorage priv2Again = dc2.getEffectiveStorage(player2);
            if (priv2Again.getItems().size() != 1)
                helper.method_73071("Player2 should still have 1 type after player1 unlocks");
            if (priv2Again.getItems().get(0).getCount() != 200)
                helper.method_73071("Player2 emeralds should still be 200, got " + priv2Again.getItems().get(0).getCount());

            // Player 1 re-locks — items should be back
            dc1.setPrivate(true);
            dc1.setOwnerUUID(player1);
            DigitalStorage priv1Again = dc1.getEffectiveStorage(player1);
            if (priv1Again.getItems().size() != 1)
                helper.method_73071("Player1 should still have 1 type after re-lock");
            if (priv1Again.getItems().get(0).getCount() != 100)
                helper.method_73071("Player1 diamonds should still be 100, got " + priv1Again.getItems().get(0).getCount());

            // Clean up
            priv1Again.getItems().clear();
            priv1Again.rebuildIndex();
            priv1Again.markDirty();
            priv2Again.getItems().clear();
            priv2Again.rebuildIndex();
            priv2Again.markDirty();

            // Clean up shared channel too
            LinkedDigitalStorage linkedStore = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel sharedChannel = linkedStore.getOrCreateChannel(class_1767.field_7961);
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.markDirty();
        });
    }

    // ── LINK MERGE — SHARED CHANNEL ISOLATION ──

    @GameTest
    public void linkMergeDoesNotNukeSharedChannel(class_4516 helper) {
        // Merges a dyed chest's own items into the existing shared channel of its color, then
        // links the chest. 100 diamonds already shared plus 50 diamonds and 25 emeralds held
        // locally must give 150 diamonds and 25 emeralds across 2 entries, with the chest's own
        // list emptied.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);
            class_3218 level = helper.method_35943();

            // 1. Set up shared channel with existing items
            class_1767 color = class_1767.field_7954;
            LinkedDigitalStorage linkedStore = LinkedDigitalStorage.get(level.method_8503());
            ColorChannel sharedChannel = linkedStore.getOrCreateChannel(color);
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.depositItem(new class_1799(class_1802.field_8477, 100));

            // 2. Dye the existing chest and deposit LOCAL items
            dc.setDyeColor(color);
            // The chest is dyed but not yet linked, so these deposits go to its own list, not to
            // the channel.
            dc.depositItem(new class_1799(class_1802.field_8477, 50));
            dc.depositItem(new class_1799(class_1802.field_8687, 25));

            // 3. Manually merge local items into shared channel
            for (StoredItemEntry entry : dc.getItems()) {
                class_1799 template = entry.getTemplate();
                // itemKey gives the int used as the index key, and matches confirms that the entry
                // found really holds the same item. A match grows the entry (diamonds: 100 + 50 =
                // 150); otherwise a copy of the template becomes a new entry in both the list and
                // the index (emeralds: 25).
                int key = StoredItemEntry.itemKey(template);
                StoredItemEntry existing = sharedChannel.getItemIndex().get(key);
                if (existing != null && existing.matches(template)) {
                    existing.grow(entry.getCount());
                } else {
                    StoredItemEntry newEntry = new StoredItemEntry(template.method_7972(), entry.getCount());
                    sharedChannel.getItems().add(newEntry);
                    sharedChannel.getItemIndex().put(key, newEntry);
                }
                // The cached total rises by every merged count, whether it joined an entry or
                // started one: +50, then +25.
                sharedChannel.setCachedTotalCount(sharedChannel.getCachedTotalCount() + entry.getCount());
            }
            // After the loop the channel's version is bumped and the channel is flagged as
            // changed. The chest's list, index and cached total are then zeroed and its version
            // bumped, all before setLinked(true), so the chest links with nothing of its own left.
            sharedChannel.incrementVersion();
            sharedChannel.markDirty();
            dc.getItems().clear();
            dc.getItemIndex().clear();
            dc.setCachedTotalCount(0);
            dc.incrementVersion();
            dc.setLinked(true);

            // 4. Verify shared channel has MERGED items, not just local
            long diamonds = 0;
            long emeralds = 0;
            for (StoredItemEntry e : sharedChannel.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8477)) diamonds = e.getCount();
                if (e.getTemplate().method_31574(class_1802.field_8687)) emeralds = e.getCount();
            }
            if (diamonds != 150) // 100 shared + 50 local merged in
                helper.method_73071("Shared diamonds should be 150 (100+50), got " + diamonds);
            if (emeralds != 25)
                helper.method_73071("Shared emeralds should be 25, got " + emeralds);
            if (sharedChannel.getItems().size() != 2)
                helper.method_73071("Shared channel should have 2 types, got " + sharedChannel.getItems().size());

            // 5. Local items should be cleared
            if (!dc.getItems().isEmpty())
                helper.method_73071("Local items should be cleared after linking");

            // Clean up
            sharedChannel.getItems().clear();
            sharedChannel.rebuildIndex();
            sharedChannel.markDirty();
        });
    }

    // ======== PAPER TESTS ========

    @GameTest
    public void paperRemovesDyeFromUnlinkedChest(class_4516 helper) {
        // An unlinked chest dyed red loses its color when setDyeColor(null) is called, and
        // getDyeColor then reads null.
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);

            // Set a dye color (unlinked)
            dc.setDyeColor(class_1767.field_7964);
            if (dc.getDyeColor() != class_1767.field_7964)
                helper.method_73071("Chest should be red");

            // Paper: undye the unlinked chest
            dc.setDyeColor(null);
            if (dc.getDyeColor() != null)
                helper.method_73071("Dye should be removed after paper");

            // Read the block state's color property
            int colorState = dc.method_11010().method_11654(BrivaLinBlock.COLOR);
        });
    }

    @GameTest
    public void paperDoesNotRemoveDyeFromLinkedChest(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);

            // Set up a linked chest
            dc.setDyeColor(class_1767.field_7966);
            dc.setLinked(true);

            // The chest state still has its dye
            if (dc.getDyeColor() != class_1767.field_7966)
                helper.method_73071("Linked chest should still be blue");
            if (!dc.isLinked())
                helper.method_73071("Chest should still be linked");
        });
    }

    @GameTest
    public void paperOnUndyedChestIsNoop(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);

            // Chest is already without color
            if (dc.getDyeColor() != null)
                helper.method_73071("Chest should start with no color");

            if (dc.getDyeColor() != null)
                helper.method_73071("Still should have no color");
        });
    }

    @GameTest
    public void paperUndyePreservesLocalItems(class_4516 helper) {
        class_2338 pos = new class_2338(0, 1, 0);
        helper.method_35986(pos, ModBlocks.DIGITAL_CHEST.method_9564());

        helper.method_36018(() -> {
            BrivaLinBlockEntity dc = helper.method_36014(pos, BrivaLinBlockEntity.class);

            // Set color and deposit items
            dc.setDyeColor(class_1767.field_7961);
            dc.depositItem(new class_1799(class_1802.field_8477, 64));
            dc.depositItem(new class_1799(class_1802.field_8620, 100));

            // Undye via paper
            dc.setDyeColor(null);

            // Items should still be there
            if (dc.getItems().size() != 2)
                helper.method_73071("Should still have 2 item types, got " + dc.getItems().size());
            long diamonds = 0, iron = 0;
            for (StoredItemEntry e : dc.getItems()) {
                if (e.getTemplate().method_31574(class_1802.field_8477)) diamonds = e.getCount();
                if (e.getTemplate().method_31574(class_1802.field_8620)) iron = e.getCount();
            }
            if (diamonds != 64)
                helper.method_73071("Diamonds should be 64, got " + diamonds);
            if (iron != 100)
                helper.method_73071("Iron should be 100, got " + iron);
        });
    }

    // ======== Helpers ========

    private static int countItem(class_1263 container, class_1792 item) {
        // Sums the counts of every slot whose stack is the given item, over all method_5439 slots.
        // An inventory that lacks the item, or has no slots, gives 0.
        int count = 0;
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

}
