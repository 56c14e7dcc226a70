/*
 * Runs the player-only command that releases the player's bonded beast. It looks up the beast
 * component and refuses if no beast is bonded. Without a matching confirm argument it only shows a
 * prompt naming the beast and its realm. Once confirmed, a cancellable pre-dismiss event goes out
 * first. Only if that event is allowed are the beast dismissed and the bond released, then the
 * player is told and a post-dismiss event is fired with reason RELEASED.
 */
package plugin.siren.Commands.Cultivation.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.BeastEvents;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Beast.BeastManager;

/**
 * Permanently releases the player's beast, emptying the slot for a fresh bond.
 *
 * <p>
 * Destructive and irreversible - the cmd is gated by a {@code confirm} arg;
 * without it the player only gets a confirmation prompt.
 */
public class BeastReleaseCmd extends AbstractPlayerCommand {

    /**
     * The argument is optional, so a bare release only prompts. provided() is checked before get()
     * in the test below.
     */
    private final OptionalArg<String> confirmArg = withOptionalArg(
            "confirm", "server.commands.cultivation.beast.release.arg.confirm.desc", ArgTypes.STRING);

    public BeastReleaseCmd() {
        super("release", "server.commands.cultivation.beast.release.desc");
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

        // The name is taken before dismiss and release run, so the final message uses the name as
        // it was before those calls.
        Message name = BeastManager.nameOf(beast);
        // The value is trimmed and compared ignoring case, so " Confirm " passes, while "yes" or
        // no argument at all falls back to the prompt.
        if (!confirmArg.provided(commandContext)
                || !"confirm".equalsIgnoreCase(confirmArg.get(commandContext).trim())) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.releaseConfirm")
                    .param("beast", name)
                    .param("realm", Message.translation(beast.getRealm().getTranslationKey())));
            return;
        }

        // Cancellable by other plugins before anything is torn down.
        if (!BeastEvents.firePreBeastDismiss(
                new BeastEvents.PreBeastDismissEvent(ref, playerRef, BeastEvents.DismissReason.RELEASED))) {
            // If a listener cancelled the event, the command returns with nothing changed and no
            // message from this command.
            return;
        }

        // The beast is dismissed first and then released; both run only after the pre-event
        // allowed the release.
        BeastManager.dismiss(beast);
        beast.release();

        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.released")
                .param("beast", name));
        // The post-dismiss event fires last, after the player has been told, and carries the same
        // RELEASED reason as the pre-event.
        BeastEvents.fireBeastDismiss(
                new BeastEvents.BeastDismissEvent(ref, playerRef, BeastEvents.DismissReason.RELEASED));
    }
}
