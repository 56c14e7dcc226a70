/*
 * Handles the kick subcommand: it resolves the player argument, requires the target to be online,
 * and calls SectManager.kick with the caller's and the target's UUIDs. On success it tells the
 * caller who was removed and sends the target a notice. Any failure result goes only to the caller
 * through SectMessages.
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

import plugin.siren.Utils.Sect.SectManager;

/** {@code /sect kick <player>} : expel an online member from the sect. */
public class SectKickCmd extends AbstractPlayerCommand {

    private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
            "player", "server.commands.sect.kick.arg.player.desc", ArgTypes.PLAYER_REF);

    public SectKickCmd() {
        super("kick", "server.commands.sect.kick.desc");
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
        // The target must resolve to a valid online PlayerRef, so offline members can't be removed
        // through this command. The check also runs before kick, so a rejected target changes no
        // sect state.
        if (target == null || !target.isValid()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return;
        }
        SectManager.Result res = SectManager.kick(playerRef.getUuid(), target.getUuid());
        if (res != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, res);
            return;
        }
        playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.kicked")
                .param("player", target.getUsername()));
        // The target's notice carries no parameters, so it names neither the sect nor the caller.
        target.sendMessage(Message.translation("server.commands.sect.playerMsg.kickedNotice"));
    }
}
