/*
 * Prints a summary of the caller's sect as several messages: a header, the member roster with its
 * count and the configured maximum, the hall location and qi bonus or a no-hall line, the taught
 * technique if there is one, and the score. It stops early with a single message when sects are
 * disabled or the caller has no sect, so every later step can assume a non-null sect. The data
 * comes from SectManager, the leaderboard and the sect config, and nothing is changed.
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * {@code /sect info} : show the caller's sect.
 *
 * <p>Member display resolves each UUID to its username through
 * {@link CultivationLeaderboard}, falling back to a short UUID prefix for members
 * without a leaderboard entry. A star marks the leader.
 */
public class SectInfoCmd extends AbstractPlayerCommand {

    public SectInfoCmd() {
        super("info", "server.commands.sect.info.desc");
        addAliases("i");
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // This is checked before the membership lookup, so a disabled system reports as disabled
        // rather than as not in a sect.
        if (!SectManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.disabled"));
            return;
        }
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        if (sect == null) {
            playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.notInSect"));
            return;
        }

        playerRef.sendMessage(Message.translation("server.commands.sect.info.playerMsg.header")
                .param("sect", sect.getName())
                .color("#F6D77B").bold(true));

        // Roster: username from the leaderboard, a star on the leader. Members without
        // a leaderboard entry render as a short UUID prefix.
        List<String> names = new ArrayList<>();
        for (String memberUuid : sect.getMemberUuids()) {
            // The default display is the first eight characters, so
            // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567". Strings of eight
            // characters or fewer stay whole.
            String display = memberUuid.length() > 8 ? memberUuid.substring(0, 8) : memberUuid;
            try {
                CultivationLeaderboard.Entry e = CultivationLeaderboard.get(UUID.fromString(memberUuid));
                if (e != null) {
                    display = e.username();
                }
                // The star check sits inside the try, so a member string that fails UUID parsing
                // gets neither a username nor a star, even if it is the leader.
                if (sect.getLeaderUuid().equals(memberUuid)) {
                    display += " ★";
                }
            } catch (IllegalArgumentException ignored) {
                // Malformed UUID string: show the prefix rather than throwing mid-render.
            }
            names.add(display);
        }
        // The count is the size of the full member list, so it matches the number of roster
        // entries joined below.
        playerRef.sendMessage(Message.translation("server.commands.sect.info.playerMsg.members")
                .param("count", String.valueOf(sect.getMemberUuids().size()))
                .param("max", String.valueOf(Cultivation.getSectConfig().get().getSectMaxMembers()))
                .param("members", String.join(", ", names))
                .color("#E4D6B0"));

        // The bonus is computed for the caller and rounded with Math.round, so 12.5 shows as 13
        // and 12.4 shows as 12.
        if (sect.hasHall()) {
            playerRef.sendMessage(Message.translation("server.commands.sect.info.playerMsg.hall")
                    .param("chunkX", String.valueOf(sect.getHallChunkX()))
                    .param("chunkZ", String.valueOf(sect.getHallChunkZ()))
                    .param("world", sect.getHallWorld())
                    .param("bonus", String.valueOf(Math.round(SectManager.getQiBonusPercent(playerRef.getUuid()))))
                    .color("#E4D6B0"));
        } else {
            playerRef.sendMessage(Message.translation("server.commands.sect.info.playerMsg.noHall")
                    .color("#B9A97E"));
        }

        String taughtId = SectManager.getTaughtTechnique(playerRef.getUuid());
        // fromId is skipped when no technique is taught. An id that fromId does not resolve also
        // gives null, and then no inscription line is sent.
        Technique taught = taughtId == null ? null : Technique.fromId(taughtId);
        if (taught != null) {
            playerRef.sendMessage(Message.translation("server.commands.sect.info.playerMsg.inscription")
                    .param("technique", taught.toNameMessage())
                    .color("#E4D6B0"));
        }

        // The score comes from SectManager.score on the whole sect, not from the caller's own
        // standing.
        playerRef.sendMessage(Message.translation("server.commands.sect.info.playerMsg.score")
                .param("score", String.valueOf(SectManager.score(sect)))
                .color("#E4D6B0"));
    }
}
