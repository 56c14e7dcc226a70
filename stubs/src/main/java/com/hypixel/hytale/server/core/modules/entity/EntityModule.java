// Stand-in for the Hytale server class EntityModule, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Entity services; its spatial resource finds entities near a point from their {@link TransformComponent}. */
public class EntityModule {
    private static final EntityModule INSTANCE = new EntityModule();

    private final ResourceType<EntityStore, SpatialResource<Ref<EntityStore>, EntityStore>> spatialResourceType =
            new ResourceType<>(EntityModule::spatialResource);

    public static EntityModule get() {
        return INSTANCE;
    }

    public ResourceType<EntityStore, SpatialResource<Ref<EntityStore>, EntityStore>> getEntitySpatialResourceType() {
        return spatialResourceType;
    }

    private static SpatialResource<Ref<EntityStore>, EntityStore> spatialResource(Store<EntityStore> store) {
        return new SpatialResource<>((center, radius, out) -> {
            for (Ref<EntityStore> ref : store.getEntities()) {
                TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
                if (transform != null && transform.getPosition().distanceSquared(center) <= radius * radius) {
                    out.add(ref);
                }
            }
        });
    }
}
