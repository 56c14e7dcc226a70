/*
 * Handles the dismiss command, also reachable as recall. It first checks that the player has a
 * beast and that the beast is summoned, and sends a translated refusal if either check fails. It
 * then asks BeastEvents whether the dismissal may go ahead. Only if that pre-event passes does it
 * dismiss the beast through BeastManager, tell the player, and fire the post-dismiss event. Both
 * events carry the reason DISMISSED.
 */
package plugin.siren.Commands.Cultivation.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.BeastEvents;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Beast.BeastManager;

/**
 * Dismisses the player's summoned companion. The bond is kept, so the beast
 * can be summoned again. Refuses with a message if the beast is not currently
 * summoned.
 */
public class BeastDismissCmd extends AbstractPlayerCommand {

    public BeastDismissCmd() {
        super("dismiss", "server.commands.cultivation.beast.dismiss.desc");
        addAliases("recall");
		requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef,
            @Nonnull World world) {
        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);
        if (!beast.hasBeast()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.none"));
            return;
        }
        if (!beast.isSummoned()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.notSummoned"));
            return;
        }

        // A false result from the pre-event ends the command without sending any message, so
        // feedback on a cancelled dismissal must come from whatever cancelled it.
        if (!BeastEvents.firePreBeastDismiss(
                new BeastEvents.PreBeastDismissEvent(ref, playerRef, BeastEvents.DismissReason.DISMISSED))) {
            return;
        }

        // The name is taken before dismiss runs, so the message is built from the beast as it was
        // before the change.
        Message name = BeastManager.nameOf(beast);
        BeastManager.dismiss(beast);
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.dismissed")
                .param("beast", name));
        // The post-event fires last, after the state change and the message, so listeners see the
        // beast already dismissed.
        BeastEvents.fireBeastDismiss(
                new BeastEvents.BeastDismissEvent(ref, playerRef, BeastEvents.DismissReason.DISMISSED));
    }
}
