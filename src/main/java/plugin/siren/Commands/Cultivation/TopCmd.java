/*
 * Handles the player command "top" (alias "leaderboard"), which shows the highest-ranked
 * cultivators. It fetches at most MAX_ROWS entries from CultivationLeaderboard and sends a header
 * followed by one coloured line per entry. Each line carries a 1-based rank and the stored realm
 * and stage ordinals converted back to translated names.
 */
package plugin.siren.Commands.Cultivation;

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

import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationLeaderboard;

public class TopCmd extends AbstractPlayerCommand {

    /**
     * Caps the number of rows asked from the leaderboard, which bounds how many chat messages one
     * call sends.
     */
    private static final int MAX_ROWS = 10;

    public TopCmd() {
        super("top", "server.commands.cultivation.top.desc");
        addAliases("leaderboard");
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        List<CultivationLeaderboard.Entry> top = CultivationLeaderboard.top(MAX_ROWS);
        // An empty leaderboard gets a single message and no header.
        if (top.isEmpty()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.top.playerMsg.empty"));
            return;
        }

        playerRef.sendMessage(Message.translation("server.commands.cultivation.top.playerMsg.header")
                .color("#F6D77B").bold(true));
        CultivationRealm[] realms = CultivationRealm.values();
        CultivationStage[] stages = CultivationStage.values();
        // Ranks follow the order of the list returned by top(), starting at 1, so the ranking
        // depends on how the leaderboard sorts its entries.
        int rank = 1;
        for (CultivationLeaderboard.Entry entry : top) {
            // A stored ordinal above the last enum index is clamped to it: with five realms, an
            // ordinal of 7 gives min(7, 4) = 4, the last realm, instead of throwing an index
            // error.
            CultivationRealm realm = realms[Math.min(entry.realmOrdinal(), realms.length - 1)];
            CultivationStage stage = stages[Math.min(entry.stageOrdinal(), stages.length - 1)];
            playerRef.sendMessage(Message.translation("server.commands.cultivation.top.playerMsg.entry")
                    .param("rank", String.valueOf(rank))
                    .param("player", entry.username())
                    .param("realm", Message.translation(realm.getTranslationKey()))
                    .param("stage", Message.translation(stage.getTranslationKey()))
                    .color("#E4D6B0"));
            rank++;
        }
    }
}
