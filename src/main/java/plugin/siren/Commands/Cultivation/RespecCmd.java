/*
 * Refunds skill points spent on purchased skill-tree nodes. execute walks every registered node
 * and sums the point cost of those that are unlocked but not granted. It then lets pre-respec
 * listeners adjust or veto the refund. Finally it clears the purchased unlocks, credits the
 * points, reapplies skill modifiers and announces the final amount.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.CultivationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.SkillTree.SkillNode;
import plugin.siren.ECS.SkillTree.SkillTreeRegistry;
import plugin.siren.Utils.Config.SkillTreeConfig;
import plugin.siren.Utils.SkillTreeManager;

public class RespecCmd extends AbstractPlayerCommand {

    public RespecCmd() {
        super("respec", "server.commands.cultivation.respec.desc");
        addAliases("resetskillpoints", "resetskills");
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // The respec switch is read on each use, so disabling it in config blocks the command
        // immediately.
        SkillTreeConfig config = Cultivation.getSkillTreeConfig().get();
        if (!config.isRespecEnabled()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.respec.playerMsg.disabled"));
            return;
        }

        SkillTreeComponent skillTree = store.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skillTree == null) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.info.playerMsg.noComponent"));
            return;
        }

        // Sum the points spent only on refundable nodes. Granted nodes were
        // never bought, so they refund nothing.
        int refund = 0;
        // The refund is computed from the registry's current point costs, not from the points that
        // were actually paid. If a node's cost changed after purchase, the refund follows the new
        // value.
        for (SkillNode node : SkillTreeRegistry.all()) {
            if (skillTree.isUnlocked(node.id()) && !skillTree.isGranted(node.id())) {
                refund += node.pointCost();
            }
        }
        // For example, bought nodes costing 2 and 3 plus a granted node costing 5 give a refund of
        // 5. A total of zero stops here before any event fires.
        if (refund <= 0) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.respec.playerMsg.nothingToRefund"));
            return;
        }

        // Give API add-ons a chance to adjust the refund or deny the respec.
        CultivationEvents.PreRespecEvent preEvent =
                new CultivationEvents.PreRespecEvent(ref, playerRef, refund);
        if (!CultivationEvents.firePreRespec(preEvent)) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.respec.playerMsg.disabled"));
            return;
        }
        // A listener may lower the refund, and a negative value is clamped to 0. A refund of 0
        // still clears the purchased unlocks.
        refund = Math.max(0, preEvent.refundedPoints());

        // Unlocks are cleared before the points are credited, and modifiers are reapplied last so
        // stat bonuses reflect only the granted nodes that remain.
        skillTree.clearPurchasedUnlocks();
        skillTree.addPoints(refund);
        SkillTreeManager.applyModifiers(store, ref, skillTree);
        playerRef.sendMessage(Message.translation("server.commands.cultivation.respec.playerMsg.done")
                .param("points", String.valueOf(refund)));
        CultivationEvents.fireRespec(new CultivationEvents.RespecEvent(ref, playerRef, refund));
    }
}
