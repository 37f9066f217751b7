/*
 * Holds search, sort and paging settings. defaults() gives an empty search, NAME sort, offset 0
 * and limit 1000.
 */
package com.brivalin.terminal.model;

import com.brivalin.gui.SortMode;

public record TerminalQuerySpec(String searchText, SortMode sortMode, int offset, int limit, boolean serverSidePaging) {
	public static TerminalQuerySpec defaults() {
		return new TerminalQuerySpec("", SortMode.NAME, 0, 1000, false);
	}
}
