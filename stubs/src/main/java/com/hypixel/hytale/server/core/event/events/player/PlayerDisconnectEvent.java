// Stand-in for the Hytale server class PlayerDisconnectEvent, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.PlayerRef;

/** Fired when a player leaves, while the player's entity is still in the world. */
public class PlayerDisconnectEvent {
    private final PlayerRef playerRef;

    public PlayerDisconnectEvent(PlayerRef playerRef) {
        this.playerRef = playerRef;
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }
}
