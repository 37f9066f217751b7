/*
 * Defines the terminal's network messages: three client-to-server requests (snapshot query, delta
 * query, intent) and four server-to-client messages (open, snapshot, delta, intent result), plus
 * an empty handshake payload registered through Polymer with a protocol version. Each record pairs
 * a type id with a codec built from its private write method and its private buffer-reading
 * constructor, so the order of fields written must match the order read. registerPayloadTypes adds
 * every type to Fabric's play registries, using the 1 MiB cap for the query, snapshot and delta
 * payloads. Both register methods are synchronized and guarded by a flag, so calls after the first
 * do nothing.
 */
package com.brivalin.terminal.net;

import com.brivalin.terminal.model.TerminalDelta;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalSnapshot;
import com.brivalin.terminal.model.TerminalStorageRef;

import eu.pb4.polymer.networking.api.ContextByteBuf;
import eu.pb4.polymer.networking.api.PolymerNetworking;

import java.util.Objects;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class TerminalPayloads {

    // Large payload size (1 MiB)
    public static final int LARGE_PACKET_BYTES = 1024 * 1024;
    /**
     * The handshake payload's TYPE and registerHandshakeCapability both use this one id, so they
     * cannot drift apart.
     */
    public static final class_2960 HANDSHAKE_PACKET_ID = class_2960.method_60655("brivalin", "terminal_handshake");
    /**
     * Passed with the handshake id to Polymer in registerHandshakeCapability.
     */
    public static final int TERMINAL_PROTOCOL_VERSION = 1;

    /**
     * Read and written only inside the static synchronized methods, so the class monitor guards
     * these flags.
     */
    private static boolean handshakeRegistered;
    private static boolean payloadTypesRegistered;

    private TerminalPayloads() {
    }

    /**
     * Safe to call more than once: only the first call registers, and later calls return at the
     * flag check.
     */
    public static synchronized void registerPayloadTypes() {
        if (payloadTypesRegistered) {
            return;
        }
        // The flag is set before any registry call, so if a registration throws, later calls still
        // return early rather than register again.
        payloadTypesRegistered = true;

        // C2S (Client->Server) types
        PayloadTypeRegistry.playC2S().registerLarge(
                QuerySnapshotC2SPayload.TYPE,
                QuerySnapshotC2SPayload.CODEC,
                LARGE_PACKET_BYTES
        );
        // Delta queries carry a query spec that may be large, so they get the same 1 MiB cap as
        // snapshot queries.
        PayloadTypeRegistry.playC2S().registerLarge(
                QueryDeltaC2SPayload.TYPE,
                QueryDeltaC2SPayload.CODEC,
                LARGE_PACKET_BYTES
        );
        // Intents use plain register, so they get the registry's default size limit rather than
        // LARGE_PACKET_BYTES.
        PayloadTypeRegistry.playC2S().register(IntentC2SPayload.TYPE, IntentC2SPayload.CODEC);

        // S2C (Server->Client) types
        PayloadTypeRegistry.playS2C().register(OpenTerminalS2CPayload.TYPE, OpenTerminalS2CPayload.CODEC);
        // Snapshots and deltas, the bulkiest server messages, are registered with the 1 MiB cap.
        PayloadTypeRegistry.playS2C().registerLarge(
                SnapshotS2CPayload.TYPE,
                SnapshotS2CPayload.CODEC,
                LARGE_PACKET_BYTES
        );
        PayloadTypeRegistry.playS2C().registerLarge(
                DeltaS2CPayload.TYPE,
                DeltaS2CPayload.CODEC,
                LARGE_PACKET_BYTES
        );
        PayloadTypeRegistry.playS2C().register(IntentResultS2CPayload.TYPE, IntentResultS2CPayload.CODEC);
    }

    /**
     * Guarded like registerPayloadTypes; only the first call reaches PolymerNetworking.
     */
    public static synchronized void registerHandshakeCapability() {
        if (handshakeRegistered) {
            return;
        }
        handshakeRegistered = true;
        // Registers the empty handshake codec under HANDSHAKE_PACKET_ID at
        // TERMINAL_PROTOCOL_VERSION.
        PolymerNetworking.registerCommonVersioned(HANDSHAKE_PACKET_ID, TERMINAL_PROTOCOL_VERSION, TerminalHandshakePayload.CODEC);
    }

    // S2C payload that opens a terminal.
    public record OpenTerminalS2CPayload(
            TerminalStorageRef storageRef,
            long storageVersion,
            long metadataVersion
    ) implements class_8710 {
        /**
         * Id under which the client recognizes this message; it must match on both sides.
         */
        public static final class_8710.class_9154<OpenTerminalS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("brivalin", "terminal_open"));
        public static final class_9139<class_9129, OpenTerminalS2CPayload> CODEC =
                class_8710.method_56484(OpenTerminalS2CPayload::write, OpenTerminalS2CPayload::new);

        /**
         * Decoding also passes through this check, since the reading constructor delegates here,
         * so a null storageRef from either path throws.
         */
        public OpenTerminalS2CPayload {
            Objects.requireNonNull(storageRef, "storageRef");
        }

        private OpenTerminalS2CPayload(class_9129 in) {
            // Reads storageRef, then storageVersion, then metadataVersion, the same order write
            // uses.
            this(TerminalPayloadCodecs.readStorageRef(in), in.method_10792(), in.method_10792());
        }

        private void write(class_9129 out) {
            TerminalPayloadCodecs.writeStorageRef(out, storageRef);
            out.method_10791(storageVersion);
            out.method_10791(metadataVersion);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    // Query model C2S payloads
    public record QuerySnapshotC2SPayload(
            TerminalQuerySpec querySpec,
            long clientSeenVersion,
            TerminalStorageRef preferredRef
    ) implements class_8710 {
        public static final class_8710.class_9154<QuerySnapshotC2SPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("brivalin", "terminal_query_snapshot"));
        public static final class_9139<class_9129, QuerySnapshotC2SPayload> CODEC =
                class_8710.method_56484(QuerySnapshotC2SPayload::write, QuerySnapshotC2SPayload::new);

        /**
         * A null querySpec becomes the defaults, so write and every receiver always see a non-null
         * spec.
         */
        public QuerySnapshotC2SPayload {
            querySpec = querySpec == null ? TerminalQuerySpec.defaults() : querySpec;
        }

        private QuerySnapshotC2SPayload(class_9129 in) {
            // preferredRef is optional: a leading boolean tells whether a storage ref follows, and
            // false decodes to null.
            this(TerminalPayloadCodecs.readQuerySpec(in), in.method_10792(), in.readBoolean() ? TerminalPayloadCodecs.readStorageRef(in) : null);
        }

        private void write(class_9129 out) {
            TerminalPayloadCodecs.writeQuerySpec(out, querySpec);
            out.method_10791(clientSeenVersion);
            // Presence flag written before the optional ref; the reading constructor checks it
            // before reading any ref bytes.
            out.method_52964(preferredRef != null);
            if (preferredRef != null) {
                TerminalPayloadCodecs.writeStorageRef(out, preferredRef);
            }
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record QueryDeltaC2SPayload(
            TerminalStorageRef storageRef,
            long clientSeenVersion,
            TerminalQuerySpec querySpec
    ) implements class_8710 {
        public static final class_8710.class_9154<QueryDeltaC2SPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("brivalin", "terminal_query_delta"));
        public static final class_9139<class_9129, QueryDeltaC2SPayload> CODEC =
                class_8710.method_56484(QueryDeltaC2SPayload::write, QueryDeltaC2SPayload::new);

        /**
         * Unlike the snapshot query, a delta query must name its storage, while a missing
         * querySpec again falls back to the defaults.
         */
        public QueryDeltaC2SPayload {
            Objects.requireNonNull(storageRef, "storageRef");
            querySpec = querySpec == null ? TerminalQuerySpec.defaults() : querySpec;
        }

        private QueryDeltaC2SPayload(class_9129 in) {
            // Field order here, storageRef then clientSeenVersion then querySpec, must match write
            // below.
            this(TerminalPayloadCodecs.readStorageRef(in), in.method_10792(), TerminalPayloadCodecs.readQuerySpec(in));
        }

        private void write(class_9129 out) {
            TerminalPayloadCodecs.writeStorageRef(out, storageRef);
            out.method_10791(clientSeenVersion);
            TerminalPayloadCodecs.writeQuerySpec(out, querySpec);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record IntentC2SPayload(
            TerminalIntent intent
    ) implements class_8710 {
        public static final class_8710.class_9154<IntentC2SPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("brivalin", "terminal_intent"));
        public static final class_9139<class_9129, IntentC2SPayload> CODEC =
                class_8710.method_56484(IntentC2SPayload::write, IntentC2SPayload::new);

        /**
         * An intent without content is rejected both when built locally and when decoded.
         */
        public IntentC2SPayload {
            Objects.requireNonNull(intent, "intent");
        }

        private IntentC2SPayload(class_9129 in) {
            // All intent encoding lives in TerminalPayloadCodecs; this record only wraps it.
            this(TerminalPayloadCodecs.readIntent(in));
        }

        private void write(class_9129 out) {
            TerminalPayloadCodecs.writeIntent(out, intent);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    // Model S2C payloads
    public record SnapshotS2CPayload(
            TerminalSnapshot snapshot
    ) implements class_8710 {
        public static final class_8710.class_9154<SnapshotS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("brivalin", "terminal_snapshot"));
        public static final class_9139<class_9129, SnapshotS2CPayload> CODEC =
                class_8710.method_56484(SnapshotS2CPayload::write, SnapshotS2CPayload::new);

        /**
         * A null snapshot throws here, for both locally built and decoded payloads.
         */
        public SnapshotS2CPayload {
            Objects.requireNonNull(snapshot, "snapshot");
        }

        private SnapshotS2CPayload(class_9129 in) {
            // Snapshot layout is defined entirely by TerminalPayloadCodecs.readSnapshot and
            // writeSnapshot.
            this(TerminalPayloadCodecs.readSnapshot(in));
        }

        private void write(class_9129 out) {
            TerminalPayloadCodecs.writeSnapshot(out, snapshot);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record DeltaS2CPayload(
            TerminalDelta delta
    ) implements class_8710 {
        public static final class_8710.class_9154<DeltaS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("brivalin", "terminal_delta"));
        public static final class_9139<class_9129, DeltaS2CPayload> CODEC =
                class_8710.method_56484(DeltaS2CPayload::write, DeltaS2CPayload::new);

        /**
         * The delta is required, so a decoded payload always holds one.
         */
        public DeltaS2CPayload {
            Objects.requireNonNull(delta, "delta");
        }

        private DeltaS2CPayload(class_9129 in) {
            this(TerminalPayloadCodecs.readDelta(in));
        }

        private void write(class_9129 out) {
            // Delta bytes come from TerminalPayloadCodecs, which must stay symmetric with
            // readDelta.
            TerminalPayloadCodecs.writeDelta(out, delta);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record IntentResultS2CPayload(
            TerminalIntentResult result
    ) implements class_8710 {
        public static final class_8710.class_9154<IntentResultS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("brivalin", "terminal_intent_result"));
        public static final class_9139<class_9129, IntentResultS2CPayload> CODEC =
                class_8710.method_56484(IntentResultS2CPayload::write, IntentResultS2CPayload::new);

        /**
         * A result must be present; null throws on construction and on decoding.
         */
        public IntentResultS2CPayload {
            Objects.requireNonNull(result, "result");
        }

        private IntentResultS2CPayload(class_9129 in) {
            this(TerminalPayloadCodecs.readIntentResult(in));
        }

        private void write(class_9129 out) {
            // Encoding is delegated to TerminalPayloadCodecs.writeIntentResult, paired with
            // readIntentResult above.
            TerminalPayloadCodecs.writeIntentResult(out, result);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Has no components and no write method, so it carries no data beyond its type id; it exists
     * only to be registered in registerHandshakeCapability.
     */
    private record TerminalHandshakePayload() implements class_8710 {
        /**
         * Uses HANDSHAKE_PACKET_ID, so the payload type and the Polymer registration share one id.
         */
        private static final class_8710.class_9154<TerminalHandshakePayload> TYPE = new class_8710.class_9154<>(HANDSHAKE_PACKET_ID);
        /**
         * Built from a single instance created when the class loads, and typed over ContextByteBuf
         * instead of class_9129, as the Polymer registration call here takes.
         */
        private static final class_9139<ContextByteBuf, TerminalHandshakePayload> CODEC = class_9139.method_56431(new TerminalHandshakePayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
