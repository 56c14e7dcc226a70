// Stand-in for the Hytale server class DefaultEntityStatTypes, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entitystats.asset;

/** Indices of the built-in stats in an {@code EntityStatMap}. */
public final class DefaultEntityStatTypes {
    private DefaultEntityStatTypes() {
    }

    public static int getHealth() {
        return 0;
    }

    public static int getMana() {
        return 1;
    }

    public static int getStamina() {
        return 2;
    }

    public static int getOxygen() {
        return 3;
    }
}
