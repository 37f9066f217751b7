/*
 * Defines the closed set of requests a terminal client can send, and TerminalNetworking hands each
 * one to TerminalService.handleIntent. Because the interface is sealed, a switch over it can be
 * exhaustive, and a new request type must be added to the permits list. Most requests name the
 * storage they act on through a TerminalStorageRef. The sort, search, allow-others and whitelist
 * requests carry only their own value.
 */
package com.brivalin.terminal.model;

import com.brivalin.gui.SortMode;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public sealed interface TerminalIntent
		permits TerminalIntent.TerminalIntentExtract,
		TerminalIntent.TerminalIntentInsert,
		TerminalIntent.TerminalIntentSetSort,
		TerminalIntent.TerminalIntentSetSearch,
		TerminalIntent.TerminalIntentSetAllowOthers,
		TerminalIntent.TerminalIntentWhitelistAdd,
		TerminalIntent.TerminalIntentWhitelistRemove,
		TerminalIntent.TerminalIntentOpenCrafting,
		TerminalIntent.TerminalIntentSetDyeColor,
		TerminalIntent.TerminalIntentSetLinked,
		TerminalIntent.TerminalIntentSetHologram,
		TerminalIntent.TerminalIntentFillRecipe,
		TerminalIntent.TerminalIntentFillGrid,
		TerminalIntent.TerminalIntentUpgradeTier {

	/**
	 * Extract asks for amount units of the entry with this item key. The three-argument
	 * constructor sets toCursor to false.
	 */
	record TerminalIntentExtract(TerminalStorageRef storageRef, int itemKey, long amount, boolean toCursor) implements TerminalIntent {
		public TerminalIntentExtract(TerminalStorageRef storageRef, int itemKey, long amount) {
			this(storageRef, itemKey, amount, false);
		}
	}

	/**
	 * preferredSlot may hold one of the two negative markers below. The three-argument constructor
	 * passes ANY_SLOT.
	 */
	record TerminalIntentInsert(TerminalStorageRef storageRef, class_1799 template, long amount, int preferredSlot) implements TerminalIntent {
		public static final int ANY_SLOT = -1;
		public static final int CURSOR_SLOT = -2;

		public TerminalIntentInsert(TerminalStorageRef storageRef, class_1799 template, long amount) {
			this(storageRef, template, amount, ANY_SLOT);
		}
	}

	record TerminalIntentSetSort(SortMode sortMode) implements TerminalIntent {
	}

	record TerminalIntentSetSearch(String searchText) implements TerminalIntent {
	}

	record TerminalIntentSetAllowOthers(boolean allowOthers) implements TerminalIntent {
	}

	record TerminalIntentWhitelistAdd(UUID playerUuid) implements TerminalIntent {
	}

	record TerminalIntentWhitelistRemove(UUID playerUuid) implements TerminalIntent {
	}

	record TerminalIntentOpenCrafting(TerminalStorageRef storageRef) implements TerminalIntent {
	}

	record TerminalIntentSetDyeColor(TerminalStorageRef storageRef, @Nullable class_1767 color) implements TerminalIntent {
	}

	record TerminalIntentSetLinked(TerminalStorageRef storageRef, boolean linked) implements TerminalIntent {
	}

	record TerminalIntentSetHologram(TerminalStorageRef storageRef, boolean enabled) implements TerminalIntent {
	}

	record TerminalIntentFillRecipe(TerminalStorageRef storageRef, class_2960 recipeId) implements TerminalIntent {
	}

	record TerminalIntentFillGrid(TerminalStorageRef storageRef, List<class_1799> grid) implements TerminalIntent {
	}

	record TerminalIntentUpgradeTier(TerminalStorageRef storageRef) implements TerminalIntent {
	}
}
