// Stand-in for the Hytale server asset Weather, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.asset.type.weather.config;

import com.hypixel.hytale.server.core.asset.AssetMap;

/** A kind of weather. */
public class Weather {
    private static final AssetMap<Weather> ASSETS = new AssetMap<>(Weather::new);

    private final String id;

    private Weather(String id) {
        this.id = id;
    }

    /** The known weathers. */
    public static AssetMap<Weather> getAssetMap() {
        return ASSETS;
    }

    /** This weather's asset id. */
    public String getId() {
        return id;
    }
}
