/*
 * Handles a player command that spends the held item stack as tribute to extend upkeep on the
 * player's own dwelling in the chunk they stand in. It checks that dwellings and upkeep are
 * enabled, sweeps dwelling state at the current time, maps the player's position to a chunk, and
 * looks up the held stack. DwellingManager.deposit reports the hours bought, and the stack is
 * taken from its slot only when that figure is positive, after which the player is told what was
 * deposited and how much upkeep remains.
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

import plugin.siren.Cultivation;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.LifeBound.LifeBoundManager;

/**
 * abode deposit (alias: offer) — consumes the held stack as tribute at the abode the
 * player stands in, buying upkeep hours.
 */
public class AbodeDepositCmd extends AbstractPlayerCommand {

    public AbodeDepositCmd() {
        super("deposit", "server.commands.cultivation.abode.deposit.desc");
        this.addAliases("offer");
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
        if (!Cultivation.getDwellingConfig().get().isUpkeepEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.upkeepDisabled"));
            return;
        }

        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        // A missing transform ends the command without any message to the player.
        if (transform == null) return;

        // Bring dwelling state up to date before looking one up.
        long now = System.currentTimeMillis();
        DwellingManager.sweep(now);

        Vector3d position = transform.getPosition();
        // Flooring before the int cast keeps negative positions in the right chunk: x = -0.5 casts
        // straight to 0 but floors to -1, which falls in the chunk west of the origin.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(position.x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(position.z));
        // The lookup is keyed by the player's UUID, so standing in someone else's dwelling is
        // treated the same as standing outside one.
        Dwelling dwelling = DwellingManager.getOwnDwellingAt(
                world.getName(), chunkX, chunkZ, playerRef.getUuid());
        if (dwelling == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.notInside"));
            return;
        }

        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        if (held == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.nothingHeld"));
            return;
        }

        // The whole stack quantity is offered at once; a negative result marks an item that is not
        // tribute.
        float hours = DwellingManager.deposit(dwelling, held.stack().getItemId(), held.stack().getQuantity());
        if (hours < 0f) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.notTribute"));
            return;
        }
        // With negatives already handled above, this branch catches exactly zero hours, reported
        // as upkeep being full.
        if (hours <= 0f) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.upkeepFull"));
            return;
        }

        // Removal happens only after a positive result, so rejected offers leave the held item
        // untouched.
        held.container().removeItemStackFromSlot(held.slot());
        playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.deposited")
                .param("item", held.stack().getDisplayName())
                .param("count", String.valueOf(held.stack().getQuantity()))
                .param("hours", String.valueOf(Math.round(hours))));
        // Reusing the same now as the sweep measures remaining upkeep at the instant the deposit
        // was applied.
        playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.upkeep")
                .param("hours", String.valueOf(Math.round(DwellingManager.getRemainingUpkeepHours(dwelling, now)))));
    }
}
