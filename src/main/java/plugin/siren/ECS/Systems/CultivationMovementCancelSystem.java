/*
 * Ends a player's meditation once they drift too far from the point where it began. At a fixed
 * interval it checks each entity that has both a cultivation state and a transform. It skips
 * entities that are not meditating or are in a breakthrough, advancement or refinement attempt.
 * Otherwise it compares the squared distance from the stored anchor with the configured threshold.
 * Past that threshold it fires a cancellable pre-stop event, then clears the meditating flag,
 * turns off the animation, tells the player, and fires the stop event with the MOVEMENT reason.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.API.CultivationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.Config.SpiritVeinConfig;
import plugin.siren.Utils.CultivationManager;

public class CultivationMovementCancelSystem extends DelayedEntitySystem<EntityStore> {
    /**
     * Supplied by the caller so the query and the per-entity lookup use the same component type as
     * the rest of the plugin.
     */
    private final ComponentType<EntityStore, CultivationStateComponent> cultivationStateComponentType;

    public CultivationMovementCancelSystem(float intervalSec, ComponentType<EntityStore, CultivationStateComponent> cultivationStateComponentType) {
        // The interval goes to DelayedEntitySystem, so this check runs periodically rather than
        // every tick.
        super(intervalSec);
        this.cultivationStateComponentType = cultivationStateComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(cultivationStateComponentType, TransformComponent.getComponentType());
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        CultivationStateComponent state = archetypeChunk.getComponent(index, this.cultivationStateComponentType);
        // During breakthrough, advancement or refinement attempts, movement never interrupts
        // meditation.
        if (state == null || !state.isMeditating() || state.isBreakthroughAttempting() || state.isAdvancementAttempting() || state.isRefinementAttempting()) {
            return;
        }

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (ref == null || !ref.isValid()) {
            return;
        }

        TransformComponent transform = archetypeChunk.getComponent(index, TransformComponent.getComponentType());
        if (transform == null) {
            return;
        }

        Vector3d pos = transform.getPosition();
        // The offset is measured from the anchor stored in the state, not from the previous tick's
        // position, so slow drift still adds up.
        double dx = pos.x - state.getAnchorX();
        double dy = pos.y - state.getAnchorY();
        double dz = pos.z - state.getAnchorZ();
        double distanceSq = dx * dx + dy * dy + dz * dz;

        SpiritVeinConfig config = Cultivation.getSpiritVeinConfig().get();
        float threshold = config.getMeditationMovementCancelThreshold();
        // Squared values are compared so no square root is needed. For example, a threshold of 1.5
        // gives 2.25, and a move of dx=1, dz=1.2 gives 2.44, which cancels. A distance exactly on
        // the threshold does not cancel.
        if (distanceSq <= threshold * threshold) {
            return;
        }

        // This may be null for an entity without a PlayerRef. It is passed to the events as is and
        // only used for the message when present.
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        boolean preStop = CultivationEvents.firePreMeditationStop(
                new CultivationEvents.PreMeditationStopEvent(
                        ref,
                        playerRef,
                        CultivationEvents.MeditationStopReason.MOVEMENT
                )
        );
        // A listener can veto the stop by making the pre-event return false. Meditation then
        // continues and the check repeats on the next interval.
        if (!preStop) {
            return;
        }

        // The flag is cleared before the stop event fires, so listeners already see the entity as
        // not meditating.
        state.setMeditating(false);
        CultivationManager.setMeditationAnimation(commandBuffer, ref, false);
        if (playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.meditate.playerMsg.disturbed"));
        }
        CultivationEvents.fireMeditationStop(new CultivationEvents.MeditationStopEvent(
                ref,
                playerRef,
                CultivationEvents.MeditationStopReason.MOVEMENT
        ));
    }
}
