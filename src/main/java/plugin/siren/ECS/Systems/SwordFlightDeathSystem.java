/*
 * Ends sword flight for an entity that dies while flying. The death framework calls
 * onComponentAdded when a DeathComponent is attached to an entity matching the query, so only
 * entities carrying a SwordFlightComponent get here. The handler then passes the work to
 * SwordFlightManager.stopFlight with the DEATH reason.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathSystems;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.TechniqueEvents;
import plugin.siren.ECS.Components.SwordFlightComponent;
import plugin.siren.Utils.SwordFlightManager;

/**
 * Stops flight when the player dies.
 */
public class SwordFlightDeathSystem extends DeathSystems.OnDeathSystem {
    /**
     * Limits death handling to entities with a SwordFlightComponent; it is built once in a static
     * field and returned by every getQuery call.
     */
    private static final Query<EntityStore> QUERY = Query.and(SwordFlightComponent.getComponentType());

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void onComponentAdded(
            @Nonnull Ref<EntityStore> ref,
            @Nonnull DeathComponent component,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        SwordFlightComponent data = commandBuffer.getComponent(
                ref,
                SwordFlightComponent.getComponentType()
        );
        // A component whose flag says it is not flying needs no teardown, so the handler exits
        // without touching flight state.
        if (data == null || !data.isFlying()) return;

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        // stopFlight takes a PlayerRef, so an entity without a valid one is skipped and its flight
        // component is left as it is.
        if (playerRef == null || !playerRef.isValid()) return;

        SwordFlightManager.stopFlight(
                commandBuffer,
                ref,
                playerRef,
                TechniqueEvents.FlightStopReason.DEATH
        );
    }
}
