/*
 * Turns a failed sect operation into one translated chat line for the player. Command classes call
 * sendError after a SectManager operation or their own checks. A SUCCESS result sends nothing.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Sect.SectManager;

/**
 * Maps {@link SectManager.Result} to translatable chat messages.
 */
public final class SectMessages {

    /**
     * This class holds only static helpers and is never instantiated.
     */
    private SectMessages() {}

    /** Sends the chat line that explains {@code result}, if it is a failure. No-op on success. */
    public static void sendError(@Nonnull PlayerRef playerRef, @Nonnull SectManager.Result result) {
        // The switch expression has no default, so it must name every Result constant to compile,
        // and any new constant forces a key to be chosen here. NO_HALL uses a key from the war
        // message namespace, the same key SectWarCmd sends for its own NO_HALL result.
        String key = switch (result) {
            case DISABLED -> "server.commands.sect.playerMsg.disabled";
            case ALREADY_IN_SECT -> "server.commands.sect.playerMsg.alreadyInSect";
            case NOT_IN_SECT -> "server.commands.sect.playerMsg.notInSect";
            case NOT_LEADER -> "server.commands.sect.playerMsg.notLeader";
            case NAME_TAKEN -> "server.commands.sect.playerMsg.nameTaken";
            case NAME_INVALID -> "server.commands.sect.playerMsg.nameInvalid";
            case NO_SUCH_SECT -> "server.commands.sect.playerMsg.noSuchSect";
            case NOT_INVITED -> "server.commands.sect.playerMsg.notInvited";
            case SECT_FULL -> "server.commands.sect.playerMsg.sectFull";
            case NOT_MANAGER -> "server.commands.sect.playerMsg.notManager";
            case TARGET_NOT_IN_SECT -> "server.commands.sect.playerMsg.targetNotInSect";
            case TARGET_IS_LEADER -> "server.commands.sect.playerMsg.targetIsLeader";
            case TARGET_OUTRANKS_YOU -> "server.commands.sect.playerMsg.targetOutranksYou";
            case JOIN_CLOSED -> "server.commands.sect.playerMsg.joinClosed";
            case ALREADY_REQUESTED -> "server.commands.sect.playerMsg.alreadyRequested";
            case NO_SUCH_REQUEST -> "server.commands.sect.playerMsg.noSuchRequest";
            case VEIN_TOO_WEAK -> "server.commands.sect.playerMsg.veinTooWeak";
            case CHUNK_ALREADY_CLAIMED -> "server.commands.sect.playerMsg.chunkClaimed";
            case LEADER_MUST_DISBAND -> "server.commands.sect.playerMsg.leaderMustDisband";
            case NO_HALL -> "server.cultivation.war.playerMsg.noHall";
            case NOT_A_TECHNIQUE_MANUAL -> "server.commands.sect.playerMsg.notTechniqueManual";
            case INSCRIPTION_DISABLED -> "server.commands.sect.playerMsg.inscriptionDisabled";
            case SUCCESS -> null;
        };
        // A null key can only come from SUCCESS, so only failures reach the player.
        if (key != null) {
            playerRef.sendMessage(Message.translation(key));
        }
    }
}
