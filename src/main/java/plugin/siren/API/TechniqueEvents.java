package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import plugin.siren.ECS.Technique.Technique;

import java.util.function.Consumer;

/**
 * Events of techniques, their buffs and sword flight.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class TechniqueEvents {

    private static final EventBus BUS = new EventBus();

    private TechniqueEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** Why sword flight stops. */
    public enum FlightStopReason { DEATH, QI_EXHAUSTED, TOGGLE }

    /** The technique buffs. */
    public enum BuffType { IRON_BODY, QI_INFUSION, QI_BARRIER, CLOUD_STEP }

    /** Before a technique is performed; Qi cost and cooldown may be changed. */
    public static final class PreTechniquePerformEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final Technique technique;
        private float qiCost;
        private float cooldownSeconds;

        public PreTechniquePerformEvent(Ref<EntityStore> ref, PlayerRef playerRef, Technique technique, float qiCost,
                float cooldownSeconds) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.technique = technique;
            this.qiCost = qiCost;
            this.cooldownSeconds = cooldownSeconds;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public Technique technique() { return technique; }
        public float qiCost() { return qiCost; }
        public void setQiCost(float qiCost) { this.qiCost = qiCost; }
        public float cooldownSeconds() { return cooldownSeconds; }
        public void setCooldownSeconds(float cooldownSeconds) { this.cooldownSeconds = cooldownSeconds; }
    }

    /** A technique was performed. */
    public record TechniquePerformEvent(Ref<EntityStore> ref, PlayerRef playerRef, Technique technique, float qiCost) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreTechniquePerform(PreTechniquePerformEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireTechniquePerform(TechniquePerformEvent event) { BUS.post(event); }

    /** Before a technique is learned. */
    public static final class PreTechniqueLearnEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final String techniqueId;

        public PreTechniqueLearnEvent(Ref<EntityStore> ref, PlayerRef playerRef, String techniqueId) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.techniqueId = techniqueId;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public String techniqueId() { return techniqueId; }
    }

    /** A technique was learned. */
    public record TechniqueLearnEvent(Ref<EntityStore> ref, PlayerRef playerRef, String techniqueId) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreTechniqueLearn(PreTechniqueLearnEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireTechniqueLearn(TechniqueLearnEvent event) { BUS.post(event); }

    /** Before sword flight starts; the speeds may be changed. */
    public static final class PreSwordFlightStartEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private float horizontalSpeed;
        private float verticalSpeed;

        public PreSwordFlightStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, float horizontalSpeed,
                float verticalSpeed) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.horizontalSpeed = horizontalSpeed;
            this.verticalSpeed = verticalSpeed;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public float horizontalSpeed() { return horizontalSpeed; }
        public void setHorizontalSpeed(float horizontalSpeed) { this.horizontalSpeed = horizontalSpeed; }
        public float verticalSpeed() { return verticalSpeed; }
        public void setVerticalSpeed(float verticalSpeed) { this.verticalSpeed = verticalSpeed; }
    }

    /** Sword flight started. */
    public record SwordFlightStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, float horizontalSpeed,
            float verticalSpeed) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSwordFlightStart(PreSwordFlightStartEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSwordFlightStart(SwordFlightStartEvent event) { BUS.post(event); }

    /** Before sword flight stops. */
    public static final class PreSwordFlightStopEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final FlightStopReason reason;

        public PreSwordFlightStopEvent(Ref<EntityStore> ref, PlayerRef playerRef, FlightStopReason reason) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.reason = reason;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public FlightStopReason reason() { return reason; }
    }

    /** Sword flight stopped. */
    public record SwordFlightStopEvent(Ref<EntityStore> ref, PlayerRef playerRef, FlightStopReason reason) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSwordFlightStop(PreSwordFlightStopEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSwordFlightStop(SwordFlightStopEvent event) { BUS.post(event); }

    /** Before a buff applies; duration and magnitude may be changed. */
    public static final class PreTechniqueBuffApplyEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final BuffType type;
        private float durationSeconds;
        private float magnitude;

        public PreTechniqueBuffApplyEvent(Ref<EntityStore> ref, PlayerRef playerRef, BuffType type,
                float durationSeconds, float magnitude) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.type = type;
            this.durationSeconds = durationSeconds;
            this.magnitude = magnitude;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public BuffType type() { return type; }
        public float durationSeconds() { return durationSeconds; }
        public void setDurationSeconds(float durationSeconds) { this.durationSeconds = durationSeconds; }
        public float magnitude() { return magnitude; }
        public void setMagnitude(float magnitude) { this.magnitude = magnitude; }
    }

    /** A buff was applied. */
    public record TechniqueBuffApplyEvent(Ref<EntityStore> ref, PlayerRef playerRef, BuffType type,
            float durationSeconds, float magnitude) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreTechniqueBuffApply(PreTechniqueBuffApplyEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireTechniqueBuffApply(TechniqueBuffApplyEvent event) { BUS.post(event); }

    /** A buff ended. */
    public record TechniqueBuffExpireEvent(Ref<EntityStore> ref, PlayerRef playerRef, BuffType type) {}
    /** Fires the event. */
    public static void fireTechniqueBuffExpire(TechniqueBuffExpireEvent event) { BUS.post(event); }
}
