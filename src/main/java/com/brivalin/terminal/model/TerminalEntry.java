/*
 * Pairs an integer item key and a class_1799 template with a count.
 */
package com.brivalin.terminal.model;

import net.minecraft.class_1799;

public record TerminalEntry(int itemKey, class_1799 template, long count) {
}
