/*
 * Toggles the cultivation HUD for the executing player. The command flips the flag stored in the
 * player's settings component, then adds a fresh CultivationHud or removes the existing one
 * through the player's HUD manager. Finally it reports the new state to the player.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.UI.CultivationHud;

public class HudCmd
extends AbstractPlayerCommand {

    public HudCmd() {
        super("hud", "server.commands.cultivation.hud.desc");
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // Without the settings component nothing is toggled, and the player only gets an
        // explanatory message.
        CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
        if (settings == null) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.hud.playerMsg.noComponent"));
            return;
        }
        boolean newState = !settings.isHudEnabled();
        // The flag changes even when the Player component is missing; in that case only the
        // on-screen change is skipped, and the state message is still sent.
        settings.setHudEnabled(newState);
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player != null) {
            if (newState) {
                CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
                CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
                // A new HUD instance is built on every enable. It is refreshed at once when the
                // cultivation component exists, so it shows current values; the state component is
                // passed along even if it is null.
                CultivationHud hud = new CultivationHud(playerRef);
                player.getHudManager().addCustomHud(playerRef, hud);
                if (cultivation != null) {
                    hud.refresh(store, ref, cultivation, state);
                }
            } else {
                // No reference to the added HUD is kept here, so removal goes by this fixed id.
                player.getHudManager().removeCustomHud(playerRef, "plugin.siren:cultivation_hud");
            }
        }
        if (newState) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.hud.playerMsg.enabled"));
        } else {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.hud.playerMsg.disabled"));
        }
    }
}
