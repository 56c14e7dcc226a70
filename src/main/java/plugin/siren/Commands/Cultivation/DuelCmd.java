/*
 * Runs the player-facing duel command. A required action word selects one of four handlers, and
 * each handler calls a static DuelManager operation keyed by player UUIDs, then messages one or
 * both players. Non-player senders and invalid senders get no reply, and while DuelManager reports
 * the feature disabled every action is refused. Any non-success result from DuelManager is turned
 * into a translated message by sendError. Challenge, accept and decline need the player argument;
 * yield works from the sender's current duel alone.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Duel.DuelManager;

public class DuelCmd
        extends AbstractCommand {

    /**
     * Matched in execute after lowercasing, so any capitalisation of an action word is accepted.
     */
    private final RequiredArg<String> actionArg = this.withRequiredArg(
            "action", "server.commands.cultivation.duel.arg.action.desc", ArgTypes.STRING);
    /**
     * Optional because yield needs no target; the other handlers check provided() themselves and
     * show the usage message when it is absent.
     */
    private final OptionalArg<PlayerRef> playerArg = this.withOptionalArg(
            "player", "server.commands.cultivation.duel.arg.player.desc", ArgTypes.PLAYER_REF);
    /**
     * Taken as plain text so parseWager alone decides how it becomes a number, with bad input
     * falling back to zero.
     */
    private final OptionalArg<String> wagerArg = this.withOptionalArg(
            "wager", "server.commands.cultivation.duel.arg.wager.desc", ArgTypes.STRING);

    public DuelCmd() {
        super("duel", "server.commands.cultivation.duel.desc");
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    @Nonnull
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // Senders that are not players, such as the console, get a completed future and no
        // message.
        if (!context.isPlayer()) {
            return CompletableFuture.completedFuture(null);
        }
        PlayerRef self = context.senderAs(PlayerRef.class);
        if (self == null || !self.isValid()) {
            return CompletableFuture.completedFuture(null);
        }
        // Checked before dispatch, so a disabled feature also blocks yielding a duel that is
        // already running.
        if (!DuelManager.isEnabled()) {
            self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.disabled"));
            return CompletableFuture.completedFuture(null);
        }
        // "yield" and "forfeit" share a handler; any other unknown word shows the usage message
        // instead of failing.
        switch (this.actionArg.get(context).toLowerCase()) {
            case "challenge" -> this.handleChallenge(context, self);
            case "accept" -> this.handleAccept(context, self);
            case "yield", "forfeit" -> this.handleYield(self);
            case "decline" -> this.handleDecline(context, self);
            default -> self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.usage"));
        }
        // Every handler runs synchronously, so the returned future is already complete.
        return CompletableFuture.completedFuture(null);
    }

    /**
     * The sender challenges the named player. DuelManager may reject the request with results such
     * as SELF or WAGER_TOO_HIGH; on success both players are told the same wager.
     */
    private void handleChallenge(CommandContext context, PlayerRef self) {
        if (!this.playerArg.provided(context)) {
            self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.usage"));
            return;
        }
        PlayerRef target = this.playerArg.get(context);
        if (target == null || !target.isValid()) {
            self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.targetOffline"));
            return;
        }
        // For example, "challenge Bob 50" gives 50, "-5" gives 0 and "abc" gives 0.
        int wager = this.parseWager(context);
        DuelManager.Result result = DuelManager.challenge(self.getUuid(), target.getUuid(), wager);
        if (result != DuelManager.Result.SUCCESS) {
            DuelCmd.sendError(self, result);
            return;
        }
        self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.challengeSent")
                .param("player", target.getUsername())
                .param("wager", String.valueOf(wager)));
        target.sendMessage(Message.translation("server.cultivation.duel.playerMsg.challengeReceived")
                .param("player", self.getUsername())
                .param("wager", String.valueOf(wager)));
    }

    /**
     * Here the sender is the one being challenged, so DuelManager.accept receives the sender first
     * and the named challenger second.
     */
    private void handleAccept(CommandContext context, PlayerRef self) {
        if (!this.playerArg.provided(context)) {
            self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.usage"));
            return;
        }
        PlayerRef challenger = this.playerArg.get(context);
        // Only null is checked here; validity is tested later and only decides whether the
        // challenger is messaged.
        if (challenger == null) {
            self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.targetOffline"));
            return;
        }
        DuelManager.Result result = DuelManager.accept(self.getUuid(), challenger.getUuid());
        if (result != DuelManager.Result.SUCCESS) {
            DuelCmd.sendError(self, result);
            return;
        }
        // The acceptor never supplies a wager, so it is read back from the stored duel, with 0
        // shown if no duel is found.
        DuelManager.Duel duel = DuelManager.getDuel(self.getUuid());
        int wager = duel != null ? duel.wager() : 0;
        self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.started")
                .param("player", challenger.getUsername())
                .param("wager", String.valueOf(wager)));
        if (challenger.isValid()) {
            challenger.sendMessage(Message.translation("server.cultivation.duel.playerMsg.started")
                    .param("player", self.getUsername())
                    .param("wager", String.valueOf(wager)));
        }
    }

    /**
     * Forfeits the sender's current duel. No player argument is used, because the opponent comes
     * from the duel record.
     */
    private void handleYield(PlayerRef self) {
        DuelManager.Duel duel = DuelManager.getDuel(self.getUuid());
        if (duel == null) {
            DuelCmd.sendError(self, DuelManager.Result.NOT_DUELING);
            return;
        }
        // The duel record was read before endDuel, so its opponent and wager are still available
        // for the payout and the messages. The opponent is passed before the yielding player.
        DuelManager.endDuel(self.getUuid());
        DuelManager.payout(duel.opponent(), self.getUuid(), duel.wager());
        self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.youYielded"));
        // Only the opponent's UUID is stored, so their ref is looked up through the Universe; an
        // offline opponent simply gets no message.
        PlayerRef opponent = Universe.get().getPlayer(duel.opponent());
        if (opponent != null && opponent.isValid()) {
            opponent.sendMessage(Message.translation("server.cultivation.duel.playerMsg.opponentYielded")
                    .param("player", self.getUsername()));
        }
    }

    /**
     * Mirrors accept: the sender is the challenged player, and the challenger is only notified
     * while their ref is still valid.
     */
    private void handleDecline(CommandContext context, PlayerRef self) {
        if (!this.playerArg.provided(context)) {
            self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.usage"));
            return;
        }
        PlayerRef challenger = this.playerArg.get(context);
        if (challenger == null) {
            self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.targetOffline"));
            return;
        }
        DuelManager.Result result = DuelManager.decline(self.getUuid(), challenger.getUuid());
        if (result != DuelManager.Result.SUCCESS) {
            DuelCmd.sendError(self, result);
            return;
        }
        self.sendMessage(Message.translation("server.cultivation.duel.playerMsg.declined")
                .param("player", challenger.getUsername()));
        if (challenger.isValid()) {
            challenger.sendMessage(Message.translation("server.cultivation.duel.playerMsg.declinedByTarget")
                    .param("player", self.getUsername()));
        }
    }

    /**
     * Returns 0 when the wager is absent, negative or unparsable. Surrounding spaces are trimmed,
     * so " 25 " gives 25. Values beyond the int range throw NumberFormatException and also give 0.
     */
    private int parseWager(CommandContext context) {
        if (!this.wagerArg.provided(context)) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(this.wagerArg.get(context).trim()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Maps each failure result to its translation key. Any result not listed, including SUCCESS,
     * falls back to the usage message.
     */
    private static void sendError(PlayerRef playerRef, DuelManager.Result result) {
        Message msg = Message.translation(switch (result) {
            case DISABLED -> "server.cultivation.duel.playerMsg.disabled";
            case SELF -> "server.cultivation.duel.playerMsg.self";
            case ALREADY_DUELING -> "server.cultivation.duel.playerMsg.alreadyDueling";
            case TARGET_DUELING -> "server.cultivation.duel.playerMsg.targetDueling";
            case WAGER_TOO_HIGH -> "server.cultivation.duel.playerMsg.wagerTooHigh";
            case NO_CHALLENGE -> "server.cultivation.duel.playerMsg.noChallenge";
            case NOT_DUELING -> "server.cultivation.duel.playerMsg.notDueling";
            default -> "server.cultivation.duel.playerMsg.usage";
        });
        playerRef.sendMessage(msg);
    }
}
