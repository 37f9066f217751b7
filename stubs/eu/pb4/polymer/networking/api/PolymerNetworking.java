// Stand-in for Polymer's PolymerNetworking: versioned ids that the handshake advertises.
package eu.pb4.polymer.networking.api;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PolymerNetworking {
    // Stand-in state: id -> version advertised in the handshake.
    public static final Map<class_2960, Integer> VERSIONED = new HashMap<>();

    private PolymerNetworking() {
    }

    /**
     * The codec is ignored here, whereas Polymer registers it to read and write the payload.
     */
    public static <T extends class_8710> void registerCommonVersioned(class_2960 id, int version, class_9139<ContextByteBuf, T> codec) {
        VERSIONED.put(id, version);
    }
}
