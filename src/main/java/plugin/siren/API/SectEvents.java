package plugin.siren.API;

import java.util.UUID;
import plugin.siren.Utils.Sect.Sect;

import java.util.function.Consumer;

/**
 * Events of sects: founding, members, ranks, settings and halls.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class SectEvents {

    private static final EventBus BUS = new EventBus();

    private SectEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** How a player joins a sect. */
    public enum JoinMethod { INVITE, OPEN, REQUEST }

    /** Why a member leaves a sect. */
    public enum LeaveReason { LEFT, KICKED }

    /** Before a sect is founded; the name may be changed. */
    public static final class PreSectCreateEvent extends Cancellable {
        private final UUID leader;
        private String name;

        public PreSectCreateEvent(UUID leader, String name) {
            this.leader = leader;
            this.name = name;
        }

        public UUID leader() { return leader; }
        public String name() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /** A sect was founded. */
    public record SectCreateEvent(UUID leader, Sect sect) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectCreate(PreSectCreateEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectCreate(SectCreateEvent event) { BUS.post(event); }

    /** Before an invite is sent; its expiry may be changed. */
    public static final class PreSectInviteEvent extends Cancellable {
        private final UUID inviter;
        private final UUID invitee;
        private final Sect sect;
        private long expiryMillis;

        public PreSectInviteEvent(UUID inviter, UUID invitee, Sect sect, long expiryMillis) {
            this.inviter = inviter;
            this.invitee = invitee;
            this.sect = sect;
            this.expiryMillis = expiryMillis;
        }

        public UUID inviter() { return inviter; }
        public UUID invitee() { return invitee; }
        public Sect sect() { return sect; }
        public long expiryMillis() { return expiryMillis; }
        public void setExpiryMillis(long expiryMillis) { this.expiryMillis = expiryMillis; }
    }

    /** An invite was sent. */
    public record SectInviteEvent(UUID inviter, UUID invitee, Sect sect) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectInvite(PreSectInviteEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectInvite(SectInviteEvent event) { BUS.post(event); }

    /** Before a player joins a sect. */
    public static final class PreSectJoinEvent extends Cancellable {
        private final UUID player;
        private final Sect sect;
        private final JoinMethod method;

        public PreSectJoinEvent(UUID player, Sect sect, JoinMethod method) {
            this.player = player;
            this.sect = sect;
            this.method = method;
        }

        public UUID player() { return player; }
        public Sect sect() { return sect; }
        public JoinMethod method() { return method; }
    }

    /** A player joined a sect. */
    public record SectJoinEvent(UUID player, Sect sect, JoinMethod method) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectJoin(PreSectJoinEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectJoin(SectJoinEvent event) { BUS.post(event); }

    /** Before a join request is filed. */
    public static final class PreSectJoinRequestEvent extends Cancellable {
        private final UUID player;
        private final Sect sect;

        public PreSectJoinRequestEvent(UUID player, Sect sect) {
            this.player = player;
            this.sect = sect;
        }

        public UUID player() { return player; }
        public Sect sect() { return sect; }
    }

    /** A join request was filed. */
    public record SectJoinRequestEvent(UUID player, Sect sect) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectJoinRequest(PreSectJoinRequestEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectJoinRequest(SectJoinRequestEvent event) { BUS.post(event); }

    /** A join request was denied. */
    public record SectJoinRequestDeniedEvent(UUID manager, UUID applicant, Sect sect) {}
    /** Fires the event. */
    public static void fireSectJoinRequestDenied(SectJoinRequestDeniedEvent event) { BUS.post(event); }

    /** Before a member leaves or is kicked. */
    public static final class PreSectLeaveEvent extends Cancellable {
        private final UUID player;
        private final Sect sect;
        private final LeaveReason reason;
        private final UUID actor;

        public PreSectLeaveEvent(UUID player, Sect sect, LeaveReason reason, UUID actor) {
            this.player = player;
            this.sect = sect;
            this.reason = reason;
            this.actor = actor;
        }

        public UUID player() { return player; }
        public Sect sect() { return sect; }
        public LeaveReason reason() { return reason; }
        public UUID actor() { return actor; }
    }

    /** A member left or was kicked. */
    public record SectLeaveEvent(UUID player, Sect sect, LeaveReason reason, UUID actor) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectLeave(PreSectLeaveEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectLeave(SectLeaveEvent event) { BUS.post(event); }

    /** Before a member is promoted or demoted. */
    public static final class PreSectRankChangeEvent extends Cancellable {
        private final UUID leader;
        private final UUID target;
        private final Sect sect;
        private final boolean promoted;

        public PreSectRankChangeEvent(UUID leader, UUID target, Sect sect, boolean promoted) {
            this.leader = leader;
            this.target = target;
            this.sect = sect;
            this.promoted = promoted;
        }

        public UUID leader() { return leader; }
        public UUID target() { return target; }
        public Sect sect() { return sect; }
        public boolean promoted() { return promoted; }
    }

    /** A member was promoted or demoted. */
    public record SectRankChangeEvent(UUID leader, UUID target, Sect sect, boolean promoted) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectRankChange(PreSectRankChangeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectRankChange(SectRankChangeEvent event) { BUS.post(event); }

    /** Before the motto changes; the new motto may be changed. */
    public static final class PreSectMottoChangeEvent extends Cancellable {
        private final UUID manager;
        private final Sect sect;
        private final String oldMotto;
        private String motto;

        public PreSectMottoChangeEvent(UUID manager, Sect sect, String oldMotto, String motto) {
            this.manager = manager;
            this.sect = sect;
            this.oldMotto = oldMotto;
            this.motto = motto;
        }

        public UUID manager() { return manager; }
        public Sect sect() { return sect; }
        public String oldMotto() { return oldMotto; }
        public String motto() { return motto; }
        public void setMotto(String motto) { this.motto = motto; }
    }

    /** The motto changed. */
    public record SectMottoChangeEvent(UUID manager, Sect sect, String oldMotto, String motto) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectMottoChange(PreSectMottoChangeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectMottoChange(SectMottoChangeEvent event) { BUS.post(event); }

    /** Before the join policy changes; the new policy may be changed. */
    public static final class PreSectJoinPolicyChangeEvent extends Cancellable {
        private final UUID leader;
        private final Sect sect;
        private final Sect.JoinPolicy oldPolicy;
        private Sect.JoinPolicy policy;

        public PreSectJoinPolicyChangeEvent(UUID leader, Sect sect, Sect.JoinPolicy oldPolicy, Sect.JoinPolicy policy) {
            this.leader = leader;
            this.sect = sect;
            this.oldPolicy = oldPolicy;
            this.policy = policy;
        }

        public UUID leader() { return leader; }
        public Sect sect() { return sect; }
        public Sect.JoinPolicy oldPolicy() { return oldPolicy; }
        public Sect.JoinPolicy policy() { return policy; }
        public void setPolicy(Sect.JoinPolicy policy) { this.policy = policy; }
    }

    /** The join policy changed. */
    public record SectJoinPolicyChangeEvent(UUID leader, Sect sect, Sect.JoinPolicy oldPolicy,
            Sect.JoinPolicy policy) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectJoinPolicyChange(PreSectJoinPolicyChangeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectJoinPolicyChange(SectJoinPolicyChangeEvent event) { BUS.post(event); }

    /** Before a sect is renamed; the new name may be changed. */
    public static final class PreSectRenameEvent extends Cancellable {
        private final UUID leader;
        private final Sect sect;
        private final String oldName;
        private String newName;

        public PreSectRenameEvent(UUID leader, Sect sect, String oldName, String newName) {
            this.leader = leader;
            this.sect = sect;
            this.oldName = oldName;
            this.newName = newName;
        }

        public UUID leader() { return leader; }
        public Sect sect() { return sect; }
        public String oldName() { return oldName; }
        public String newName() { return newName; }
        public void setNewName(String newName) { this.newName = newName; }
    }

    /** A sect was renamed. */
    public record SectRenameEvent(UUID leader, Sect sect, String oldName, String newName) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectRename(PreSectRenameEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectRename(SectRenameEvent event) { BUS.post(event); }

    /** Before the inscribed technique changes ({@code ""} = cleared); the new one may be changed. */
    public static final class PreSectInscriptionChangeEvent extends Cancellable {
        private final UUID leader;
        private final Sect sect;
        private final String oldTechniqueId;
        private String newTechniqueId;

        public PreSectInscriptionChangeEvent(UUID leader, Sect sect, String oldTechniqueId, String newTechniqueId) {
            this.leader = leader;
            this.sect = sect;
            this.oldTechniqueId = oldTechniqueId;
            this.newTechniqueId = newTechniqueId;
        }

        public UUID leader() { return leader; }
        public Sect sect() { return sect; }
        public String oldTechniqueId() { return oldTechniqueId; }
        public String newTechniqueId() { return newTechniqueId; }
        public void setNewTechniqueId(String newTechniqueId) { this.newTechniqueId = newTechniqueId; }
    }

    /** The inscribed technique changed. */
    public record SectInscriptionChangeEvent(UUID leader, Sect sect, String oldTechniqueId, String newTechniqueId) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectInscriptionChange(PreSectInscriptionChangeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectInscriptionChange(SectInscriptionChangeEvent event) { BUS.post(event); }

    /** Before a sect is disbanded. */
    public static final class PreSectDisbandEvent extends Cancellable {
        private final UUID leader;
        private final Sect sect;

        public PreSectDisbandEvent(UUID leader, Sect sect) {
            this.leader = leader;
            this.sect = sect;
        }

        public UUID leader() { return leader; }
        public Sect sect() { return sect; }
    }

    /** A sect was disbanded. */
    public record SectDisbandEvent(UUID leader, Sect sect) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectDisband(PreSectDisbandEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectDisband(SectDisbandEvent event) { BUS.post(event); }

    /** Before a sect claims its hall chunk. */
    public static final class PreSectHallClaimEvent extends Cancellable {
        private final UUID leader;
        private final Sect sect;
        private final String world;
        private final int chunkX;
        private final int chunkZ;
        private final int veinTier;

        public PreSectHallClaimEvent(UUID leader, Sect sect, String world, int chunkX, int chunkZ, int veinTier) {
            this.leader = leader;
            this.sect = sect;
            this.world = world;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.veinTier = veinTier;
        }

        public UUID leader() { return leader; }
        public Sect sect() { return sect; }
        public String world() { return world; }
        public int chunkX() { return chunkX; }
        public int chunkZ() { return chunkZ; }
        public int veinTier() { return veinTier; }
    }

    /** A sect claimed its hall chunk. */
    public record SectHallClaimEvent(UUID leader, Sect sect, String world, int chunkX, int chunkZ, int veinTier) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectHallClaim(PreSectHallClaimEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectHallClaim(SectHallClaimEvent event) { BUS.post(event); }

    /** Before a hall passes to the attacker. */
    public static final class PreSectHallCaptureEvent extends Cancellable {
        private final Sect attacker;
        private final Sect defender;
        private final String world;
        private final int chunkX;
        private final int chunkZ;
        private final int veinTier;

        public PreSectHallCaptureEvent(Sect attacker, Sect defender, String world, int chunkX, int chunkZ,
                int veinTier) {
            this.attacker = attacker;
            this.defender = defender;
            this.world = world;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.veinTier = veinTier;
        }

        public Sect attacker() { return attacker; }
        public Sect defender() { return defender; }
        public String world() { return world; }
        public int chunkX() { return chunkX; }
        public int chunkZ() { return chunkZ; }
        public int veinTier() { return veinTier; }
    }

    /** A hall passed to the attacker. */
    public record SectHallCaptureEvent(Sect attacker, Sect defender, String world, int chunkX, int chunkZ,
            int veinTier) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSectHallCapture(PreSectHallCaptureEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSectHallCapture(SectHallCaptureEvent event) { BUS.post(event); }
}
