/*
 * Captures a storage's whole terminal view at one storage version and one metadata version: its
 * entries, totals, tier, access settings and display options. TerminalNetworking copies its ref
 * and versions into the open payload.
 */
package com.brivalin.terminal.model;

import com.brivalin.storage.ChestTier;

import java.util.List;

import net.minecraft.class_1767;

import org.jetbrains.annotations.Nullable;

public record TerminalSnapshot(
		TerminalStorageRef storageRef,
		long storageVersion,
		long metadataVersion,
		int totalItemTypes,
		long cachedTotalCount,
		ChestTier tier,
		boolean canAcceptNewType,
		boolean isPrivate,
		boolean allowOthers,
		int whitelistSize,
		@Nullable class_1767 dyeColor,
		boolean hologramEnabled,
		boolean linked,
		List<TerminalEntry> entries
) {
}
