// Stand-in for the Hytale server class WorldTimeResource, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.time.LocalDateTime;

/** A world's game time (an entity-store resource); it starts at noon. */
public class WorldTimeResource {
    /** The second of the day the sun rises. */
    public static final int SUNRISE_SECONDS = 6 * 3600;
    /** How many seconds daylight lasts. */
    public static final int DAYTIME_SECONDS = 12 * 3600;

    private static final ResourceType<EntityStore, WorldTimeResource> TYPE = new ResourceType<>();

    private LocalDateTime gameDateTime = LocalDateTime.of(1, 1, 1, 12, 0);

    public static ResourceType<EntityStore, WorldTimeResource> getResourceType() {
        return TYPE;
    }

    public LocalDateTime getGameDateTime() {
        return gameDateTime;
    }

    /** Sets the game time. */
    public void setGameDateTime(LocalDateTime gameDateTime) {
        this.gameDateTime = gameDateTime;
    }
}
