// Stand-in for the Hytale server's world configuration, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world;

/** A world's settings: its seed, and PvP (on unless the Host turns it off). */
public class WorldConfig {
    private final long seed;
    private boolean pvpEnabled = true;

    WorldConfig(long seed) {
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }

    public boolean isPvpEnabled() {
        return pvpEnabled;
    }

    /** Host line {@code pvp on|off}. */
    public void setPvpEnabled(boolean pvpEnabled) {
        this.pvpEnabled = pvpEnabled;
    }
}
