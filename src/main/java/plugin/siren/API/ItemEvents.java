package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import plugin.siren.ECS.Dao.DaoElement;

import java.util.function.Consumer;

/**
 * Events of pills, spirit cores, manuals, loot and weapon refinement.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class ItemEvents {

    private static final EventBus BUS = new EventBus();

    private ItemEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** How a refinement ended. */
    public enum RefinementOutcome { SUCCESS, DESTROYED, FAILED, DEMOTED }

    /** The kind of loot dropped. */
    public enum LootType { MANUAL }

    /** Before a spirit pill is taken. */
    public static final class PrePillConsumeEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final String effectId;

        public PrePillConsumeEvent(Ref<EntityStore> ref, PlayerRef playerRef, String effectId) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.effectId = effectId;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public String effectId() { return effectId; }
    }

    /** A spirit pill was taken. */
    public record PillConsumeEvent(Ref<EntityStore> ref, PlayerRef playerRef, String effectId) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePrePillConsume(PrePillConsumeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void firePillConsume(PillConsumeEvent event) { BUS.post(event); }

    /** Before a spirit core is absorbed; the Qi may be changed. */
    public static final class PreSpiritCoreConsumeEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private float qi;
        private final boolean meditating;

        public PreSpiritCoreConsumeEvent(Ref<EntityStore> ref, PlayerRef playerRef, float qi, boolean meditating) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.qi = qi;
            this.meditating = meditating;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public float qi() { return qi; }
        public void setQi(float qi) { this.qi = qi; }
        public boolean meditating() { return meditating; }
    }

    /** A spirit core was absorbed. */
    public record SpiritCoreConsumeEvent(Ref<EntityStore> ref, PlayerRef playerRef, float qi) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreSpiritCoreConsume(PreSpiritCoreConsumeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireSpiritCoreConsume(SpiritCoreConsumeEvent event) { BUS.post(event); }

    /** Before a manual is read. */
    public static final class PreManualReadEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final String techniqueId;
        private final String skillNodeId;

        public PreManualReadEvent(Ref<EntityStore> ref, PlayerRef playerRef, String techniqueId, String skillNodeId) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.techniqueId = techniqueId;
            this.skillNodeId = skillNodeId;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public String techniqueId() { return techniqueId; }
        public String skillNodeId() { return skillNodeId; }
    }

    /** A manual was read. */
    public record ManualReadEvent(Ref<EntityStore> ref, PlayerRef playerRef, String techniqueId, String skillNodeId) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreManualRead(PreManualReadEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireManualRead(ManualReadEvent event) { BUS.post(event); }

    /** Before loot is given; the item id may be changed. */
    public static final class PreLootDropEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final LootType type;
        private String itemId;

        public PreLootDropEvent(Ref<EntityStore> ref, PlayerRef playerRef, LootType type, String itemId) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.type = type;
            this.itemId = itemId;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public LootType type() { return type; }
        public String itemId() { return itemId; }
        public void setItemId(String itemId) { this.itemId = itemId; }
    }

    /** Loot was given. */
    public record LootDropEvent(Ref<EntityStore> ref, PlayerRef playerRef, LootType type, String itemId) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreLootDrop(PreLootDropEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireLootDrop(LootDropEvent event) { BUS.post(event); }

    /** Before a refinement begins; the Qi cost may be changed. */
    public static final class PreRefinementStartEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final DaoElement element;
        private final int targetTier;
        private float qiCost;

        public PreRefinementStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoElement element, int targetTier,
                float qiCost) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.element = element;
            this.targetTier = targetTier;
            this.qiCost = qiCost;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public DaoElement element() { return element; }
        public int targetTier() { return targetTier; }
        public float qiCost() { return qiCost; }
        public void setQiCost(float qiCost) { this.qiCost = qiCost; }
    }

    /** A refinement began. */
    public record RefinementStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoElement element, int targetTier,
            float qiCost) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreRefinementStart(PreRefinementStartEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireRefinementStart(RefinementStartEvent event) { BUS.post(event); }

    /** Before a refinement resolves; the success chance may be changed. */
    public static final class PreRefinementCompleteEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final DaoElement element;
        private final int targetTier;
        private float successChance;

        public PreRefinementCompleteEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoElement element,
                int targetTier, float successChance) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.element = element;
            this.targetTier = targetTier;
            this.successChance = successChance;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public DaoElement element() { return element; }
        public int targetTier() { return targetTier; }
        public float successChance() { return successChance; }
        public void setSuccessChance(float successChance) { this.successChance = successChance; }
    }

    /** A refinement resolved. */
    public record RefinementCompleteEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoElement element,
            int targetTier, RefinementOutcome outcome, ItemStack item) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreRefinementComplete(PreRefinementCompleteEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireRefinementComplete(RefinementCompleteEvent event) { BUS.post(event); }
}
