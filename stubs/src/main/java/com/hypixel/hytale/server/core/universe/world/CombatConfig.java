// Stand-in for the Hytale server's combat configuration, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world;

/** A world's combat settings: players take damage. */
public class CombatConfig {
    CombatConfig() {
    }

    public boolean isPlayerIncomingDamageDisabled() {
        return false;
    }
}
