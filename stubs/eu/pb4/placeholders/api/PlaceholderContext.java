// Stand-in for Placeholder API's PlaceholderContext: the server and (optional) player text is parsed for.
package eu.pb4.placeholders.api;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public record PlaceholderContext(MinecraftServer server, @Nullable class_3222 player) {
}
