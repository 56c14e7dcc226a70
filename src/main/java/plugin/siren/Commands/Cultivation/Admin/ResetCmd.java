package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationManager;

/**
 * Fully resets a player's cultivation state back to the starting tier.
 *
 * <p>
 * Resets realm and stage to
 * {@link CultivationRealm#BODY_REFINEMENT} /
 * {@link CultivationStage#EARLY}, zeroes the Qi reservoir, re-applies the
 * base realm stats, clears breakthrough progress, and notifies the player.
 *
 * <p>
 * If no player argument is given, the command targets the invoking player.
 * Console invocations must specify a target explicitly.
 *
 * <p>
 * Command usage:
 *
 * <pre>
 *   /cultivation admin reset
 *   /cultivation admin reset &lt;player&gt;
 * </pre>
 *
 * <p>
 * Required permission: {@code cultivation.admin}.
 */
public class ResetCmd extends AbstractCommand {

    private final OptionalArg<PlayerRef> playerArg = withOptionalArg("player",
            "server.commands.cultivation.admin.reset.arg.player.desc", ArgTypes.PLAYER_REF);

    /**
     * Constructs the command with its optional player argument and required
     * permission.
     */
    public ResetCmd() {
        super("reset", "server.commands.cultivation.admin.reset.desc");
        requirePermission("cultivation.admin");
    }

    /**
     * Resolves the target and performs the reset on the world thread.
     *
     * @param context the command execution context
     */
    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        boolean targetingSelf = !playerArg.provided(context);

        PlayerRef targetPlayerRef;
        if (!targetingSelf) {
            // Explicit target
            targetPlayerRef = playerArg.get(context);
        } else {
            // Targeting self
            if (!context.isPlayer()) {
                context.sendMessage(Message.translation("server.commands.errors.playerOrArg").param("option", "player"));
                return CompletableFuture.completedFuture(null);
            }
            targetPlayerRef = context.senderAs(PlayerRef.class);
        }

        // --- Resolve component store ---

        Ref<EntityStore> targetRef = targetPlayerRef.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return CompletableFuture.completedFuture(null);
        }

        Store<EntityStore> store = targetRef.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            CultivationComponent cultivation = store.getComponent(targetRef, CultivationComponent.getComponentType());

            if (cultivation == null)
                return;

            // --- Reset realm and Qi ---

            cultivation.setRealm(CultivationRealm.BODY_REFINEMENT);
            cultivation.setStage(CultivationStage.EARLY);
            cultivation.setQi(0);

            // --- Re-apply base realm stats and clear breakthrough progress ---

            CultivationManager.applyRealmStats(store, targetRef, cultivation);

            CultivationStateComponent state = store.getComponent(targetRef,
                    CultivationStateComponent.getComponentType());
            if (state != null) {
                state.resetBreakthroughProgress();
            }

            // --- Notify player ---

            targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.resetByAdmin"));

            if (!targetingSelf) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.resetConfirm")
                        .param("player", targetPlayerRef.getUsername()));
            }
        }, world);
    }
}
