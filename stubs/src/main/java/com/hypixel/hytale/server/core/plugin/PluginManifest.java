// Stand-in for the Hytale server's plug-in manifest, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.plugin;

import org.bson.BsonDocument;

/** The plug-in's {@code manifest.json}. */
public class PluginManifest {
    private final BsonDocument json;

    public PluginManifest(BsonDocument json) {
        this.json = json;
    }

    public String getVersion() {
        return json.getString("Version").getValue();
    }

    /** The class the host constructs. */
    public String getMain() {
        return json.getString("Main").getValue();
    }
}
