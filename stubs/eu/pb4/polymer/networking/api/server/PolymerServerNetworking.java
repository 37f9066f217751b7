// Stand-in for Polymer's PolymerServerNetworking: a modded client answers the handshake with our versions.
package eu.pb4.polymer.networking.api.server;

import eu.pb4.polymer.networking.api.PolymerNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3244;

public final class PolymerServerNetworking {
    private PolymerServerNetworking() {
    }

    public static int getSupportedVersion(class_3244 handler, class_2960 id) {
        return handler.field_14140.moddedClient ? PolymerNetworking.VERSIONED.getOrDefault(id, -1) : -1;
    }
}
