// Stand-in for the Hytale server class DelayedEntitySystem, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.ISystem;

import javax.annotation.Nonnull;

/** Runs {@link #tick} for each matching entity every time its interval has passed. */
public abstract class DelayedEntitySystem<ECS> implements ISystem<ECS> {
    private final float intervalSec;

    public DelayedEntitySystem(float intervalSec) {
        this.intervalSec = intervalSec;
    }

    public float getIntervalSec() {
        return intervalSec;
    }

    @Nonnull
    @Override
    public abstract Query<ECS> getQuery();

    public abstract void tick(float dt, int index, @Nonnull ArchetypeChunk<ECS> archetypeChunk, @Nonnull Store<ECS> store, @Nonnull CommandBuffer<ECS> commandBuffer);
}
