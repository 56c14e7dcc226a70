// Stand-in for the Hytale server class JavaPluginInit, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

/** What the host hands a plug-in's constructor: its data folder and manifest. */
public class JavaPluginInit {
    private final Path dataDirectory;
    private final PluginManifest manifest;

    public JavaPluginInit(Path dataDirectory, PluginManifest manifest) {
        this.dataDirectory = dataDirectory;
        this.manifest = manifest;
    }

    Path getDataDirectory() {
        return dataDirectory;
    }

    PluginManifest getManifest() {
        return manifest;
    }
}
