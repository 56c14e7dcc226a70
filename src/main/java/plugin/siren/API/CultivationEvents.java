package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.ECS.SkillTree.SkillNode;

import java.util.function.Consumer;

/**
 * Events of meditation, Qi, realms and stages, rituals, tribulation, races and the skill tree.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class CultivationEvents {

    private static final EventBus BUS = new EventBus();

    private CultivationEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** Why meditation stops. */
    public enum MeditationStopReason { COMMAND, MOVEMENT }

    /** The kind of ritual begun. */
    public enum RitualType { REFINEMENT, BREAKTHROUGH, ADVANCEMENT }

    /** Before a player starts meditating. */
    public static final class PreMeditationStartEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;

        public PreMeditationStartEvent(Ref<EntityStore> ref, PlayerRef playerRef) {
            this.ref = ref;
            this.playerRef = playerRef;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
    }

    /** A player started meditating. */
    public record MeditationStartEvent(Ref<EntityStore> ref, PlayerRef playerRef) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreMeditationStart(PreMeditationStartEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireMeditationStart(MeditationStartEvent event) { BUS.post(event); }

    /** Before a player stops meditating. */
    public static final class PreMeditationStopEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final MeditationStopReason reason;

        public PreMeditationStopEvent(Ref<EntityStore> ref, PlayerRef playerRef, MeditationStopReason reason) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.reason = reason;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public MeditationStopReason reason() { return reason; }
    }

    /** A player stopped meditating. */
    public record MeditationStopEvent(Ref<EntityStore> ref, PlayerRef playerRef, MeditationStopReason reason) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreMeditationStop(PreMeditationStopEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireMeditationStop(MeditationStopEvent event) { BUS.post(event); }

    /** Before Qi is added; the amount may be changed. */
    public static final class PreQiGainEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private float amount;

        public PreQiGainEvent(Ref<EntityStore> ref, PlayerRef playerRef, float amount) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.amount = amount;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public float amount() { return amount; }
        public void setAmount(float amount) { this.amount = amount; }
    }

    /** Qi was added; {@code totalQi} is the new total. */
    public record QiGainEvent(Ref<EntityStore> ref, PlayerRef playerRef, float amount, float totalQi) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreQiGain(PreQiGainEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireQiGain(QiGainEvent event) { BUS.post(event); }

    /** Before a realm breakthrough completes; the Qi cost may be changed. */
    public static final class PreBreakthroughEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final CultivationRealm fromRealm;
        private final CultivationRealm toRealm;
        private float qiCost;

        public PreBreakthroughEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm fromRealm,
                CultivationRealm toRealm, float qiCost) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.fromRealm = fromRealm;
            this.toRealm = toRealm;
            this.qiCost = qiCost;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public CultivationRealm fromRealm() { return fromRealm; }
        public CultivationRealm toRealm() { return toRealm; }
        public float qiCost() { return qiCost; }
        public void setQiCost(float qiCost) { this.qiCost = qiCost; }
    }

    /** A player broke through to {@code realm}. */
    public record BreakthroughEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm realm) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreBreakthrough(PreBreakthroughEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireBreakthrough(BreakthroughEvent event) { BUS.post(event); }

    /** Before a stage advancement completes; the Qi cost may be changed. */
    public static final class PreAdvancementEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final CultivationRealm realm;
        private final CultivationStage fromStage;
        private final CultivationStage toStage;
        private float qiCost;

        public PreAdvancementEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm realm,
                CultivationStage fromStage, CultivationStage toStage, float qiCost) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.realm = realm;
            this.fromStage = fromStage;
            this.toStage = toStage;
            this.qiCost = qiCost;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public CultivationRealm realm() { return realm; }
        public CultivationStage fromStage() { return fromStage; }
        public CultivationStage toStage() { return toStage; }
        public float qiCost() { return qiCost; }
        public void setQiCost(float qiCost) { this.qiCost = qiCost; }
    }

    /** A player advanced to {@code stage}. */
    public record AdvancementEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm realm,
            CultivationStage stage) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreAdvancement(PreAdvancementEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireAdvancement(AdvancementEvent event) { BUS.post(event); }

    /** Before a failed ritual demotes a player one stage. */
    public static final class PreDemotionEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final CultivationRealm realm;
        private final CultivationStage fromStage;
        private final CultivationStage toStage;
        private final boolean wasBreakthrough;

        public PreDemotionEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm realm,
                CultivationStage fromStage, CultivationStage toStage, boolean wasBreakthrough) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.realm = realm;
            this.fromStage = fromStage;
            this.toStage = toStage;
            this.wasBreakthrough = wasBreakthrough;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public CultivationRealm realm() { return realm; }
        public CultivationStage fromStage() { return fromStage; }
        public CultivationStage toStage() { return toStage; }
        public boolean wasBreakthrough() { return wasBreakthrough; }
    }

    /** A failed ritual demoted a player one stage. */
    public record DemotionEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm realm,
            CultivationStage fromStage, CultivationStage toStage, boolean wasBreakthrough) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreDemotion(PreDemotionEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireDemotion(DemotionEvent event) { BUS.post(event); }

    /** Before a ritual begins. */
    public static final class PreRitualStartEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final RitualType type;
        private final float durationSeconds;

        public PreRitualStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, RitualType type, float durationSeconds) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.type = type;
            this.durationSeconds = durationSeconds;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public RitualType type() { return type; }
        public float durationSeconds() { return durationSeconds; }
    }

    /** A ritual began. */
    public record RitualStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, RitualType type) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreRitualStart(PreRitualStartEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireRitualStart(RitualStartEvent event) { BUS.post(event); }

    /** Before a tribulation bolt strikes; the damage may be changed. */
    public static final class PreTribulationStrikeEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private float damage;
        private final boolean breakthroughRitual;

        public PreTribulationStrikeEvent(Ref<EntityStore> ref, PlayerRef playerRef, float damage,
                boolean breakthroughRitual) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.damage = damage;
            this.breakthroughRitual = breakthroughRitual;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public float damage() { return damage; }
        public void setDamage(float damage) { this.damage = damage; }
        public boolean breakthroughRitual() { return breakthroughRitual; }
    }

    /** A tribulation bolt struck. */
    public record TribulationStrikeEvent(Ref<EntityStore> ref, PlayerRef playerRef, float damage,
            boolean breakthroughRitual) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreTribulationStrike(PreTribulationStrikeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireTribulationStrike(TribulationStrikeEvent event) { BUS.post(event); }

    /** Before a heart-devil pulse; the composure drain may be changed. */
    public static final class PreHeartDevilTrialEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private float composureDrain;
        private final float leanFraction;
        private final int pulseIndex;
        private final boolean breakthroughRitual;

        public PreHeartDevilTrialEvent(Ref<EntityStore> ref, PlayerRef playerRef, float composureDrain,
                float leanFraction, int pulseIndex, boolean breakthroughRitual) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.composureDrain = composureDrain;
            this.leanFraction = leanFraction;
            this.pulseIndex = pulseIndex;
            this.breakthroughRitual = breakthroughRitual;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public float composureDrain() { return composureDrain; }
        public void setComposureDrain(float composureDrain) { this.composureDrain = composureDrain; }
        public float leanFraction() { return leanFraction; }
        public int pulseIndex() { return pulseIndex; }
        public boolean breakthroughRitual() { return breakthroughRitual; }
    }

    /** A heart-devil pulse passed; {@code composure} is what remains. */
    public record HeartDevilTrialEvent(Ref<EntityStore> ref, PlayerRef playerRef, float composure, boolean deviated,
            boolean breakthroughRitual) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreHeartDevilTrial(PreHeartDevilTrialEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireHeartDevilTrial(HeartDevilTrialEvent event) { BUS.post(event); }

    /** Before a Qi deviation; whether it demotes and the Qi lost may be changed. */
    public static final class PreQiDeviationEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private boolean demotes;
        private float qiLoss;
        private final boolean breakthroughRitual;

        public PreQiDeviationEvent(Ref<EntityStore> ref, PlayerRef playerRef, boolean demotes, float qiLoss,
                boolean breakthroughRitual) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.demotes = demotes;
            this.qiLoss = qiLoss;
            this.breakthroughRitual = breakthroughRitual;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public boolean demotes() { return demotes; }
        public void setDemotes(boolean demotes) { this.demotes = demotes; }
        public float qiLoss() { return qiLoss; }
        public void setQiLoss(float qiLoss) { this.qiLoss = qiLoss; }
        public boolean breakthroughRitual() { return breakthroughRitual; }
    }

    /** A Qi deviation struck. */
    public record QiDeviationEvent(Ref<EntityStore> ref, PlayerRef playerRef, boolean demoted, float qiLost,
            boolean breakthroughRitual) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreQiDeviation(PreQiDeviationEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireQiDeviation(QiDeviationEvent event) { BUS.post(event); }

    /** Before a player's race changes. */
    public static final class PreRaceChangeEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final PlayerRace oldRace;
        private final PlayerRace newRace;
        private final boolean admin;

        public PreRaceChangeEvent(Ref<EntityStore> ref, PlayerRef playerRef, PlayerRace oldRace, PlayerRace newRace,
                boolean admin) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.oldRace = oldRace;
            this.newRace = newRace;
            this.admin = admin;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public PlayerRace oldRace() { return oldRace; }
        public PlayerRace newRace() { return newRace; }
        public boolean admin() { return admin; }
    }

    /** A player's race changed. */
    public record RaceChangeEvent(Ref<EntityStore> ref, PlayerRef playerRef, PlayerRace oldRace, PlayerRace newRace,
            boolean admin) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreRaceChange(PreRaceChangeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireRaceChange(RaceChangeEvent event) { BUS.post(event); }

    /** Before a skill respec; the refunded points may be changed. */
    public static final class PreRespecEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private int refundedPoints;

        public PreRespecEvent(Ref<EntityStore> ref, PlayerRef playerRef, int refundedPoints) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.refundedPoints = refundedPoints;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public int refundedPoints() { return refundedPoints; }
        public void setRefundedPoints(int refundedPoints) { this.refundedPoints = refundedPoints; }
    }

    /** A player's skill tree was reset. */
    public record RespecEvent(Ref<EntityStore> ref, PlayerRef playerRef, int refundedPoints) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreRespec(PreRespecEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireRespec(RespecEvent event) { BUS.post(event); }

    /** Before a skill node unlocks; the point cost may be changed. */
    public static final class PreSkillUnlockEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final SkillNode node;
        private int pointCost;

        public PreSkillUnlockEvent(Ref<EntityStore> ref, PlayerRef playerRef, SkillNode node, int pointCost) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.node = node;
            this.pointCost = pointCost;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public SkillNode node() { return node; }
        public int pointCost() { return pointCost; }
        public void setPointCost(int pointCost) { this.pointCost = pointCost; }
    }

    /** A skill node was unlocked. */
    public record SkillUnlockEvent(Ref<EntityStore> ref, PlayerRef playerRef, SkillNode node) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSkillUnlock(PreSkillUnlockEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSkillUnlock(SkillUnlockEvent event) { BUS.post(event); }

    /** Before a life-bound item gains a level. */
    public static final class PreLifeBoundLevelUpEvent extends Cancellable {
        private final PlayerRef owner;
        private final ItemStack item;
        private final int fromLevel;
        private final int toLevel;

        public PreLifeBoundLevelUpEvent(PlayerRef owner, ItemStack item, int fromLevel, int toLevel) {
            this.owner = owner;
            this.item = item;
            this.fromLevel = fromLevel;
            this.toLevel = toLevel;
        }

        public PlayerRef owner() { return owner; }
        public ItemStack item() { return item; }
        public int fromLevel() { return fromLevel; }
        public int toLevel() { return toLevel; }
    }

    /** A life-bound item reached {@code level}. */
    public record LifeBoundLevelUpEvent(PlayerRef owner, ItemStack item, int level) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreLifeBoundLevelUp(PreLifeBoundLevelUpEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireLifeBoundLevelUp(LifeBoundLevelUpEvent event) { BUS.post(event); }
}
