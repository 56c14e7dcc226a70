package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.CultivationManager;

/**
 * Sets a player's current Qi reservoir to an exact, non-negative amount.
 *
 * <p>
 * The new value is applied immediately and the HUD is refreshed. The result
 * is confirmed to the player and, when targeting someone else, to the admin.
 *
 * <p>
 * If no player argument is given, the command targets the invoking player.
 * Console invocations must specify a target explicitly.
 *
 * <p>
 * Command usage:
 *
 * <pre>
 *   /cultivation admin setqi &lt;qi&gt;
 *   /cultivation admin setqi &lt;player&gt; &lt;qi&gt;
 * </pre>
 *
 * <p>
 * Required permission: {@code cultivation.admin}.
 */
public class SetQiCmd extends AbstractCommand {

    private final OptionalArg<PlayerRef> playerArg = withOptionalArg("player",
            "server.commands.cultivation.admin.setqi.arg.player.desc", ArgTypes.PLAYER_REF);
    private final RequiredArg<Float> qiArg = withRequiredArg("qi",
            "server.commands.cultivation.admin.setqi.arg.qi.desc", ArgTypes.FLOAT);

    /**
     * Constructs the command with its arguments and required permission.
     */
    public SetQiCmd() {
        super("setqi", "server.commands.cultivation.admin.setqi.desc");
        requirePermission("cultivation.admin");
    }

    /**
     * Resolves the target, validates the Qi value, and applies it on the world
     * thread.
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

        float qi = qiArg.get(context);

        if (qi < 0) {
            context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidQi"));
            return CompletableFuture.completedFuture(null);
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

            // --- Apply Qi and refresh HUD ---

            cultivation.setQi(qi);
            CultivationManager.refreshHud(store, targetRef, cultivation);

            // --- Notify player ---

            targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.qiSetByAdmin")
                    .param("qi", String.valueOf((int) qi)));

            if (!targetingSelf) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.qiSetConfirm")
                        .param("player", targetPlayerRef.getUsername())
                        .param("qi", String.valueOf((int) qi)));
            }
        }, world);
    }
}
