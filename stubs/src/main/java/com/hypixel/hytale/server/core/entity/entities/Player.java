// Stand-in for the Hytale server class Player, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.PlayerConnection;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** A player entity: its world, game mode, HUD and pages. */
public class Player implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>(Player.class, null, null);

    private final World world;
    private final PlayerRef playerRef;
    private final HudManager hudManager;
    private final PageManager pageManager;

    public Player(World world, PlayerRef playerRef) {
        this.world = world;
        this.playerRef = playerRef;
        this.hudManager = new HudManager(playerRef);
        this.pageManager = new PageManager(playerRef);
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public World getWorld() {
        return world;
    }

    /** Players play in Adventure. */
    public GameMode getGameMode() {
        return GameMode.Adventure;
    }

    public HudManager getHudManager() {
        return hudManager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    public PlayerConnection getPlayerConnection() {
        return playerRef.getPacketHandler();
    }

    /** False: no spawn protection in the stand-in. */
    public boolean hasSpawnProtection() {
        return false;
    }
}
