/*
 * Collects the spirit beast subcommands (summon, dismiss, feed, release) under "beast". With no
 * subcommand it runs BeastStatus.send for the sending player on their world thread, through the
 * shared helper that refuses non-player senders.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Commands.Cultivation.Beast.BeastDismissCmd;
import plugin.siren.Commands.Cultivation.Beast.BeastFeedCmd;
import plugin.siren.Commands.Cultivation.Beast.BeastReleaseCmd;
import plugin.siren.Commands.Cultivation.Beast.BeastStatus;
import plugin.siren.Commands.Cultivation.Beast.BeastSummonCmd;
import plugin.siren.Commands.CultivationCmd;

/**
 * cultivation beast — the spirit beast commands; bare, it reports the beast.
 */
public class BeastCmd
extends AbstractCommandCollection {
    public BeastCmd() {
        super("beast", "server.commands.cultivation.beast.desc");
        this.addSubCommand(new BeastSummonCmd());
        this.addSubCommand(new BeastDismissCmd());
        this.addSubCommand(new BeastFeedCmd());
        this.addSubCommand(new BeastReleaseCmd());
        // Requires the "cultivation" permission, which matches the root cultivation command and
        // the abode collection.
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // The method reference fits PlayerAction, so BeastStatus.send receives the player's store,
        // entity ref and PlayerRef after runAsPlayer has resolved them.
        return CultivationCmd.runAsPlayer(context, BeastStatus::send);
    }
}
