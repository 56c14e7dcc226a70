/*
 * Handles the join subcommand: the name argument goes to SectManager.join with the caller's UUID,
 * a failure result is passed to SectMessages, and success is confirmed. Unlike invite and kick,
 * there is no target player to validate, because the argument is a plain string.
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

/** {@code /sect join <sect>} : join a sect by name. */
public class SectJoinCmd extends AbstractPlayerCommand {

    private final RequiredArg<String> nameArg = withRequiredArg(
            "sect", "server.commands.sect.join.arg.sect.desc", ArgTypes.STRING);

    public SectJoinCmd() {
        super("join", "server.commands.sect.join.desc");
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        String name = nameArg.get(commandContext);
        // The name goes to join exactly as typed, without trimming.
        SectManager.Result res = SectManager.join(playerRef.getUuid(), name);
        if (res != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, res);
            return;
        }
        // The confirmation echoes the typed name with the surrounding spaces trimmed, not a name
        // read back from the sect, so its casing is whatever the player typed.
        playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.joined")
                .param("sect", name.trim()));
    }
}
