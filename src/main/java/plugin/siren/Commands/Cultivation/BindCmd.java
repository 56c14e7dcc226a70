/*
 * Player command "bind" that finds the item the player is holding and passes it with the player's
 * reference to LifeBoundManager.bind. It then writes the returned stack back into the same
 * container slot. The player gets a translated message for an empty hand or for a successful bind.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.LifeBound.LifeBoundManager;

public class BindCmd
extends AbstractPlayerCommand {

    public BindCmd() {
        super("bind", "server.commands.cultivation.bind.desc");
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        LifeBoundManager.HeldItemLocation location = LifeBoundManager.locateHeldItem(store, ref);
        // A null location means nothing is held, so the command returns before bind runs and no
        // slot changes.
        if (location == null) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.bind.playerMsg.emptyHand"));
            return;
        }
        ItemStack boundStack = LifeBoundManager.bind(location.stack(), playerRef);
        // The slot and the original stack come from the same lookup, so the bound stack replaces
        // the held item in place.
        location.container().replaceItemStackInSlot(location.slot(), location.stack(), boundStack);
        playerRef.sendMessage(Message.translation("server.commands.cultivation.bind.playerMsg.bound"));
    }
}
