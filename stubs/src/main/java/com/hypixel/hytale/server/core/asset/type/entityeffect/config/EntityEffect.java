// Stand-in for the Hytale server asset EntityEffect, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.asset.type.entityeffect.config;

import com.hypixel.hytale.server.core.asset.AssetMap;

/** An effect that can be put on an entity for a while. */
public class EntityEffect {
    private static final AssetMap<EntityEffect> ASSETS = new AssetMap<>(id -> new EntityEffect());

    /** The known effects. */
    public static AssetMap<EntityEffect> getAssetMap() {
        return ASSETS;
    }
}
