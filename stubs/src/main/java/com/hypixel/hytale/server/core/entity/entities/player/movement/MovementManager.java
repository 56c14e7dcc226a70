// Stand-in for the Hytale server class MovementManager, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity.entities.player.movement;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.MovementSettings;
import com.hypixel.hytale.server.core.universe.PlayerConnection;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** A player's movement settings and their defaults. */
public class MovementManager implements Component<EntityStore> {
    private static final ComponentType<EntityStore, MovementManager> TYPE = new ComponentType<>(MovementManager.class, null, null);

    private final MovementSettings settings = new MovementSettings();
    private final MovementSettings defaultSettings = new MovementSettings();

    public static ComponentType<EntityStore, MovementManager> getComponentType() {
        return TYPE;
    }

    /** The current settings, changed in place. */
    public MovementSettings getSettings() {
        return settings;
    }

    public MovementSettings getDefaultSettings() {
        return defaultSettings;
    }

    /** Sends the settings to the client (there is none in the stand-in). */
    public void update(PlayerConnection connection) {
    }
}
