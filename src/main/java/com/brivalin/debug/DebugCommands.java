/*
 * Registers an operator-only `/dctest` command tree whose subcommands do two kinds of work: some
 * set up test fixtures (give items, build a row of chests, fill one, remove them) and the rest run
 * self-checking suites that report each check as a ✓ or ✗ chat line. Every suite follows the same
 * pattern: place a fresh block at a spot in front of the player, fetch its block entity, mutate
 * it, compare the result with expected values, then remove the block so the next check starts
 * clean. The passed and failed counters are local to each suite and are reported through
 * printSummary. `/dctest all` chains the four suites in order.
 */
package com.brivalin.debug;

import com.brivalin.block.BrivaLinBlock;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.MetalChestBlock;
import com.brivalin.block.MetalChestBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.item.ModItems;
import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.MetalChestTier;
import com.brivalin.storage.StoredItemEntry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Debug commands for testing Digital Chest mechanics.
 * Only available to operators.
 */
public class DebugCommands {

	/**
	 * Defers the actual registration to the command registration event, so registerCommands runs
	 * whenever that event hands over a dispatcher, not at the moment this method is called.
	 */
	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				registerCommands(dispatcher));
	}

	/**
	 * Builds a single literal root with nine argument-less literal children, each bound to one
	 * handler here. Every handler returns 1 or 0, which becomes the command's result.
	 */
	private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
		// The requires predicate sits on the root, so it gates every subcommand at once; a child
		// added later inherits the same permission check without repeating it.
		dispatcher.register(class_2170.method_9247("dctest")
				.requires(class_2170.method_71774(class_2170.field_31839))

				// Give all chest types + upgrade materials
				.then(class_2170.method_9247("give")
						.executes(DebugCommands::giveAllItems))

				// Place a row of test chests in front of the player
				.then(class_2170.method_9247("place")
						.executes(DebugCommands::placeTestChests))

				// Fill the first mod chest found nearby with test items
				.then(class_2170.method_9247("fill")
						.executes(DebugCommands::fillNearestChest))

				// Test retention mechanics
				.then(class_2170.method_9247("retention")
						.executes(DebugCommands::testRetention))

				// Test digital chest storage operations
				.then(class_2170.method_9247("digital")
						.executes(DebugCommands::testBrivaLin))

				// Test tier upgrade logic
				.then(class_2170.method_9247("tiers")
						.executes(DebugCommands::testTierUpgrades))

				// Run ALL automated tests
				.then(class_2170.method_9247("all")
						.executes(DebugCommands::runAllTests))

				// Clear test blocks
				.then(class_2170.method_9247("clean")
						.executes(DebugCommands::cleanTestBlocks))

				// Test color dyeing and linking
				.then(class_2170.method_9247("color")
						.executes(DebugCommands::testColorAndLinking))
		);
	}

	// ===== /dctest give =====
	private static int giveAllItems(CommandContext<class_2168> context) {
		// A null player means the command ran from a non-player source; inventory and position
		// lookups below need a player, so the handler reports an error and returns 0.
		class_3222 player = context.getSource().method_44023();
		if (player == null) {
			context.getSource().method_9213(class_2561.method_43470("Must be run by a player."));
			return 0;
		}

		// One of each chest item, followed by the material stacks the tier tests map to upgrades.
		// The stacks are inserted in turn and the result of each insertion is not checked.
		player.method_31548().method_7394(new class_1799(ModItems.DIGITAL_CHEST, 1));
		player.method_31548().method_7394(new class_1799(ModItems.IRON_CHEST, 1));
		player.method_31548().method_7394(new class_1799(ModItems.GOLD_CHEST, 1));
		player.method_31548().method_7394(new class_1799(ModItems.DIAMOND_CHEST, 1));
		player.method_31548().method_7394(new class_1799(class_1802.field_8634, 16));
		player.method_31548().method_7394(new class_1799(class_1802.field_8477, 8));   // Diamond
		player.method_31548().method_7394(new class_1799(class_1802.field_8687, 8));    // Emerald
		player.method_31548().method_7394(new class_1799(class_1802.field_8137, 1));    // Nether Star
		player.method_31548().method_7394(new class_1799(class_1802.field_8264, 8));
		player.method_31548().method_7394(new class_1799(class_1802.field_8345, 8));
		player.method_31548().method_7394(new class_1799(class_1802.field_8408, 8));

		// This success message is sent unconditionally, even if some stacks did not fit.
		msg(context, "Given all chest items + upgrade materials.", class_124.field_1060);
		return 1;
	}

	// ===== /dctest place =====
	private static int placeTestChests(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) {
			context.getSource().method_9213(class_2561.method_43470("Must be run by a player."));
			return 0;
		}

		// All placement is relative to `base`, the player's block position moved two blocks in the
		// direction they face.
		class_3218 level = player.method_51469();
		class_2338 base = player.method_24515().method_10079(player.method_5735(), 2);

		// Stone platform under the chests
		for (int x = -1; x <= 4; x++) {
			for (int z = -1; z <= 1; z++) {
				// Paves a 6 by 3 patch one level below `base`, from x-1 to x+4 and z-1 to z+1. It
				// is wide enough for chests at x offsets 0..3 with a one-block margin on each
				// side.
				level.method_8501(base.method_10069(x, -1, z), class_2246.field_10340.method_9564());
			}
		}

		// Place chests in a row: Iron, Gold, Diamond, Digital
		level.method_8501(base, ModBlocks.IRON_CHEST.method_9564());
		// The row always runs along world +X from `base`, whatever way the player faces. Only
		// `base` itself depends on facing. Any blocks already at these positions are replaced.
		level.method_8501(base.method_10069(1, 0, 0), ModBlocks.GOLD_CHEST.method_9564());
		level.method_8501(base.method_10069(2, 0, 0), ModBlocks.DIAMOND_CHEST.method_9564());
		level.method_8501(base.method_10069(3, 0, 0), ModBlocks.DIGITAL_CHEST.method_9564());

		msg(context, "Placed test chests 2 blocks ahead: [Iron] [Gold] [Diamond] [Digital]", class_124.field_1060);
		return 1;
	}

	// ===== /dctest fill =====
	private static int fillNearestChest(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) {
			context.getSource().method_9213(class_2561.method_43470("Must be run by a player."));
			return 0;
		}

		// The search box spans ±5 on each axis, which is 11×11×11 = 1331 positions. The first
		// matching block entity in the box's iteration order is filled and the method returns
		// immediately, so at most one chest is touched per call.
		class_3218 level = player.method_51469();
		class_2338 playerPos = player.method_24515();

		// Search in a 5-block radius for any mod chest block entity
		for (class_2338 pos : class_2338.method_10097(
				playerPos.method_10069(-5, -5, -5), playerPos.method_10069(5, 5, 5))) {
			class_2586 be = level.method_8321(pos);

			// Metal chests are slot-based, so test stacks are written directly into slots 0..n-1
			// rather than deposited.
			if (be instanceof MetalChestBlockEntity metalChest) {
				// Fill with diverse items
				class_1799[] testItems = {
						new class_1799(class_1802.field_8477, 64),  // Diamonds
						new class_1799(class_1802.field_8620, 64),  // Iron Ingots
						new class_1799(class_1802.field_8695, 64),  // Gold Ingots
						new class_1799(class_1802.field_8687, 64),  // Emeralds
						new class_1799(class_1802.field_8725, 64),
						new class_1799(class_1802.field_8759, 64),
						new class_1799(class_1802.field_8713, 64),
						new class_1799(class_1802.field_27022, 64),
						new class_1799(class_1802.field_8279, 64),
				};
				// The bound is the smaller of the 9 test stacks and the chest's slot count, so a
				// chest with fewer than 9 slots never receives a write beyond its last slot. Each
				// write overwrites whatever that slot held.
				for (int i = 0; i < Math.min(testItems.length, metalChest.method_5439()); i++) {
					metalChest.method_5447(i, testItems[i].method_7972());
				}
				msg(context, "Filled " + metalChest.getTier().getDisplayName() + " Chest at " + pos.method_23854(), class_124.field_1060);
				return 1;
			}

			if (be instanceof BrivaLinBlockEntity brivaLin) {
				// Deposit test items
				DigitalStorage storage = brivaLin.getEffectiveStorage();
				// Goes through getEffectiveStorage, so a chest for which that returns a shared
				// linked channel (see the color suite, tests 5 and 6) fills the channel rather
				// than its own storage. depositItem's boolean result is ignored for every stack.
				storage.depositItem(new class_1799(class_1802.field_8477, 64));  // Diamonds
				storage.depositItem(new class_1799(class_1802.field_8620, 64));  // Iron Ingots
				storage.depositItem(new class_1799(class_1802.field_8695, 64));  // Gold Ingots
				storage.depositItem(new class_1799(class_1802.field_8687, 64));  // Emeralds
				storage.depositItem(new class_1799(class_1802.field_8725, 64));
				storage.depositItem(new class_1799(class_1802.field_8583, 64));
				// The 1000 and 5000 counts exceed a normal stack size; they exercise the digital
				// storage's count-based entries, as the merge test below does with 100.
				storage.depositItem(new class_1799(class_1802.field_20412, 1000));
				storage.depositItem(new class_1799(class_1802.field_8831, 5000));

				msg(context, "Deposited items into Digital Chest at " + pos.method_23854(), class_124.field_1060);
				return 1;
			}
		}

		// Reached only when no position in the box held either chest block entity type.
		msg(context, "No mod chests found within 5 blocks.", class_124.field_1061);
		return 0;
	}

	// ===== /dctest retention =====
	private static int testRetention(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		// No error is sent here, so under `/dctest all` run from a non-player source this suite
		// prints nothing and returns 0.
		if (player == null) return 0;

		class_3218 level = player.method_51469();
		// The test spot is two blocks ahead along the player's facing, then passed through
		// method_10084. Every check in this suite reuses that same position.
		class_2338 testPos = player.method_24515().method_10079(player.method_5735(), 2).method_10084();

		int passed = 0;
		int failed = 0;

		msg(context, "=== Retention Tests ===", class_124.field_1065);

		// Test 1: Default state — no retention
		level.method_8501(testPos, ModBlocks.IRON_CHEST.method_9564());
		// A check counts toward passed or failed only if the placed block produced a
		// MetalChestBlockEntity. Otherwise the check is skipped silently and affects neither
		// counter.
		class_2586 be1 = level.method_8321(testPos);
		if (be1 instanceof MetalChestBlockEntity mc1) {
			if (!mc1.retainsInventory()) {
				passed++;
				msg(context, "  ✓ Iron chest default: no retention", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ Iron chest should default to no retention!", class_124.field_1061);
			}
		}

		// The block is removed before the next check, so the fresh placement below gets a new
		// block entity and the retention flag set here cannot leak into it.
		level.method_8650(testPos, false);

		// Test 2: Set retention
		level.method_8501(testPos, ModBlocks.IRON_CHEST.method_9564());
		// Sets the flag and reads it straight back on the same object; this only checks the setter
		// and getter agree, not that the value survives saving.
		class_2586 be2 = level.method_8321(testPos);
		if (be2 instanceof MetalChestBlockEntity mc2) {
			mc2.setRetainsInventory(true);
			if (mc2.retainsInventory()) {
				passed++;
				msg(context, "  ✓ Iron chest retention flag set correctly", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ Iron chest retention flag not persisted!", class_124.field_1061);
			}
		}

		level.method_8650(testPos, false);

		// Test 3: Each tier type
		for (MetalChestTier t : MetalChestTier.values()) {
			// The switch has no default, so each MetalChestTier constant needs a case here and a
			// newly added tier must get a matching block mapping.
			var block = switch (t) {
				case IRON -> ModBlocks.IRON_CHEST;
				case GOLD -> ModBlocks.GOLD_CHEST;
				case DIAMOND -> ModBlocks.DIAMOND_CHEST;
			};
			level.method_8501(testPos, block.method_9564());
			class_2586 be3 = level.method_8321(testPos);
			if (be3 instanceof MetalChestBlockEntity mc3) {
				mc3.setRetainsInventory(true);
				mc3.method_5447(0, new class_1799(class_1802.field_8477, 32));

				// Passes only if the flag stayed set and slot 0 is non-empty after placing 32 of
				// the stack in it. With 3 tiers plus the two earlier checks, a full run reports 5
				// results.
				if (mc3.retainsInventory() && !mc3.method_5438(0).method_7960()) {
					passed++;
					msg(context, "  ✓ " + t.getDisplayName() + " chest can hold items with retention", class_124.field_1060);
				} else {
					failed++;
					msg(context, "  ✗ " + t.getDisplayName() + " chest retention + items failed!", class_124.field_1061);
				}
			}
			// Clears the spot inside the loop so the next tier's block is placed onto a fresh
			// position.
			level.method_8650(testPos, false);
		}

		printSummary(context, passed, failed);
		// Returns 1 when at least one check passed, even if others failed; the summary line
		// carries the actual split.
		return passed > 0 ? 1 : 0;
	}

	// ===== /dctest digital =====
	private static int testBrivaLin(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;

		class_3218 level = player.method_51469();
		class_2338 testPos = player.method_24515().method_10079(player.method_5735(), 2).method_10084();

		int passed = 0;
		int failed = 0;

		msg(context, "=== Digital Chest Tests ===", class_124.field_1065);

		// Place digital chest
		level.method_8501(testPos, ModBlocks.DIGITAL_CHEST.method_9564());
		class_2586 be = level.method_8321(testPos);
		// Unlike the other checks, a missing block entity aborts the whole suite here, because
		// every later check needs `dc`.
		if (!(be instanceof BrivaLinBlockEntity dc)) {
			msg(context, "  ✗ Failed to create Digital Chest block entity!", class_124.field_1061);
			return 0;
		}

		// Test 1: Deposit first item type
		boolean deposited = dc.depositItem(new class_1799(class_1802.field_8477, 64));
		// The checks below form a chain, each relying on the state left by the previous one: 64
		// diamonds, then +36 to reach 100, then iron as a second entry, then two withdrawals of
		// 50.
		if (deposited && dc.getItems().size() == 1 && dc.getItems().get(0).getCount() == 64) {
			passed++;
			msg(context, "  ✓ Deposit: 64 diamonds stored", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Deposit failed! Size=" + dc.getItems().size(), class_124.field_1061);
		}

		// Test 2: Same type merges count (no new entry)
		dc.depositItem(new class_1799(class_1802.field_8477, 36));
		// A same-item deposit must add to the existing entry (64 + 36 = 100) and not append a
		// second one, so size stays 1.
		if (dc.getItems().size() == 1 && dc.getItems().get(0).getCount() == 100) {
			passed++;
			msg(context, "  ✓ Merge: count = 100 after +36", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Merge failed! Count=" + (dc.getItems().isEmpty() ? "empty" : dc.getItems().get(0).getCount()), class_124.field_1061);
		}

		// Test 3: Different type creates new entry
		dc.depositItem(new class_1799(class_1802.field_8620, 32)); // iron
		// The iron deposit must create a separate entry, so the list goes from 1 to 2 entries.
		if (dc.getItems().size() == 2) {
			passed++;
			msg(context, "  ✓ Separate types: 2 entries stored", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Types not separated! Size=" + dc.getItems().size(), class_124.field_1061);
		}

		// Test 4: Withdraw by template matching
		class_1799 withdrawn = dc.withdrawByTemplate(new class_1799(class_1802.field_8477), 50);
		// Reads index 0 as the diamond entry, which assumes entries keep insertion order.
		// Withdrawing 50 of 100 should return a stack of 50 and leave 50.
		if (withdrawn.method_7947() == 50 && dc.getItems().get(0).getCount() == 50) {
			passed++;
			msg(context, "  ✓ Withdraw: got 50, remaining = 50", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Withdraw failed! Got " + withdrawn.method_7947(), class_124.field_1061);
		}

		// Test 5: Withdraw all → entry removed
		dc.withdrawByTemplate(new class_1799(class_1802.field_8477), 50);
		// Taking the remaining 50 should delete the diamond entry outright rather than keep a
		// zero-count one, leaving only the iron entry (size 1).
		if (dc.getItems().size() == 1) {
			passed++;
			msg(context, "  ✓ Full withdraw: diamond entry removed", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Full withdraw didn't remove entry! Size=" + dc.getItems().size(), class_124.field_1061);
		}

		// Test 6: Default tier
		if (dc.getTier() == ChestTier.IRON) {
			// Checks the tier a newly placed chest starts at.
			passed++;
			msg(context, "  ✓ Default tier: IRON", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Default tier is " + dc.getTier() + " (expected IRON)", class_124.field_1061);
		}

		// Reset for tier tests
		dc.getItems().clear();
		// Empties the entry list and resets to IRON so the capacity checks start from a known
		// empty state.
		dc.setTier(ChestTier.IRON);

		// Reset for tier tests
		dc.getItems().clear();
		// The same reset is repeated here; running it a second time on an already empty, IRON-tier
		// chest changes nothing.
		dc.setTier(ChestTier.IRON);

		// Test 7: Tier capacity
		if (dc.canAcceptNewType() && dc.getTier().getMaxSlots() == 90) {
			// With the list empty, canAcceptNewType must be true, and the IRON tier is expected to
			// report 90 slots.
			passed++;
			msg(context, "  ✓ Tier IRON capacity: 90 slots", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Tier capacity check failed!", class_124.field_1061);
		}

		// Test 8: Tier upgrade
		dc.setTier(ChestTier.DIAMOND);
		// setTier is applied directly here with no upgrade material involved; DIAMOND is expected
		// to report 450 slots.
		if (dc.getTier() == ChestTier.DIAMOND && dc.getTier().getMaxSlots() == 450) {
			passed++;
			msg(context, "  ✓ Tier upgrade to DIAMOND: 450 slots", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Tier upgrade failed!", class_124.field_1061);
		}

		// Test 9: NETHERITE tier is unlimited
		dc.setTier(ChestTier.NETHERITE);
		// NETHERITE is checked through isUnlimited and not through getMaxSlots.
		if (dc.getTier().isUnlimited()) {
			passed++;
			msg(context, "  ✓ NETHERITE tier is unlimited", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ NETHERITE should be unlimited!", class_124.field_1061);
		}

		// Removed only on the normal path; the early return at the missing-entity check leaves the
		// block in place.
		level.method_8650(testPos, false);

		printSummary(context, passed, failed);
		return passed > 0 ? 1 : 0;
	}

	// ===== /dctest tiers =====
	private static int testTierUpgrades(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;

		int passed = 0;
		int failed = 0;

		msg(context, "=== Tier Upgrade Tests ===", class_124.field_1065);

		// Test 1: Tier progression chain
		ChestTier[] tiers = ChestTier.values();
		for (ChestTier t : tiers) {
			// For each tier, NETHERITE must have a null successor and every other tier's successor
			// must be the next enum constant. For example, the constant at ordinal 0 must map to
			// the one at ordinal 1, so reordering the enum affects these checks.
			ChestTier next = t.nextTier();
			if (t == ChestTier.NETHERITE) {
				if (next == null) {
					passed++;
					msg(context, "  ✓ " + t.getDisplayName() + " has no next tier (max)", class_124.field_1060);
				} else {
					failed++;
					msg(context, "  ✗ " + t.getDisplayName() + " should be max tier!", class_124.field_1061);
				}
			} else if (next != null && next.ordinal() == t.ordinal() + 1) {
				passed++;
				msg(context, "  ✓ " + t.getDisplayName() + " → " + next.getDisplayName(), class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ " + t.getDisplayName() + " next tier chain broken!", class_124.field_1061);
			}
		}

		// Test 2: Material → Tier mapping
		if (ChestTier.getTierForMaterial(new class_1799(class_1802.field_8477)) == ChestTier.DIAMOND) {
			// Each material check builds a one-item stack and compares the tier getTierForMaterial
			// returns with the one named in its message.
			passed++;
			msg(context, "  ✓ Diamond → DIAMOND tier", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Diamond material mapping wrong!", class_124.field_1061);
		}

		// As the message reports, the emerald material is expected to map to the EMERALD tier.
		if (ChestTier.getTierForMaterial(new class_1799(class_1802.field_8687)) == ChestTier.EMERALD) {
			passed++;
			msg(context, "  ✓ Emerald → EMERALD tier", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Emerald material mapping wrong!", class_124.field_1061);
		}

		if (ChestTier.getTierForMaterial(new class_1799(class_1802.field_8137)) == ChestTier.NETHERITE) {
			passed++;
			msg(context, "  ✓ Nether Star → NETHERITE tier", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Nether Star material mapping wrong!", class_124.field_1061);
		}

		// Test 3: Metal chest tier properties
		for (MetalChestTier t : MetalChestTier.values()) {
			// A metal tier passes when its slot count and row count are positive and it has a menu
			// type; the actual numbers are printed for inspection.
			if (t.getSlotCount() > 0 && t.getRows() > 0 && t.getMenuType() != null) {
				passed++;
				msg(context, "  ✓ " + t.getDisplayName() + ": " + t.getSlotCount() + " slots, " + t.getRows() + " rows", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ " + t.getDisplayName() + " has invalid properties!", class_124.field_1061);
			}
		}

		// Test 4: fromOrdinal edge cases
		if (ChestTier.fromOrdinal(0) == ChestTier.IRON && ChestTier.fromOrdinal(99) == ChestTier.IRON) {
			// Pins fromOrdinal's fallback behaviour: an in-range 0 and an out-of-range 99 must
			// both yield IRON.
			passed++;
			msg(context, "  ✓ fromOrdinal: valid + out-of-range both correct", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ fromOrdinal logic wrong!", class_124.field_1061);
		}

		printSummary(context, passed, failed);
		return passed > 0 ? 1 : 0;
	}

	// ===== /dctest all =====
	private static int runAllTests(CommandContext<class_2168> context) {
		// The three banner lines are printed in the header colour before any suite runs.
		msg(context, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557", class_124.field_1065);
		msg(context, "║   Digital Chest — Full Test Suite ║", class_124.field_1065);
		msg(context, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d", class_124.field_1065);

		// Suites run sequentially, each placing and removing blocks at the same spot in front of
		// the player. Their return values are ignored, so this command returns 1 regardless of any
		// failure.
		testRetention(context);
		testBrivaLin(context);
		testTierUpgrades(context);
		testColorAndLinking(context);

		msg(context, "All test suites complete.", class_124.field_1065);
		return 1;
	}

	// ===== /dctest clean =====
	private static int cleanTestBlocks(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;

		class_3218 level = player.method_51469();
		class_2338 center = player.method_24515();
		int removed = 0;

		for (class_2338 pos : class_2338.method_10097(
				center.method_10069(-10, -5, -10), center.method_10069(10, 5, 10))) {
			// The box covers ±10 horizontally but only ±5 vertically (21×11×21 positions), despite
			// the message saying "within 10 blocks".
			class_2680 state = level.method_8320(pos);
			// Matches by block class, so every metal chest tier and every BrivaLin block in range
			// is removed, including ones not placed by these commands.
			if (state.method_26204() instanceof MetalChestBlock
					|| state.method_26204() instanceof BrivaLinBlock) {
				level.method_8650(pos, false);
				removed++;
			}
		}

		// Always returns 1, including when nothing was removed.
		msg(context, "Removed " + removed + " mod chest(s) within 10 blocks.", class_124.field_1054);
		return 1;
	}

	// ===== /dctest color =====
	private static int testColorAndLinking(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;

		class_3218 level = player.method_51469();
		// Uses the same test spot as the other suites, so the chest placed here replaces whatever
		// the previous suite left there.
		class_2338 testPos = player.method_24515().method_10079(player.method_5735(), 2).method_10084();

		int passed = 0;
		int failed = 0;

		msg(context, "=== Color & Linking Tests ===", class_124.field_1065);

		// Place digital chest
		level.method_8501(testPos, ModBlocks.DIGITAL_CHEST.method_9564());
		class_2586 be1 = level.method_8321(testPos);
		if (be1 instanceof BrivaLinBlockEntity dc1) {
			// Test 1: Default — no color, not linked
			if (dc1.getDyeColor() == null && !dc1.isLinked()) {
				// A newly placed chest must have a null dye color and must not be linked.
				passed++;
				msg(context, "  ✓ Default: no color, not linked", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ Default should have no color and not be linked!", class_124.field_1061);
			}
		}
		// Each check gets a freshly placed chest, so color or link state set in one cannot carry
		// into the next.
		level.method_8650(testPos, false);

		// Test 2: Set color
		level.method_8501(testPos, ModBlocks.DIGITAL_CHEST.method_9564());
		class_2586 be2 = level.method_8321(testPos);
		if (be2 instanceof BrivaLinBlockEntity dc2) {
			dc2.setDyeColor(class_1767.field_7964); // Red
			// The color is compared by identity, which suits enum constants.
			if (dc2.getDyeColor() == class_1767.field_7964) {
				passed++;
				msg(context, "  ✓ Set color to RED", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ Failed to set color!", class_124.field_1061);
			}
		}
		level.method_8650(testPos, false);

		// Test 3: Toggle linked
		level.method_8501(testPos, ModBlocks.DIGITAL_CHEST.method_9564());
		class_2586 be3 = level.method_8321(testPos);
		if (be3 instanceof BrivaLinBlockEntity dc3) {
			dc3.setDyeColor(class_1767.field_7966); // Blue
			dc3.depositItem(new class_1799(class_1802.field_8477, 10));
			// Ten diamonds are deposited before linking, but only the link flag and color are
			// checked; the block is removed right after.
			dc3.setLinked(true);
			if (dc3.isLinked() && dc3.getDyeColor() == class_1767.field_7966) {
				passed++;
				msg(context, "  ✓ Linked BLUE chest", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ Failed to link!", class_124.field_1061);
			}
		}
		level.method_8650(testPos, false);

		// Test 4: Linked channel storage
		LinkedDigitalStorage linkedStorage = LinkedDigitalStorage.get(level.method_8503());
		// This channel comes from a server-wide store looked up by color, not from a block, so
		// whatever is deposited here outlives the test.
		ColorChannel greenChannel = linkedStorage.getOrCreateChannel(class_1767.field_7942);
		class_1799 emeralds = new class_1799(class_1802.field_8687, 100);
		greenChannel.depositItem(emeralds);
		StoredItemEntry emeraldEntry = BrivaLinMutationService.findMatchingEntry(greenChannel, emeralds);
		// The check uses ">= 100" rather than "== 100" because the shared channel may already hold
		// emeralds from earlier runs or play. After it, 100 are extracted from the found entry to
		// return the channel toward its earlier count.
		if (emeraldEntry != null && emeraldEntry.getCount() >= 100) {
			passed++;
			msg(context, "  ✓ Linked channel stores items", class_124.field_1060);
		} else {
			failed++;
			msg(context, "  ✗ Linked channel failed to store items!", class_124.field_1061);
		}
		// Cleanup linked channel
		BrivaLinMutationService.extractFromEntry(greenChannel, emeraldEntry, 100);

		// Test 5: getEffectiveStorage returns linked channel
		level.method_8501(testPos, ModBlocks.DIGITAL_CHEST.method_9564());
		class_2586 be5 = level.method_8321(testPos);
		if (be5 instanceof BrivaLinBlockEntity dc5) {
			dc5.setDyeColor(class_1767.field_7947);
			dc5.setLinked(true);
			DigitalStorage storage = dc5.getEffectiveStorage();
			// Compares references: a dyed and linked chest must hand back some storage object
			// other than itself.
			if (storage != dc5) {
				passed++;
				msg(context, "  ✓ getEffectiveStorage returns linked channel", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ getEffectiveStorage should return channel!", class_124.field_1061);
			}
		}
		level.method_8650(testPos, false);

		// Test 6: Unlinked uses local storage
		level.method_8501(testPos, ModBlocks.DIGITAL_CHEST.method_9564());
		class_2586 be6 = level.method_8321(testPos);
		if (be6 instanceof BrivaLinBlockEntity dc6) {
			dc6.setDyeColor(class_1767.field_7964);
			DigitalStorage storage = dc6.getEffectiveStorage();
			// Being dyed alone is not enough; with linking never set, getEffectiveStorage must
			// return the block entity itself.
			if (storage == dc6) {
				passed++;
				msg(context, "  ✓ Unlinked uses local storage", class_124.field_1060);
			} else {
				failed++;
				msg(context, "  ✗ Unlinked should use local storage!", class_124.field_1061);
			}
		}
		level.method_8650(testPos, false);

		printSummary(context, passed, failed);
		// With at most six checks, this returns 1 whenever any of them passed.
		return passed > 0 ? 1 : 0;
	}

	// ===== Helpers =====
	private static void msg(CommandContext<class_2168> context, String text, class_124 color) {
		// The feedback is supplied lazily as a styled literal text; the second argument is passed
		// as false for every message.
		context.getSource().method_9226(() -> class_2561.method_43470(text).method_27692(color), false);
	}

	private static void printSummary(CommandContext<class_2168> context, int passed, int failed) {
		// The summary uses the colour of the ✓ lines only when no check failed; a single failure
		// switches it to the colour of the ✗ lines.
		class_124 color = failed == 0 ? class_124.field_1060 : class_124.field_1061;
		msg(context, String.format("  Results: %d passed, %d failed", passed, failed), color);
	}
}
