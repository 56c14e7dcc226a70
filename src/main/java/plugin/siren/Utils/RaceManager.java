/*
 * Handles changing a player's race, either by the player, who is gated by cultivation realm and a
 * stock of change tokens, or by an admin, who bypasses both gates. Both paths fire a cancellable
 * pre-change event, set the race, recompute realm stats through CultivationManager, then fire a
 * post-change event whose last flag marks an admin change. grantRaceChoice adds the tokens that
 * selectRace spends.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.API.CultivationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Config.RaceConfig;

public class RaceManager {

    /**
     * Each value names the first check in selectRace that decided the outcome.
     */
    public enum SelectResult { SUCCESS, NOT_ELIGIBLE, NO_CHANGES_LEFT, SAME_RACE, CANCELLED }

    public static boolean isEligibleForRaceSelection(CultivationComponent cultivationComponent, PlayerRace race) {
        RaceConfig config = Cultivation.getRaceConfig(race);
        CultivationRealm unlockRealm = CultivationRealm.fromName(config.getUnlockRealm());
        // A race whose configured unlock realm doesn't resolve is open to everyone.
        if (unlockRealm == null) return true; // No unlock realm configured for this race
        // Realms compare by enum ordinal, so declaration order is the progression: a player at
        // ordinal 3 qualifies for an unlock realm at ordinal 2 or 3.
        return cultivationComponent.getRealm().ordinal() >= unlockRealm.ordinal();
    }

    public static SelectResult selectRace(ComponentAccessor<EntityStore> commandBuffer, Ref<EntityStore> ref,
                                          RaceComponent raceComponent, CultivationComponent cultivationComponent,
                                          PlayerRace newRace) {
        // Checks run in this order, so an ineligible player with zero tokens gets NOT_ELIGIBLE
        // rather than NO_CHANGES_LEFT.
        if (!isEligibleForRaceSelection(cultivationComponent, newRace))
            return SelectResult.NOT_ELIGIBLE;
        if (raceComponent.getRaceChangesAvailable() <= 0)
            return SelectResult.NO_CHANGES_LEFT;
        if (raceComponent.getRace() == newRace)
            return SelectResult.SAME_RACE;

        PlayerRace oldRace = raceComponent.getRace();
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());

        // A cancelled pre-event returns before any mutation, so no token is spent.
        if (!CultivationEvents.firePreRaceChange(new CultivationEvents.PreRaceChangeEvent(ref, playerRef, oldRace, newRace, false)))
            return SelectResult.CANCELLED;

        raceComponent.setRace(newRace);
        raceComponent.consumeRaceChange();
        // Runs after setRace so stats are rebuilt with the new race in place.
        CultivationManager.applyRealmStats(commandBuffer, ref, cultivationComponent);

        CultivationEvents.fireRaceChange(new CultivationEvents.RaceChangeEvent(ref, playerRef, oldRace, newRace, false));
        return SelectResult.SUCCESS;
    }

    public static void adminSetRace(ComponentAccessor<EntityStore> commandBuffer, Ref<EntityStore> ref,
                                    RaceComponent raceComponent, CultivationComponent cultivationComponent,
                                    PlayerRace newRace) {
        PlayerRace oldRace = raceComponent.getRace();
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());

        // Reassigning the current race fires no events but still refreshes stats.
        if (oldRace == newRace) {
            raceComponent.setRace(newRace);
            CultivationManager.applyRealmStats(commandBuffer, ref, cultivationComponent);
            return;
        }

        // Admin changes never consume a token.
        if (!CultivationEvents.firePreRaceChange(new CultivationEvents.PreRaceChangeEvent(ref, playerRef, oldRace, newRace, true)))
            return;

        raceComponent.setRace(newRace);
        CultivationManager.applyRealmStats(commandBuffer, ref, cultivationComponent);

        CultivationEvents.fireRaceChange(new CultivationEvents.RaceChangeEvent(ref, playerRef, oldRace, newRace, true));
    }

    public static void grantRaceChoice(RaceComponent raceComponent, int count) {
        // Count is passed through unchecked, so a negative value lowers the stock.
        raceComponent.addRaceChangesAvailable(count);
    }
}
