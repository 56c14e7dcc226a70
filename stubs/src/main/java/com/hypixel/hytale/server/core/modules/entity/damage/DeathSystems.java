// Stand-in for the Hytale server class DeathSystems, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/** Systems run when an entity dies. */
public class DeathSystems {
    /** Runs when a {@link DeathComponent} is added to an entity matching its query. */
    public abstract static class OnDeathSystem implements ISystem<EntityStore> {
        @Nonnull
        @Override
        public abstract Query<EntityStore> getQuery();

        public abstract void onComponentAdded(@Nonnull Ref<EntityStore> ref, @Nonnull DeathComponent component, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer);
    }
}
