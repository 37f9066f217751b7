// Stand-in for Fabric API's PayloadTypeRegistry: payload ids and their codecs, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /**
     * Returns nothing in this stub, while Fabric API's register returns the registered type paired
     * with its codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Payload type already registered: " + id.id());
    }

    // The size limit only matters on a real connection.
    public <T extends class_8710> void registerLarge(class_8710.class_9154<T> id, class_9139<? super B, T> codec, int maxPayloadSize) {
        register(id, codec);
    }

    @SuppressWarnings("unchecked")
    class_9139<B, class_8710> codec(class_8710.class_9154<?> id) {
        return (class_9139<B, class_8710>) codecs.get(id.id());
    }
}
