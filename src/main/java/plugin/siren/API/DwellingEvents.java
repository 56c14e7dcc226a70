package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import plugin.siren.Utils.Dwelling.Dwelling;

import java.util.function.Consumer;

/**
 * Events of cave abodes.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class DwellingEvents {

    private static final EventBus BUS = new EventBus();

    private DwellingEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** Before seclusion Qi is granted; the Qi may be changed. */
    public static final class PreSeclusionSettleEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final Dwelling dwelling;
        private final float hours;
        private float qi;

        public PreSeclusionSettleEvent(Ref<EntityStore> ref, PlayerRef playerRef, Dwelling dwelling, float hours,
                float qi) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.dwelling = dwelling;
            this.hours = hours;
            this.qi = qi;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public Dwelling dwelling() { return dwelling; }
        public float hours() { return hours; }
        public float qi() { return qi; }
        public void setQi(float qi) { this.qi = qi; }
    }

    /** Seclusion Qi was granted. */
    public record SeclusionSettleEvent(Ref<EntityStore> ref, PlayerRef playerRef, Dwelling dwelling, float hours,
            float qi) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSeclusionSettle(PreSeclusionSettleEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSeclusionSettle(SeclusionSettleEvent event) { BUS.post(event); }
}
