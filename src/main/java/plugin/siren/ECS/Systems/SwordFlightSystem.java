/*
 * Drains qi from each flying entity on a one-second delay and keeps its flight speeds in step with
 * its cultivation realm. Each tick reads the SWORD_FLYING technique rule and works out a qi cost
 * reduced by realm. If qi runs short, it stops flight through SwordFlightManager; otherwise it
 * deducts the cost, refreshes the HUD and reapplies the speeds with startFlight. The qi value on
 * the CultivationComponent is the state this system changes, and SwordFlightDeathSystem ends
 * flight on death through the same manager.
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
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.TechniqueEvents;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.SwordFlightComponent;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.Config.TechniqueRule;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.SwordFlightManager;
import plugin.siren.Utils.TechniqueManager;

/**
 * Periodic sword flight updates (qi drain + flight boost).
 */
public class SwordFlightSystem extends DelayedEntitySystem<EntityStore> {
    /**
     * This is the delay between ticks, passed to the superclass; the per-second drain rate below
     * is multiplied by the dt each tick receives.
     */
    private static final float TICK_INTERVAL_SECONDS = 1.0f;

    private final ComponentType<EntityStore, SwordFlightComponent> swordFlightComponentType;
    private final ComponentType<EntityStore, CultivationComponent> cultivationComponentType;

    public SwordFlightSystem(
            ComponentType<EntityStore, SwordFlightComponent> swordFlightComponentType,
            ComponentType<EntityStore, CultivationComponent> cultivationComponentType
    ) {
        super(TICK_INTERVAL_SECONDS);
        this.swordFlightComponentType = swordFlightComponentType;
        this.cultivationComponentType = cultivationComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // Only entities that hold both a flight component and a cultivation component are ticked.
        return Query.and(swordFlightComponentType, cultivationComponentType);
    }

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        SwordFlightComponent flight = archetypeChunk.getComponent(index, swordFlightComponentType);
        if (flight == null || !flight.isFlying()) return;

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (ref == null || !ref.isValid()) return;

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        CultivationComponent cultivation = archetypeChunk.getComponent(index, cultivationComponentType);
        if (cultivation == null) return;

        TechniqueRule rule = TechniqueManager.getRule(Technique.SWORD_FLYING);
        float drainPerSecond = rule.getParam("QiDrainPerSecond", 6.0f);
        float drainReductionPercentPerRealm =
                rule.getParam("QiDrainReductionPercentPerRealm", 5.0f) * cultivation.getRealm().ordinal();
        // Each realm ordinal cuts the drain by the configured percent, with a floor of 20% of the
        // base rate. With the defaults, ordinal 4 gives 20% off and a multiplier of 0.8, so for dt
        // 1.0 the cost is 6 × 0.8 = 4.8 qi. From ordinal 16 on, the multiplier stays at 0.2.
        float drainMultiplier = Math.max(0.2f, 1.0f - (drainReductionPercentPerRealm / 100.0f));
        float costPerSecond = drainPerSecond * drainMultiplier * dt;

        // Flight stops when qi cannot cover the full cost, even if some qi remains, and in that
        // case nothing is deducted.
        if (cultivation.getQi() < costPerSecond) {
            SwordFlightManager.stopFlight(
                    commandBuffer,
                    ref,
                    playerRef,
                    TechniqueEvents.FlightStopReason.QI_EXHAUSTED
            );
            playerRef.sendMessage(Message.translation("server.cultivation.technique.sword_flying.playerMsg.outOfQi"));
            return;
        }

        // The HUD is refreshed right after the deduction so the qi it shows matches the new value.
        cultivation.setQi(cultivation.getQi() - costPerSecond);
        CultivationManager.refreshHud(commandBuffer, ref, cultivation);

        // Speeds are recomputed and reapplied on every tick, so a realm change takes effect within
        // one tick. With the defaults, ordinal 4 adds 6, giving 18 horizontal and 16 vertical.
        float flySpeedPerRealm = rule.getParam("FlySpeedPerRealm", 1.5f) * cultivation.getRealm().ordinal();
        float horizontalSpeed = rule.getParam("HorizontalFlySpeed", 12.0f) + flySpeedPerRealm;
        float verticalSpeed = rule.getParam("VerticalFlySpeed", 10.0f) + flySpeedPerRealm;
        SwordFlightManager.startFlight(commandBuffer, ref, playerRef, horizontalSpeed, verticalSpeed);
    }
}
