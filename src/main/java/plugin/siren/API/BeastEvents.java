package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.Config.BeastSpecies;

import java.util.function.Consumer;

/**
 * Events of spirit beasts: taming, binding, summoning and growth.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class BeastEvents {

    private static final EventBus BUS = new EventBus();

    private BeastEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** Why a beast is sent away. */
    public enum DismissReason { DISMISSED, RELEASED }

    /** How a beast was bound. */
    public enum BindSource { HATCH, TAME }

    /** Before a beast is bound. */
    public static final class PreBeastBindEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final BeastSpecies species;
        private final BindSource source;

        public PreBeastBindEvent(Ref<EntityStore> ref, PlayerRef playerRef, BeastSpecies species, BindSource source) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.species = species;
            this.source = source;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public BeastSpecies species() { return species; }
        public BindSource source() { return source; }
    }

    /** A beast was bound. */
    public record BeastBindEvent(Ref<EntityStore> ref, PlayerRef playerRef, BeastSpecies species, BindSource source) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreBeastBind(PreBeastBindEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireBeastBind(BeastBindEvent event) { BUS.post(event); }

    /** Before a beast is summoned. */
    public static final class PreBeastSummonEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final BeastSpecies species;

        public PreBeastSummonEvent(Ref<EntityStore> ref, PlayerRef playerRef, BeastSpecies species) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.species = species;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public BeastSpecies species() { return species; }
    }

    /** A beast was summoned. */
    public record BeastSummonEvent(Ref<EntityStore> ref, PlayerRef playerRef, Ref<EntityStore> beastRef,
            BeastSpecies species) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreBeastSummon(PreBeastSummonEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireBeastSummon(BeastSummonEvent event) { BUS.post(event); }

    /** Before a beast is dismissed or released. */
    public static final class PreBeastDismissEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final DismissReason reason;

        public PreBeastDismissEvent(Ref<EntityStore> ref, PlayerRef playerRef, DismissReason reason) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.reason = reason;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public DismissReason reason() { return reason; }
    }

    /** A beast was dismissed or released. */
    public record BeastDismissEvent(Ref<EntityStore> ref, PlayerRef playerRef, DismissReason reason) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreBeastDismiss(PreBeastDismissEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireBeastDismiss(BeastDismissEvent event) { BUS.post(event); }

    /** Before a taming roll; the chance may be changed. */
    public static final class PreBeastTameAttemptEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final BeastSpecies species;
        private float chance;

        public PreBeastTameAttemptEvent(Ref<EntityStore> ref, PlayerRef playerRef, BeastSpecies species, float chance) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.species = species;
            this.chance = chance;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public BeastSpecies species() { return species; }
        public float chance() { return chance; }
        public void setChance(float chance) { this.chance = chance; }
    }

    /** A taming roll was made. */
    public record BeastTameAttemptEvent(Ref<EntityStore> ref, PlayerRef playerRef, BeastSpecies species, float chance,
            boolean success) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreBeastTameAttempt(PreBeastTameAttemptEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireBeastTameAttempt(BeastTameAttemptEvent event) { BUS.post(event); }

    /** Before a beast gains XP; the amount may be changed. */
    public static final class PreBeastXpGainEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final SpiritBeastComponent beast;
        private float amount;

        public PreBeastXpGainEvent(Ref<EntityStore> ref, PlayerRef playerRef, SpiritBeastComponent beast,
                float amount) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.beast = beast;
            this.amount = amount;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public SpiritBeastComponent beast() { return beast; }
        public float amount() { return amount; }
        public void setAmount(float amount) { this.amount = amount; }
    }

    /** A beast gained XP. */
    public record BeastXpGainEvent(Ref<EntityStore> ref, PlayerRef playerRef, float amount, int levelsGained) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreBeastXpGain(PreBeastXpGainEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireBeastXpGain(BeastXpGainEvent event) { BUS.post(event); }

    /** Before a beast advances from this realm and stage. */
    public static final class PreBeastAdvanceEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final CultivationRealm realm;
        private final CultivationStage stage;

        public PreBeastAdvanceEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm realm,
                CultivationStage stage) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.realm = realm;
            this.stage = stage;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public CultivationRealm realm() { return realm; }
        public CultivationStage stage() { return stage; }
    }

    /** A beast advanced to this realm and stage. */
    public record BeastAdvanceEvent(Ref<EntityStore> ref, PlayerRef playerRef, CultivationRealm realm,
            CultivationStage stage) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreBeastAdvance(PreBeastAdvanceEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireBeastAdvance(BeastAdvanceEvent event) { BUS.post(event); }
}
