// Stand-in for Placeholder API's Placeholders: registered placeholders and parsing of %namespace:path [arg]%.
package eu.pb4.placeholders.api;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class Placeholders {
    private static final Map<String, PlaceholderHandler> HANDLERS = new HashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s:]+:[^%\\s]+)(?: ([^%]*))?%");

    private Placeholders() {
    }

    public static void register(class_2960 id, PlaceholderHandler handler) {
        HANDLERS.put(id.toString(), handler);
    }

    // Unknown placeholders and invalid results are left as written; styling is not kept.
    public static class_2561 parseText(class_2561 text, PlaceholderContext context) {
        Matcher matcher = PLACEHOLDER.matcher(text.getString());
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderHandler handler = HANDLERS.get(matcher.group(1));
            PlaceholderResult result = handler == null ? null : handler.onPlaceholderRequest(context, matcher.group(2));
            String replacement = result != null && result.isValid() ? result.string() : matcher.group();
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return class_2561.method_43470(out.toString());
    }
}
