package plugin.siren.Utils.War;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.WarEvents;
import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.WarConfig;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * Lifecycle, clock, and pairing logic for sect wars. Active sieges live in memory and are mirrored into
 * {@link WarsData} so restarts preserve siege-window time, hold progress, and cooldowns.
 *
 * <p>Active sieges are keyed by the lowercased defender name so one defender can face at most one siege, and a
 * sect can have at most one outstanding declaration.
 */
public final class WarManager {

    public enum Result {
        SUCCESS,
        DISABLED,
        /** Attempted to declare against your own sect. */
        SELF,
        /** Target has no hall — there is no hall to capture. */
        NO_HALL,
        /** The target already has an active siege. */
        ALREADY_BESIEGED,
        /** The attacker already has an outstanding declaration. */
        ALREADY_ATTACKING,
        /** The target is still on war cooldown. */
        ON_COOLDOWN,
        /** {@code warRequiresDefenderOnline} is set and no defender member is online. */
        DEFENDER_OFFLINE
    }

    /** One accrual step is capped so a lag spike or long freeze cannot bank a large chunk of hold time. */
    private static final long MAX_ACCRUAL_STEP_MILLIS = 5_000L;
    /** How often accumulated hold time is flushed to disk during a siege. */
    private static final long HOLD_PERSIST_INTERVAL_MILLIS = 15_000L;

    private static Config<WarsData> dataFile;

    private static final Map<String, Siege> ACTIVE = new ConcurrentHashMap<>();
    /** defenderSect(lowercased) → wall-clock millis when its cooldown ends. */
    private static final Map<String, Long> COOLDOWNS = new ConcurrentHashMap<>();
    private static volatile long lastHoldPersistMillis;

    private WarManager() {
    }

    /** Restore active sieges and cooldowns from {@link WarsData}, discarding expired cooldowns. */
    public static void init(@Nonnull Config<WarsData> file) {
        dataFile = file;
        ACTIVE.clear();
        COOLDOWNS.clear();

        long now = System.currentTimeMillis();
        java.util.List<String> lapsedDuringDowntime = new java.util.ArrayList<>();
        for (Siege siege : file.get().getSieges()) {
            siege.restoreAfterLoad();
            if (siege.getWindowRemainingMillis() > 0L) {
                ACTIVE.put(siege.getDefenderSect().toLowerCase(Locale.ROOT), siege);
            } else {
                lapsedDuringDowntime.add(siege.getDefenderSect());
            }
        }
        for (WarCooldown cooldown : file.get().getCooldowns()) {
            if (cooldown.getExpiryMillis() > now) {
                COOLDOWNS.put(cooldown.getSectName().toLowerCase(Locale.ROOT), cooldown.getExpiryMillis());
            }
        }
        // A window that lapsed while the server was down is treated as a failed siege: the defender earns the
        // cooldown.
        long lapsedExpiry = now + (long) (Cultivation.getWarConfig().get().getWarCooldownHours() * 3_600_000f);
        for (String defenderSect : lapsedDuringDowntime) {
            COOLDOWNS.merge(defenderSect.toLowerCase(Locale.ROOT), lapsedExpiry, Math::max);
        }
        Cultivation.LOGGER.atInfo().log("Loaded %d siege(s) and %d war cooldown(s).", ACTIVE.size(), COOLDOWNS.size());
        persist();
    }

    public static boolean isEnabled() {
        return Cultivation.getWarConfig().get().isWarsEnabled();
    }

    /** Fail any siege whose window has lapsed. */
    public static synchronized void sweepLapsed() {
        for (Siege siege : List.copyOf(ACTIVE.values())) {
            if (siege.hasLapsed()) {
                failSiege(siege, WarEvents.SiegeFailReason.LAPSED);
            }
        }
    }

    /**
     * Open a siege declaration of {@code attacker} against {@code defender}. On success a {@link Siege} is recorded,
     * persisted, and {@link WarEvents.WarDeclareEvent} fires.
     */
    public static synchronized Result declare(@Nonnull Sect attacker, @Nonnull Sect defender) {
        WarConfig config = Cultivation.getWarConfig().get();
        if (!config.isWarsEnabled()) {
            return Result.DISABLED;
        }
        if (attacker == defender) {
            return Result.SELF;
        }
        if (!defender.hasHall()) {
            return Result.NO_HALL;
        }
        sweepLapsed();
        if (ACTIVE.containsKey(defender.getName().toLowerCase(Locale.ROOT))) {
            return Result.ALREADY_BESIEGED;
        }
        for (Siege siege : ACTIVE.values()) {
            if (siege.getAttackerSect().equalsIgnoreCase(attacker.getName())) {
                return Result.ALREADY_ATTACKING;
            }
        }
        if (getCooldownRemainingMillis(defender.getName()) > 0L) {
            return Result.ON_COOLDOWN;
        }
        if (config.isWarRequiresDefenderOnline() && !anyMemberOnline(defender)) {
            return Result.DEFENDER_OFFLINE;
        }

        WarEvents.PreWarDeclareEvent preEvent = new WarEvents.PreWarDeclareEvent(attacker, defender,
                (long) (config.getWarWindowSeconds() * 1000f));
        if (!WarEvents.firePreWarDeclare(preEvent)) {
            return Result.DISABLED;
        }

        Siege siege = new Siege(attacker.getName(), defender.getName(), defender.getHallWorld(),
                defender.getHallChunkX(), defender.getHallChunkZ(), preEvent.windowMillis());
        ACTIVE.put(defender.getName().toLowerCase(Locale.ROOT), siege);
        persist();

        broadcastToSect(attacker, Message.translation("server.cultivation.war.playerMsg.declaredAttacker")
                .param("sect", defender.getName()));
        broadcastToSect(defender, Message.translation("server.cultivation.war.playerMsg.declaredDefender")
                .param("sect", attacker.getName()));
        WarEvents.fireWarDeclare(new WarEvents.WarDeclareEvent(attacker, defender, siege));
        return Result.SUCCESS;
    }

    /** Active siege whose hall sits in the given chunk, or {@code null}. Lapsed sieges are failed in passing. */
    @Nullable
    public static Siege getSiegeAtHall(@Nonnull String world, int chunkX, int chunkZ) {
        for (Siege siege : ACTIVE.values()) {
            if (siege.isAtChunk(world, chunkX, chunkZ)) {
                if (siege.hasLapsed()) {
                    failSiege(siege, WarEvents.SiegeFailReason.LAPSED);
                    return null;
                }
                return siege;
            }
        }
        return null;
    }

    /** Active siege {@code sect} is currently part of (as attacker or defender), or {@code null}. */
    @Nullable
    public static Siege getSiegeInvolving(@Nonnull Sect sect) {
        for (Siege siege : ACTIVE.values()) {
            if (siege.getAttackerSect().equalsIgnoreCase(sect.getName())
                    || siege.getDefenderSect().equalsIgnoreCase(sect.getName())) {
                if (siege.hasLapsed()) {
                    failSiege(siege, WarEvents.SiegeFailReason.LAPSED);
                    return null;
                }
                return siege;
            }
        }
        return null;
    }

    /** Remaining war cooldown for {@code sectName} in millis, {@code 0} if not on cooldown. */
    public static long getCooldownRemainingMillis(@Nonnull String sectName) {
        Long expiry = COOLDOWNS.get(sectName.toLowerCase(Locale.ROOT));
        return expiry == null ? 0L : Math.max(0L, expiry - System.currentTimeMillis());
    }

    /**
     * Accrue hold time for the attacker's presence on {@code siege} and capture the hall once
     * {@link WarConfig#getWarRequiredHoldSeconds()} is reached. The step is measured against wall-clock and clamped.
     */
    public static synchronized void onAttackerPresent(@Nonnull Siege siege) {
        long now = System.currentTimeMillis();

        if (siege.hasLapsed()) {
            failSiege(siege, WarEvents.SiegeFailReason.LAPSED);
            return;
        }

        WarConfig config = Cultivation.getWarConfig().get();
        long grace = (long) (config.getWarDefenderGraceSeconds() * 1000f);
        if (!siege.isContested(grace)) {
            long delta = Math.min(now - siege.getLastAccrualMillis(), MAX_ACCRUAL_STEP_MILLIS);
            if (delta > 0L) {
                siege.addHoldSeconds(delta / 1000f);
            }
        }
        siege.setLastAccrualMillis(now);

        if (siege.getHoldSeconds() >= config.getWarRequiredHoldSeconds()) {
            capture(siege);
        } else if (now - lastHoldPersistMillis >= HOLD_PERSIST_INTERVAL_MILLIS) {
            lastHoldPersistMillis = now;
            persist();
        }
    }

    /** Record that the defender stood on their hall; this freezes accrual for the defender grace period. */
    public static synchronized void onDefenderPresent(@Nonnull Siege siege) {
        siege.setLastDefenderMillis(System.currentTimeMillis());
    }

    // --- resolution --------------------------------------------------------------------------------

    private static synchronized void capture(@Nonnull Siege siege) {
        Sect attacker = SectManager.getByName(siege.getAttackerSect());
        Sect defender = SectManager.getByName(siege.getDefenderSect());
        if (attacker == null || defender == null || !defender.hasHall()) {
            // Either party or the hall is gone; fail the siege instead of transferring it.
            failSiege(siege, WarEvents.SiegeFailReason.DEFENDER_GONE);
            return;
        }
        if (!WarEvents.firePreSiegeCapture(new WarEvents.PreSiegeCaptureEvent(attacker, defender, siege))) {
            return; // a cancelled Pre keeps the siege alive
        }
        ACTIVE.remove(siege.getDefenderSect().toLowerCase(Locale.ROOT));
        startCooldown(siege.getDefenderSect());

        SectManager.captureHall(attacker, defender);

        broadcastToSect(attacker, Message.translation("server.cultivation.war.playerMsg.wonAttacker")
                .param("sect", defender.getName()));
        broadcastToSect(defender, Message.translation("server.cultivation.war.playerMsg.lostDefender")
                .param("sect", attacker.getName()));
        WarEvents.fireSiegeCapture(new WarEvents.SiegeCaptureEvent(attacker, defender, siege));
    }

    private static synchronized void failSiege(@Nonnull Siege siege, @Nonnull WarEvents.SiegeFailReason reason) {
        if (ACTIVE.remove(siege.getDefenderSect().toLowerCase(Locale.ROOT)) == null) {
            return; // already resolved by another path
        }
        startCooldown(siege.getDefenderSect());

        Sect attacker = SectManager.getByName(siege.getAttackerSect());
        Sect defender = SectManager.getByName(siege.getDefenderSect());
        if (attacker != null) {
            broadcastToSect(attacker, Message.translation("server.cultivation.war.playerMsg.failedAttacker")
                    .param("sect", siege.getDefenderSect()));
        }
        if (defender != null) {
            broadcastToSect(defender, Message.translation("server.cultivation.war.playerMsg.heldDefender")
                    .param("sect", siege.getAttackerSect()));
        }
        WarEvents.fireSiegeFail(new WarEvents.SiegeFailEvent(siege, reason));
    }

    private static void startCooldown(String defenderSect) {
        long expiry = System.currentTimeMillis()
                + (long) (Cultivation.getWarConfig().get().getWarCooldownHours() * 3_600_000f);
        COOLDOWNS.put(defenderSect.toLowerCase(Locale.ROOT), expiry);
        persist();
    }

    // --- helpers -----------------------------------------------------------------------------------

    private static boolean anyMemberOnline(Sect sect) {
        for (String uuidString : sect.getMemberUuids()) {
            try {
                PlayerRef playerRef = Universe.get().getPlayer(UUID.fromString(uuidString));
                if (playerRef != null && playerRef.isValid()) {
                    return true;
                }
            } catch (IllegalArgumentException ignored) {
                // Corrupt uuid entry; skip it.
            }
        }
        return false;
    }

    private static void broadcastToSect(Sect sect, com.hypixel.hytale.server.core.Message message) {
        for (String uuidString : sect.getMemberUuids()) {
            try {
                PlayerRef playerRef = Universe.get().getPlayer(UUID.fromString(uuidString));
                if (playerRef != null && playerRef.isValid()) {
                    playerRef.sendMessage(message);
                }
            } catch (IllegalArgumentException ignored) {
                // Corrupt uuid entry; skip it.
            }
        }
    }

    /** Snapshot and store the active sieges and live cooldowns, dropping expired cooldowns. Called on every
     *  transition, plus rate-limited mid-siege from {@link #onAttackerPresent}. */
    private static void persist() {
        if (dataFile == null) {
            return;
        }
        Siege[] sieges = ACTIVE.values().toArray(Siege[]::new);
        for (Siege siege : sieges) {
            siege.snapshotForSave();
        }
        long now = System.currentTimeMillis();
        List<WarCooldown> cooldowns = new ArrayList<>();
        for (Map.Entry<String, Long> entry : COOLDOWNS.entrySet()) {
            if (entry.getValue() > now) {
                cooldowns.add(new WarCooldown(entry.getKey(), entry.getValue()));
            } else {
                COOLDOWNS.remove(entry.getKey());
            }
        }
        dataFile.get().setSieges(sieges);
        dataFile.get().setCooldowns(cooldowns.toArray(WarCooldown[]::new));
        dataFile.save();
    }
}
