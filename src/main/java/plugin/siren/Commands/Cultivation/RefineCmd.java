/*
 * Handles a player command that either reports the held item's tempering status or starts a
 * tempering attempt into a chosen element. execute runs its guards in a fixed order: config
 * switch, components, held item, argument, element name, realm, other rituals, tier cap, listener
 * veto and QI. Nothing is spent or changed until every guard passes. The command only deducts QI,
 * roots the player and records the attempt in the state component. It does not decide the
 * attempt's outcome. sendStatus only reads the held stack and config and changes nothing.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.API.CultivationEvents;
import plugin.siren.API.ItemEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Config.RefinementConfig;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.Refinement.RefinementManager;

/**
 * The {@code refine} command: temper the item in your hand to a higher
 * refinement tier (and {@linkplain RefinementManager#getElement element}).
 *
 * <p>Usage:</p>
 * <ul>
 *   <li>{@code refine} -- show the held item's current state and the
 *       price / odds of the next tempering step.</li>
 *   <li>{@code refine <element>} -- begin a tempering attempt into
 *       that element.</li>
 * </ul>
 *
 * Starting an attempt spends QI and roots the player in a meditation stance.
 */
public class RefineCmd extends AbstractPlayerCommand {

    /**
     * The presence of this argument picks the branch: when it is absent, execute reports status
     * and no element name is parsed.
     */
    private final OptionalArg<String> elementArg = withOptionalArg("element",
            "server.commands.cultivation.refine.arg.element.desc", ArgTypes.STRING);

    public RefineCmd() {
        super("refine", "server.commands.cultivation.refine.desc");
        addAliases("temper");
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // The config is read on every invocation, so changes to the kill switch or max tier apply
        // to the next command without re-registering it.
        RefinementConfig config = Cultivation.getRefinementConfig().get();
        // Config-driven kill switch.
        if (!config.isRefinementEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.disabled"));
            return;
        }
        // Both components are required: cultivation supplies realm and QI, and state holds the
        // ritual flags, meditation flag and anchor.
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
        if (cultivation == null || state == null) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.meditate.playerMsg.noComponent"));
            return;
        }

        // Refinement targets the item in hand.
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        if (held == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.noWeapon"));
            return;
        }

        // No element argument -> report the current tempered state (or that the
        // item is untempered) plus the price / odds of the next step.
        if (!elementArg.provided(commandContext)) {
            sendStatus(playerRef, held, config);
            return;
        }

        // fromName yields null for names it does not recognise, and that is reported to the player
        // rather than thrown.
        DaoElement element = DaoElement.fromName(elementArg.get(commandContext));
        if (element == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.unknownElement"));
            return;
        }

        // Realm gate.
        if (!RefinementManager.isUnlocked(cultivation)) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.realmTooLow"));
            return;
        }

        // One ritual at a time: no stacking on an active refinement,
        // breakthrough, or advancement attempt.
        if (state.isRefinementAttempting() || state.isBreakthroughAttempting()
                || state.isAdvancementAttempting()) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.alreadyRitualing"));
            return;
        }

        // The target tier depends on both the stack and the chosen element. For example, with a
        // max tier of 5, a result of 6 is rejected and the message names tier 5's numeral.
        int targetTier = RefinementManager.getTargetTier(held.stack(), element);
        if (targetTier > config.getRefinementMaxTier()) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.maxTier")
                    .param("tier", RefinementManager.getTierNumeral(config.getRefinementMaxTier())));
            return;
        }

        // Give API add-ons a chance to see/adjust the tempering and its QI cost
        // (and to deny it) before anything is spent or the ritual begins.
        float cost = RefinementManager.getQiCost(targetTier);
        ItemEvents.PreRefinementStartEvent preEvent = new ItemEvents.PreRefinementStartEvent(
                ref, playerRef, element, targetTier, cost);
        // A veto from a listener reuses the generic disabled message, so the player cannot tell it
        // apart from the config switch.
        if (!ItemEvents.firePreRefinementStart(preEvent)) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.disabled"));
            return;
        }
        // Listeners may rewrite the cost, and a negative value is clamped so QI is never
        // increased. For example, -10 becomes 0, and any player with non-negative QI passes the
        // check below.
        cost = Math.max(0f, preEvent.qiCost());
        if (cultivation.getQi() < cost) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.notEnoughQi")
                    .param("cost", String.valueOf((int) cost)));
            return;
        }

        // QI is deducted before the stance and ritual state change, and the HUD is refreshed at
        // once so the new total shows while the attempt runs.
        cultivation.setQi(cultivation.getQi() - cost);
        CultivationManager.refreshHud(store, ref, cultivation);

        // Root the player into a meditation stance for the duration. Reuse the
        // existing stance when already meditating.
        if (!state.isMeditating()) {
            state.setMeditating(true);
            TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
            if (transform != null) {
                Vector3d pos = transform.getPosition();
                state.setAnchor(pos.x, pos.y, pos.z);
            }
            CultivationManager.setMeditationAnimation(store, ref, true);
        }

        // The element is stored by enum name together with the tier computed above. The tier
        // passed the max check, so the recorded tier never exceeds the configured cap.
        state.startRefinement(element.name(), targetTier);
        playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.begins")
                .param("element", Message.translation(element.getTranslationKey()))
                .param("tier", RefinementManager.getTierNumeral(targetTier))
                .param("chance", String.valueOf(Math.round(RefinementManager.getSuccessChance(targetTier) * 100f)))
                .param("seconds", String.valueOf((int) RefinementManager.getDurationSeconds(targetTier))));
        // Both notifications fire only after QI is spent and the ritual state is set. The item
        // event carries the post-listener cost, not the base cost.
        CultivationEvents.fireRitualStart(new CultivationEvents.RitualStartEvent(
                ref, playerRef, CultivationEvents.RitualType.REFINEMENT));
        ItemEvents.fireRefinementStart(new ItemEvents.RefinementStartEvent(
                ref, playerRef, element, targetTier, cost));
    }

    /**
     * Report the held weapon's current tempering and the next step's parameters
     * without starting an attempt.
     */
    private static void sendStatus(PlayerRef playerRef, LifeBoundManager.HeldItemLocation held,
                                   RefinementConfig config) {
        // An untempered stack reports no element, but its tier still feeds the next-step
        // calculation below.
        DaoElement current = RefinementManager.getElement(held.stack());
        int tier = RefinementManager.getTier(held.stack());
        if (current == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.statusUnrefined"));
        } else {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.status")
                    .param("element", Message.translation(current.getTranslationKey()))
                    .param("tier", RefinementManager.getTierNumeral(tier))
                    .param("percent", String.valueOf(Math.round(RefinementManager.getDamageBonusPercent(tier)))));
        }

        // For example, at tier 2 the next step is tier 3. If the max is 2, the max-tier message is
        // sent and the cost, odds and risk lines are skipped.
        int nextTier = tier + 1;
        if (nextTier > config.getRefinementMaxTier()) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.maxTier")
                    .param("tier", RefinementManager.getTierNumeral(config.getRefinementMaxTier())));
            return;
        }
        playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.statusNext")
                .param("tier", RefinementManager.getTierNumeral(nextTier))
                .param("cost", String.valueOf((int) RefinementManager.getQiCost(nextTier)))
                .param("chance", String.valueOf(Math.round(RefinementManager.getSuccessChance(nextTier) * 100f)))
                .param("seconds", String.valueOf((int) RefinementManager.getDurationSeconds(nextTier))));
        // The risk notice is added only for tiers where a failure demotes the item.
        if (RefinementManager.demotesOnFailure(nextTier)) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.statusRisk"));
        }
    }
}
