/*
 * Handles the claim subcommand, which binds the player's personal abode to the chunk they stand
 * in. It checks that dwellings are enabled and reads the player's transform and cultivation
 * components. It turns the position into chunk coordinates and gets or creates the spirit vein of
 * that loaded chunk. It then passes the vein tier and the player's realm ordinal to
 * DwellingManager.claim. A first claim and a move both count as success, and either one is
 * followed by the status block.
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
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.ECS.Components.Chunk.SpiritVeinComponent;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.SpiritVeinManager;

/**
 * abode claim — binds the player's personal abode to their current chunk, using the
 * tier of the chunk's spirit vein.
 */
public class AbodeClaimCmd extends AbstractPlayerCommand {

    public AbodeClaimCmd() {
        super("claim", "server.commands.cultivation.abode.claim.desc");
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
        // Without either component there is no position or realm to claim with, so the command
        // stops without a message.
        if (transform == null || cultivation == null) return;

        Vector3d position = transform.getPosition();
        // Flooring before the int cast matters for negative coordinates: x = -0.5 becomes block
        // -1, where a plain cast would give 0 and could land in the neighbouring chunk.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(position.x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(position.z));

        long chunkIndex = ChunkUtil.indexChunk(chunkX, chunkZ);
        Ref<ChunkStore> chunkRef = world.getChunkStore().getChunkReference(chunkIndex);
        // The vein is read from the chunk, so an unloaded or invalid chunk ends the command with
        // the not-loaded message borrowed from the debug vein command's keys.
        if (chunkRef == null || !chunkRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.debug.vein.playerMsg.notLoaded"));
            return;
        }

        // The world seed is passed along for the case where the chunk has no vein yet and one has
        // to be created.
        SpiritVeinComponent veinComponent = SpiritVeinManager.getOrCreateVein(
                world.getChunkStore().getStore(), chunkRef, chunkIndex,
                world.getWorldConfig().getSeed());

        DwellingManager.Result result = DwellingManager.claim(
                playerRef.getUuid(), world.getName(), chunkX, chunkZ,
                veinComponent.getTier(), cultivation.getRealm().ordinal());

        // CLAIMED and MOVED are both success. MOVED selects the moved message instead of the
        // claimed one, and both carry the same chunk parameters.
        if (result != DwellingManager.Result.CLAIMED && result != DwellingManager.Result.MOVED) {
            AbodeMessages.sendError(playerRef, result);
            return;
        }

        playerRef.sendMessage(Message.translation(result == DwellingManager.Result.MOVED
                ? "server.cultivation.dwelling.playerMsg.moved"
                : "server.cultivation.dwelling.playerMsg.claimed")
                .param("chunkX", String.valueOf(chunkX)).param("chunkZ", String.valueOf(chunkZ)));

        // The abode is looked up again after the claim, and the status block is skipped if that
        // lookup returns null.
        Dwelling dwelling = DwellingManager.getPersonal(playerRef.getUuid());
        if (dwelling != null) AbodeMessages.sendStatus(playerRef, dwelling, System.currentTimeMillis());
    }
}
