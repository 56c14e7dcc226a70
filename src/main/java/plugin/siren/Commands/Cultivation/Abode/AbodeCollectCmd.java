/*
 * Handles the collect subcommand, also reachable as drink, which pays the qi stored in a spring
 * into the player's cultivation. The player must stand in a chunk of a dwelling found for their
 * UUID. The steps run in order: sweep, locate the dwelling by world and chunk, record the realm,
 * collect, then add the qi through CultivationManager. Finding no dwelling or an empty spring ends
 * the command with a message, and no qi is added.
 */
package plugin.siren.Commands.Cultivation.Abode;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;

/**
 * abode collect (alias: drink) — pays out the qi held in the spring of the player's own
 * abode they are standing in.
 */
public class AbodeCollectCmd extends AbstractPlayerCommand {

    public AbodeCollectCmd() {
        super("collect", "server.commands.cultivation.abode.collect.desc");
        this.addAliases("drink");
        this.requirePermission("cultivation");
        this.setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        if (!DwellingManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.disabled"));
            return;
        }

        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        // Without a transform there is no position to look up, and without a cultivation component
        // there is no qi pool to fill, so it returns quietly.
        if (transform == null || cultivation == null) return;

        long now = System.currentTimeMillis();
        // Bring dwelling state up to date before looking one up.
        DwellingManager.sweep(now);

        Vector3d position = transform.getPosition();
        // Floor before the cast so negative positions fall in the right block: z = -0.2 gives
        // block -1, not 0.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(position.x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(position.z));

        // A null result for this world, chunk and UUID ends the command with the not-inside
        // message.
        Dwelling dwelling = DwellingManager.getOwnDwellingAt(
                world.getName(), chunkX, chunkZ, playerRef.getUuid());
        if (dwelling == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.notInside"));
            return;
        }

        // Record the player's current realm on the dwelling before collecting.
        DwellingManager.touchRealm(dwelling, cultivation.getRealm().ordinal());

        // collect returns the amount to pay out. Zero or less means there is nothing to give, and
        // the player is told the spring is empty.
        float harvested = DwellingManager.collect(dwelling);
        if (harvested <= 0f) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.springEmpty"));
            return;
        }

        // The qi is added as the exact float, while the message shows it rounded, so 12.6 qi is
        // reported as 13.
        CultivationManager.addQi(store, ref, cultivation, harvested, playerRef);
        playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.collected")
                .param("qi", String.valueOf(Math.round(harvested))));
    }
}
