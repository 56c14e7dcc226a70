// Stand-in for the Hytale server class BlockChunk, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** A chunk's blocks: flat ground whose top block is at y 63, air above. */
public class BlockChunk implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, BlockChunk> TYPE = new ComponentType<>(BlockChunk.class, null, null);
    private static final int SURFACE = 63;

    public static ComponentType<ChunkStore, BlockChunk> getComponentType() {
        return TYPE;
    }

    /** The y of the highest non-air block of a column. */
    public int getHeight(int blockX, int blockZ) {
        // blockX and blockZ are ignored, so every column is 63 high, unlike the server's terrain.
        return SURFACE;
    }

    /** The block id at a position (0 is air). */
    public int getBlock(int x, int y, int z) {
        return y <= SURFACE ? 1 : 0;
    }
}
