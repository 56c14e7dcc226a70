// Stand-in for the Hytale server class SoundUtil, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.universe.PlayerRef;

/** Sounds; the stand-in plays none. */
public final class SoundUtil {
    private SoundUtil() {
    }

    public static void playSoundEvent2dToPlayer(PlayerRef playerRef, int soundEventIndex, SoundCategory category) {
    }
}
