// Stand-in for Placeholder API's PlaceholderHandler: computes one placeholder.
package eu.pb4.placeholders.api;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface PlaceholderHandler {
    PlaceholderResult onPlaceholderRequest(PlaceholderContext context, @Nullable String argument);
}
