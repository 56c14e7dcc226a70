// Stand-in for the Hytale server class JavaPlugin, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;

import javax.annotation.Nonnull;

/** Base of a plug-in: its data folder, manifest and the registries it fills in {@link #setup()}. */
public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final EventRegistry eventRegistry = new EventRegistry();
    private final CommandRegistry commandRegistry = new CommandRegistry();

    public JavaPlugin(@Nonnull JavaPluginInit init) {
        this.init = init;
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }

    /** A config file {@code <data folder>/<name>.json} read and written with the codec. */
    public <T> Config<T> withConfig(String name, BuilderCodec<T> codec) {
        return new Config<>(init.getDataDirectory().resolve(name + ".json"), codec);
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return ComponentRegistry.ENTITY;
    }

    public ComponentRegistry<ChunkStore> getChunkStoreRegistry() {
        return ComponentRegistry.CHUNK;
    }

    public <T> CodecRegistry<T> getCodecRegistry(CodecRegistry<T> codec) {
        return codec;
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public PluginManifest getManifest() {
        return init.getManifest();
    }
}
