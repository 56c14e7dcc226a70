// Stand-in for the Hytale server class DamageEventSystem, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Sees each damage dealt to an entity matching its query. */
public abstract class DamageEventSystem implements ISystem<EntityStore> {
    @Nullable
    public SystemGroup<EntityStore> getGroup() {
        return null;
    }

    @Nonnull
    public Set<Dependency<EntityStore>> getDependencies() {
        return Set.of();
    }

    @Nonnull
    @Override
    public abstract Query<EntityStore> getQuery();

    /** By default a cancelled damage is not handed to the system. */
    protected boolean shouldProcessEvent(@Nonnull Damage event) {
        return !event.isCancelled();
    }

    public abstract void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage);
}
