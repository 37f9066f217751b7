// Stand-in for Placeholder API's PlaceholderResult: a placeholder's text, or why it has none.
package eu.pb4.placeholders.api;

public final class PlaceholderResult {
    private final String string;
    private final boolean valid;

    private PlaceholderResult(String string, boolean valid) {
        this.string = string;
        this.valid = valid;
    }

    public static PlaceholderResult value(String text) { return new PlaceholderResult(text, true); }

    public static PlaceholderResult invalid(String reason) { return new PlaceholderResult(reason, false); }

    public boolean isValid() { return valid; }

    public String string() { return string; }
}
