// Stand-in for the Hytale server class ChunkStore, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockChunk;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** A world's chunks, each an entity made with a flat {@link BlockChunk} when first asked for. */
public class ChunkStore {
    private final World world;
    private final Store<ChunkStore> store;
    private final Map<Long, Ref<ChunkStore>> chunks = new HashMap<>();

    public ChunkStore(World world) {
        this.world = world;
        this.store = new Store<>(this, ComponentRegistry.CHUNK);
    }

    public World getWorld() {
        return world;
    }

    public Store<ChunkStore> getStore() {
        return store;
    }

    /** The chunk entity at this chunk index. */
    @Nullable
    public Ref<ChunkStore> getChunkReference(long chunkIndex) {
        // Never null here: a missing chunk is made as flat ground.
        Ref<ChunkStore> ref = chunks.get(chunkIndex);
        if (ref == null || !ref.isValid()) {
            ref = store.addEntity();
            store.putComponent(ref, BlockChunk.getComponentType(), new BlockChunk());
            chunks.put(chunkIndex, ref);
        }
        return ref;
    }
}
