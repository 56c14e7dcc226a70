package plugin.siren.Utils;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.util.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;

/**
 * Server-global cultivator leaderboard, ranked by highest realm, then stage,
 * then qi. Works for both online and offline players because it snapshots
 * their cultivation whenever it is recorded and persists the snapshots through
 * a Hytale Config file.
 */
public final class CultivationLeaderboard {
	private static final long PERSIST_INTERVAL_MILLIS = 60_000;

	/** Immutable ranked snapshot of one player's cultivation. */
	public record Entry(UUID uuid, String username, int realmOrdinal, int stageOrdinal, float qi) {
	}

	/**
	 * Keyed by UUID, so each player holds one entry and a later record replaces the stored
	 * username.
	 */
	private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

	private static Config<LeaderboardData> dataFile;
	private static volatile long lastPersistMillis;
	private static volatile boolean dirty;

	private CultivationLeaderboard() {
	}

	/**
	 * Binds the persisted data file and loads any existing snapshots.
	 */
	public static void init(@Nonnull Config<LeaderboardData> file) {
		dataFile = file;
		// Clearing first means calling init again replaces the snapshots instead of merging them.
		ENTRIES.clear();
		for (LeaderboardEntry saved : file.get().getEntries()) {
			try {
				UUID uuid = UUID.fromString(saved.getUuid());
				ENTRIES.put(uuid, new Entry(uuid, saved.getUsername(), saved.getRealmOrdinal(),
						saved.getStageOrdinal(), saved.getQi()));
			} catch (IllegalArgumentException ignored) {
				// Skip corrupt rows rather than failing the whole load.
			}
		}
		Cultivation.LOGGER.atInfo().log("Loaded %d leaderboard entr(ies).", ENTRIES.size());
	}

	/**
	 * Snapshots the player's current cultivation for the leaderboard. Persisted
	 * at most once per interval so frequent calls stay cheap.
	 */
	public static void record(@Nonnull PlayerRef playerRef, @Nonnull CultivationComponent cultivation) {
		if (!playerRef.isValid())
			return;

		ENTRIES.put(playerRef.getUuid(), new Entry(
				playerRef.getUuid(),
				playerRef.getUsername(),
				cultivation.getRealm().ordinal(),
				cultivation.getStage().ordinal(),
				cultivation.getQi()));
		dirty = true;

		long now = System.currentTimeMillis();
		// lastPersistMillis starts at zero, so the first record after start-up saves at once.
		if (now - lastPersistMillis >= PERSIST_INTERVAL_MILLIS) {
			lastPersistMillis = now;
			persist();
		}
	}

	/** Forces any pending changes to disk. */
	public static synchronized void flush() {
		if (dirty)
			persist();
	}

	private static synchronized void persist() {
		// Before init there is no file, and dirty stays set so a later flush still writes.
		if (dataFile == null)
			return;
		dirty = false; // cleared before copying, so a record arriving meanwhile stays pending
		LeaderboardEntry[] out = new LeaderboardEntry[ENTRIES.size()];
		int i = 0;
		for (Entry entry : ENTRIES.values()) {
			// Entries added after the array was sized are left for the next save, so the copy
			// cannot overrun the array.
			if (i >= out.length)
				break;
			out[i++] = new LeaderboardEntry(entry.uuid().toString(), entry.username(), entry.realmOrdinal(),
					entry.stageOrdinal(), entry.qi());
		}
		// Trims the array when entries were removed during the copy.
		dataFile.get().setEntries(i == out.length ? out : Arrays.copyOf(out, i));
		dataFile.save();
	}

	/** Cached snapshot for the given player, or null if none was recorded. */
	@Nullable
	public static Entry get(@Nonnull UUID uuid) {
		return ENTRIES.get(uuid);
	}

	/**
	 * Top {@code limit} entries, highest realm first, then stage, then qi.
	 */
	public static List<Entry> top(int limit) {
		List<Entry> sorted = new ArrayList<>(ENTRIES.values());
		// reversed() applies to the whole chain, so realm, stage and qi all rank descending, and
		// enum declaration order decides which realm ranks higher.
		sorted.sort(Comparator.comparingInt(Entry::realmOrdinal)
				.thenComparingInt(Entry::stageOrdinal)
				.thenComparingDouble(Entry::qi)
				.reversed());
		// The limit must not be negative, since subList would throw.
		return sorted.size() > limit ? sorted.subList(0, limit) : sorted;
	}
}
