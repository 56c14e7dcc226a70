package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.LifeBound.LifeBoundMetadata;

/**
 * Sets a player's Life-Bound Weapon level.
 *
 * <p>
 * The Life-Bound Weapon is stored as item-stack metadata, so this command
 * locates the held weapon of the target player and replaces it in place with
 * an updated copy. The result is confirmed to the player and, when targeting
 * someone else, to the admin.
 *
 * <p>
 * If no player argument is given, the command targets the invoking player.
 * Console invocations must specify a target explicitly.
 *
 * <p>
 * The experience argument is optional.
 *
 * <p>
 * Command usage:
 *
 * <pre>
 *   /cultivation admin setlifebound &lt;level&gt;
 *   /cultivation admin setlifebound &lt;level&gt; &lt;xp&gt;
 *   /cultivation admin setlifebound &lt;player&gt; &lt;level&gt;
 *   /cultivation admin setlifebound &lt;player&gt; &lt;level&gt; &lt;xp&gt;
 * </pre>
 *
 * <p>
 * Required permission: {@code cultivation.admin}.
 *
 * @see LifeBoundManager#adminSetLevel(ItemStack, int, Float,
 *      plugin.siren.Utils.Config.LifeBoundConfig)
 */
public class SetLifeBoundCmd extends AbstractCommand {

    private final OptionalArg<PlayerRef> playerArg = withOptionalArg("player",
            "server.commands.cultivation.admin.setlifebound.arg.player.desc", ArgTypes.PLAYER_REF);
    private final RequiredArg<Integer> levelArg = withRequiredArg("level",
            "server.commands.cultivation.admin.setlifebound.arg.level.desc", ArgTypes.INTEGER);
    private final OptionalArg<Float> xpArg = withOptionalArg("xp",
            "server.commands.cultivation.admin.setlifebound.arg.xp.desc", ArgTypes.FLOAT);

    /**
     * Constructs the command with its arguments and required permission.
     */
    public SetLifeBoundCmd() {
        super("setlifebound", "server.commands.cultivation.admin.setlifebound.desc");
        requirePermission("cultivation.admin");
    }

    /**
     * Resolves the target, locates the held Life-Bound Weapon, and replaces it
     * in place with the updated level state on the world thread.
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

        int level = levelArg.get(context);
        Float xp = xpArg.provided(context) ? xpArg.get(context) : null;

        // --- Resolve component store ---

        Ref<EntityStore> targetRef = targetPlayerRef.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return CompletableFuture.completedFuture(null);
        }

        Store<EntityStore> store = targetRef.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            // --- Locate weapon and replace in place ---

            final LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, targetRef);
            if (held == null) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.lifeBoundNotFound"));
                return;
            }

            LifeBoundConfig config = Cultivation.getLifeBoundConfig().get();
            final ItemStack updated = LifeBoundManager.adminSetLevel(held.stack(), level, xp, config);
            if (updated == null) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.lifeBoundNotFound"));
                return;
            }

            held.container().replaceItemStackInSlot(held.slot(), held.stack(), updated);

            // --- Notify player ---

            LifeBoundMetadata updatedMeta = LifeBoundManager.readMetadata(updated);
            int finalLevel = updatedMeta != null ? updatedMeta.getLevel() : level;

            targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.lifeBoundSetByAdmin")
                    .param("level", String.valueOf(finalLevel)));

            if (!targetingSelf) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.lifeBoundSetConfirm")
                        .param("player", targetPlayerRef.getUsername())
                        .param("level", String.valueOf(finalLevel)));
            }
        }, world);
    }
}
