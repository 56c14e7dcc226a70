package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.UUID;
import plugin.siren.ECS.Formation.FormationType;
import plugin.siren.Utils.Formation.Formation;

import java.util.function.Consumer;

/**
 * Events of formation arrays.
 * Pre events may be cancelled or re-tuned by listeners; the others report what happened.
 */
public final class FormationEvents {

    private static final EventBus BUS = new EventBus();

    private FormationEvents() {
    }

    /** Subscribes {@code listener} to events of class {@code type}, run in registration order. */
    public static <E> void register(Class<E> type, Consumer<? super E> listener) {
        BUS.register(type, listener);
    }

    /** Before an array is placed; its radius may be changed. */
    public static final class PreFormationPlaceEvent extends Cancellable {
        private final UUID owner;
        private final String sectName;
        private final String world;
        private final int chunkX;
        private final int chunkZ;
        private final FormationType type;
        private int radiusChunks;

        public PreFormationPlaceEvent(UUID owner, String sectName, String world, int chunkX, int chunkZ,
                FormationType type, int radiusChunks) {
            this.owner = owner;
            this.sectName = sectName;
            this.world = world;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.type = type;
            this.radiusChunks = radiusChunks;
        }

        public UUID owner() { return owner; }
        public String sectName() { return sectName; }
        public String world() { return world; }
        public int chunkX() { return chunkX; }
        public int chunkZ() { return chunkZ; }
        public FormationType type() { return type; }
        public int radiusChunks() { return radiusChunks; }
        public void setRadiusChunks(int radiusChunks) { this.radiusChunks = radiusChunks; }
    }

    /** An array was placed. */
    public record FormationPlaceEvent(UUID owner, String sectName, Formation formation) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreFormationPlace(PreFormationPlaceEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireFormationPlace(FormationPlaceEvent event) { BUS.post(event); }

    /** Before an array is removed. */
    public static final class PreFormationRemoveEvent extends Cancellable {
        private final UUID owner;
        private final String sectName;
        private final Formation formation;

        public PreFormationRemoveEvent(UUID owner, String sectName, Formation formation) {
            this.owner = owner;
            this.sectName = sectName;
            this.formation = formation;
        }

        public UUID owner() { return owner; }
        public String sectName() { return sectName; }
        public Formation formation() { return formation; }
    }

    /** An array was removed. */
    public record FormationRemoveEvent(UUID owner, String sectName, Formation formation) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreFormationRemove(PreFormationRemoveEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireFormationRemove(FormationRemoveEvent event) { BUS.post(event); }

    /** Before a trap array strikes; the damage may be changed. */
    public static final class PreFormationTrapStrikeEvent extends Cancellable {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final String world;
        private final int chunkX;
        private final int chunkZ;
        private float damage;

        public PreFormationTrapStrikeEvent(Ref<EntityStore> ref, PlayerRef playerRef, String world, int chunkX,
                int chunkZ, float damage) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.world = world;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.damage = damage;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public String world() { return world; }
        public int chunkX() { return chunkX; }
        public int chunkZ() { return chunkZ; }
        public float damage() { return damage; }
        public void setDamage(float damage) { this.damage = damage; }
    }

    /** A trap array struck. */
    public record FormationTrapStrikeEvent(Ref<EntityStore> ref, PlayerRef playerRef, String world, int chunkX,
            int chunkZ, float damage) {}

    /** Fires the event; true unless a listener cancelled it. */
    public static boolean firePreFormationTrapStrike(PreFormationTrapStrikeEvent event) { return BUS.pre(event); }
    /** Fires the event. */
    public static void fireFormationTrapStrike(FormationTrapStrikeEvent event) { BUS.post(event); }
}
