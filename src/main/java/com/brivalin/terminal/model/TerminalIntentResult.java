/*
 * Reports an intent's outcome: ok() succeeds with code "ok", and error() fails with a
 * caller-supplied code.
 */
package com.brivalin.terminal.model;

public record TerminalIntentResult(boolean success, String code, String message) {
	public static TerminalIntentResult ok(String message) {
		return new TerminalIntentResult(true, "ok", message);
	}

	public static TerminalIntentResult error(String code, String message) {
		return new TerminalIntentResult(false, code, message);
	}
}
