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

import plugin.siren.ECS.Components.SkillTreeComponent;

/**
 * Grants one or more additional talent tree skill points to a player.
 *
 * <p>
 * If no player argument is given, the command is applied to the player who
 * executed it. Console invocation requires the {@code player} argument
 * explicitly.
 *
 * <p>
 * The amount argument is optional and defaults to {@code 1} when omitted.
 *
 * <p>
 * Command usage:
 *
 * <pre>
 *   /cultivation admin grantskillpoints
 *   /cultivation admin grantskillpoints &lt;player&gt;
 *   /cultivation admin grantskillpoints &lt;player&gt; &lt;amount&gt;
 * </pre>
 *
 * <p>
 * Required permission: {@code cultivation.admin}.
 *
 * @see SkillTreeComponent#addPoints
 */
public class GrantSkillPointsCmd extends AbstractCommand {

    private final OptionalArg<PlayerRef> playerArg = withOptionalArg("player",
            "server.commands.cultivation.admin.grantskillpoints.arg.player.desc", ArgTypes.PLAYER_REF);
    private final OptionalArg<Integer> amountArg = withOptionalArg("amount",
            "server.commands.cultivation.admin.grantskillpoints.arg.amount.desc", ArgTypes.INTEGER);

    /**
     * Constructs the command with its optional arguments and required permission.
     */
    public GrantSkillPointsCmd() {
        super("grantskillpoints", "server.commands.cultivation.admin.grantskillpoints.desc");
        requirePermission("cultivation.admin");
    }

    /**
     * Resolves the target player and grants the requested amount of skill
     * points.
     * The changes are applied on the world thread.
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

        int amount = amountArg.provided(context) ? amountArg.get(context) : 1;

        // --- Resolve component store ---

        Ref<EntityStore> targetRef = targetPlayerRef.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return CompletableFuture.completedFuture(null);
        }

        Store<EntityStore> store = targetRef.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            SkillTreeComponent skillTree = store.getComponent(targetRef, SkillTreeComponent.getComponentType());

            if (skillTree == null)
                return;

            skillTree.addPoints(amount);

            // --- Notify player ---

            targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.skillPointsGranted")
                    .param("amount", String.valueOf(amount)));

            if (!targetingSelf) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.skillPointsGrantConfirm")
                        .param("player", targetPlayerRef.getUsername())
                        .param("amount", String.valueOf(amount)));
            }
        }, world);
    }
}
