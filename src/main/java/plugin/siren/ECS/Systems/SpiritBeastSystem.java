/*
 * Once per second, checks every entity that carries a beast owner component. It despawns the
 * entity if its owner reference is gone, or if the owner's spirit beast binding does not point
 * back at this same entity. Otherwise it teleports the beast onto the owner when it has strayed
 * past the configured leash distance. Ownership is checked in both directions: the beast names its
 * owner, and the owner names its beast. Removals are queued through the command buffer rather than
 * applied during iteration.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.BeastOwnerComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;

/**
 * Removes spirit beasts without a valid owner binding and pulls them back to their owner when too far away.
 */
public class SpiritBeastSystem extends DelayedEntitySystem<EntityStore> {
    /**
     * Passed to the delayed system so the tick runs about once per second, not every frame.
     */
    private static final float TICK_INTERVAL_SECONDS = 1.0f;

    private final ComponentType<EntityStore, BeastOwnerComponent> beastOwnerComponentType;

    public SpiritBeastSystem(ComponentType<EntityStore, BeastOwnerComponent> beastOwnerComponentType) {
        super(TICK_INTERVAL_SECONDS);
        this.beastOwnerComponentType = beastOwnerComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // Only entities with an owner component are visited, so a beast lacking one is never
        // checked here.
        return Query.and(beastOwnerComponentType);
    }

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        Ref<EntityStore> beastRef = archetypeChunk.getReferenceTo(index);
        if (beastRef == null || !beastRef.isValid()) return;

        BeastOwnerComponent owner = archetypeChunk.getComponent(index, beastOwnerComponentType);
        Ref<EntityStore> ownerRef = owner == null ? null : owner.getOwnerRef();
        // A beast whose owner is missing or no longer valid is despawned.
        if (ownerRef == null || !ownerRef.isValid()) {
            commandBuffer.removeEntity(beastRef, RemoveReason.REMOVE);
            return;
        }

        SpiritBeastComponent beast = commandBuffer.getComponent(ownerRef, SpiritBeastComponent.getComponentType());
        Ref<EntityStore> boundRef = beast == null ? null : beast.getBeastRef();
        // The owner holds a single bound beast reference, matched here by entity index; any other
        // beast naming this owner is treated as stale and removed.
        if (beast == null || !beast.hasBeast() || boundRef == null || !boundRef.isValid() || boundRef.getIndex() != beastRef.getIndex()) {
            commandBuffer.removeEntity(beastRef, RemoveReason.REMOVE);
            return;
        }

        TransformComponent ownerTransform = commandBuffer.getComponent(ownerRef, TransformComponent.getComponentType());
        TransformComponent beastTransform = commandBuffer.getComponent(beastRef, TransformComponent.getComponentType());
        // Without both positions the leash check is skipped and the beast is left in place.
        if (ownerTransform == null || beastTransform == null) return;

        Vector3d ownerPosition = ownerTransform.getPosition();
        double leash = Cultivation.getBeastConfig().get().getLeashDistance();
        double distanceSq = beastTransform.getPosition().distanceSquared(ownerPosition);
        // Comparing squared values avoids a square root; with a leash of 20 the threshold is 400,
        // so a beast 21 away (441) is pulled back and one exactly 20 away stays.
        if (distanceSq <= leash * leash) return;

        // Places the beast exactly at the owner's current coordinates, using a new vector rather
        // than the owner's own position object.
        beastTransform.teleportPosition(new Vector3d(ownerPosition.x, ownerPosition.y, ownerPosition.z));
    }
}
