// Stand-in for the Hytale server class PlayerReadyEvent, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Fired when a joining player's entity is in the world and ready. */
public class PlayerReadyEvent {
    private final Ref<EntityStore> playerRef;
    private final Player player;

    public PlayerReadyEvent(Ref<EntityStore> playerRef, Player player) {
        this.playerRef = playerRef;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public Ref<EntityStore> getPlayerRef() {
        return playerRef;
    }
}
