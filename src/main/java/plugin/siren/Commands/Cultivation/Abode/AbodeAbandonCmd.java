/*
 * Handles the abandon subcommand. It asks DwellingManager to release the calling player's claim,
 * keyed only by their UUID, and tells the player how it went. Any result other than ABANDONED goes
 * to AbodeMessages.sendError, which only has text for some results, so other outcomes can reach
 * the player as silence.
 */
package plugin.siren.Commands.Cultivation.Abode;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Dwelling.DwellingManager;

/**
 * abode abandon — releases the player's abode claim.
 */
public class AbodeAbandonCmd extends AbstractPlayerCommand {

    /**
     * Registers under the name abandon with a translation key for its description, and requires
     * the cultivation permission.
     */
    public AbodeAbandonCmd() {
        super("abandon", "server.commands.cultivation.abode.abandon.desc");
        this.requirePermission("cultivation");
        this.setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // Only the UUID is passed, so the player's world and position play no part in abandoning.
        DwellingManager.Result result = DwellingManager.abandon(playerRef.getUuid());
        if (result != DwellingManager.Result.ABANDONED) {
            AbodeMessages.sendError(playerRef, result);
            return;
        }
        playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.abandoned"));
    }
}
