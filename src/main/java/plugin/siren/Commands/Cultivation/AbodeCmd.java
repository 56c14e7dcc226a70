/*
 * Groups the abode subcommands (claim, collect, deposit, abandon) under one "abode" node. Called
 * with no subcommand, it sends the abode status through the shared player-only helper, on the
 * sender's world thread.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Commands.Cultivation.Abode.AbodeAbandonCmd;
import plugin.siren.Commands.Cultivation.Abode.AbodeClaimCmd;
import plugin.siren.Commands.Cultivation.Abode.AbodeCollectCmd;
import plugin.siren.Commands.Cultivation.Abode.AbodeDepositCmd;
import plugin.siren.Commands.Cultivation.Abode.AbodeStatus;
import plugin.siren.Commands.CultivationCmd;

/**
 * cultivation abode — the abode commands; bare, it reports the abode status.
 */
public class AbodeCmd
extends AbstractCommandCollection {
    public AbodeCmd() {
        super("abode", "server.commands.cultivation.abode.desc");
        this.addSubCommand(new AbodeClaimCmd());
        this.addSubCommand(new AbodeCollectCmd());
        this.addSubCommand(new AbodeDepositCmd());
        this.addSubCommand(new AbodeAbandonCmd());
        // The subcommands are added first, then the whole collection is gated on the "cultivation"
        // permission, the same node the root cultivation command requires.
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // AbodeStatus::send fits PlayerAction, so it receives the store, entity ref and PlayerRef
        // that runAsPlayer resolved. Non-player senders get the player-only error instead.
        return CultivationCmd.runAsPlayer(context, AbodeStatus::send);
    }
}
