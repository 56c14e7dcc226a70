package plugin.siren.Utils.Sect;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.util.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.SectEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.Chunk.SpiritVeinComponent;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.Config.SectConfig;
import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.Formation.FormationManager;

/**
 * The sect clan registry — the bridge between the plain {@link Sect} data
 * snapshots and the live game.
 *
 * <p>It owns the {@link SectsData} store, which it loads into plain
 * {@link Sect} POJOs once at startup. Every read and write — lookups,
 * invites, joins, promotions, disbanding — goes through this class against those
 * POJOs; the file is written by an explicit {@code save()} call at each mutation
 * (save-on-mutation). It also answers the quick
 * "is this player in a sect, and where" queries, bridges the decoupled
 * {@link FormationManager} so formation keys track a renamed sect, and hosts
 * the pending invites and the sect power score.
 *
 * <h2>Threading</h2>
 * {@link ConcurrentHashMap} indexes; the membership mutations are
 * {@code synchronized} on this class so a player is never in two sects.
 */
public final class SectManager {

    /** Sect names: 3–24 chars, letters (any script), digits, spaces, apostrophe, hyphen. */
    private static final Pattern NAME_PATTERN = Pattern.compile("[\\p{L}\\p{N} '\\-]{3,24}");

    /**
     * Null until init. persist does nothing until then, so changes stay in memory only.
     */
    private static Config<SectsData> dataFile;

    // O(1) lookups — rebuilt from the SectsData snapshot on init(), kept in sync
    // by the mutating methods below.
    private static final Map<String, Sect> BY_NAME = new ConcurrentHashMap<>();    // key: lowercase name
    /**
     * Each player maps to at most one sect. The synchronized mutators keep this by checking
     * ALREADY_IN_SECT before any add.
     */
    private static final Map<UUID, Sect> BY_MEMBER = new ConcurrentHashMap<>();
    // invitee uuid -> (sect lowercase name -> epoch-ms expiry)
    private static final Map<UUID, Map<String, Long>> INVITES = new ConcurrentHashMap<>();

    /** Result of every mutating sect operation. */
    public enum Result {
        SUCCESS,
        DISABLED,
        ALREADY_IN_SECT,
        NOT_IN_SECT,
        NOT_LEADER,
        NOT_MANAGER,
        NAME_TAKEN,
        NAME_INVALID,
        NO_SUCH_SECT,
        NOT_INVITED,
        SECT_FULL,
        TARGET_NOT_IN_SECT,
        TARGET_IS_LEADER,
        TARGET_OUTRANKS_YOU,
        VEIN_TOO_WEAK,
        CHUNK_ALREADY_CLAIMED,
        LEADER_MUST_DISBAND,
        JOIN_CLOSED,
        ALREADY_REQUESTED,
        NO_SUCH_REQUEST,
        NO_HALL,
        NOT_A_TECHNIQUE_MANUAL,
        INSCRIPTION_DISABLED
    }

    private SectManager() {
    }

    // ---------------------------------------------------------------- lifecycle

    /** Adopts the live store the owning plugin registered and rebuilds the indexes. No persistence here. */
    public static void init(@Nonnull Config<SectsData> file) {
        dataFile = file;
        // Cleared so that a second init does not keep entries from the previous store. Pending
        // invites are not reset.
        BY_NAME.clear();
        BY_MEMBER.clear();

        // If two stored sects share a lowercase name, the later one wins the name index and the
        // next persist writes only that one. A player listed in two sects is indexed to the later
        // one.
        for (Sect sect : file.get().getSects()) {
            indexSect(sect);
        }

        Cultivation.LOGGER.atInfo().log("Loaded %d sect(s).", BY_NAME.size());
    }

    private static void indexSect(Sect sect) {
        BY_NAME.put(sect.getName().toLowerCase(Locale.ROOT), sect);
        for (String uuid : sect.getMemberUuids()) {
            try {
                // An unparseable member string stays in the sect's member list but is not indexed,
                // so getSectOf never returns its sect.
                BY_MEMBER.put(UUID.fromString(uuid), sect);
            } catch (IllegalArgumentException skip) {
                // not a parseable uuid; ignore
            }
        }
    }

    // -------------------------------------------------------------- system hooks

    /** Whether the sect system is enabled in config. */
    public static boolean isEnabled() {
        // Read from config on every call, so toggling it takes effect without re-init.
        return Cultivation.getSectConfig().get().isSectsEnabled();
    }

    /** The sect this player belongs to, or null. */
    @Nullable
    public static Sect getSectOf(@Nonnull UUID player) {
        return BY_MEMBER.get(player);
    }

    /** Resolves a sect by its name (case-insensitive). */
    @Nullable
    public static Sect getByName(@Nonnull String name) {
        // Names are trimmed and lowercased here to match the BY_NAME key form.
        return BY_NAME.get(name.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * The QI increase percentage this player's sect grants — non-zero only when
     * they are a member of a sect that owns its hall.
     */
    public static float getQiBonusPercent(@Nonnull UUID player) {
        SectConfig config = Cultivation.getSectConfig().get();
        if (!config.isSectsEnabled()) {
            return 0f;
        }
        Sect sect = BY_MEMBER.get(player);
        if (sect == null || !sect.hasHall()) {
            return 0f;
        }
        // Tiers at or above TIER_DRAGON get the dragon-hall bonus. Any other claimed hall gets the
        // rich-hall bonus.
        return sect.getHallVeinTier() >= SpiritVeinComponent.TIER_DRAGON
                ? config.getSectQiBonusPercentDragonHall()
                : config.getSectQiBonusPercentRichHall();
    }

    // ----------------------------------------------------------------- mutations

    /**
     * Creates a new sect and makes {@code leader} its leader. Fails if the player
     * is already in a sect or the name is invalid/taken.
     */
    public static synchronized Result create(@Nonnull UUID leader, @Nonnull String rawName) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        // Checked before the pre-event, so listeners never see a create request from a player who
        // is already in a sect.
        if (BY_MEMBER.containsKey(leader)) {
            return Result.ALREADY_IN_SECT;
        }

        SectEvents.PreSectCreateEvent preEvent = new SectEvents.PreSectCreateEvent(leader, rawName.trim());
        if (!SectEvents.firePreSectCreate(preEvent)) {
            return Result.DISABLED;
        }
        // A listener may replace the name. Validating after the event means a replaced name must
        // still pass the pattern and the uniqueness check.
        String name = preEvent.name().trim();
        if (!NAME_PATTERN.matcher(name).matches()) {
            return Result.NAME_INVALID;
        }
        if (BY_NAME.containsKey(name.toLowerCase(Locale.ROOT))) {
            return Result.NAME_TAKEN;
        }

        Sect sect = new Sect(name, leader);
        indexSect(sect);
        persist();
        // The post-event fires only after the sect is indexed and saved.
        SectEvents.fireSectCreate(new SectEvents.SectCreateEvent(leader, sect));
        return Result.SUCCESS;
    }

    /** Invites {@code invitee} to the inviter's sect. Inviter must be leader or an elder. */
    public static synchronized Result invite(@Nonnull UUID inviter, @Nonnull UUID invitee) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(inviter);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.canManage(inviter)) {
            return Result.NOT_MANAGER;
        }
        if (BY_MEMBER.containsKey(invitee)) {
            return Result.ALREADY_IN_SECT;
        }
        if (sect.getMemberUuids().size() >= Cultivation.getSectConfig().get().getSectMaxMembers()) {
            return Result.SECT_FULL;
        }

        // The multiply uses a long, so a large seconds value cannot overflow. For example, 300 s
        // gives now + 300000 ms.
        long expiry = System.currentTimeMillis()
                + (Cultivation.getSectConfig().get().getSectInviteExpirySeconds() * 1000L);
        SectEvents.PreSectInviteEvent preEvent =
                new SectEvents.PreSectInviteEvent(inviter, invitee, sect, expiry);
        if (!SectEvents.firePreSectInvite(preEvent)) {
            // Vetoes have no Result of their own. Each operation reports a veto with one of its
            // existing failure codes.
            return Result.NOT_MANAGER;
        }
        INVITES.computeIfAbsent(invitee, key -> new ConcurrentHashMap<>())
                .put(sect.getName().toLowerCase(Locale.ROOT), preEvent.expiryMillis());
        SectEvents.fireSectInvite(new SectEvents.SectInviteEvent(inviter, invitee, sect));
        return Result.SUCCESS;
    }

    /** Accepts an outstanding invite to the named sect. */
    public static synchronized Result join(@Nonnull UUID player, @Nonnull String sectName) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        if (BY_MEMBER.containsKey(player)) {
            return Result.ALREADY_IN_SECT;
        }
        Sect sect = getByName(sectName);
        if (sect == null) {
            return Result.NO_SUCH_SECT;
        }
        Map<String, Long> playerInvites = INVITES.get(player);
        Long expiry = playerInvites == null ? null
                : playerInvites.get(sect.getName().toLowerCase(Locale.ROOT));
        // An expired invite is rejected but left in the map. Only a successful join to that sect
        // or a disband removes an entry.
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return Result.NOT_INVITED;
        }
        if (sect.getMemberUuids().size() >= Cultivation.getSectConfig().get().getSectMaxMembers()) {
            return Result.SECT_FULL;
        }

        SectEvents.PreSectJoinEvent preEvent =
                new SectEvents.PreSectJoinEvent(player, sect, SectEvents.JoinMethod.INVITE);
        if (!SectEvents.firePreSectJoin(preEvent)) {
            return Result.JOIN_CLOSED;
        }
        sect.addMember(player);
        BY_MEMBER.put(player, sect);
        // playerInvites is non-null here, because a non-null expiry above can only come from it.
        // Invites from other sects stay in the map, but ALREADY_IN_SECT blocks them while the
        // player is a member.
        playerInvites.remove(sect.getName().toLowerCase(Locale.ROOT));
        persist();
        SectEvents.fireSectJoin(new SectEvents.SectJoinEvent(player, sect, SectEvents.JoinMethod.INVITE));
        return Result.SUCCESS;
    }

    /** Removes the player from their sect. The leader must disband instead. */
    public static synchronized Result leave(@Nonnull UUID player) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(player);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (sect.isLeader(player)) {
            return Result.LEADER_MUST_DISBAND;
        }
        SectEvents.PreSectLeaveEvent preEvent = new SectEvents.PreSectLeaveEvent(
                player, sect, SectEvents.LeaveReason.LEFT, player);
        if (!SectEvents.firePreSectLeave(preEvent)) {
            return Result.NOT_IN_SECT;
        }
        sect.removeMember(player);
        // Dropping the elder rank as well means no elder entry outlives membership.
        sect.removeElder(player);
        BY_MEMBER.remove(player);
        persist();
        SectEvents.fireSectLeave(
                new SectEvents.SectLeaveEvent(player, sect, SectEvents.LeaveReason.LEFT, player));
        return Result.SUCCESS;
    }

    /**
     * Kicks a member. The leader may kick anyone but the leader; an elder may kick
     * only plain members.
     */
    public static synchronized Result kick(@Nonnull UUID actor, @Nonnull UUID target) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(actor);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.canManage(actor)) {
            return Result.NOT_MANAGER;
        }
        if (!sect.isMember(target)) {
            return Result.TARGET_NOT_IN_SECT;
        }
        if (sect.isLeader(target)) {
            return Result.TARGET_IS_LEADER;
        }
        // canManage already passed, so the actor is the leader or an elder. Only the leader may
        // remove an elder.
        if (sect.isElder(target) && !sect.isLeader(actor)) {
            return Result.TARGET_OUTRANKS_YOU;
        }

        SectEvents.PreSectLeaveEvent preEvent = new SectEvents.PreSectLeaveEvent(
                target, sect, SectEvents.LeaveReason.KICKED, actor);
        if (!SectEvents.firePreSectLeave(preEvent)) {
            return Result.NOT_MANAGER;
        }
        sect.removeMember(target);
        sect.removeElder(target);
        // A kick also clears any queued join request from the target.
        sect.removeJoinRequest(target);
        BY_MEMBER.remove(target);
        persist();
        SectEvents.fireSectLeave(
                new SectEvents.SectLeaveEvent(target, sect, SectEvents.LeaveReason.KICKED, actor));
        return Result.SUCCESS;
    }

    // -------------------------------------------------------- open join & requests

    /**
     * Requests to join a sect by name. For an {@code OPEN} sect the player joins
     * immediately; for a {@code REQUEST} sect the request is queued for a manager
     * to approve or deny; any other policy rejects the attempt.
     */
    public static synchronized Result requestJoin(@Nonnull UUID player, @Nonnull String sectName) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        if (BY_MEMBER.containsKey(player)) {
            return Result.ALREADY_IN_SECT;
        }
        Sect sect = getByName(sectName);
        if (sect == null) {
            return Result.NO_SUCH_SECT;
        }
        if (sect.getMemberUuids().size() >= Cultivation.getSectConfig().get().getSectMaxMembers()) {
            return Result.SECT_FULL;
        }

        switch (sect.getJoinPolicy()) {
            case OPEN -> {
                SectEvents.PreSectJoinEvent preEvent =
                        new SectEvents.PreSectJoinEvent(player, sect, SectEvents.JoinMethod.OPEN);
                if (!SectEvents.firePreSectJoin(preEvent)) {
                    return Result.JOIN_CLOSED;
                }
                sect.addMember(player);
                BY_MEMBER.put(player, sect);
                persist();
                SectEvents.fireSectJoin(new SectEvents.SectJoinEvent(player, sect, SectEvents.JoinMethod.OPEN));
                return Result.SUCCESS;
            }
            case REQUEST -> {
                // A player may hold only one queued request per sect.
                if (sect.hasJoinRequest(player)) {
                    return Result.ALREADY_REQUESTED;
                }
                SectEvents.PreSectJoinRequestEvent preEvent =
                        new SectEvents.PreSectJoinRequestEvent(player, sect);
                if (!SectEvents.firePreSectJoinRequest(preEvent)) {
                    return Result.JOIN_CLOSED;
                }
                sect.addJoinRequest(player);
                persist();
                SectEvents.fireSectJoinRequest(new SectEvents.SectJoinRequestEvent(player, sect));
                return Result.SUCCESS;
            }
            default -> {
                return Result.JOIN_CLOSED;
            }
        }
    }

    /** Approves a pending join request. The manager must be a leader or elder of the sect. */
    public static synchronized Result approveRequest(@Nonnull UUID manager, @Nonnull UUID applicant) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(manager);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.canManage(manager)) {
            return Result.NOT_MANAGER;
        }
        if (!sect.hasJoinRequest(applicant)) {
            return Result.NO_SUCH_REQUEST;
        }
        if (BY_MEMBER.containsKey(applicant)) {
            // The stale request is cleared and saved even though the call reports a failure.
            sect.removeJoinRequest(applicant);
            persist();
            return Result.ALREADY_IN_SECT;
        }
        if (sect.getMemberUuids().size() >= Cultivation.getSectConfig().get().getSectMaxMembers()) {
            // A full sect leaves the request queued, so it can still be approved once a slot frees
            // up.
            return Result.SECT_FULL;
        }

        SectEvents.PreSectJoinEvent preEvent =
                new SectEvents.PreSectJoinEvent(applicant, sect, SectEvents.JoinMethod.REQUEST);
        if (!SectEvents.firePreSectJoin(preEvent)) {
            return Result.JOIN_CLOSED;
        }
        // The request is removed only after the veto check, so a vetoed approval leaves it
        // pending.
        sect.removeJoinRequest(applicant);
        sect.addMember(applicant);
        BY_MEMBER.put(applicant, sect);
        persist();
        SectEvents.fireSectJoin(new SectEvents.SectJoinEvent(applicant, sect, SectEvents.JoinMethod.REQUEST));
        return Result.SUCCESS;
    }

    /** Denies (clears) a pending join request. The manager must be a leader or elder of the sect. */
    public static synchronized Result denyRequest(@Nonnull UUID manager, @Nonnull UUID applicant) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(manager);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.canManage(manager)) {
            return Result.NOT_MANAGER;
        }
        if (!sect.hasJoinRequest(applicant)) {
            return Result.NO_SUCH_REQUEST;
        }
        sect.removeJoinRequest(applicant);
        persist();
        SectEvents.fireSectJoinRequestDenied(
                new SectEvents.SectJoinRequestDeniedEvent(manager, applicant, sect));
        return Result.SUCCESS;
    }

    /** Promotes a member to elder. Leader only. */
    public static synchronized Result promoteElder(@Nonnull UUID leader, @Nonnull UUID target) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        if (!sect.isMember(target) || sect.isLeader(target)) {
            return Result.TARGET_NOT_IN_SECT;
        }

        SectEvents.PreSectRankChangeEvent preEvent =
                new SectEvents.PreSectRankChangeEvent(leader, target, sect, true);
        if (!SectEvents.firePreSectRankChange(preEvent)) {
            return Result.NOT_LEADER;
        }
        sect.addElder(target);
        persist();
        SectEvents.fireSectRankChange(
                new SectEvents.SectRankChangeEvent(leader, target, sect, true));
        return Result.SUCCESS;
    }

    /** Demotes an elder back to a plain member. Leader only. */
    public static synchronized Result demoteElder(@Nonnull UUID leader, @Nonnull UUID target) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        // Only the elder set is checked. Demoting a non-elder reports TARGET_NOT_IN_SECT.
        if (!sect.isElder(target)) {
            return Result.TARGET_NOT_IN_SECT;
        }

        SectEvents.PreSectRankChangeEvent preEvent =
                new SectEvents.PreSectRankChangeEvent(leader, target, sect, false);
        if (!SectEvents.firePreSectRankChange(preEvent)) {
            return Result.NOT_LEADER;
        }
        sect.removeElder(target);
        persist();
        SectEvents.fireSectRankChange(
                new SectEvents.SectRankChangeEvent(leader, target, sect, false));
        return Result.SUCCESS;
    }

    /** Sets the sect's motto. Leader or elder. Truncated to 60 characters. */
    public static synchronized Result setMotto(@Nonnull UUID manager, @Nonnull String motto) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(manager);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.canManage(manager)) {
            return Result.NOT_MANAGER;
        }
        String oldMotto = sect.getMotto();
        SectEvents.PreSectMottoChangeEvent preEvent =
                new SectEvents.PreSectMottoChangeEvent(manager, sect, oldMotto, motto.trim());
        if (!SectEvents.firePreSectMottoChange(preEvent)) {
            return Result.NOT_MANAGER;
        }
        // Trimmed and truncated after the event, so a listener's replacement is held to the same
        // limit. A 75-character motto keeps its first 60 UTF-16 characters.
        String trimmed = preEvent.motto().trim();
        sect.setMotto(trimmed.length() > 60 ? trimmed.substring(0, 60) : trimmed);
        persist();
        SectEvents.fireSectMottoChange(
                new SectEvents.SectMottoChangeEvent(manager, sect, oldMotto, sect.getMotto()));
        return Result.SUCCESS;
    }

    /** Sets the sect's join policy. Leader only. */
    public static synchronized Result setJoinPolicy(@Nonnull UUID leader, @Nonnull Sect.JoinPolicy policy) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        Sect.JoinPolicy oldPolicy = sect.getJoinPolicy();
        SectEvents.PreSectJoinPolicyChangeEvent preEvent =
                new SectEvents.PreSectJoinPolicyChangeEvent(leader, sect, oldPolicy, policy);
        if (!SectEvents.firePreSectJoinPolicyChange(preEvent)) {
            return Result.NOT_LEADER;
        }
        // The policy applied is the one left on the event after listeners ran.
        sect.setJoinPolicy(preEvent.policy());
        persist();
        SectEvents.fireSectJoinPolicyChange(new SectEvents.SectJoinPolicyChangeEvent(
                leader, sect, oldPolicy, sect.getJoinPolicy()));
        return Result.SUCCESS;
    }

    /**
     * Renames the sect. Leader only. Migrates the {@link FormationManager} and
     * {@link plugin.siren.Utils.Dwelling.DwellingManager} controller keys and the
     * pending invites to the new name.
     */
    public static synchronized Result rename(@Nonnull UUID leader, @Nonnull String rawName) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        SectEvents.PreSectRenameEvent preEvent =
                new SectEvents.PreSectRenameEvent(leader, sect, sect.getName(), rawName.trim());
        if (!SectEvents.firePreSectRename(preEvent)) {
            return Result.NAME_TAKEN; // generic blocked signal
        }
        String name = preEvent.newName().trim();
        if (!NAME_PATTERN.matcher(name).matches()) {
            return Result.NAME_INVALID;
        }
        // Allow only if the name is free OR belongs to this same sect (case change).
        Sect existing = BY_NAME.get(name.toLowerCase(Locale.ROOT));
        // The name is free, or it already belongs to this sect. The second case covers a case-only
        // rename such as "iron lotus" to "Iron Lotus".
        if (existing != null && existing != sect) {
            return Result.NAME_TAKEN;
        }

        String previousName = sect.getName();
        // Remove the old key before putting the new one. On a case-only rename both keys are
        // equal, and putting first would let the remove wipe the entry just added.
        BY_NAME.remove(previousName.toLowerCase(Locale.ROOT));
        sect.setName(name);
        BY_NAME.put(name.toLowerCase(Locale.ROOT), sect);
        persist();
        // Controllers keyed by the old name are moved only after the new name is saved.
        FormationManager.renameSectController(previousName, name);
        plugin.siren.Utils.Dwelling.DwellingManager.renameSectController(previousName, name);
        // Invites are keyed by the lowercase sect name, so they must be re-keyed or join would no
        // longer find them after the rename.
        migrateInvites(previousName, name);
        SectEvents.fireSectRename(
                new SectEvents.SectRenameEvent(leader, sect, previousName, name));
        return Result.SUCCESS;
    }

    /**
     * Inscribes a technique into the sect hall. Leader only. The hall must be
     * claimed ({@link Result#NO_HALL} otherwise); the technique id is kept as a
     * free string.
     */
    public static synchronized Result inscribe(@Nonnull UUID leader, @Nonnull String techniqueId) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        // Only inscribing requires a hall. clearInscription works without one.
        if (!sect.hasHall()) {
            return Result.NO_HALL;
        }
        String oldTechniqueId = sect.getInscribedTechnique();
        SectEvents.PreSectInscriptionChangeEvent preEvent =
                new SectEvents.PreSectInscriptionChangeEvent(leader, sect, oldTechniqueId, techniqueId);
        if (!SectEvents.firePreSectInscriptionChange(preEvent)) {
            // Vetoed by a listener — report a generic disabled signal.
            return Result.INSCRIPTION_DISABLED;
        }
        // The stored id is the one the listener left on the event, not necessarily the argument.
        sect.setInscribedTechnique(preEvent.newTechniqueId());
        persist();
        SectEvents.fireSectInscriptionChange(new SectEvents.SectInscriptionChangeEvent(
                leader, sect, oldTechniqueId, sect.getInscribedTechnique()));
        return Result.SUCCESS;
    }

    /** Clears the inscription. Leader only. */
    public static synchronized Result clearInscription(@Nonnull UUID leader) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        String oldTechniqueId = sect.getInscribedTechnique();
        SectEvents.PreSectInscriptionChangeEvent preEvent =
                new SectEvents.PreSectInscriptionChangeEvent(leader, sect, oldTechniqueId, "");
        if (!SectEvents.firePreSectInscriptionChange(preEvent)) {
            return Result.INSCRIPTION_DISABLED;
        }
        sect.setInscribedTechnique(preEvent.newTechniqueId());
        persist();
        SectEvents.fireSectInscriptionChange(new SectEvents.SectInscriptionChangeEvent(
                leader, sect, oldTechniqueId, sect.getInscribedTechnique()));
        return Result.SUCCESS;
    }

    /**
     * The technique a player can be taught from the sect's hall, or null if none.
     * Returns the inscribed id only when (a) the system + inscription toggles
     * are on, (b) the player is in a sect, (c) that sect owns a hall, and
     * (d) something is actually inscribed.
     */
    @Nullable
    public static String getTaughtTechnique(@Nonnull UUID player) {
        if (!isEnabled() || !Cultivation.getSectConfig().get().isSectInscriptionEnabled()) {
            return null;
        }
        Sect sect = BY_MEMBER.get(player);
        // The hall is checked when the technique is read. A sect that loses its hall stops
        // teaching without its inscription being cleared.
        if (sect == null || !sect.hasInscription() || !sect.hasHall()) {
            return null;
        }
        return sect.getInscribedTechnique();
    }

    /** Broadcasts a chat message to every online member of the sect. */
    public static void broadcast(@Nonnull Sect sect, @Nonnull Message message) {
        for (String uuidString : sect.getMemberUuids()) {
            try {
                // Offline players resolve to null or an invalid ref and are skipped. This is not
                // synchronized, so it reads the member list as it stands.
                PlayerRef playerRef = Universe.get().getPlayer(UUID.fromString(uuidString));
                if (playerRef != null && playerRef.isValid()) {
                    playerRef.sendMessage(message);
                }
            } catch (IllegalArgumentException ignored) {
                // bad uuid; skip
            }
        }
    }

    /** Live view of every sect. */
    public static Collection<Sect> all() {
        // A live view backed by the name index. It reflects later creates and disbands rather than
        // being a snapshot.
        return BY_NAME.values();
    }

    // --------------------------------------------------------------- disbanding

    /** Disbands the sect. Leader only; removes all members and persists. */
    public static synchronized Result disband(@Nonnull UUID leader) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        if (!SectEvents.firePreSectDisband(new SectEvents.PreSectDisbandEvent(leader, sect))) {
            return Result.NOT_LEADER;
        }

        String disbandedName = sect.getName();
        // This removal is what drops the sect from the store at the next persist.
        BY_NAME.remove(disbandedName.toLowerCase(Locale.ROOT));
        // The disbanded Sect object keeps its member list. Only the indexes forget it, so
        // SectDisbandEvent listeners still see who was in it.
        for (String uuid : sect.getMemberUuids()) {
            try {
                BY_MEMBER.remove(UUID.fromString(uuid));
            } catch (IllegalArgumentException ignored) {
                // skip
            }
        }
        persist();
        // Formations are released only after the disband has been saved.
        FormationManager.releaseSectFormations(disbandedName);
        // Join resolves invites by lowercase name. Without this, a later sect created under the
        // same name would accept invites issued for the disbanded one.
        dropInvitesFor(disbandedName);
        SectEvents.fireSectDisband(new SectEvents.SectDisbandEvent(leader, sect));
        return Result.SUCCESS;
    }

    private static void migrateInvites(@Nonnull String oldName, @Nonnull String newName) {
        String oldKey = oldName.toLowerCase(Locale.ROOT);
        String newKey = newName.toLowerCase(Locale.ROOT);
        for (Map<String, Long> playerInvites : INVITES.values()) {
            // When the old and new keys are equal, the remove is undone by the put that follows,
            // so a case-only rename keeps the invite.
            Long expiry = playerInvites.remove(oldKey);
            if (expiry != null) {
                playerInvites.put(newKey, expiry);
            }
        }
    }

    private static void dropInvitesFor(@Nonnull String sectName) {
        String key = sectName.toLowerCase(Locale.ROOT);
        for (Map<String, Long> playerInvites : INVITES.values()) {
            playerInvites.remove(key);
        }
        // Drops invitee maps that this removal left empty.
        INVITES.values().removeIf(Map::isEmpty);
    }

    // --------------------------------------------------------------------- hall

    /**
     * Claims the sect's hall at the given chunk. Leader only. Fails if the chunk
     * is already claimed by another sect or the vein is below the configured
     * minimum tier.
     */
    public static synchronized Result claimHall(@Nonnull UUID leader, @Nonnull String world,
                                                int chunkX, int chunkZ, int veinTier) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Sect sect = BY_MEMBER.get(leader);
        if (sect == null) {
            return Result.NOT_IN_SECT;
        }
        if (!sect.isLeader(leader)) {
            return Result.NOT_LEADER;
        }
        // A vein below the configured minimum tier is rejected before any listener is asked.
        if (veinTier < Cultivation.getSectConfig().get().getSectHallMinVeinTier()) {
            return Result.VEIN_TOO_WEAK;
        }

        // A chunk holds at most one hall — reject if another sect already owns it.
        for (Sect other : BY_NAME.values()) {
            // The claiming sect is skipped, so it may re-claim its own chunk. setHall replaces any
            // hall it held before.
            if (other == sect || !other.hasHall()) {
                continue;
            }
            // Worlds are matched by exact string equality.
            if (other.getHallWorld().equals(world)
                    && other.getHallChunkX() == chunkX
                    && other.getHallChunkZ() == chunkZ) {
                return Result.CHUNK_ALREADY_CLAIMED;
            }
        }

        SectEvents.PreSectHallClaimEvent preEvent =
                new SectEvents.PreSectHallClaimEvent(leader, sect, world, chunkX, chunkZ, veinTier);
        if (!SectEvents.firePreSectHallClaim(preEvent)) {
            // Vetoed by a listener; reported as "you can't claim that".
            return Result.CHUNK_ALREADY_CLAIMED;
        }

        sect.setHall(world, chunkX, chunkZ, veinTier);
        persist();
        SectEvents.fireSectHallClaim(
                new SectEvents.SectHallClaimEvent(leader, sect, world, chunkX, chunkZ, veinTier));
        return Result.SUCCESS;
    }

    /**
     * Transfers the defender's hall (world, chunkX, chunkZ, veinTier snapshot)
     * to {@code attacker} and clears the defender's hall. Runs the
     * {@code Pre}-event before mutating, so a listener can veto the transfer.
     * No-op if {@code defender} has no hall.
     */
    public static synchronized void captureHall(@Nonnull Sect attacker, @Nonnull Sect defender) {
        // Unlike the player-driven mutators, this runs regardless of the enabled toggle and checks
        // no membership or rank.
        if (!defender.hasHall()) {
            return;
        }
        String world = defender.getHallWorld();
        int chunkX = defender.getHallChunkX();
        int chunkZ = defender.getHallChunkZ();
        int veinTier = defender.getHallVeinTier();
        if (!SectEvents.firePreSectHallCapture(
                new SectEvents.PreSectHallCaptureEvent(attacker, defender, world, chunkX, chunkZ, veinTier))) {
            return;
        }
        // Any hall the attacker already held is overwritten.
        attacker.setHall(world, chunkX, chunkZ, veinTier);
        // The defender is reset to Sect.NO_HALL_TIER with zeroed coordinates, so hasHall no longer
        // holds for it.
        defender.setHall("", 0, 0, Sect.NO_HALL_TIER);
        persist();
        SectEvents.fireSectHallCapture(
                new SectEvents.SectHallCaptureEvent(attacker, defender, world, chunkX, chunkZ, veinTier));
    }

    // -------------------------------------------------------------------- score

    /**
     * A sect's "power" — the sum, over its members, of a flat contribution that
     * rises with realm and breaks ties with stage.
     */
    public static int score(@Nonnull Sect sect) {
        int stages = CultivationStage.values().length;
        int total = 0;
        for (String uuidString : sect.getMemberUuids()) {
            try {
                CultivationLeaderboard.Entry entry =
                        CultivationLeaderboard.get(UUID.fromString(uuidString));
                if (entry != null) {
                    // For each member, this adds realm × stages + stage + 1. With 4 stages, realm
                    // 2 stage 1 adds 10 and realm 0 stage 0 adds 1. Realm dominates because stage
                    // is below stages. The +1 makes every member with an entry count at least 1.
                    // Members with no leaderboard entry add 0.
                    total += (entry.realmOrdinal() * stages) + entry.stageOrdinal() + 1;
                }
            } catch (IllegalArgumentException ignored) {
                // bad uuid; contributes 0
            }
        }
        return total;
    }

    /** All sects, strongest first, capped at {@code limit}. */
    public static List<Sect> topSects(int limit) {
        List<Sect> sorted = new ArrayList<>(BY_NAME.values());
        // score is recomputed on each comparison. Sorting a copy leaves the live index untouched.
        sorted.sort(Comparator.comparingInt(SectManager::score).reversed());
        // The returned sub-list is a view of the sorted copy. A negative limit makes subList
        // throw.
        return sorted.size() > limit ? sorted.subList(0, limit) : sorted;
    }

    // --------------------------------------------------------------- persistence

    private static void persist() {
        if (dataFile == null) {
            return;
        }
        // The store is rebuilt from BY_NAME on every save, so a sect is written only while it sits
        // in the name index. Removing it from BY_NAME is what deletes it from the file, and a
        // rename is saved under its new name.
        dataFile.get().setSects(BY_NAME.values().toArray(Sect[]::new));
        dataFile.save();
    }
}
