package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.Manual.ManualRegistry;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * {@code /sect inscribe} : the Sect Scripture Hall technique mechanic.
 *
 * <p>The leader, standing in their own Scripture Hall claim, holds a technique manual
 * in hand and runs this command to inscribe it. Holding nothing clears the
 * inscription.
 *
 * <h3>Consumption discipline</h3>
 * The held stack is read and validated FIRST; it is consumed only once
 * {@link SectManager#inscribe} succeeds. Any failure before that point leaves the
 * manual untouched.
 */
public class SectInscribeCmd extends AbstractPlayerCommand {

    public SectInscribeCmd() {
        super("inscribe", "server.commands.sect.inscribe.desc");
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // The config toggle is checked before any sect lookup, so a disabled feature reports
        // INSCRIPTION_DISABLED whatever the player's sect state is.
        if (!Cultivation.getSectConfig().get().isSectInscriptionEnabled()) {
            SectMessages.sendError(playerRef, SectManager.Result.INSCRIPTION_DISABLED);
            return;
        }

        // The order of these checks decides which single error the player sees: sect, then leader,
        // then hall, then position.
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        if (sect == null) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_IN_SECT);
            return;
        }
        if (!sect.isLeader(playerRef.getUuid())) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_LEADER);
            return;
        }
        if (!sect.hasHall()) {
            SectMessages.sendError(playerRef, SectManager.Result.NO_HALL);
            return;
        }
        if (!isStandingInHall(store, ref, world, sect)) {
            playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.notAtHall"));
            return;
        }

        // Empty hand = clear the inscription (no item is touched).
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        // No held item means "clear", and no manual checks run on this path.
        if (held == null) {
            clearInscription(playerRef, sect);
            return;
        }

        // The held item must be a technique manual for a KNOWN technique. Non-manuals and
        // manuals for unregistered techniques are rejected here, before anything is stamped.
        ManualRegistry.Manual manual = ManualRegistry.byItemId(held.stack().getItemId());
        // A manual is accepted only if it teaches a technique and that technique's id resolves.
        // Both failures report NOT_A_TECHNIQUE_MANUAL.
        if (manual == null || !manual.teachesTechnique()) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_A_TECHNIQUE_MANUAL);
            return;
        }
        Technique taught = Technique.fromId(manual.techniqueId());
        if (taught == null) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_A_TECHNIQUE_MANUAL);
            return;
        }

        // Set the inscription FIRST, consume the manual only if that succeeds -- a manual
        // that could not be inscribed must stay in hand.
        String previous = sect.getInscribedTechnique();
        // previous is captured first so the rollback below can restore whatever was inscribed
        // before, including nothing.
        SectManager.Result res = SectManager.inscribe(playerRef.getUuid(), taught.getId());
        if (res != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, res);
            return;
        }
        // Exactly one item is removed from the slot located earlier, so a stack of 3 manuals
        // leaves 2.
        ItemStackSlotTransaction tx = held.container().removeItemStackFromSlot(held.slot(), held.stack(), 1);
        if (!tx.succeeded()) {
            // Couldn't consume the manual -- roll the inscription back so the state stays
            // consistent.
            SectManager.inscribe(playerRef.getUuid(), previous);
            return;
        }
        // The result is broadcast to the whole sect, not only to the leader.
        SectManager.broadcast(sect, Message.translation("server.commands.sect.playerMsg.inscribed")
                .param("technique", taught.toNameMessage()));
    }

    /** Leader clears the sect's inscription (called when no item is held). */
    private static void clearInscription(PlayerRef playerRef, Sect sect) {
        // This is checked here so an empty inscription gets its own message without calling the
        // manager.
        if (!sect.hasInscription()) {
            playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.nothingInscribed"));
            return;
        }
        SectManager.Result res = SectManager.clearInscription(playerRef.getUuid());
        if (res != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, res);
            return;
        }
        SectManager.broadcast(sect, Message.translation("server.commands.sect.playerMsg.inscriptionCleared"));
    }

    /** True when the player's transform is inside the sect's Scripture Hall claim. */
    private static boolean isStandingInHall(Store<EntityStore> store, Ref<EntityStore> ref,
                                            World world, Sect sect) {
        // A player with no transform is treated as outside the hall.
        TransformComponent t = store.getComponent(ref, TransformComponent.getComponentType());
        if (t == null) return false;
        Vector3d pos = t.getPosition();
        // Matches on world name and chunk coordinates only, with the same floor-then-convert rule
        // as for positions elsewhere.
        return world.getName().equals(sect.getHallWorld())
                && ChunkUtil.chunkCoordinate((int) Math.floor(pos.x)) == sect.getHallChunkX()
                && ChunkUtil.chunkCoordinate((int) Math.floor(pos.z)) == sect.getHallChunkZ();
    }
}
