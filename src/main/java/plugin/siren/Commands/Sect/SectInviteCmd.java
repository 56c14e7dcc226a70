/*
 * Handles the invite subcommand: it resolves the player argument, refuses offline or invalid
 * targets, and passes both UUIDs to SectManager.invite. On success it messages both players. A
 * failure is reported only to the inviter through SectMessages, and the target hears nothing.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/** {@code /sect invite <player>} : invite an online player to your sect. */
public class SectInviteCmd extends AbstractPlayerCommand {

    /**
     * The command system parses this as a PlayerRef, so the target is named by player rather than
     * by UUID.
     */
    private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
            "player", "server.commands.sect.invite.arg.player.desc", ArgTypes.PLAYER_REF);

    public SectInviteCmd() {
        super("invite", "server.commands.sect.invite.desc");
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        PlayerRef target = playerArg.get(commandContext);
        // This check runs before invite, so no invitation is attempted for a target who could not
        // receive the notice. It reuses the admin not-online message key.
        if (target == null || !target.isValid()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return;
        }
        SectManager.Result res = SectManager.invite(playerRef.getUuid(), target.getUuid());
        if (res != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, res);
            return;
        }
        // The sect name is looked up only after a successful invite, for the target's notice. If
        // the lookup finds no sect, "?" is sent instead.
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        String sectName = sect != null ? sect.getName() : "?";
        playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.invited")
                .param("player", target.getUsername()));
        target.sendMessage(Message.translation("server.commands.sect.playerMsg.inviteReceived")
                .param("sect", sectName)
                .param("player", playerRef.getUsername()));
    }
}
