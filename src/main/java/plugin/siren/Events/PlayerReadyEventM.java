/*
 * Prepares a player's cultivation data when the player becomes ready in a world. The handler
 * passes its work to the world through execute. That work attaches any missing cultivation, state,
 * settings, race and skill tree components, decays karma and reapplies realm stats. It then
 * settles offline seclusion, announces a sect-taught technique and reapplies skill tree modifiers.
 * When the HUD setting is on, a second task two seconds later goes back through the world to build
 * and refresh the cultivation HUD.
 */
package plugin.siren.Events;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.TimeUnit;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.DaoManager;
import plugin.siren.Utils.Dwelling.SeclusionManager;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.SkillTreeManager;
import plugin.siren.Utils.UI.CultivationHud;

public class PlayerReadyEventM {
    public static void onPlayerReadyEvent(PlayerReadyEvent event) {

        // Without a world there is nothing to run the work on, so the handler logs and returns,
        // and nothing is attached on this event.
        World world = event.getPlayer().getWorld();
        if (world == null) {
            Cultivation.LOGGER.atSevere().log("Most recent player failed to get world inside PlayerReadyEvent : PlayerReadyEventM");
            return;
        }
        world.execute(() -> {
            Ref<EntityStore> ref = event.getPlayerRef();
            Store<EntityStore> store = ref.getStore();

            // Each lookup below is get-or-create, so a returning player keeps stored values while
            // a new one starts with defaults. Later steps such as applyRealmStats, applyModifiers
            // and the settings check for the HUD rely on these being non-null.
            CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
            if (cultivation == null) {
                cultivation = new CultivationComponent();
                store.putComponent(ref, CultivationComponent.getComponentType(), cultivation);
            }

            // Attach the runtime state and settings components if they are
            // missing, so later systems can rely on their presence.
            CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
            if (state == null) {
                state = new CultivationStateComponent();
                store.putComponent(ref, CultivationStateComponent.getComponentType(), state);
            }

            CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
            if (settings == null) {
                settings = new CultivationSettingsComponent();
                store.putComponent(ref, CultivationSettingsComponent.getComponentType(), settings);
            }

            // Attach the race and skill tree components if they are missing.
            RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
            if (race == null) {
                race = new RaceComponent();
                store.putComponent(ref, RaceComponent.getComponentType(), race);
            }
            SkillTreeComponent skillTree = store.getComponent(ref, SkillTreeComponent.getComponentType());
            if (skillTree == null) {
                skillTree = new SkillTreeComponent();
                store.putComponent(ref, SkillTreeComponent.getComponentType(), skillTree);
            }
            // Decay karma on join.
            DaoComponent dao = store.getComponent(ref, DaoComponent.getComponentType());
            // The dao component is not created here, so a player without one skips karma decay.
            if (dao != null) {
                DaoManager.decayKarma(dao);
            }

            CultivationManager.applyRealmStats(store, ref, cultivation);

            // Settle offline seclusion and tell the player about a technique
            // taught by their sect.
            PlayerRef joiningRef = store.getComponent(ref, PlayerRef.getComponentType());
            // Seclusion settlement and the sect message both need the player's UUID, and
            // settlement needs the world name. Both are skipped when the PlayerRef is missing or
            // invalid, or the world has no name.
            if (joiningRef != null && joiningRef.isValid() && world.getName() != null) {
                SeclusionManager.settleOnJoin(store, ref, cultivation, joiningRef,
                        joiningRef.getUuid(), world.getName());
                String taught = SectManager.getTaughtTechnique(joiningRef.getUuid());
                // An unknown stored id makes fromId return null, so no message is sent rather than
                // naming a technique that is not registered.
                Technique inscribed = taught == null ? null : Technique.fromId(taught);
                if (inscribed != null) {
                    joiningRef.sendMessage(Message.translation("server.commands.sect.playerMsg.taughtBySect")
                            .param("technique", inscribed.toNameMessage()));
                }
            }

            // Re-apply the skill tree modifiers.
            SkillTreeManager.applyModifiers(store, ref, skillTree);

            // Show the cultivation HUD after a short delay.
            Player player = store.getComponent(ref, Player.getComponentType());
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            // settings is non-null here because it was created above if absent; the HUD is only
            // scheduled when the player has it enabled.
            if (player != null && playerRef != null && playerRef.isValid() && settings.isHudEnabled()) {
                // The delay runs on the shared scheduled executor, but the body goes back through
                // world.execute so the store is again reached only through the world.
                HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
                    world.execute(() -> {
                        // The player may disconnect or the entity may be removed during the two
                        // seconds, so the ref is rechecked and every component is fetched again
                        // rather than reusing the captured ones.
                        if (!ref.isValid()) return;
                        Player currentPlayer = store.getComponent(ref, Player.getComponentType());
                        PlayerRef currentPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
                        CultivationComponent currentCultivation = store.getComponent(ref, CultivationComponent.getComponentType());
                        CultivationStateComponent currentState = store.getComponent(ref, CultivationStateComponent.getComponentType());
                        // A missing player, an invalid player ref or a missing cultivation
                        // component abandons the HUD without error.
                        if (currentPlayer == null || currentPlayerRef == null || !currentPlayerRef.isValid() || currentCultivation == null) {
                            return;
                        }
                        CultivationHud hud = new CultivationHud(currentPlayerRef);
                        currentPlayer.getHudManager().addCustomHud(currentPlayerRef, hud);
                        // The HUD is attached to the HUD manager before its first refresh, so the
                        // refresh fills a HUD that is already shown.
                        hud.refresh(store, ref, currentCultivation, currentState);
                    });
                }, 2, TimeUnit.SECONDS);
            }
        });
    }
}
