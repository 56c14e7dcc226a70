/*
 * Builds the /sect command tree from the create, invite, join, leave, kick, disband, info, top,
 * inscribe and war subcommands. A bare call goes through CultivationCmd.runAsPlayer, so
 * non-players get the player-only error and players have the sect page opened from their world
 * thread.
 */
package plugin.siren.Commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;
import com.hypixel.hytale.server.core.entity.entities.Player;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Commands.Sect.SectCreateCmd;
import plugin.siren.Commands.Sect.SectDisbandCmd;
import plugin.siren.Commands.Sect.SectInfoCmd;
import plugin.siren.Commands.Sect.SectInscribeCmd;
import plugin.siren.Commands.Sect.SectInviteCmd;
import plugin.siren.Commands.Sect.SectJoinCmd;
import plugin.siren.Commands.Sect.SectKickCmd;
import plugin.siren.Commands.Sect.SectLeaveCmd;
import plugin.siren.Commands.Sect.SectTopCmd;
import plugin.siren.Commands.Sect.SectWarCmd;
import plugin.siren.Utils.UI.SectUIPage;

/**
 * /sect — the root of the sect commands; bare, it opens the sect page.
 */
public class SectCmd
extends AbstractCommandCollection {

    public SectCmd() {
        super("sect", "server.commands.sect.desc");
        this.addSubCommand(new SectCreateCmd());
        this.addSubCommand(new SectInviteCmd());
        this.addSubCommand(new SectJoinCmd());
        this.addSubCommand(new SectLeaveCmd());
        this.addSubCommand(new SectKickCmd());
        this.addSubCommand(new SectDisbandCmd());
        this.addSubCommand(new SectInfoCmd());
        this.addSubCommand(new SectTopCmd());
        this.addSubCommand(new SectInscribeCmd());
        this.addSubCommand(new SectWarCmd());
        // Sect commands need "cultivation.sect", which is a separate node from the "cultivation"
        // permission on the cultivation root.
        this.requirePermission("cultivation.sect");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        return CultivationCmd.runAsPlayer(context, (store, ref, playerRef) -> {
            // The Player component supplies the page manager. Reading it inside the scheduled
            // action keeps this store access on the world thread.
            Player player = store.getComponent(ref, Player.getComponentType());
            // When the entity has no Player component, nothing is opened and the sender gets no
            // message.
            if (player != null) {
                // A new SectUIPage is built on each bare call and bound to the sender's PlayerRef.
                player.getPageManager().openCustomPage(ref, store, new SectUIPage(playerRef));
            }
        });
    }
}
