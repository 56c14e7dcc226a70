package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Dao.CultivationPath;
import plugin.siren.ECS.Dao.DaoElement;

import java.util.function.Consumer;

/**
 * Events of Dao elements and affinity, Yin-Yang alignment, path and karma.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class DaoEvents {

    private static final EventBus BUS = new EventBus();

    private DaoEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** Why the chosen element changes. */
    public enum ElementChangeReason { CHOSEN, DRIFT }

    /** Before the chosen element changes ({@code ref} is null on drift); new element and Qi cost may be changed. */
    public static final class PreDaoElementChangeEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final DaoComponent dao;
        private final DaoElement oldElement;
        private DaoElement newElement;
        private final ElementChangeReason reason;
        private float qiCost;

        public PreDaoElementChangeEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoComponent dao,
                DaoElement oldElement, DaoElement newElement, ElementChangeReason reason, float qiCost) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.dao = dao;
            this.oldElement = oldElement;
            this.newElement = newElement;
            this.reason = reason;
            this.qiCost = qiCost;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public DaoComponent dao() { return dao; }
        public DaoElement oldElement() { return oldElement; }
        public DaoElement newElement() { return newElement; }
        public void setNewElement(DaoElement newElement) { this.newElement = newElement; }
        public ElementChangeReason reason() { return reason; }
        public float qiCost() { return qiCost; }
        public void setQiCost(float qiCost) { this.qiCost = qiCost; }
    }

    /** The chosen element changed ({@code ref} is null on drift). */
    public record DaoElementChangeEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoComponent dao,
            DaoElement oldElement, DaoElement newElement, ElementChangeReason reason, float qiCost) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreDaoElementChange(PreDaoElementChangeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireDaoElementChange(DaoElementChangeEvent event) { BUS.post(event); }

    /** Before affinity is gained; the amount may be changed. */
    public static final class PreDaoAffinityGainEvent extends Cancellable {
        private final PlayerRef playerRef;
        private final DaoComponent dao;
        private final DaoElement element;
        private float amount;

        public PreDaoAffinityGainEvent(PlayerRef playerRef, DaoComponent dao, DaoElement element, float amount) {
            this.playerRef = playerRef;
            this.dao = dao;
            this.element = element;
            this.amount = amount;
        }

        public PlayerRef playerRef() { return playerRef; }
        public DaoComponent dao() { return dao; }
        public DaoElement element() { return element; }
        public float amount() { return amount; }
        public void setAmount(float amount) { this.amount = amount; }
    }

    /** Affinity was gained. */
    public record DaoAffinityGainEvent(PlayerRef playerRef, DaoComponent dao, DaoElement element, float amount) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreDaoAffinityGain(PreDaoAffinityGainEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireDaoAffinityGain(DaoAffinityGainEvent event) { BUS.post(event); }

    /** Another element is close to overtaking the chosen one. */
    public record DaoDriftWarningEvent(PlayerRef playerRef, DaoComponent dao, DaoElement chosen, DaoElement rising) {}
    /** Fires the event. */
    public static void fireDaoDriftWarning(DaoDriftWarningEvent event) { BUS.post(event); }

    /** Before alignment shifts; the amount may be changed. */
    public static final class PreAlignmentShiftEvent extends Cancellable {
        private final DaoComponent dao;
        private float amount;
        private final boolean towardYin;

        public PreAlignmentShiftEvent(DaoComponent dao, float amount, boolean towardYin) {
            this.dao = dao;
            this.amount = amount;
            this.towardYin = towardYin;
        }

        public DaoComponent dao() { return dao; }
        public float amount() { return amount; }
        public void setAmount(float amount) { this.amount = amount; }
        public boolean towardYin() { return towardYin; }
    }

    /** Alignment shifted. */
    public record AlignmentShiftEvent(DaoComponent dao, float yinGain, float yangGain) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreAlignmentShift(PreAlignmentShiftEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireAlignmentShift(AlignmentShiftEvent event) { BUS.post(event); }

    /** Before the announced path changes. */
    public static final class PrePathChangeEvent extends Cancellable {
        private final PlayerRef playerRef;
        private final DaoComponent dao;
        private final CultivationPath oldPath;
        private final CultivationPath newPath;

        public PrePathChangeEvent(PlayerRef playerRef, DaoComponent dao, CultivationPath oldPath,
                CultivationPath newPath) {
            this.playerRef = playerRef;
            this.dao = dao;
            this.oldPath = oldPath;
            this.newPath = newPath;
        }

        public PlayerRef playerRef() { return playerRef; }
        public DaoComponent dao() { return dao; }
        public CultivationPath oldPath() { return oldPath; }
        public CultivationPath newPath() { return newPath; }
    }

    /** The announced path changed. */
    public record PathChangeEvent(PlayerRef playerRef, DaoComponent dao, CultivationPath oldPath,
            CultivationPath newPath) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePrePathChange(PrePathChangeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void firePathChange(PathChangeEvent event) { BUS.post(event); }

    /** Before karma is gained; the amount may be changed. */
    public static final class PreKarmaGainEvent extends Cancellable {
        private final PlayerRef playerRef;
        private final DaoComponent dao;
        private float amount;
        private final boolean farmed;

        public PreKarmaGainEvent(PlayerRef playerRef, DaoComponent dao, float amount, boolean farmed) {
            this.playerRef = playerRef;
            this.dao = dao;
            this.amount = amount;
            this.farmed = farmed;
        }

        public PlayerRef playerRef() { return playerRef; }
        public DaoComponent dao() { return dao; }
        public float amount() { return amount; }
        public void setAmount(float amount) { this.amount = amount; }
        public boolean farmed() { return farmed; }
    }

    /** Karma was gained; {@code karma} is the new total. */
    public record KarmaGainEvent(PlayerRef playerRef, DaoComponent dao, float amount, float karma, boolean farmed) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreKarmaGain(PreKarmaGainEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireKarmaGain(KarmaGainEvent event) { BUS.post(event); }

    /** Karma fell by decay or by a survived tribulation; {@code karma} is what remains. */
    public record KarmaClearedEvent(DaoComponent dao, float amount, float karma, boolean tribulation) {}
    /** Fires the event. */
    public static void fireKarmaCleared(KarmaClearedEvent event) { BUS.post(event); }
}
