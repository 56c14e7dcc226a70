// Stand-in for the Hytale server's gameplay configuration, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world;

/** A world's gameplay settings. */
public class GameplayConfig {
    private final CombatConfig combatConfig = new CombatConfig();

    GameplayConfig() {
    }

    public CombatConfig getCombatConfig() {
        return combatConfig;
    }
}
