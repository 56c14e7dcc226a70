/*
 * Handles the disband subcommand: it reads the caller's sect name, asks SectManager to disband by
 * the caller's UUID, and then either passes the failure result to SectMessages or confirms with
 * the name.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/** {@code /sect disband} : dissolve your sect. */
public class SectDisbandCmd extends AbstractPlayerCommand {

    public SectDisbandCmd() {
        super("disband", "server.commands.sect.disband.desc");
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // The name is read before disband runs so the confirmation can still quote it. A caller
        // with no sect gets "?" here, but that value is only shown if disband reports success.
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        String sectName = sect != null ? sect.getName() : "?";

        SectManager.Result res = SectManager.disband(playerRef.getUuid());
        // Any result other than SUCCESS ends the command after the error message, so nothing is
        // confirmed.
        if (res != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, res);
            return;
        }
        playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.disbanded")
                .param("sect", sectName));
    }
}
