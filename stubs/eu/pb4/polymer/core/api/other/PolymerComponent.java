// Stand-in for Polymer's PolymerComponent: marks data components as server-side only (no client here, so nothing to do).
package eu.pb4.polymer.core.api.other;

import net.minecraft.class_9331;

public final class PolymerComponent {
    private PolymerComponent() {
    }

    public static void registerDataComponent(class_9331<?>... types) {
    }
}
