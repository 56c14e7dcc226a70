/*
 * Handles the war subcommand once wars are enabled and the caller belongs to a sect. It either
 * prints that sect's siege status or lets the sect leader declare war on a named sect through
 * WarManager. Status shows the current siege, or the remaining cooldown when no siege is running.
 * SectManager failures go through SectMessages, and WarManager failures through errorKey.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.WarConfig;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.War.Siege;
import plugin.siren.Utils.War.WarManager;

/**
 * {@code war [sect]} — sect territory wars.
 *
 * <p>With no arguments (or {@code status}) it shows the caller's own sect's
 * siege state. With a sect name it declares war on that sect. Declaring war
 * is a leader's call.
 */
public class SectWarCmd extends AbstractPlayerCommand {

    /** The argument meaning "show the caller's own siege". */
    private static final String STATUS_ACTION = "status";

    /**
     * This is an optional free-text argument. When it is absent, the command falls back to the
     * status readout.
     */
    @Nonnull
    private final OptionalArg<String> sectArg =
            withOptionalArg("sect", "server.commands.sect.war.arg.sect.desc", ArgTypes.STRING);

    public SectWarCmd() {
        super("war", "server.commands.sect.war.desc");
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        if (!WarManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.war.playerMsg.disabled"));
            return;
        }

        // Both branches need the caller's sect, so a player without a sect gets NOT_IN_SECT even
        // when only asking for status.
        Sect attacker = SectManager.getSectOf(playerRef.getUuid());
        if (attacker == null) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_IN_SECT);
            return;
        }

        // Trimming turns an argument of only spaces into an empty string, which is treated as
        // status. The word status matches in any letter case.
        String typed = sectArg.provided(commandContext) ? sectArg.get(commandContext).trim() : STATUS_ACTION;
        if (typed.isEmpty() || typed.equalsIgnoreCase(STATUS_ACTION)) {
            sendStatus(playerRef, attacker);
            return;
        }

        // Only the sect leader may declare war.
        if (!attacker.isLeader(playerRef.getUuid())) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_LEADER);
            return;
        }
        // The leader check runs before this lookup, so a non-leader sees NOT_LEADER even for a
        // name that matches no sect.
        Sect defender = SectManager.getByName(typed);
        if (defender == null) {
            SectMessages.sendError(playerRef, SectManager.Result.NO_SUCH_SECT);
            return;
        }

        // On SUCCESS this command sends nothing itself. Any other result is mapped to a war
        // message key.
        WarManager.Result result = WarManager.declare(attacker, defender);
        if (result != WarManager.Result.SUCCESS) {
            playerRef.sendMessage(Message.translation(errorKey(result)));
        }
    }

    /** A short readout of the caller's own sect's siege state. */
    private static void sendStatus(PlayerRef playerRef, Sect sect) {
        WarConfig cfg = Cultivation.getWarConfig().get();
        Siege siege = WarManager.getSiegeInvolving(sect);
        if (siege == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.war.playerMsg.statusNone"));
            // The cooldown is reported only while no siege involves the sect. For example,
            // 5,430,000 ms left gives 1 hour (5,430,000 / 3,600,000) and 30 minutes (1,830,000 /
            // 60,000), with leftover seconds dropped.
            long remaining = WarManager.getCooldownRemainingMillis(sect.getName());
            if (remaining > 0) {
                playerRef.sendMessage(Message.translation("server.cultivation.war.playerMsg.statusCooldown")
                        .param("hours", String.valueOf(remaining / 3_600_000L))
                        .param("minutes", String.valueOf((remaining % 3_600_000L) / 60_000L)));
            }
            return;
        }
        // The side is decided by comparing the attacker name to this sect's name, ignoring case.
        // The sect parameter then names the opposing side.
        boolean weAreAttacker = siege.getAttackerSect().equalsIgnoreCase(sect.getName());
        String key = weAreAttacker
                ? "server.cultivation.war.playerMsg.statusAttacking"
                : "server.cultivation.war.playerMsg.statusDefending";
        // Hold times are cast to int, so 12.8 seconds shows as 12. The window's milliseconds are
        // divided by 1000, so 90,500 ms shows as 90.
        playerRef.sendMessage(Message.translation(key)
                .param("sect", weAreAttacker ? siege.getDefenderSect() : siege.getAttackerSect())
                .param("held", String.valueOf((int) siege.getHoldSeconds()))
                .param("required", String.valueOf((int) cfg.getWarRequiredHoldSeconds()))
                .param("window", String.valueOf(siege.getWindowRemainingMillis() / 1000L)));
        // The grace setting, in seconds, is multiplied by 1000f and truncated to a long before the
        // siege is asked whether it is contested. For example, 2.5 becomes 2500 ms.
        if (siege.isContested((long) (cfg.getWarDefenderGraceSeconds() * 1000f))) {
            playerRef.sendMessage(Message.translation("server.cultivation.war.playerMsg.statusContested"));
        }
    }

    private static String errorKey(WarManager.Result result) {
        return switch (result) {
            case DISABLED -> "server.cultivation.war.playerMsg.disabled";
            case SELF -> "server.cultivation.war.playerMsg.self";
            case NO_HALL -> "server.cultivation.war.playerMsg.noHall";
            case ALREADY_BESIEGED -> "server.cultivation.war.playerMsg.alreadyBesieged";
            case ALREADY_ATTACKING -> "server.cultivation.war.playerMsg.alreadyAttacking";
            case ON_COOLDOWN -> "server.cultivation.war.playerMsg.onCooldown";
            case DEFENDER_OFFLINE -> "server.cultivation.war.playerMsg.defenderOffline";
            // Any other result, including SUCCESS, which execute never passes here, falls back to
            // the disabled message.
            default -> "server.cultivation.war.playerMsg.disabled";
        };
    }
}
