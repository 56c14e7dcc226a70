// Stand-in for the Hytale server class DamageCause, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.server.core.asset.AssetMap;

/** A kind of damage (asset). */
public class DamageCause {
    private static final AssetMap<DamageCause> ASSETS = new AssetMap<>(DamageCause::new);
    public static final DamageCause PHYSICAL = ASSETS.getAsset(ASSETS.getIndex("Physical"));
    public static final DamageCause ENVIRONMENT = ASSETS.getAsset(ASSETS.getIndex("Environment"));

    private final String id;

    private DamageCause(String id) {
        this.id = id;
    }

    public static AssetMap<DamageCause> getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }
}
