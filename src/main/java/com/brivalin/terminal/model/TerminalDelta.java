/*
 * Carries entry changes and removed item keys between two storage versions.
 */
package com.brivalin.terminal.model;

import java.util.List;

public record TerminalDelta(
		TerminalStorageRef storageRef,
		long oldVersion,
		long newVersion,
		List<TerminalEntry> changedEntries,
		List<Integer> removedItemKeys
) {
}
