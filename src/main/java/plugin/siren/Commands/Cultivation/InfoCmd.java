/*
 * Prints the executing player's cultivation progress. It sends a title and the current realm and
 * stage, then either a max-level notice or the current qi against the qi needed for the next step.
 * Players without a cultivation component only get an explanatory message.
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

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.CultivationManager;

public class InfoCmd
extends AbstractPlayerCommand {

    public InfoCmd() {
        super("info", "server.commands.cultivation.info.desc");
        // Registers "i" as a short alias.
        this.addAliases(new String[]{"i"});
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.info.playerMsg.noComponent"));
            return;
        }
        // Computed first, because the required-qi lookup is only made when another level remains.
        boolean maxLevel = CultivationManager.isMaxLevel(cultivation);
        // Unlike the other lines, the title is raw text and is not translated.
        Message title = Message.raw("Cultivation Progress").bold(true).color("#7DFFC2");
        playerRef.sendMessage(title);
        // Realm and stage are nested translations, so each is localised with its own key.
        Message realmMessage = Message.translation("server.commands.cultivation.info.playerMsg.realm").param("realm", Message.translation(cultivation.getRealm().getTranslationKey())).param("stage", Message.translation(cultivation.getStage().getTranslationKey())).color("#8FECFF");
        playerRef.sendMessage(realmMessage);
        if (maxLevel) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.info.playerMsg.maxed").color("#C8FFEA"));
        } else {
            float qi = cultivation.getQi();
            // The requirement is computed from the store and entity ref, not from the cultivation
            // component alone.
            float required = CultivationManager.getQiRequiredForNext(store, ref, cultivation);
            // The int casts drop the fraction, so 12.9 qi against 100.0 required shows as "12" and
            // "100".
            Message qiMessage = Message.translation("server.commands.cultivation.info.playerMsg.qi").param("qi", String.valueOf((int)qi)).param("required", String.valueOf((int)required)).color("#C8FFEA");
            playerRef.sendMessage(qiMessage);
        }
    }
}
