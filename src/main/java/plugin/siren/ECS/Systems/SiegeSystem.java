/*
 * Each delayed tick runs once per entity that has the cultivation component. It drops disabled
 * wars, stale refs, non-players, sectless players and players without a world or transform. It
 * then turns the player's position into chunk coordinates and asks WarManager for a siege whose
 * hall is at that world and chunk. A match calls the attacker or defender presence hook, so
 * WarManager holds all siege state and this system only reports.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.War.Siege;
import plugin.siren.Utils.War.WarManager;

/**
 * Hall-occupancy sweep. At each interval, every player in a sect who stands in the hall chunk of
 * an active siege is reported to {@link WarManager} as present for the attacking or defending
 * side, depending on their sect.
 *
 * <p>Subclasses {@link DelayedEntitySystem} so the scan occurs at the configured interval
 * rather than every frame.
 */
public class SiegeSystem extends DelayedEntitySystem<EntityStore> {

    /**
     * This is the only query term, so it alone decides which entities are visited.
     */
    private final ComponentType<EntityStore, CultivationComponent> cultivationComponentType;

    public SiegeSystem(float intervalSec,
                       ComponentType<EntityStore, CultivationComponent> cultivationComponentType) {
        // The base class uses this interval in seconds to space calls to tick.
        super(intervalSec);
        this.cultivationComponentType = cultivationComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(cultivationComponentType);
    }

    @Override
    public void tick(float dt, int index,
                     @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                     @Nonnull Store<EntityStore> store,
                     @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // Checked first so that a disabled war subsystem costs no component lookups.
        if (!WarManager.isEnabled()) {
            return;
        }
        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        // A null or invalidated ref means the entity is gone, so no components are read from it.
        if (ref == null || !ref.isValid()) {
            return;
        }
        // The cultivation component alone does not make an entity a player. Player supplies the
        // world and a valid PlayerRef supplies the UUID for the sect lookup.
        Player player = commandBuffer.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (player == null || playerRef == null || !playerRef.isValid()) {
            return;
        }

        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        if (sect == null) {
            // Players outside any sect can neither attack nor defend a hall.
            return;
        }

        World world = player.getWorld();
        if (world == null) {
            return;
        }
        TransformComponent transform =
                commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null) {
            return;
        }

        Vector3d pos = transform.getPosition();
        // Flooring before the cast matters for negative positions: x = -0.5 casts to 0 but floors
        // to -1, which places the player in the block west of the origin.
        int cx = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int cz = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));

        // The lookup keys on world name plus chunk, so equal chunk coordinates in another world do
        // not match.
        Siege siege = WarManager.getSiegeAtHall(world.getName(), cx, cz);
        if (siege == null) {
            return;
        }

        // Names are compared ignoring case. A sect matching neither side reports nothing, and one
        // matching both counts only as attacker.
        if (sect.getName().equalsIgnoreCase(siege.getAttackerSect())) {
            WarManager.onAttackerPresent(siege);
        } else if (sect.getName().equalsIgnoreCase(siege.getDefenderSect())) {
            WarManager.onDefenderPresent(siege);
        }
    }
}
