// Stand-in for the Hytale server class ChunkUtil, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.math.util;

/** Chunk coordinates: chunks are 32 blocks wide. */
public final class ChunkUtil {
    private ChunkUtil() {
    }

    public static int chunkCoordinate(int blockCoord) {
        return blockCoord >> 5;
    }

    public static long indexChunk(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    public static long indexChunkFromBlock(int blockX, int blockZ) {
        return indexChunk(chunkCoordinate(blockX), chunkCoordinate(blockZ));
    }
}
