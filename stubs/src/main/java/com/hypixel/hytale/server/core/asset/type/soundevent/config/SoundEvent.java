// Stand-in for the Hytale server asset SoundEvent, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.asset.type.soundevent.config;

import com.hypixel.hytale.server.core.asset.AssetMap;

/** A sound that can be played. */
public class SoundEvent {
    private static final AssetMap<SoundEvent> ASSETS = new AssetMap<>(id -> new SoundEvent());

    /** The known sounds. */
    public static AssetMap<SoundEvent> getAssetMap() {
        return ASSETS;
    }
}
