/*
 * Handles the create subcommand: it reads the sect name argument, asks the sect manager to found a
 * sect for the caller's UUID, and either reports the manager's failure result or confirms the new
 * sect by name.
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

/** {@code /sect create <name>} : found a new sect. */
public class SectCreateCmd extends AbstractPlayerCommand {

    /**
     * Declared as required, so the command framework expects a name with every invocation.
     */
    private final RequiredArg<String> nameArg = withRequiredArg(
            "name", "server.commands.sect.create.arg.name.desc", ArgTypes.STRING);

    public SectCreateCmd() {
        super("create", "server.commands.sect.create.desc");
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
        SectManager.Result res = SectManager.create(playerRef.getUuid(), name);
        // Every result other than SUCCESS is turned into a player message by SectMessages and
        // stops the command before any confirmation.
        if (res != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, res);
            return;
        }
        // The confirmation shows the name trimmed of surrounding whitespace, so "  Azure  " is
        // echoed as "Azure".
        playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.created")
                .param("sect", name.trim()));
    }
}
