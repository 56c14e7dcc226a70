/*
 * Handles the admin command that assigns a cultivation stage to a player. The target is the named
 * player or, when no name is given, the sending player, who must then be a player. The stage name
 * is parsed and the target's entity reference is checked before any change is made. The stage
 * write and the stat recompute run as one task on the target's world, followed by the messages.
 * Invalid input ends early with a translated error and an already completed future.
 */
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
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationManager;

/**
 * Sets a player's cultivation stage. Usage: /cultivation admin setstage
 * [player] <stage>.
 *
 * <p>
 * Reapplies realm stats after the change. Without a player argument the
 * sender is targeted.
 */
public class SetStageCmd extends AbstractCommand {

    /**
     * If this argument is absent, the sender becomes the target; a non-player sender then gets the
     * playerOrArg error instead.
     */
    private final OptionalArg<PlayerRef> playerArg = withOptionalArg("player",
            "server.commands.cultivation.admin.setstage.arg.player.desc", ArgTypes.PLAYER_REF);
    /**
     * A plain string argument, so validation is left to CultivationStage.fromName, which returns
     * null for names it does not know.
     */
    private final RequiredArg<String> stageArg = withRequiredArg("stage",
            "server.commands.cultivation.admin.setstage.arg.stage.desc", ArgTypes.STRING);

    public SetStageCmd() {
	super("setstage", "server.commands.cultivation.admin.setstage.desc");
	requirePermission("cultivation.admin");
    }

    @Override
    @Nonnull
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
	// Computed before the async hop so the task can tell whether a separate confirmation to the
	// sender is needed.
	boolean targetingSelf = !playerArg.provided(context);

	PlayerRef targetPlayerRef;
	if (!targetingSelf) {
	    targetPlayerRef = playerArg.get(context);
	} else {
	    if (!context.isPlayer()) {
		context.sendMessage(Message.translation("server.commands.errors.playerOrArg").param("option", "player"));
		return CompletableFuture.completedFuture(null);
	    }
	    targetPlayerRef = context.senderAs(PlayerRef.class);
	}

	CultivationStage stage = CultivationStage.fromName(stageArg.get(context));
	if (stage == null) {
	    context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidStage"));
	    return CompletableFuture.completedFuture(null);
	}

	// A null or invalid reference is reported as not online before the store is touched, so no
	// task is scheduled for it.
	Ref<EntityStore> targetRef = targetPlayerRef.getReference();
	if (targetRef == null || !targetRef.isValid()) {
	    context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
	    return CompletableFuture.completedFuture(null);
	}

	Store<EntityStore> store = targetRef.getStore();
	World world = store.getExternalData().getWorld();
	// Runs on the target's world executor so the component is changed there. The command's future
	// completes once that task is done.
	return CompletableFuture.runAsync(() -> {
	    CultivationComponent cultivation = store.getComponent(targetRef,
		    CultivationComponent.getComponentType());
	    // If the entity has no cultivation component, the task ends quietly and neither the target
	    // nor the sender is messaged.
	    if (cultivation == null) {
		return;
	    }
	    cultivation.setStage(stage);
	    // Realm stats are reapplied straight after the stage changes so they match the new stage.
	    CultivationManager.applyRealmStats(store, targetRef, cultivation);

	    targetPlayerRef.sendMessage(
		    Message.translation("server.commands.cultivation.admin.playerMsg.stageSetByAdmin")
			    .param("stage", Message.translation(stage.getTranslationKey())));
	    // Self-targeting skips this step because the stageSetByAdmin message above already reached
	    // the sender.
	    if (!targetingSelf) {
		context.sendMessage(
			Message.translation("server.commands.cultivation.admin.playerMsg.stageSetConfirm")
				.param("player", targetPlayerRef.getUsername())
				.param("stage", Message.translation(stage.getTranslationKey())));
	    }
	}, world);
    }
}
