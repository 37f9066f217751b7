// Stand-in for Fabric API's ServerPlayNetworking: payloads go through their codec over a real byte buffer.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().codec(type) == null) throw new IllegalArgumentException("Payload type not registered: " + type.id());
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    // The client side of the connection: true when the player's client has the mod's channels.
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.moddedClient && PayloadTypeRegistry.playS2C().codec(type) != null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        // Unlike Fabric API, nothing goes on a connection: the payload is encoded, decoded and the
        // copy added to the player's received list.
        player.receivedPayloads.add(roundTrip(PayloadTypeRegistry.playS2C().codec(payload.method_56479()), payload));
    }

    // Host side: a payload arrives from the player's client.
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        T decoded = (T) roundTrip(PayloadTypeRegistry.playC2S().codec(payload.method_56479()), payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(decoded, () -> player);
    }

    private static class_8710 roundTrip(class_9139<class_9129, class_8710> codec, class_8710 payload) {
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + payload.method_56479().id());
        class_9129 buf = new class_9129(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            return codec.decode(buf);
        } finally {
            buf.release();
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        /**
         * Fabric API's context also gives the server and a response sender.
         */
        class_3222 player();
    }
}
