package plugin.siren.API;

import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.War.Siege;

import java.util.function.Consumer;

/**
 * Events of sect wars and sieges.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class WarEvents {

    private static final EventBus BUS = new EventBus();

    private WarEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** Why a siege fails. */
    public enum SiegeFailReason { LAPSED, DEFENDER_GONE }

    /** Before war is declared; the siege window may be changed. */
    public static final class PreWarDeclareEvent extends Cancellable {
        private final Sect attacker;
        private final Sect defender;
        private long windowMillis;

        public PreWarDeclareEvent(Sect attacker, Sect defender, long windowMillis) {
            this.attacker = attacker;
            this.defender = defender;
            this.windowMillis = windowMillis;
        }

        public Sect attacker() { return attacker; }
        public Sect defender() { return defender; }
        public long windowMillis() { return windowMillis; }
        public void setWindowMillis(long windowMillis) { this.windowMillis = windowMillis; }
    }

    /** War was declared and a siege opened. */
    public record WarDeclareEvent(Sect attacker, Sect defender, Siege siege) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreWarDeclare(PreWarDeclareEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireWarDeclare(WarDeclareEvent event) { BUS.post(event); }

    /** Before a siege captures the defender's hall. */
    public static final class PreSiegeCaptureEvent extends Cancellable {
        private final Sect attacker;
        private final Sect defender;
        private final Siege siege;

        public PreSiegeCaptureEvent(Sect attacker, Sect defender, Siege siege) {
            this.attacker = attacker;
            this.defender = defender;
            this.siege = siege;
        }

        public Sect attacker() { return attacker; }
        public Sect defender() { return defender; }
        public Siege siege() { return siege; }
    }

    /** A siege captured the defender's hall. */
    public record SiegeCaptureEvent(Sect attacker, Sect defender, Siege siege) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSiegeCapture(PreSiegeCaptureEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSiegeCapture(SiegeCaptureEvent event) { BUS.post(event); }

    /** A siege failed. */
    public record SiegeFailEvent(Siege siege, SiegeFailReason reason) {}
    /** Fires the event. */
    public static void fireSiegeFail(SiegeFailEvent event) { BUS.post(event); }
}
