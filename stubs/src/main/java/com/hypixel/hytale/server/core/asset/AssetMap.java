// Stand-in for the asset map of the Hytale server's asset types, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;

/** The assets of one type by index; any id asked for is known (indices from 1, 0 means none). */
public class AssetMap<T> {
    private final Function<String, T> factory;
    private final Map<String, Integer> indices = new HashMap<>();
    private final List<T> assets = new ArrayList<>();

    /** A map making each asset from its id the first time the id is asked for. */
    public AssetMap(Function<String, T> factory) {
        this.factory = factory;
        assets.add(null);
    }

    /** The index of the asset with this id. */
    public synchronized int getIndex(String id) {
        return indices.computeIfAbsent(id, k -> {
            assets.add(factory.apply(k));
            return assets.size() - 1;
        });
    }

    /** The asset at this index, or null. */
    @Nullable
    public synchronized T getAsset(int index) {
        return index > 0 && index < assets.size() ? assets.get(index) : null;
    }
}
