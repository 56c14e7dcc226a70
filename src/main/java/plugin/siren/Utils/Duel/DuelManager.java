package plugin.siren.Utils.Duel;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Config.DuelConfig;
import plugin.siren.Utils.CultivationManager;

/**
 * One-on-one duels with banked-Qi wagers. Challenges and live duels are kept in memory only;
 * expired challenges and over-long duels are dropped lazily whenever the state is read.
 */
public final class DuelManager {

    /** Outcome of the duel operations. */
    public enum Result {
        SUCCESS,
        DISABLED,
        /** Challenged yourself. */
        SELF,
        /** The caller is already in a duel. */
        ALREADY_DUELING,
        /** The other player is already in a duel. */
        TARGET_DUELING,
        /** The wager exceeds Duel-Max-Wager. */
        WAGER_TOO_HIGH,
        /** No live challenge from that player. */
        NO_CHALLENGE,
        NOT_DUELING
    }

    /** A live duel as seen from one participant. */
    public record Duel(UUID opponent, int wager, long startedMillis) {
    }

    private record Challenge(UUID target, int wager, long expiresMillis) {
    }

    /** challenger → their one outstanding challenge. */
    private static final Map<UUID, Challenge> CHALLENGES = new ConcurrentHashMap<>();
    /** participant → the duel seen from them (both sides are stored). */
    private static final Map<UUID, Duel> DUELS = new ConcurrentHashMap<>();

    private DuelManager() {
    }

    /** Master switch: {@link DuelConfig#isDuelsEnabled()}. */
    public static boolean isEnabled() {
        return Cultivation.getDuelConfig().get().isDuelsEnabled();
    }

    /** Issues (or replaces) {@code challenger}'s challenge to {@code target} for {@code wager} banked Qi. */
    public static synchronized Result challenge(@Nonnull UUID challenger, @Nonnull UUID target, int wager) {
        DuelConfig config = Cultivation.getDuelConfig().get();
        if (!config.isDuelsEnabled()) {
            return Result.DISABLED;
        }
        if (challenger.equals(target)) {
            return Result.SELF;
        }
        sweep();
        if (DUELS.containsKey(challenger)) {
            return Result.ALREADY_DUELING;
        }
        if (DUELS.containsKey(target)) {
            return Result.TARGET_DUELING;
        }
        if (config.getDuelMaxWager() > 0 && wager > config.getDuelMaxWager()) {
            return Result.WAGER_TOO_HIGH;
        }
        CHALLENGES.put(challenger, new Challenge(target, wager,
                System.currentTimeMillis() + (long) (config.getDuelChallengeExpirySeconds() * 1000f)));
        return Result.SUCCESS;
    }

    /** {@code self} accepts {@code challenger}'s live challenge; the duel starts at once. */
    public static synchronized Result accept(@Nonnull UUID self, @Nonnull UUID challenger) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        sweep();
        Challenge challenge = CHALLENGES.get(challenger);
        if (challenge == null || !challenge.target().equals(self)) {
            return Result.NO_CHALLENGE;
        }
        if (DUELS.containsKey(self)) {
            return Result.ALREADY_DUELING;
        }
        if (DUELS.containsKey(challenger)) {
            return Result.TARGET_DUELING;
        }
        CHALLENGES.remove(challenger);
        CHALLENGES.remove(self);
        long now = System.currentTimeMillis();
        DUELS.put(self, new Duel(challenger, challenge.wager(), now));
        DUELS.put(challenger, new Duel(self, challenge.wager(), now));
        return Result.SUCCESS;
    }

    /** {@code self} turns down {@code challenger}'s challenge. */
    public static synchronized Result decline(@Nonnull UUID self, @Nonnull UUID challenger) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        sweep();
        Challenge challenge = CHALLENGES.get(challenger);
        if (challenge == null || !challenge.target().equals(self)) {
            return Result.NO_CHALLENGE;
        }
        CHALLENGES.remove(challenger);
        return Result.SUCCESS;
    }

    /** The live duel seen from {@code player} ({@code opponent()} is the other one), or null. */
    @Nullable
    public static synchronized Duel getDuel(@Nonnull UUID player) {
        sweep();
        return DUELS.get(player);
    }

    /** Ends {@code player}'s duel for both sides, without any Qi changing hands. */
    public static synchronized void endDuel(@Nonnull UUID player) {
        Duel duel = DUELS.remove(player);
        if (duel != null) {
            DUELS.remove(duel.opponent());
        }
    }

    /**
     * Settles a decided duel: the loser forfeits up to the wager in banked Qi and the winner gains
     * the wager. Runs on each player's world thread; offline players are skipped.
     */
    public static void payout(@Nonnull UUID winner, @Nonnull UUID loser, int wager) {
        if (wager <= 0) {
            return;
        }
        adjustQi(loser, -wager);
        adjustQi(winner, wager);
    }

    /**
     * Death hook: when {@code victim} dies to their duel opponent {@code killer}, the duel is decided
     * for the killer, the wager is paid and both are told.
     *
     * @return true if a duel was decided
     */
    public static boolean onDeath(@Nonnull UUID victim, @Nullable UUID killer) {
        Duel duel = getDuel(victim);
        if (duel == null || !duel.opponent().equals(killer)) {
            return false;
        }
        endDuel(victim);
        payout(killer, victim, duel.wager());
        PlayerRef winnerRef = Universe.get().getPlayer(killer);
        PlayerRef loserRef = Universe.get().getPlayer(victim);
        tell(winnerRef, Message.translation("server.cultivation.duel.playerMsg.won")
                .param("player", loserRef == null ? "" : loserRef.getUsername())
                .param("wager", String.valueOf(duel.wager())));
        tell(loserRef, Message.translation("server.cultivation.duel.playerMsg.lost")
                .param("player", winnerRef == null ? "" : winnerRef.getUsername())
                .param("wager", String.valueOf(duel.wager())));
        return true;
    }

    /** Disconnect hook: voids the leaving player's duel (no Qi exchange) and drops their challenges. */
    public static synchronized void onDisconnect(@Nonnull UUID player) {
        CHALLENGES.remove(player);
        CHALLENGES.values().removeIf(c -> c.target().equals(player));
        Duel duel = DUELS.get(player);
        if (duel != null) {
            endDuel(player);
            tell(Universe.get().getPlayer(duel.opponent()),
                    Message.translation("server.cultivation.duel.playerMsg.voided"));
        }
    }

    /** Drops expired challenges and voids duels past Duel-Max-Duration-Seconds (0 = no limit). */
    private static void sweep() {
        long now = System.currentTimeMillis();
        CHALLENGES.values().removeIf(c -> c.expiresMillis() <= now);
        float maxSeconds = Cultivation.getDuelConfig().get().getDuelMaxDurationSeconds();
        if (maxSeconds <= 0f) {
            return;
        }
        for (Map.Entry<UUID, Duel> entry : Map.copyOf(DUELS).entrySet()) {
            if (now - entry.getValue().startedMillis() >= (long) (maxSeconds * 1000f)
                    && DUELS.remove(entry.getKey()) != null) {
                tell(Universe.get().getPlayer(entry.getKey()),
                        Message.translation("server.cultivation.duel.playerMsg.voided"));
            }
        }
    }

    /** Adds (or, negative, takes up to) {@code delta} banked Qi on the player's world thread. */
    private static void adjustQi(UUID uuid, int delta) {
        PlayerRef playerRef = Universe.get().getPlayer(uuid);
        Ref<EntityStore> ref = playerRef == null ? null : playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }
        Store<EntityStore> store = ref.getStore();
        store.getExternalData().getWorld().execute(() -> {
            CultivationComponent cultivation = ref.isValid()
                    ? store.getComponent(ref, CultivationComponent.getComponentType()) : null;
            if (cultivation == null) {
                return;
            }
            cultivation.setQi(Math.max(0f, cultivation.getQi() + delta));
            CultivationManager.refreshHud(store, ref, cultivation);
        });
    }

    private static void tell(@Nullable PlayerRef playerRef, Message message) {
        if (playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(message);
        }
    }
}
