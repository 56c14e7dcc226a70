/*
 * Handles the admin command that assigns a cultivation realm to a player. It resolves the target,
 * which is either the named player or the sending player, and parses the realm name. It then
 * checks that the target still has a live entity reference and hands the change to the target's
 * world as a scheduled task. That task writes the realm, reapplies stats and notifies the target.
 * The sender gets a confirmation only when they named someone else. Each failed check sends one
 * translated message and returns an already completed future.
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
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.CultivationManager;

/**
 * Sets a player's cultivation realm. Usage: /cultivation admin setrealm
 * [player] <realm>.
 *
 * <p>
 * Reapplies realm stats after the change. Without a player argument the
 * sender is targeted.
 */
public class SetRealmCmd extends AbstractCommand {

    /**
     * If this argument is left out, the sender must be a player; a console sender then stops at
     * the playerOrArg error.
     */
    private final OptionalArg<PlayerRef> playerArg = withOptionalArg("player",
            "server.commands.cultivation.admin.setrealm.arg.player.desc", ArgTypes.PLAYER_REF);
    /**
     * The realm is taken as a free string rather than a typed argument, so an unknown name is only
     * caught when CultivationRealm.fromName returns null.
     */
    private final RequiredArg<String> realmArg = withRequiredArg("realm",
            "server.commands.cultivation.admin.setrealm.arg.realm.desc", ArgTypes.STRING);

    public SetRealmCmd() {
	super("setrealm", "server.commands.cultivation.admin.setrealm.desc");
	requirePermission("cultivation.admin");
    }

    @Override
    @Nonnull
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
	// This is worked out once and captured by the scheduled task, which uses it to decide whether
	// the sender also gets a confirmation.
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

	CultivationRealm realm = CultivationRealm.fromName(realmArg.get(context));
	if (realm == null) {
	    context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidRealm"));
	    return CompletableFuture.completedFuture(null);
	}

	// The reference is checked before getStore is called, so no task is queued for a player
	// without a valid entity, and the sender is told the target is not online.
	Ref<EntityStore> targetRef = targetPlayerRef.getReference();
	if (targetRef == null || !targetRef.isValid()) {
	    context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
	    return CompletableFuture.completedFuture(null);
	}

	Store<EntityStore> store = targetRef.getStore();
	World world = store.getExternalData().getWorld();
	// The world is the executor, so the component change runs on that world rather than on the
	// calling thread. The returned future completes when the task ends.
	return CompletableFuture.runAsync(() -> {
	    CultivationComponent cultivation = store.getComponent(targetRef,
		    CultivationComponent.getComponentType());
	    // A player entity with no cultivation component is skipped without a message to either the
	    // target or the sender.
	    if (cultivation == null) {
		return;
	    }
	    cultivation.setRealm(realm);
	    // Stats are recomputed right after setRealm so that they match the realm just written.
	    CultivationManager.applyRealmStats(store, targetRef, cultivation);

	    targetPlayerRef.sendMessage(
		    Message.translation("server.commands.cultivation.admin.playerMsg.realmSetByAdmin")
			    .param("realm", Message.translation(realm.getTranslationKey())));
	    // A sender who targeted themselves has already received the realmSetByAdmin line above, so
	    // the confirmation would only repeat it.
	    if (!targetingSelf) {
		context.sendMessage(
			Message.translation("server.commands.cultivation.admin.playerMsg.realmSetConfirm")
				.param("player", targetPlayerRef.getUsername())
				.param("realm", Message.translation(realm.getTranslationKey())));
	    }
	}, world);
    }
}
