/*
 * Shows the calling player a sect leaderboard of at most ten rows. It refuses when the sect system
 * is off, then asks SectManager for the top sects. It sends a header, then one line per sect with
 * its position, name, score and member count.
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

import java.util.List;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * {@code top} — the sect leaderboard, ranked by {@link SectManager#score}.
 */
public class SectTopCmd extends AbstractPlayerCommand {

    /** Rows shown on the leaderboard. */
    private static final int MAX_ROWS = 10;

    public SectTopCmd() {
        super("top", "server.commands.sect.top.desc");
        addAliases("leaderboard");
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        if (!SectManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.disabled"));
            return;
        }
        // The list is shown in the order returned. An empty result sends a single notice and skips
        // the header entirely.
        List<Sect> top = SectManager.topSects(MAX_ROWS);
        if (top.isEmpty()) {
            playerRef.sendMessage(Message.translation("server.commands.sect.top.playerMsg.empty"));
            return;
        }
        playerRef.sendMessage(Message.translation("server.commands.sect.top.playerMsg.header")
                .color("#F6D77B")
                .bold(true));
        // Rank is the row's position in the list, starting at 1, so sects with equal scores still
        // get distinct consecutive ranks.
        int rank = 1;
        for (Sect sect : top) {
            // The score is recomputed through SectManager.score for each row rather than read from
            // the list. The members count is the size of the sect's member UUID collection, so
            // three members shows 3.
            playerRef.sendMessage(Message.translation("server.commands.sect.top.playerMsg.entry")
                    .param("rank", String.valueOf(rank))
                    .param("sect", sect.getName())
                    .param("score", String.valueOf(SectManager.score(sect)))
                    .param("members", String.valueOf(sect.getMemberUuids().size()))
                    .color("#E4D6B0"));
            rank++;
        }
    }
}
