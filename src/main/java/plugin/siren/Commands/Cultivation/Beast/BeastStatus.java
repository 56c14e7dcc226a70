/*
 * Prints a companion summary to one player as a series of translated chat lines. It stops with a
 * single message if beasts are disabled, if the player has no beast, or if the beast's species
 * comes back null. Otherwise it sends a header, a realm and XP line, an optional owner-cap notice
 * and the summoned state. Then it adds one passive-bonus line chosen by kind, plus a resonance
 * line when the player's chosen Dao equals the species element. All values come from BeastManager
 * queries on the given store and entity; the class keeps no state of its own.
 */
package plugin.siren.Commands.Cultivation.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Beast.BeastKind;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Config.BeastSpecies;

/**
 * Shared printer for the player's companion state - species, kind, element,
 * realm band, XP progress, summoned flag, and a one-line passive-bonus
 * summary.
 */
public final class BeastStatus {

    /**
     * The constructor is private because send is static and the class is not meant to be created.
     */
    private BeastStatus() {
    }

    /**
     * Every lookup below reads from this store and entity pair, and all output goes only to the
     * given playerRef.
     */
    public static void send(@Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef) {
        if (!BeastManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.disabled"));
            return;
        }
        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);
        if (!beast.hasBeast()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.none"));
            return;
        }
        BeastSpecies species = BeastManager.getSpecies(beast);
        // A null species ends the output here, because the header, the bonus line and the
        // resonance check all read species data.
        if (species == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.speciesGone"));
            return;
        }

        // The element may be null; the header then shows "-" in its place.
        DaoElement element = species.getElement();
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.header")
                .param("beast", Message.translation(species.getTranslationKey()))
                .param("kind", Message.translation(species.getKind().getTranslationKey()))
                .param("element", element == null
                        ? Message.raw("-")
                        : Message.translation(element.getTranslationKey())));
        // XP and the amount needed for the next step are rounded for display, so 12.6 out of 99.5
        // prints as 13 and 100.
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.realm")
                .param("realm", Message.translation(beast.getRealm().getTranslationKey()))
                .param("stage", Message.translation(beast.getStage().getTranslationKey()))
                .param("xp", String.valueOf(Math.round(beast.getXp())))
                .param("required", String.valueOf(Math.round(BeastManager.getXpRequiredForNext(beast)))));
        // This may be null if the player has no cultivation component; it is passed to
        // isAtOwnerCap unchanged.
        CultivationComponent cultivation =
                store.getComponent(ref, CultivationComponent.getComponentType());
        if (BeastManager.isAtOwnerCap(beast, cultivation)) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.atOwnerCap")
                    .param("beast", Message.translation(species.getTranslationKey())));
        }
        playerRef.sendMessage(Message.translation(beast.isSummoned()
                ? "server.cultivation.beast.playerMsg.stateSummoned"
                : "server.cultivation.beast.playerMsg.stateDismissed"));

        // Single passive-bonus line keyed off kind - keeps the player
        // informed of what their pick actually does without re-printing
        // every per-kind config number.
        BeastKind kind = species.getKind();
        if (kind == BeastKind.GUARDIAN) {
            // The guardian damage percent is printed rounded to a whole number, so 7.5 shows as 8.
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.bonusGuardian")
                    .param("percent", String.valueOf(Math.round(BeastManager.getGuardianDamagePercent(store, ref)))));
        } else if (kind == BeastKind.WARDEN) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.bonusWarden")
                    .param("percent", String.valueOf(Math.round(BeastManager.getWardenReductionPercent(store, ref)))));
        } else {
            // Any kind other than GUARDIAN or WARDEN lands here. The multiplier is shown as a
            // bonus percent, so 1.25 gives (1.25 - 1.0) * 100 = 25 and 1.0 gives 0.
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.bonusGatherer")
                    .param("percent", String.valueOf(Math.round((BeastManager.getGathererQiMultiplier(store, ref) - 1.0f) * 100f))));
        }

        // Resonance is conditional on chosen Dao matching the beast's element -
        // call it out so the player knows whether it is currently active.
        DaoElement chosen = BeastManager.getChosenDao(store, ref);
        // The null check keeps a player with no chosen Dao from matching a species whose element
        // is also null, which == alone would allow.
        if (chosen != null && chosen == element) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.resonanceActive")
                    .param("element", Message.translation(chosen.getTranslationKey())));
        }
    }
}
