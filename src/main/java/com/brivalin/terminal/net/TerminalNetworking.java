/*
 * Connects terminal clients to the server. init runs once and registers the handshake capability,
 * the payload types and the receivers, and it clears a player's session state on disconnect. Both
 * open methods check that the client completed the handshake and can receive the open and snapshot
 * payloads. If it cannot, they fall back to the plain chest or channel GUI. Otherwise they open a
 * TerminalMenu, then send an open payload followed by a full snapshot. The receivers answer
 * snapshot and delta queries under the session manager's query limit, and they push a fresh
 * snapshot after each successful intent. One static TerminalSessionManager is shared by menus,
 * queries and intents.
 */
package com.brivalin.terminal.net;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.gui.ChannelChestGui;
import com.brivalin.gui.BrivaLinGui;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.PrivateDigitalStorage;
import com.brivalin.terminal.TerminalService;
import com.brivalin.terminal.TerminalSessionManager;
import com.brivalin.terminal.menu.TerminalMenu;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalStorageRef;

import eu.pb4.polymer.networking.api.server.PolymerServerNetworking;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_4208;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TerminalNetworking {
	private static final Logger LOGGER = LoggerFactory.getLogger("brivalin/TerminalNetworking");
	private static final TerminalService SERVICE = TerminalService.INSTANCE;
	/**
	 * A single session store for all players, passed to every menu, query and intent handled here.
	 */
	private static final TerminalSessionManager SESSIONS = new TerminalSessionManager();

	/**
	 * Guards init so that repeated calls do not register payloads or receivers a second time.
	 */
	private static boolean initialized = false;

	private TerminalNetworking() {
	}

	public static void init() {
		if (initialized) {
			return;
		}
		initialized = true;

		TerminalPayloads.registerHandshakeCapability();
		registerPayloads();
		registerHandlers();

		// On disconnect, the handler's player is passed to clearPlayer so that its session state
		// is not kept.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> SESSIONS.clearPlayer(handler.field_14140));
	}

	public static void openPreferredUi(class_3222 player, BrivaLinBlockEntity chest) {
		// Outside a class_3218 level there is no dimension key for building the chest position, so
		// the plain GUI opens instead.
		if (!(chest.method_10997() instanceof class_3218 serverLevel)) {
			BrivaLinGui.open(player, chest);
			return;
		}
		// The active chest is recorded before the support check, so it is set even when the
		// fallback GUI opens.
		SESSIONS.setActiveChest(player, class_4208.method_19443(serverLevel.method_27983(), chest.method_11016()));

		boolean clientSupported = clientSupportsTerminal(player);
		boolean canSendOpen = ServerPlayNetworking.canSend(player, TerminalPayloads.OpenTerminalS2CPayload.TYPE);
		boolean canSendSnapshot = ServerPlayNetworking.canSend(player, TerminalPayloads.SnapshotS2CPayload.TYPE);
		// All three conditions must hold: a handshake alone is not enough if either payload type
		// cannot be sent.
		boolean supportsTerminal = clientSupported && canSendOpen && canSendSnapshot;
		if (!supportsTerminal) {
			BrivaLinGui.open(player, chest);
			return;
		}

		// The ref and the storage are both resolved with the player's UUID.
		var ref = SERVICE.toStorageRef(chest, player.method_5667());
		DigitalStorage storage = chest.getEffectiveStorage(player.method_5667());
		// Passes -1L as the client-seen version because the terminal is just opening.
		var snapshot = SERVICE.querySnapshot(player, TerminalQuerySpec.defaults(), ref, -1L, SESSIONS);
		// The menu factory captures the storage, ref and chest resolved above, so the menu built
		// on open uses exactly those.
		player.method_17355(new class_3908() {
			public class_2561 method_5476() {
				return class_2561.method_43470("Digital Chest Terminal");
			}

			public class_1703 createMenu(int i, class_1661 inventory, class_1657 p) {
				return new TerminalMenu(i, inventory, storage, ref, SESSIONS, chest);
			}
		});

		// Sent after the menu opens and before the snapshot. It copies the snapshot's ref and both
		// versions.
		ServerPlayNetworking.send(player, new TerminalPayloads.OpenTerminalS2CPayload(
				snapshot.storageRef(),
				snapshot.storageVersion(),
				snapshot.metadataVersion()
		));
		ServerPlayNetworking.send(player, new TerminalPayloads.SnapshotS2CPayload(snapshot));
	}

	/**
	 * Opens the terminal for a shared or private channel chest.
	 * Uses Polymer's handshake to check if the client supports terminal packets,
	 * same as openPreferredUi. Falls back to ChannelChestGui if not supported.
	 */
	public static void openChannelTerminal(class_3222 player, TerminalStorageRef storageRef) {
		boolean canSendOpen = ServerPlayNetworking.canSend(player, TerminalPayloads.OpenTerminalS2CPayload.TYPE);
		boolean canSendSnapshot = ServerPlayNetworking.canSend(player, TerminalPayloads.SnapshotS2CPayload.TYPE);
		boolean supportsTerminal = clientSupportsTerminal(player) && canSendOpen && canSendSnapshot;

		if (!supportsTerminal) {
			ChannelChestGui.open(player, storageRef);
			return;
		}

		// The snapshot is queried from the ref before the storage instance is resolved for the
		// menu.
		var snapshot = SERVICE.querySnapshot(player, TerminalQuerySpec.defaults(), storageRef, -1L, SESSIONS);

		// Get the storage instance for the menu
		DigitalStorage storage = null;
		// Any other ref kind, such as LocalChestRef, matches neither branch, so storage stays null
		// and the menu is built with null.
		if (storageRef instanceof TerminalStorageRef.SharedChannelRef s) {
			var linked = LinkedDigitalStorage.get(
					player.method_51469().method_8503());
			storage = linked.getOrCreateChannel(s.color());
		} else if (storageRef instanceof TerminalStorageRef.PrivateChannelRef p) {
			var priv = PrivateDigitalStorage.get(
					player.method_51469().method_8503());
			storage = priv.getOrCreateChannel(p.ownerUuid(), p.color());
		}

		// Copied into an effectively final local because the anonymous class cannot capture
		// storage, which is reassigned above.
		DigitalStorage finalStorage = storage;
		player.method_17355(new class_3908() {
			public class_2561 method_5476() {
				return class_2561.method_43470("Digital Chest Terminal");
			}

			public class_1703 createMenu(int i, class_1661 inventory, class_1657 p) {
				// Channel menus get null for the chest argument, unlike the menu built in
				// openPreferredUi.
				return new TerminalMenu(i, inventory, finalStorage, storageRef, SESSIONS, null);
			}
		});

		ServerPlayNetworking.send(player, new TerminalPayloads.OpenTerminalS2CPayload(
				snapshot.storageRef(),
				snapshot.storageVersion(),
				snapshot.metadataVersion()
		));
		ServerPlayNetworking.send(player, new TerminalPayloads.SnapshotS2CPayload(snapshot));
	}

	/**
	 * Exposes the shared session manager to callers outside this class.
	 */
	public static TerminalSessionManager sessions() {
		return SESSIONS;
	}

	/**
	 * Returns true if the client has negotiated a Polymer handshake (meaning it has
	 * our mod and can handle our packet/menu types). When false, the caller should
	 * fall back to vanilla views.
	 *
	 * Set -Dbrivalin.terminal.forceSupport=true to bypass for testing.
	 */
	public static boolean clientSupportsTerminal(class_3222 player) {
		// The property is checked first, so it overrides any handshake result.
		if (Boolean.getBoolean("brivalin.terminal.forceSupport")) {
			return true;
		}
		int version = PolymerServerNetworking.getSupportedVersion(
				player.field_13987,
				TerminalPayloads.HANDSHAKE_PACKET_ID);
		// Any negotiated version above 0 counts as supported, and 0 or below leads callers to fall
		// back.
		return version > 0;
	}

	private static void registerPayloads() {
		TerminalPayloads.registerPayloadTypes();
	}

	private static void registerHandlers() {
		ServerPlayNetworking.registerGlobalReceiver(TerminalPayloads.QuerySnapshotC2SPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			// A rate-limited query gets an error result instead of a snapshot, and querySnapshot
			// is not called.
			if (!SESSIONS.allowQuery(player)) {
				ServerPlayNetworking.send(player, new TerminalPayloads.IntentResultS2CPayload(
						TerminalIntentResult.error("rate_limited", "Too many terminal queries")));
				return;
			}
			// Unlike the open paths, this passes through the client's own spec, preferred ref and
			// seen version.
			var snapshot = SERVICE.querySnapshot(player, payload.querySpec(), payload.preferredRef(), payload.clientSeenVersion(), SESSIONS);
			ServerPlayNetworking.send(player, new TerminalPayloads.SnapshotS2CPayload(snapshot));
		});

		ServerPlayNetworking.registerGlobalReceiver(TerminalPayloads.QueryDeltaC2SPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			if (!SESSIONS.allowQuery(player)) {
				ServerPlayNetworking.send(player, new TerminalPayloads.IntentResultS2CPayload(
						TerminalIntentResult.error("rate_limited", "Too many terminal queries")));
				return;
			}

			// When queryDelta returns null, the client gets a full snapshot for the same ref, spec
			// and seen version instead.
			var delta = SERVICE.queryDelta(player, payload.storageRef(), payload.clientSeenVersion(), payload.querySpec(), SESSIONS);
			if (delta == null) {
				var snapshot = SERVICE.querySnapshot(player, payload.querySpec(), payload.storageRef(), payload.clientSeenVersion(), SESSIONS);
				ServerPlayNetworking.send(player, new TerminalPayloads.SnapshotS2CPayload(snapshot));
			} else {
				ServerPlayNetworking.send(player, new TerminalPayloads.DeltaS2CPayload(delta));
			}
		});

		// Intents do not go through allowQuery. Only the two query receivers check it.
		ServerPlayNetworking.registerGlobalReceiver(TerminalPayloads.IntentC2SPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			var result = SERVICE.handleIntent(player, payload.intent(), SESSIONS);
			// The result is sent first, whether or not the intent succeeded.
			ServerPlayNetworking.send(player, new TerminalPayloads.IntentResultS2CPayload(result));
			if (result.success()) {
				// On success, a snapshot with the default spec, a null ref and -1L is pushed. The
				// intent's own ref and the client's spec are not passed.
				var snapshot = SERVICE.querySnapshot(player, TerminalQuerySpec.defaults(), null, -1L, SESSIONS);
				ServerPlayNetworking.send(player, new TerminalPayloads.SnapshotS2CPayload(snapshot));
			}
		});
	}
}
