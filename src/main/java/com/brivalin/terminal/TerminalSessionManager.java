/*
 * Keeps per-player terminal state in three concurrent maps: the chest position last set, one
 * baseline snapshot per storage ref with its version, and a query rate-limit window. Each map is
 * keyed by the UUID the player gives, directly or inside a BaselineKey. Callers set, read and
 * clear each piece on its own, and clearPlayer drops all three for one player. The clock can be
 * injected, so the window logic can be driven without real time passing.
 */
package com.brivalin.terminal;

import com.brivalin.terminal.model.TerminalEntry;
import com.brivalin.terminal.model.TerminalStorageRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import net.minecraft.class_3222;
import net.minecraft.class_4208;

import org.jetbrains.annotations.Nullable;

public final class TerminalSessionManager {
	private static final int MAX_QUERIES_PER_WINDOW = 40;
	private static final long WINDOW_MS = 1000L;

	private final LongSupplier clock;
	private final Map<UUID, class_4208> activeChests = new ConcurrentHashMap<>();
	private final Map<BaselineKey, BaselineState> baselines = new ConcurrentHashMap<>();
	private final Map<UUID, QueryWindow> queryWindows = new ConcurrentHashMap<>();

	public TerminalSessionManager() {
		this(System::currentTimeMillis);
	}

	/**
	 * The supplier must give milliseconds, because allowQuery compares its differences with
	 * WINDOW_MS. It is read once per allowQuery call.
	 */
	public TerminalSessionManager(LongSupplier clock) {
		this.clock = clock;
	}

	public void setActiveChest(class_3222 player, class_4208 chestPos) {
		activeChests.put(player.method_5667(), chestPos);
	}

	@Nullable
	public class_4208 getActiveChest(class_3222 player) {
		return activeChests.get(player.method_5667());
	}

	/**
	 * Entries are indexed by itemKey, so if two entries share a key the later one wins. The new
	 * state replaces any earlier baseline for the same player and ref as a whole.
	 */
	public void storeBaseline(class_3222 player, TerminalStorageRef storageRef, long version, List<TerminalEntry> entries) {
		Map<Integer, TerminalEntry> byItemKey = new HashMap<>();
		for (TerminalEntry entry : entries) {
			byItemKey.put(entry.itemKey(), entry);
		}
		baselines.put(new BaselineKey(player.method_5667(), storageRef), new BaselineState(version, byItemKey));
	}

	@Nullable
	public BaselineState getBaseline(class_3222 player, TerminalStorageRef storageRef) {
		return baselines.get(new BaselineKey(player.method_5667(), storageRef));
	}

	public void clearBaseline(class_3222 player, TerminalStorageRef storageRef) {
		baselines.remove(new BaselineKey(player.method_5667(), storageRef));
	}

	/**
	 * Fixed window per player: at most 40 queries, and the window restarts once 1000 ms have
	 * passed since it opened.
	 */
	public boolean allowQuery(class_3222 player) {
		long now = clock.getAsLong();
		// A new window opens at now with count 0, so a player's first query always passes. Locking
		// on the window makes reset, check and increment one step per player, and different
		// players do not contend. Example: with 40 queries at start+0..999, the 41st at start+999
		// returns false, and one at start+1000 resets the count and passes.
		QueryWindow window = queryWindows.computeIfAbsent(player.method_5667(), ignored -> new QueryWindow(now));
		synchronized (window) {
			if (now - window.start >= WINDOW_MS) {
				window.start = now;
				window.count = 0;
			}
			if (window.count >= MAX_QUERIES_PER_WINDOW) {
				return false;
			}
			window.count++;
			return true;
		}
	}

	public void clearPlayer(class_3222 player) {
		UUID uuid = player.method_5667();
		activeChests.remove(uuid);
		queryWindows.remove(uuid);
		// Baselines are keyed by player and ref together, so dropping every ref of this player
		// takes a scan of the key set.
		baselines.keySet().removeIf(key -> key.playerUuid().equals(uuid));
	}

	public record BaselineState(long version, Map<Integer, TerminalEntry> byItemKey) {
	}

	/**
	 * Record equality compares both components, so a freshly built key finds a stored baseline
	 * when the UUID and the ref are equal.
	 */
	private record BaselineKey(UUID playerUuid, TerminalStorageRef storageRef) {
	}

	private static final class QueryWindow {
		private long start;
		private int count;

		private QueryWindow(long start) {
			this.start = start;
		}
	}
}
