/*
 * Checks once per second whether timed technique buffs have run out and undoes them. An expired
 * cloud step is reverted through TechniqueBuffManager, which needs the entity's PlayerRef. An
 * expired qi barrier is cleared directly on the TechniqueBuffComponent.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.TechniqueBuffComponent;
import plugin.siren.Utils.TechniqueBuffManager;

/**
 * Periodic technique buff expiry checks.
 */
public class TechniqueBuffSystem extends DelayedEntitySystem<EntityStore> {
    private static final float TICK_INTERVAL_SECONDS = 1.0f;

    private final ComponentType<EntityStore, TechniqueBuffComponent> buffComponentType;

    public TechniqueBuffSystem(ComponentType<EntityStore, TechniqueBuffComponent> buffComponentType) {
        super(TICK_INTERVAL_SECONDS);
        this.buffComponentType = buffComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(buffComponentType);
    }

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        TechniqueBuffComponent buff = archetypeChunk.getComponent(index, buffComponentType);
        if (buff == null) return;

        long now = System.currentTimeMillis();
        // A non-positive expiry timestamp is treated as no cloud step set. Only a set timestamp
        // that isCloudStepActive rejects at the current time counts as expired.
        boolean cloudStepExpired =
                buff.getCloudStepExpiresAtMillis() > 0L
                        && !buff.isCloudStepActive(now);
        // A barrier with nothing left to absorb is not treated as expired, so clearQiBarrier runs
        // only while some amount remains.
        boolean qiBarrierExpired =
                buff.getQiBarrierExpiresAtMillis() > 0L
                        && !buff.isQiBarrierActive(now)
                        && buff.getQiBarrierRemaining() > 0.0f;

        // Returning here skips the reference lookup in the usual case where no buff has run out.
        if (!cloudStepExpired && !qiBarrierExpired) return;

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (ref == null || !ref.isValid()) return;

        if (cloudStepExpired) {
            PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
            // Without a valid PlayerRef the cloud step revert is skipped on this tick, while the
            // qi barrier can still be cleared below.
            if (playerRef != null && playerRef.isValid()) {
                TechniqueBuffManager.revertCloudStep(commandBuffer, ref, playerRef);
            }
        }

        if (qiBarrierExpired) {
            buff.clearQiBarrier();
        }
    }
}
