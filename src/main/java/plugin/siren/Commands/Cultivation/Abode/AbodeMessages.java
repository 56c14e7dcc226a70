/*
 * Holds the message text shared by the abode commands and the status report, built from
 * translation keys and sent straight to a PlayerRef. sendError turns an unsuccessful
 * DwellingManager result into one line. sendStatus sends four lines about one dwelling: a header,
 * its location and radius, its spring, and its upkeep state. The upkeep line is read from the
 * dwelling config at the time the caller supplies.
 */
package plugin.siren.Commands.Cultivation.Abode;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;

/** Shared player-facing messages for the abode commands. */
public final class AbodeMessages {

    /**
     * Private constructor, because the class only offers static helpers.
     */
    private AbodeMessages() {
    }

    /** Sends the player message for an unsuccessful manager result. */
    public static void sendError(@Nonnull PlayerRef playerRef,
                                 @Nonnull DwellingManager.Result result) {
        // Only DISABLED, NOT_CLAIMED, ALREADY_HERE_OTHER and WARDED have text here, so a caller
        // that passes any other failure result sends the player nothing.
        switch (result) {
            case DISABLED ->
                    playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.disabled"));
            case NOT_CLAIMED ->
                    playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.noAbode"));
            case ALREADY_HERE_OTHER ->
                    playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.groundTaken"));
            case WARDED ->
                    playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.warded"));
            default -> { /* other results send nothing here */ }
        }
    }

    /** The multi-line status block, shared by claim confirmations and the status verb. */
    public static void sendStatus(@Nonnull PlayerRef playerRef,
                                  @Nonnull Dwelling dwelling,
                                  long nowMillis) {
        // Sect dwellings get a header carrying the sect name; personal ones use a plain header.
        playerRef.sendMessage(dwelling.isSect()
                ? Message.translation("server.cultivation.dwelling.playerMsg.headerSect")
                .param("sect", dwelling.getSectName())
                : Message.translation("server.cultivation.dwelling.playerMsg.header"));
        playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.location")
                .param("world", dwelling.getWorld())
                .param("chunkX", String.valueOf(dwelling.getChunkX()))
                .param("chunkZ", String.valueOf(dwelling.getChunkZ()))
                .param("radius", String.valueOf(dwelling.getRadiusChunks())));
        // Qi, cap and hourly rate are each rounded to whole numbers for display, so a spring
        // holding 49.5 of a 100 cap shows as 50 of 100.
        playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.spring")
                .param("qi", String.valueOf(Math.round(dwelling.getSpringQi())))
                .param("cap", String.valueOf(Math.round(DwellingManager.getPoolCap(dwelling))))
                .param("rate", String.valueOf(Math.round(DwellingManager.getRatePerHour(dwelling)))));
        // Upkeep line: disabled notice, remaining upkeep hours, or remaining grace hours once lapsed.
        if (!Cultivation.getDwellingConfig().get().isUpkeepEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.upkeepDisabled"));
        } else if (DwellingManager.isSustained(dwelling, nowMillis)) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.upkeep")
                    .param("hours", String.valueOf(Math.round(
                            DwellingManager.getRemainingUpkeepHours(dwelling, nowMillis)))));
        } else {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.upkeepLapsed")
                    .param("hours", String.valueOf(Math.round(
                            DwellingManager.getRemainingGraceHours(dwelling, nowMillis)))));
        }
    }
}
