/*
 * Toggles meditation for the executing player. A pre-event is fired first and can cancel the
 * change before any state is touched. Starting records the player's position as the anchor, plays
 * the animation and fires the start event. Stopping clears the animation, demotes the stage if a
 * breakthrough or advancement was in progress, resets all attempt progress and fires the stop
 * event. The meditation flag is set only after the pre-event allows the change.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.API.CultivationEvents;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.CultivationManager;

public class MeditateCmd
extends AbstractPlayerCommand {

    public MeditateCmd() {
        super("meditate", "server.commands.cultivation.meditate.desc");
        this.addAliases(new String[]{"med"});
        this.addAliases(new String[]{"cultivate"});
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
        if (state == null) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.meditate.playerMsg.noComponent"));
            return;
        }
        // The direction of the toggle comes from the current flag: not meditating means this call
        // starts meditation.
        boolean newState = !state.isMeditating();
        if (newState) {
            CultivationEvents.PreMeditationStartEvent preEvent = new CultivationEvents.PreMeditationStartEvent(ref, playerRef);
            // A cancelled pre-event ends the command with no message and no state change.
            if (!CultivationEvents.firePreMeditationStart(preEvent)) {
                return;
            }
        } else {
            CultivationEvents.PreMeditationStopEvent preEvent = new CultivationEvents.PreMeditationStopEvent(ref, playerRef, CultivationEvents.MeditationStopReason.COMMAND);
            if (!CultivationEvents.firePreMeditationStop(preEvent)) {
                return;
            }
        }
        state.setMeditating(newState);
        if (newState) {
            // If there is no transform, the previous anchor is left as it was.
            TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
            if (transform != null) {
                Vector3d pos = transform.getPosition();
                state.setAnchor(pos.x, pos.y, pos.z);
            }
            CultivationManager.setMeditationAnimation(store, ref, true);
            playerRef.sendMessage(Message.translation("server.commands.cultivation.meditate.playerMsg.started"));
            CultivationEvents.fireMeditationStart(new CultivationEvents.MeditationStartEvent(ref, playerRef));
        } else {
            // A stop from this command always reports the COMMAND reason.
            CultivationEvents.MeditationStopReason reason = CultivationEvents.MeditationStopReason.COMMAND;
            CultivationManager.setMeditationAnimation(store, ref, false);
            // Breakthrough is checked before advancement, so at most one demotion happens. The
            // final argument is true for a breakthrough and false for an advancement.
            if (state.isBreakthroughAttempting()) {
                CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
                if (cultivation != null) {
                    CultivationManager.demoteStage(store, ref, cultivation, playerRef, true);
                }
            } else if (state.isAdvancementAttempting()) {
                CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
                if (cultivation != null) {
                    CultivationManager.demoteStage(store, ref, cultivation, playerRef, false);
                }
            }
            // An abandoned refinement only produces a message and no demotion. It is checked
            // separately from the two attempts above.
            if (state.isRefinementAttempting()) {
                playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.abandoned"));
            }
            // The resets come after the attempt checks, because those checks read the state before
            // it is cleared.
            state.resetBreakthroughProgress();
            state.resetAdvancementProgress();
            state.resetRefinementProgress();
            playerRef.sendMessage(Message.translation("server.commands.cultivation.meditate.playerMsg.stopped"));
            // The stop event fires last, after the animation, progress and message have been
            // handled.
            CultivationEvents.fireMeditationStop(new CultivationEvents.MeditationStopEvent(ref, playerRef, reason));
        }
    }
}
