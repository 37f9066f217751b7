// Stand-in for Polymer's PolymerBlockUtils (block entity types are server-only; nothing to hide from a client here).
package eu.pb4.polymer.core.api.block;

import net.minecraft.class_2591;

public final class PolymerBlockUtils {
    private PolymerBlockUtils() {
    }

    public static void registerBlockEntity(class_2591<?>... types) {
    }
}
