// Stand-in for the Hytale server class World, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.builtin.weather.components.WeatherTracker;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.weather.config.Weather;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.time.LocalTime;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** A world: its entities, chunks, settings, time, weather and queued work (it is the executor of that work). */
public class World implements Executor {
    private final String name;
    private final WorldConfig worldConfig;
    private final GameplayConfig gameplayConfig = new GameplayConfig();
    private final EntityStore entityStore;
    private final ChunkStore chunkStore;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int weatherIndex;

    public World(String name, long seed) {
        this.name = name;
        this.worldConfig = new WorldConfig(seed);
        this.entityStore = new EntityStore(this);
        this.chunkStore = new ChunkStore(this);
        entityStore.getStore().putResource(WorldTimeResource.getResourceType(), new WorldTimeResource());
    }

    public String getName() {
        return name;
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public WorldConfig getWorldConfig() {
        return worldConfig;
    }

    public GameplayConfig getGameplayConfig() {
        return gameplayConfig;
    }

    /** Queues work for the world's thread (run by {@link #runTasks()}). */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work, also work queued meanwhile. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Runs the world for {@code dt} seconds: weather and effects, the entity systems, then the queued work. */
    public void tick(float dt) {
        Store<EntityStore> store = entityStore.getStore();
        for (Ref<EntityStore> ref : store.getEntities()) {
            WeatherTracker tracker = store.getComponent(ref, WeatherTracker.getComponentType());
            if (tracker != null) {
                tracker.setWeatherIndex(weatherIndex);
            }
            EffectControllerComponent effects = store.getComponent(ref, EffectControllerComponent.getComponentType());
            if (effects != null) {
                effects.tick(dt);
            }
        }
        store.tick(dt);
        runTasks();
    }

    /** Sets the time of day to the start of {@code hour}. */
    public void setHour(int hour) {
        WorldTimeResource time = entityStore.getStore().getResource(WorldTimeResource.getResourceType());
        time.setGameDateTime(time.getGameDateTime().with(LocalTime.of(hour, 0)));
    }

    /** Sets the weather every entity's {@link WeatherTracker} reports from the next tick. */
    public void setWeather(String id) {
        weatherIndex = Weather.getAssetMap().getIndex(id);
    }
}
