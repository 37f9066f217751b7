/*
 * Serves a storage terminal on the server: it builds paged, filtered and sorted views of a digital
 * storage, either as full snapshots or as deltas against a per-player baseline, and it applies
 * player intents such as extract, insert, access changes, dye and link settings, tier upgrades and
 * crafting-grid fills. Each request first works out which storage the player means through
 * resolveStorage, which prefers the chest held as active in the TerminalSessionManager and
 * otherwise uses the reference the client sent. The session manager holds the shared state: the
 * active chest and the last entries sent for each storage reference. querySnapshot records that
 * baseline and queryDelta diffs against it. Intents that change storage or chest state clear it,
 * so the next delta request returns null and the client has to take a fresh snapshot.
 */
package com.brivalin.terminal;

import com.brivalin.attachment.ModAttachments;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.gui.DigitalCraftingGui;
import com.brivalin.gui.SortMode;
import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.PrivateDigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.terminal.menu.TerminalMenu;
import com.brivalin.terminal.model.TerminalDelta;
import com.brivalin.terminal.model.TerminalEntry;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalSnapshot;
import com.brivalin.terminal.model.TerminalStorageRef;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1661;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8786;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps no per-player state of its own; every method reads and writes session data through the
 * TerminalSessionManager argument, so all callers share the single INSTANCE.
 */
public final class TerminalService {
	public static final TerminalService INSTANCE = new TerminalService();

	private TerminalService() {
	}

	/**
	 * Builds a full view and records it as the player's baseline, replacing any earlier one for
	 * that reference; when no storage resolves, it returns emptySnapshot and stores no baseline.
	 */
	public TerminalSnapshot querySnapshot(
		class_3222 player,
		TerminalQuerySpec querySpec,
		@Nullable TerminalStorageRef preferredRef,
		long clientSeenVersion,
		TerminalSessionManager sessions
	) {
		ResolvedStorage resolved = resolveStorage(player, preferredRef, sessions);
		if (resolved == null) {
			return emptySnapshot();
		}

		TerminalQuerySpec sanitizedQuery = sanitizeQuery(querySpec);
		TerminalSnapshot snapshot = buildSnapshot(resolved, sanitizedQuery);
		// The baseline is keyed by the snapshot's own reference, which can differ from
		// preferredRef because resolveStorage may recompute it from the chest.
		sessions.storeBaseline(player, snapshot.storageRef(), snapshot.storageVersion(), snapshot.entries());
		return snapshot;
	}

	/**
	 * Returns null when the storage does not resolve, when no baseline exists, or when the
	 * client's version is not the baseline version; the caller must then fall back to a full
	 * snapshot.
	 */
	@Nullable
	public TerminalDelta queryDelta(
		class_3222 player,
		TerminalStorageRef storageRef,
		long clientSeenVersion,
		TerminalQuerySpec querySpec,
		TerminalSessionManager sessions
	) {
		ResolvedStorage resolved = resolveStorage(player, storageRef, sessions);
		if (resolved == null) {
			return null;
		}

		TerminalSessionManager.BaselineState baseline = sessions.getBaseline(player, resolved.storageRef());
		// Example: the baseline was stored at version 7 and the client reports 6, so the delta is
		// refused with null and not computed against stale data.
		if (baseline == null || baseline.version() != clientSeenVersion) {
			return null;
		}

		TerminalQuerySpec sanitizedQuery = sanitizeQuery(querySpec);
		// The page is rebuilt with the current query, while the baseline holds only the page sent
		// before, so a changed offset or search shows items of the new page as changed and keys
		// from the old page as removed.
		List<TerminalEntry> visibleEntries = buildEntries(resolved.storage(), sanitizedQuery);
		Map<Integer, TerminalEntry> currentByKey = new HashMap<>();
		for (TerminalEntry entry : visibleEntries) {
			currentByKey.put(entry.itemKey(), entry);
		}

		List<TerminalEntry> changedEntries = new ArrayList<>();
		List<Integer> removedKeys = new ArrayList<>();

		// Example: baseline {A:5, B:3} and current page {A:5, C:1} give changed [C], because C is
		// new; A is unchanged and left out.
		for (TerminalEntry current : visibleEntries) {
			TerminalEntry previous = baseline.byItemKey().get(current.itemKey());
			if (previous == null || previous.count() != current.count()) {
				changedEntries.add(current);
			}
		}

		// Continuing the example, B is in the baseline but not on the current page, so its key
		// goes into removedKeys.
		for (Integer itemKey : baseline.byItemKey().keySet()) {
			if (!currentByKey.containsKey(itemKey)) {
				removedKeys.add(itemKey);
			}
		}

		long newVersion = resolved.storage().getVersion();
		TerminalDelta delta = new TerminalDelta(
			resolved.storageRef(),
			clientSeenVersion,
			newVersion,
			changedEntries,
			removedKeys
		);

		// The baseline moves forward to newVersion, so the client's next delta must quote
		// newVersion or it gets null.
		sessions.storeBaseline(player, resolved.storageRef(), newVersion, visibleEntries);
		return delta;
	}

	/**
	 * Checks intent types in sequence and acts on the first that matches; any type not listed here
	 * gets unsupported_intent.
	 */
	public TerminalIntentResult handleIntent(class_3222 player, TerminalIntent intent, TerminalSessionManager sessions) {
		if (intent instanceof TerminalIntent.TerminalIntentSetSort setSort) {
			// The sort mode is stored as its ordinal on the player attachment; no baseline is
			// cleared, because entries are sorted from each query's own sortMode.
			player.setAttached(ModAttachments.SORT_MODE, setSort.sortMode().ordinal());
			return TerminalIntentResult.ok("sort_updated");
		}

		// Only acknowledged: filtering uses the searchText in each query spec, so nothing is
		// stored here.
		if (intent instanceof TerminalIntent.TerminalIntentSetSearch) {
			return TerminalIntentResult.ok("search_updated");
		}

		if (intent instanceof TerminalIntent.TerminalIntentSetAllowOthers setAllowOthers) {
			BrivaLinBlockEntity chest = resolveActiveChest(player, sessions);
			if (chest == null) {
				return TerminalIntentResult.error("no_active_chest", "No active chest session");
			}
			// The chest must be private as well as owned by the player, so on a non-private chest
			// even its owner gets not_owner.
			if (!chest.isPrivate() || !chest.isOwner(player.method_5667())) {
				return TerminalIntentResult.error("not_owner", "Only the owner can change access mode");
			}
			chest.setAllowOthers(setAllowOthers.allowOthers());
			// Clearing the baseline makes the next delta request fail, so the client refetches a
			// snapshot that carries the changed metadata.
			invalidateActiveBaseline(player, chest, sessions);
			return TerminalIntentResult.ok("allow_others_updated");
		}

		if (intent instanceof TerminalIntent.TerminalIntentWhitelistAdd whitelistAdd) {
			BrivaLinBlockEntity chest = resolveActiveChest(player, sessions);
			if (chest == null) {
				return TerminalIntentResult.error("no_active_chest", "No active chest session");
			}
			if (!chest.isPrivate() || !chest.isOwner(player.method_5667())) {
				return TerminalIntentResult.error("not_owner", "Only the owner can edit whitelist");
			}
			chest.addWhitelistedPlayer(whitelistAdd.playerUuid());
			invalidateActiveBaseline(player, chest, sessions);
			return TerminalIntentResult.ok("whitelist_added");
		}

		if (intent instanceof TerminalIntent.TerminalIntentWhitelistRemove whitelistRemove) {
			BrivaLinBlockEntity chest = resolveActiveChest(player, sessions);
			if (chest == null) {
				return TerminalIntentResult.error("no_active_chest", "No active chest session");
			}
			if (!chest.isPrivate() || !chest.isOwner(player.method_5667())) {
				return TerminalIntentResult.error("not_owner", "Only the owner can edit whitelist");
			}
			chest.removeWhitelistedPlayer(whitelistRemove.playerUuid());
			invalidateActiveBaseline(player, chest, sessions);
			return TerminalIntentResult.ok("whitelist_removed");
		}

		if (intent instanceof TerminalIntent.TerminalIntentExtract extract) {
			return handleExtract(player, extract, sessions);
		}

		if (intent instanceof TerminalIntent.TerminalIntentInsert insert) {
			return handleInsert(player, insert, sessions);
		}

		// Crafting needs a chest; a reference that resolves to a channel with no chest yields
		// no_chest.
		if (intent instanceof TerminalIntent.TerminalIntentOpenCrafting openCrafting) {
			ResolvedStorage resolved = resolveStorage(player, openCrafting.storageRef(), sessions);
			if (resolved == null || resolved.chest() == null) {
				return TerminalIntentResult.error("no_chest", "No active chest found");
			}
			DigitalCraftingGui.open(player, resolved.chest());
			return TerminalIntentResult.ok("crafting_opened");
		}

		if (intent instanceof TerminalIntent.TerminalIntentSetDyeColor setDyeColor) {
			BrivaLinBlockEntity chest = resolveActiveChest(player, sessions);
			if (chest == null) {
				return TerminalIntentResult.error("no_active_chest", "No active chest session");
			}
			if (!chest.canAccess(player.method_5667())) {
				return TerminalIntentResult.error("no_access", "You do not have access to this chest");
			}
			// Clearing the color of a linked chest is refused, because toStorageRef maps a linked
			// chest to a channel only while it has a color.
			if (setDyeColor.color() == null && chest.isLinked()) {
				return TerminalIntentResult.error("unlink_first", "Unlink the chest before clearing its dye color");
			}
			// The reference is taken before the color changes, because a linked chest's reference
			// contains its color; the old baseline is cleared here and the new one by
			// invalidateActiveBaseline.
			TerminalStorageRef previousRef = toStorageRef(chest, player.method_5667());
			chest.setDyeColor(setDyeColor.color());
			sessions.clearBaseline(player, previousRef);
			invalidateActiveBaseline(player, chest, sessions);
			return TerminalIntentResult.ok("dye_color_updated");
		}

		if (intent instanceof TerminalIntent.TerminalIntentSetLinked setLinked) {
			BrivaLinBlockEntity chest = resolveActiveChest(player, sessions);
			if (chest == null) {
				return TerminalIntentResult.error("no_active_chest", "No active chest session");
			}
			if (!chest.canAccess(player.method_5667())) {
				return TerminalIntentResult.error("no_access", "You do not have access to this chest");
			}
			// Linking needs a color, but unlinking is allowed whatever the color.
			if (setLinked.linked() && chest.getDyeColor() == null) {
				return TerminalIntentResult.error("no_color", "Set a dye color before linking");
			}
			chest.setLinked(setLinked.linked());
			invalidateActiveBaseline(player, chest, sessions);
			return TerminalIntentResult.ok("linked_updated");
		}

		if (intent instanceof TerminalIntent.TerminalIntentSetHologram setHologram) {
			BrivaLinBlockEntity chest = resolveActiveChest(player, sessions);
			if (chest == null) {
				return TerminalIntentResult.error("no_active_chest", "No active chest session");
			}
			if (!chest.canAccess(player.method_5667())) {
				return TerminalIntentResult.error("no_access", "You do not have access to this chest");
			}
			chest.setHologramEnabled(setHologram.enabled());
			invalidateActiveBaseline(player, chest, sessions);
			return TerminalIntentResult.ok("hologram_updated");
		}

		if (intent instanceof TerminalIntent.TerminalIntentUpgradeTier upgradeTier) {
			// Upgrades whatever storage resolves, including a channel that has no chest.
			ResolvedStorage resolved = resolveStorage(player, upgradeTier.storageRef(), sessions);
			if (resolved == null) {
				return TerminalIntentResult.error("invalid_storage", "Storage reference is not accessible");
			}

			ChestTier currentTier = resolved.storage().getTier();
			ChestTier nextTier = currentTier.nextTier();
			if (nextTier == null) {
				return TerminalIntentResult.error("max_tier", "Already at maximum tier");
			}

			class_1661 inv = player.method_31548();
			boolean consumed = false;
			// Scans inventory slots in order and takes one item from the first stack matching the
			// next tier's material; a stack left empty is replaced by class_1799.field_8037.
			for (int i = 0; i < inv.method_5439(); i++) {
				class_1799 stack = inv.method_5438(i);
				if (stack.method_31574(nextTier.getUpgradeMaterial())) {
					stack.method_7934(1);
					if (stack.method_7960()) {
						inv.method_5447(i, class_1799.field_8037);
					}
					consumed = true;
					break;
				}
			}

			// Without the material, the tier stays as it is and nothing has been taken.
			if (!consumed) {
				return TerminalIntentResult.error("missing_material", "Need 1x " + nextTier.getDisplayName() + " upgrade material");
			}

			// The tier is set only after the material is consumed, so a failed scan never
			// upgrades.
			resolved.storage().setTier(nextTier);
			inv.method_5431();
			// Clears the resolved reference's baseline and, when a chest backs it, also the
			// baseline under the chest's current reference.
			sessions.clearBaseline(player, resolved.storageRef());
			if (resolved.chest() != null) {
				invalidateActiveBaseline(player, resolved.chest(), sessions);
			}
			return TerminalIntentResult.ok("tier_upgraded");
		}

		if (intent instanceof TerminalIntent.TerminalIntentFillRecipe fillRecipe) {
			return handleFillRecipe(player, fillRecipe, sessions);
		}

		if (intent instanceof TerminalIntent.TerminalIntentFillGrid fillGrid) {
			return handleFillGrid(player, fillGrid, sessions);
		}

		return TerminalIntentResult.error("unsupported_intent", "Unsupported intent type");
	}

	/**
	 * Examples: a linked, colored, private chest with an owner gives PrivateChannelRef(owner,
	 * color); a linked, colored chest without both of those gives SharedChannelRef(color);
	 * anything else gives a LocalChestRef built from the chest's level key and position.
	 */
	public TerminalStorageRef toStorageRef(BrivaLinBlockEntity chest, UUID viewerUuid) {
		if (chest.isLinked() && chest.getDyeColor() != null) {
			if (chest.isPrivate() && chest.getOwnerUUID() != null) {
				return new TerminalStorageRef.PrivateChannelRef(chest.getOwnerUUID(), chest.getDyeColor());
			}
			return new TerminalStorageRef.SharedChannelRef(chest.getDyeColor());
		}
		if (chest.method_10997() instanceof class_3218 serverLevel) {
			return new TerminalStorageRef.LocalChestRef(class_4208.method_19443(serverLevel.method_27983(), chest.method_11016()));
		}
		// Used when the chest's level is not a class_3218: the position is paired with the
		// class_1937.field_25179 key.
		return new TerminalStorageRef.LocalChestRef(class_4208.method_19443(class_1937.field_25179, chest.method_11016()));
	}

	/**
	 * Validates the amount, resolves the storage and entry, takes up to the requested amount
	 * through BrivaLinMutationService.extractAmount, then hands out only what was actually
	 * extracted.
	 */
	private TerminalIntentResult handleExtract(class_3222 player, TerminalIntent.TerminalIntentExtract extract, TerminalSessionManager sessions) {
		if (extract.amount() <= 0) {
			return TerminalIntentResult.error("invalid_amount", "Amount must be > 0");
		}

		ResolvedStorage resolved = resolveStorage(player, extract.storageRef(), sessions);
		if (resolved == null) {
			return TerminalIntentResult.error("invalid_storage", "Storage reference is not accessible");
		}

		StoredItemEntry entry = findByItemKey(resolved.storage(), extract.itemKey());
		if (entry == null) {
			return TerminalIntentResult.error("item_missing", "Requested item key is not present");
		}

		// A one-item copy of the stored template serves both to match during extraction and as the
		// source for every output stack.
		class_1799 template = entry.getTemplate().method_46651(1);
		// extractAmount may return less than requested; only the returned count is handed out
		// below.
		long extracted = BrivaLinMutationService.extractAmount(resolved.storage(), template, extract.amount());
		if (extracted <= 0) {
			return TerminalIntentResult.error("extract_failed", "Unable to extract requested amount");
		}

		if (extract.toCursor()) {
			class_1799 carried = player.field_7512.method_34255();
			int maxStack = template.method_7914();
			// A cursor holding another item has no room, so everything goes to the inventory.
			int existing = carried.method_7960() ? 0
				: class_1799.method_31577(carried, template) ? carried.method_7947()
				: maxStack;
			// Example: maxStack 64, the cursor holds 50 of the same item and 100 are extracted, so
			// toPlace is 14 and the overflow of 86 goes to the inventory in chunks of 64 and 22.
			int toPlace = (int) Math.min(extracted, maxStack - existing);
			if (toPlace > 0) {
				if (!carried.method_7960() && class_1799.method_31577(carried, template)) {
					carried.method_7933(toPlace);
				} else {
					player.field_7512.method_34254(template.method_46651(toPlace));
				}
			}
			long overflow = extracted - toPlace;
			// Each chunk the inventory does not take through method_7394 is passed to method_7328
			// instead.
			while (overflow > 0) {
				int chunk = (int) Math.min(maxStack, overflow);
				class_1799 out = template.method_46651(chunk);
				if (!player.method_31548().method_7394(out)) {
					player.method_7328(out, false);
				}
				overflow -= chunk;
			}
		} else {
			long remaining = extracted;
			while (remaining > 0) {
				// Output is split into stacks no larger than the template's maximum stack size, so
				// a large extraction gives several stacks.
				int chunk = (int) Math.min(template.method_7914(), remaining);
				class_1799 out = template.method_46651(chunk);
				if (!player.method_31548().method_7394(out)) {
					player.method_7328(out, false);
				}
				remaining -= chunk;
			}
		}
		player.field_7512.method_7623();
		player.field_7512.method_34252();

		// The count changed, so the baseline is cleared and the client must take a new snapshot.
		sessions.clearBaseline(player, resolved.storageRef());
		return TerminalIntentResult.ok("extract_ok");
	}

	/**
	 * Items are taken from the player first, then inserted; whatever the storage rejects is given
	 * back to where it came from.
	 */
	private TerminalIntentResult handleInsert(class_3222 player, TerminalIntent.TerminalIntentInsert insert, TerminalSessionManager sessions) {
		if (insert.amount() <= 0) {
			return TerminalIntentResult.error("invalid_amount", "Amount must be > 0");
		}

		class_1799 template = insert.template();
		if (template == null || template.method_7960()) {
			return TerminalIntentResult.error("invalid_item", "Insert template is empty");
		}

		ResolvedStorage resolved = resolveStorage(player, insert.storageRef(), sessions);
		if (resolved == null) {
			return TerminalIntentResult.error("invalid_storage", "Storage reference is not accessible");
		}

		// Caps the request at Integer.MAX_VALUE so that the int casts in the removal helpers
		// cannot overflow.
		long requested = Math.min(insert.amount(), Integer.MAX_VALUE);
		long removedFromPlayer = removeMatchingFromInventory(player, template, requested, insert.preferredSlot());
		if (removedFromPlayer <= 0) {
			return TerminalIntentResult.error("no_source_items", "No matching items in inventory");
		}

		// insert may accept fewer than were removed, for example when the storage cannot take a
		// new type or has no room.
		long inserted = BrivaLinMutationService.insert(resolved.storage(), template.method_46651(1), removedFromPlayer);
		long rejected = removedFromPlayer - inserted;
		if (rejected > 0) {
			// Example: 40 come from the cursor and the storage accepts 30, so the 10 rejected go
			// back onto the cursor up to its maximum stack size, and any spillover goes to the
			// inventory.
			if (insert.preferredSlot() == TerminalIntent.TerminalIntentInsert.CURSOR_SLOT) {
				// Came from cursor — return rejected items back to cursor
				long returnedToCursor = returnToCursor(player, template, rejected);
				long spillover = rejected - returnedToCursor;
				if (spillover > 0) {
					returnToPlayer(player, template, spillover);
				}
			} else {
				returnToPlayer(player, template, rejected);
			}
		}
		player.field_7512.method_7623();
		player.field_7512.method_34252();

		// The baseline is cleared even when nothing was inserted; insert_failed is reported only
		// after the removed items have been given back.
		sessions.clearBaseline(player, resolved.storageRef());
		if (inserted <= 0) {
			return TerminalIntentResult.error("insert_failed", "Storage could not accept the item type");
		}
		// insert_partial tells the client that some items came back to it.
		return TerminalIntentResult.ok(rejected > 0 ? "insert_partial" : "insert_ok");
	}

	/**
	 * Looks the recipe id up through the server level's recipe lookup, requires a class_3955
	 * recipe and an open TerminalMenu, then lets the menu fill its grid.
	 */
	private TerminalIntentResult handleFillRecipe(class_3222 player, TerminalIntent.TerminalIntentFillRecipe fillRecipe, TerminalSessionManager sessions) {
		ResolvedStorage resolved = resolveStorage(player, fillRecipe.storageRef(), sessions);
		if (resolved == null) {
			return TerminalIntentResult.error("invalid_storage", "Storage reference is not accessible");
		}

		// The recipe lookup needs the server level, so a player whose level is not a class_3218
		// gets not_server.
		if (!(player.method_51469() instanceof class_3218 level)) {
			return TerminalIntentResult.error("not_server", "Not on server");
		}

		class_5321<class_1860<?>> recipeKey = class_5321.method_29179(class_7924.field_52178, fillRecipe.recipeId());
		Optional<class_8786<?>> holderOpt = level.method_8503().method_3772().method_8130(recipeKey);
		if (holderOpt.isEmpty()) {
			return TerminalIntentResult.error("unknown_recipe", "Recipe not found: " + fillRecipe.recipeId());
		}

		class_8786<?> holder = holderOpt.get();
		if (!(holder.comp_1933() instanceof class_3955)) {
			return TerminalIntentResult.error("not_crafting", "Recipe is not a crafting recipe");
		}
		// This unchecked cast relies on the instanceof check on comp_1933 just above.
		@SuppressWarnings("unchecked")
		class_8786<class_3955> craftingHolder = (class_8786<class_3955>) holder;

		if (!(player.field_7512 instanceof TerminalMenu terminalMenu)) {
			return TerminalIntentResult.error("wrong_menu", "Player does not have a crafting terminal open");
		}

		terminalMenu.fillGridFromRecipe(player, craftingHolder);
		sessions.clearBaseline(player, resolved.storageRef());
		return TerminalIntentResult.ok("recipe_filled");
	}

	/**
	 * Passes a client-supplied grid of up to nine stacks to the open TerminalMenu; shorter lists
	 * are accepted.
	 */
	private TerminalIntentResult handleFillGrid(class_3222 player, TerminalIntent.TerminalIntentFillGrid fillGrid, TerminalSessionManager sessions) {
		ResolvedStorage resolved = resolveStorage(player, fillGrid.storageRef(), sessions);
		if (resolved == null) {
			return TerminalIntentResult.error("invalid_storage", "Storage reference is not accessible");
		}

		if (!(player.field_7512 instanceof TerminalMenu terminalMenu)) {
			return TerminalIntentResult.error("wrong_menu", "Player does not have a crafting terminal open");
		}

		List<class_1799> grid = fillGrid.grid();
		// More than nine stacks is refused before the menu sees the list.
		if (grid.size() > 9) {
			return TerminalIntentResult.error("invalid_grid", "Grid too large");
		}

		terminalMenu.fillGridFromItems(player, grid);
		sessions.clearBaseline(player, resolved.storageRef());
		return new TerminalIntentResult(true, "grid_filled", "grid_filled");
	}

	/**
	 * Decision order: with an accessible active chest, a preferred reference that differs from the
	 * chest's own is resolved on its own terms, and otherwise the chest's effective storage is
	 * used; with no accessible active chest, the preferred reference alone decides, and null
	 * without one.
	 */
	@Nullable
	private ResolvedStorage resolveStorage(class_3222 player, @Nullable TerminalStorageRef preferredRef, TerminalSessionManager sessions) {
		BrivaLinBlockEntity chest = resolveActiveChest(player, sessions);
		if (chest == null || !chest.canAccess(player.method_5667())) {
			return preferredRef != null ? resolveStorageRef(player, preferredRef) : null;
		}

		TerminalStorageRef resolvedRef = toStorageRef(chest, player.method_5667());
		// Example: the active chest is linked and red, so its reference is SharedChannelRef(red);
		// a client sending that chest's LocalChestRef does not match, so it is resolved through
		// resolveStorageRef, which returns the recomputed shared reference.
		if (preferredRef != null && !Objects.equals(preferredRef, resolvedRef)) {
			return resolveStorageRef(player, preferredRef);
		}

		DigitalStorage storage = chest.getEffectiveStorage(player.method_5667());
		return new ResolvedStorage(storage, chest, resolvedRef);
	}

	/**
	 * Resolves a reference with no active chest: for a local chest, the level, the position check,
	 * the block entity type and access must all pass, and the returned reference is recomputed and
	 * may be a channel.
	 */
	@Nullable
	private ResolvedStorage resolveStorageRef(class_3222 player, TerminalStorageRef storageRef) {
		if (player.method_51469().method_8503() == null) {
			return null;
		}

		if (storageRef instanceof TerminalStorageRef.LocalChestRef localChestRef) {
			class_3218 level = player.method_51469().method_8503().method_3847(localChestRef.chestPos().comp_2207());
			if (level == null || !level.method_8477(localChestRef.chestPos().comp_2208())) {
				return null;
			}
			if (!(level.method_8321(localChestRef.chestPos().comp_2208()) instanceof BrivaLinBlockEntity chest)) {
				return null;
			}
			if (!chest.canAccess(player.method_5667())) {
				return null;
			}

			TerminalStorageRef resolvedRef = toStorageRef(chest, player.method_5667());
			return new ResolvedStorage(chest.getEffectiveStorage(player.method_5667()), chest, resolvedRef);
		}

		if (storageRef instanceof TerminalStorageRef.SharedChannelRef sharedChannelRef) {
			DigitalStorage storage = LinkedDigitalStorage.get(player.method_51469().method_8503())
				.getOrCreateChannel(sharedChannelRef.color());
			return new ResolvedStorage(storage, null, storageRef);
		}

		if (storageRef instanceof TerminalStorageRef.PrivateChannelRef privateChannelRef) {
			// A private channel resolves only for its owner's own UUID.
			if (!privateChannelRef.ownerUuid().equals(player.method_5667())) {
				return null;
			}
			DigitalStorage storage = PrivateDigitalStorage.get(player.method_51469().method_8503())
				.getOrCreateChannel(privateChannelRef.ownerUuid(), privateChannelRef.color());
			return new ResolvedStorage(storage, null, storageRef);
		}

		return null;
	}

	/**
	 * Reads the active position from the session and returns the block entity there, or null when
	 * there is no server, no level for that key, the position check fails, or the entity is not a
	 * BrivaLinBlockEntity. Access is not checked here; callers check it.
	 */
	@Nullable
	private BrivaLinBlockEntity resolveActiveChest(class_3222 player, TerminalSessionManager sessions) {
		class_4208 activePos = sessions.getActiveChest(player);
		if (activePos == null) {
			return null;
		}
		if (player.method_51469().method_8503() == null) {
			return null;
		}
		class_3218 level = player.method_51469().method_8503().method_3847(activePos.comp_2207());
		if (level == null || !level.method_8477(activePos.comp_2208())) {
			return null;
		}
		if (!(level.method_8321(activePos.comp_2208()) instanceof BrivaLinBlockEntity chest)) {
			return null;
		}
		return chest;
	}

	/**
	 * Metadata fields come from the chest; when the storage came from a channel reference with no
	 * chest, they fall back to version 0, false, 0 and null.
	 */
	private TerminalSnapshot buildSnapshot(ResolvedStorage resolved, TerminalQuerySpec querySpec) {
		List<TerminalEntry> entries = buildEntries(resolved.storage(), querySpec);
		DigitalStorage storage = resolved.storage();
		BrivaLinBlockEntity chest = resolved.chest();
		long metadataVersion = chest != null ? chest.getMetadataVersion() : 0L;
		boolean isPrivate = chest != null && chest.isPrivate();
		boolean allowOthers = chest != null && chest.isAllowOthers();
		int whitelistSize = chest != null ? chest.getWhitelistedPlayers().size() : 0;
		class_1767 dyeColor = chest != null ? chest.getDyeColor() : null;
		boolean hologramEnabled = chest != null && chest.isHologramEnabled();
		boolean linked = chest != null && chest.isLinked();

		// Type count and total count cover the whole storage, not only the page in entries.
		return new TerminalSnapshot(
			resolved.storageRef(),
			storage.getVersion(),
			metadataVersion,
			storage.getItems().size(),
			storage.getCachedTotalCount(),
			storage.getTier(),
			storage.canAcceptNewType(),
			isPrivate,
			allowOthers,
			whitelistSize,
			dyeColor,
			hologramEnabled,
			linked,
			entries
		);
	}

	/**
	 * Filters by a case-insensitive substring of each template's method_7964 string, sorts by the
	 * chosen mode, then cuts the requested page.
	 */
	private List<TerminalEntry> buildEntries(DigitalStorage storage, TerminalQuerySpec querySpec) {
		// Search is trimmed and lowercased here, so surrounding spaces in the query do not affect
		// matching.
		String search = querySpec.searchText() == null ? "" : querySpec.searchText().trim().toLowerCase();
		List<StoredItemEntry> source = new ArrayList<>();

		for (StoredItemEntry entry : storage.getItems()) {
			if (!search.isEmpty()) {
				String name = entry.getTemplate().method_7964().getString().toLowerCase();
				if (!name.contains(search)) {
					continue;
				}
			}
			source.add(entry);
		}

		Comparator<StoredItemEntry> comparator = switch (querySpec.sortMode()) {
			// COUNT sorts largest first and breaks ties by name.
			case COUNT -> Comparator.<StoredItemEntry>comparingLong(StoredItemEntry::getCount).reversed()
				.thenComparing(entry -> entry.getTemplate().method_7964().getString());
			// MOD sorts by the namespace of the item's registry key, falling back to "minecraft",
			// then by name.
			case MOD -> Comparator.comparing((StoredItemEntry entry) -> entry.getTemplate().method_41409()
				.method_40230()
				.map(key -> key.method_29177().method_12836())
				.orElse("minecraft"))
				.thenComparing(entry -> entry.getTemplate().method_7964().getString());
			case NAME -> Comparator.comparing(entry -> entry.getTemplate().method_7964().getString());
		};
		source.sort(comparator);

		// Example: 120 matches with offset 100 and limit 50 give from 100 and to 120, so 20
		// entries; offset 200 gives from and to both 120, so an empty page.
		int offset = Math.max(0, querySpec.offset());
		int limit = Math.max(1, querySpec.limit());
		int from = Math.min(offset, source.size());
		int to = Math.min(source.size(), from + limit);

		List<TerminalEntry> entries = new ArrayList<>(to - from);
		for (int i = from; i < to; i++) {
			StoredItemEntry entry = source.get(i);
			entries.add(new TerminalEntry(
				StoredItemEntry.itemKey(entry.getTemplate()),
				entry.getTemplate().method_46651(1),
				entry.getCount()
			));
		}
		return entries;
	}

	/**
	 * A null spec gives defaults; otherwise the search is cut to 128 characters, sortMode defaults
	 * to NAME, offset is floored at 0 and limit is clamped to 1..5000, so 0 becomes 1 and 10000
	 * becomes 5000.
	 */
	private TerminalQuerySpec sanitizeQuery(TerminalQuerySpec querySpec) {
		if (querySpec == null) {
			return TerminalQuerySpec.defaults();
		}

		String search = querySpec.searchText() == null ? "" : querySpec.searchText();
		if (search.length() > 128) {
			search = search.substring(0, 128);
		}

		SortMode sortMode = querySpec.sortMode() == null ? SortMode.NAME : querySpec.sortMode();
		int offset = Math.max(0, querySpec.offset());
		int limit = Math.max(1, Math.min(querySpec.limit(), 5000));
		return new TerminalQuerySpec(search, sortMode, offset, limit, querySpec.serverSidePaging());
	}

	/**
	 * Tries the index first and accepts the hit only if its template recomputes to the same key;
	 * otherwise a linear scan returns the first matching entry, or null.
	 */
	@Nullable
	private StoredItemEntry findByItemKey(DigitalStorage storage, int itemKey) {
		StoredItemEntry indexed = storage.getItemIndex().get(itemKey);
		if (indexed != null && StoredItemEntry.itemKey(indexed.getTemplate()) == itemKey) {
			return indexed;
		}

		for (StoredItemEntry entry : storage.getItems()) {
			if (StoredItemEntry.itemKey(entry.getTemplate()) == itemKey) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Three modes: the cursor slot reads the carried stack; a slot of zero or more takes only from
	 * that slot; any other negative value scans all slots in order until the amount is met.
	 */
	private long removeMatchingFromInventory(class_3222 player, class_1799 template, long amount, int preferredSlot) {
		// Slot -2 stands for the stack carried on the cursor
		if (preferredSlot == TerminalIntent.TerminalIntentInsert.CURSOR_SLOT) {
			return removeMatchingFromCursor(player, template, amount);
		}

		long remaining = amount;
		class_1661 inventory = player.method_31548();
		if (preferredSlot >= 0) {
			// A slot out of range, empty, or holding another item removes nothing rather than
			// falling back to a scan.
			if (preferredSlot >= inventory.method_5439()) {
				return 0L;
			}
			class_1799 preferred = inventory.method_5438(preferredSlot);
			if (preferred.method_7960() || !class_1799.method_31577(preferred, template)) {
				return 0L;
			}
			int move = (int) Math.min(preferred.method_7947(), remaining);
			preferred.method_7934(move);
			if (preferred.method_7960()) {
				inventory.method_5447(preferredSlot, class_1799.field_8037);
			}
			inventory.method_5431();
			return move;
		}

		// Example: amount 100 with matching slots of 64 and 20 removes 84 and returns 84.
		for (int i = 0; i < inventory.method_5439() && remaining > 0; i++) {
			class_1799 stack = inventory.method_5438(i);
			if (stack.method_7960() || !class_1799.method_31577(stack, template)) {
				continue;
			}

			int move = (int) Math.min(stack.method_7947(), remaining);
			stack.method_7934(move);
			if (stack.method_7960()) {
				inventory.method_5447(i, class_1799.field_8037);
			}
			remaining -= move;
		}

		inventory.method_5431();
		return amount - remaining;
	}

	/**
	 * Takes up to amount from the carried stack if it matches the template; an emptied cursor is
	 * set to class_1799.field_8037.
	 */
	private long removeMatchingFromCursor(class_3222 player, class_1799 template, long amount) {
		class_1799 carried = player.field_7512.method_34255();
		if (carried.method_7960() || !class_1799.method_31577(carried, template)) {
			return 0L;
		}
		int move = (int) Math.min(carried.method_7947(), amount);
		carried.method_7934(move);
		if (carried.method_7960()) {
			player.field_7512.method_34254(class_1799.field_8037);
		}
		return move;
	}

	/**
	 * Returns how many items were placed: 0 when the cursor holds a different item or is already
	 * full. Example: maximum stack 64, cursor holds 60 and amount is 10, so 4 are placed.
	 */
	private long returnToCursor(class_3222 player, class_1799 template, long amount) {
		class_1799 carried = player.field_7512.method_34255();
		if (!carried.method_7960() && !class_1799.method_31577(carried, template)) {
			return 0L;
		}
		int existing = carried.method_7960() ? 0 : carried.method_7947();
		int toReturn = (int) Math.min(amount, template.method_7914() - existing);
		if (toReturn <= 0) {
			return 0L;
		}
		if (carried.method_7960()) {
			player.field_7512.method_34254(template.method_46651(toReturn));
		} else {
			carried.method_7933(toReturn);
		}
		return toReturn;
	}

	/**
	 * Hands the amount over in stacks of at most the template's maximum size; a stack method_7394
	 * does not take goes to method_7328.
	 */
	private void returnToPlayer(class_3222 player, class_1799 template, long amount) {
		long remaining = amount;
		while (remaining > 0) {
			int chunk = (int) Math.min(template.method_7914(), remaining);
			class_1799 stack = template.method_46651(chunk);
			if (!player.method_31548().method_7394(stack)) {
				player.method_7328(stack, false);
			}
			remaining -= chunk;
		}
	}

	/**
	 * The reference is computed from the chest's current state, so callers that change the dye or
	 * link call this after the change to reach the new reference.
	 */
	private void invalidateActiveBaseline(class_3222 player, BrivaLinBlockEntity chest, TerminalSessionManager sessions) {
		sessions.clearBaseline(player, toStorageRef(chest, player.method_5667()));
	}

	/**
	 * Placeholder for an unresolved storage: version 0 with no entries, no chest metadata and
	 * accepting new types; since querySnapshot stores no baseline for it, a later delta against it
	 * returns null.
	 */
	private static TerminalSnapshot emptySnapshot() {
		return new TerminalSnapshot(
			new TerminalStorageRef.LocalChestRef(class_4208.method_19443(class_1937.field_25179, class_2338.field_10980)),
			0L,
			0L,
			0,
			0L,
			ChestTier.IRON,
			true,
			false,
			false,
			0,
			null,
			false,
			false,
			List.of()
		);
	}

	/**
	 * chest is null when a channel reference was resolved without one; storageRef is the key under
	 * which baselines are stored and cleared.
	 */
	private record ResolvedStorage(DigitalStorage storage, @Nullable BrivaLinBlockEntity chest, TerminalStorageRef storageRef) {
	}
}
