// Stand-in for the Hytale server class Universe, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.builtin.weather.components.WeatherTracker;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.movement.MovementManager;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import org.joml.Vector3d;

/** The online players and the default world. */
public class Universe {
    private static final Universe INSTANCE = new Universe();

    private final World defaultWorld = new World("default", 20240601L);
    private final Map<UUID, PlayerRef> players = new LinkedHashMap<>();

    public static Universe get() {
        return INSTANCE;
    }

    /** The world named {@code default}. */
    public World getDefaultWorld() {
        return defaultWorld;
    }

    @Nullable
    public synchronized PlayerRef getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    /** The online players, in the order they joined. */
    public synchronized Collection<PlayerRef> getPlayers() {
        return new ArrayList<>(players.values());
    }

    /**
     * The matching argument is ignored: a name always matches exactly, case ignored, whereas the
     * server applies the NameMatching mode it is given.
     */
    @Nullable
    public synchronized PlayerRef getPlayerByUsername(String username, NameMatching matching) {
        for (PlayerRef player : players.values()) {
            if (player.getUsername().equalsIgnoreCase(username)) {
                return player;
            }
        }
        return null;
    }

    /** Brings a player into the default world, with a fresh player entity. */
    public synchronized PlayerRef addPlayer(String name, UUID uuid) {
        PlayerRef playerRef = new PlayerRef(name, uuid);
        Store<EntityStore> store = defaultWorld.getEntityStore().getStore();
        Ref<EntityStore> ref = store.addEntity();
        playerRef.setReference(ref);
        store.putComponent(ref, PlayerRef.getComponentType(), playerRef);
        store.putComponent(ref, Player.getComponentType(), new Player(defaultWorld, playerRef));
        store.putComponent(ref, TransformComponent.getComponentType(), new TransformComponent(new Vector3d(0, 64, 0), new Rotation3f()));
        store.putComponent(ref, HeadRotation.getComponentType(), new HeadRotation());
        store.putComponent(ref, EntityStatMap.getComponentType(), new EntityStatMap());
        store.putComponent(ref, MovementManager.getComponentType(), new MovementManager());
        store.putComponent(ref, EffectControllerComponent.getComponentType(), new EffectControllerComponent());
        store.putComponent(ref, WeatherTracker.getComponentType(), new WeatherTracker());
        store.putComponent(ref, InventoryComponent.Hotbar.getComponentType(), new InventoryComponent.Hotbar());
        store.putComponent(ref, InventoryComponent.Armor.getComponentType(), new InventoryComponent.Armor());
        store.putComponent(ref, InventoryComponent.Storage.getComponentType(), new InventoryComponent.Storage());
        store.putComponent(ref, InventoryComponent.Tool.getComponentType(), new InventoryComponent.Tool());
        players.put(uuid, playerRef);
        return playerRef;
    }

    /** Takes a player out: the player entity is removed. */
    public synchronized void removePlayer(PlayerRef playerRef) {
        players.remove(playerRef.getUuid());
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref != null && ref.isValid()) {
            ref.getStore().removeEntity(ref, RemoveReason.REMOVE);
        }
    }
}
