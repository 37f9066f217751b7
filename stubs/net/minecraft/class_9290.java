// Stand-in for Minecraft's LoreComponent (class_9290): tooltip lines.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

public record class_9290(List<class_2561> lines) {
    /**
     * No line limit here; Minecraft's lore codec takes at most 256 lines.
     */
    public static final Codec<class_9290> CODEC = class_2561.CODEC.listOf().xmap(class_9290::new, class_9290::lines);
}
