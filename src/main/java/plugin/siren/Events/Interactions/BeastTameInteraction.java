/*
 * Tries to turn the NPC the player is targeting into the player's spirit beast. firstRun runs a
 * chain of guards, and each one sends a message and returns when it fails: the feature must be
 * enabled, no beast may be bound, the target must be a live NPC whose role is registered as a
 * species, it must be within interaction reach, the player's realm must be high enough and the
 * target's health low enough. The base chance goes through a cancellable pre-attempt event and is
 * rolled once. The outcome is then reported through a second event before the target is removed
 * and the species is bound with the TAME source.
 */
package plugin.siren.Events.Interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.util.InteractionValidation;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;

import plugin.siren.API.BeastEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Beast.BeastRegistry;
import plugin.siren.Utils.Config.BeastConfig;
import plugin.siren.Utils.Config.BeastSpecies;

/**
 * Attempts to tame the wild creature the player is looking at.
 *
 * <p>The targeted role id is looked up in {@link BeastRegistry}; the roll uses the chance from
 * {@link BeastManager#getTameChance}, which listeners of the pre-attempt event may change. The
 * held talisman is consumed on success, and on failure only when configured. On success the
 * entity is removed and bound as the player's spirit beast.
 */
public class BeastTameInteraction extends SimpleInstantInteraction {

    /**
     * Builds on SimpleInstantInteraction.CODEC and adds no fields, so instances come from the
     * no-arg constructor and carry only the base interaction settings.
     */
    public static final BuilderCodec<BeastTameInteraction> CODEC = BuilderCodec
            .builder(
                    BeastTameInteraction.class,
                    BeastTameInteraction::new,
                    SimpleInstantInteraction.CODEC)
            .documentation("Attempts to bind the targeted wild creature as the user's spirit beast.")
            .build();

    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {
        // Any failure in these lookups ends the run silently, since there is not yet a valid
        // player to message.
        Ref<EntityStore> ref = context.getEntity();
        if (ref == null || !ref.isValid()) return;
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        if (commandBuffer == null) return;
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        // The enabled check runs before getOrCreate, so a disabled feature never reaches the beast
        // component.
        if (!BeastManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.disabled"));
            return;
        }

        // The result is used without a null check, so a component is expected back even for a
        // player who has never had a beast.
        SpiritBeastComponent beast = BeastManager.getOrCreate(commandBuffer, ref);
        if (beast.hasBeast()) {
            // One familiar at a time.
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.alreadyBound")
                    .param("beast", BeastManager.nameOf(beast)));
            return;
        }

        Ref<EntityStore> targetRef = context.getTargetEntity();
        // A missing or invalid target and a target that carries a DeathComponent both report
        // noTarget, so a creature that is already dying cannot be tamed.
        if (targetRef == null || !targetRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.noTarget"));
            return;
        }
        if (commandBuffer.getComponent(targetRef, DeathComponent.getComponentType()) != null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.noTarget"));
            return;
        }

        // Taming needs an NPC whose role is a registered species.
        NPCEntity npc = commandBuffer.getComponent(targetRef, NPCEntity.getComponentType());
        if (npc == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.notTameable"));
            return;
        }
        // NPCPlugin turns the role index into a role name, and that name is the key into
        // BeastRegistry. An NPC whose role name is not registered is reported as not tameable.
        String roleId = NPCPlugin.get().getName(npc.getRoleIndex());
        BeastSpecies species = BeastRegistry.get(roleId);
        if (species == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.notTameable"));
            return;
        }

        // Reach is judged by the engine's own entity-interaction check, given the held item. Any
        // refusal from it is reported as tooFar.
        if (!InteractionValidation.canPlayerInteractWithEntity(ref, commandBuffer,
                context.getHeldItem(), targetRef)) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.tooFar"));
            return;
        }

        // Re-check the stored beast component after the distance validation.
        SpiritBeastComponent recheck = commandBuffer.getComponent(ref, SpiritBeastComponent.getComponentType());
        // This is a plain component read with no getOrCreate, and a null result counts as having
        // no beast.
        if (recheck != null && recheck.hasBeast()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.alreadyBound")
                    .param("beast", BeastManager.nameOf(recheck)));
            return;
        }

        CultivationComponent cultivation = commandBuffer.getComponent(ref, CultivationComponent.getComponentType());
        // A player without cultivation data is turned away with no message, and nothing is
        // consumed.
        if (cultivation == null) return;

        // The realm ordinal is compared against the species minimum. With a minimum of 2, a player
        // at ordinal 1 is refused and a player at ordinal 2 passes.
        if (cultivation.getRealm().ordinal() < species.getMinRealm()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.realmTooLow")
                    .param("beast", Message.translation(species.getTranslationKey())));
            return;
        }

        // The target must be weakened enough before it can be tamed.
        EntityStatMap statMap = commandBuffer.getComponent(targetRef, EntityStatMap.getComponentType());
        // A target with no stat map or no health stat is reported as not tameable rather than as
        // too strong.
        EntityStatValue health = statMap == null ? null : statMap.get(DefaultEntityStatTypes.getHealth());
        if (health == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.notTameable"));
            return;
        }
        // isWeakEnough receives current and maximum health. On refusal, the message shows the
        // configured maximum health percent rounded to a whole number, so 25.4 is shown as 25.
        if (!BeastManager.isWeakEnough(health.get(), health.getMax())) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.tooStrong")
                    .param("percent", String.valueOf(
                            Math.round(Cultivation.getBeastConfig().get().getTameMaxHealthPercent()))));
            return;
        }

        DaoElement chosenDao = BeastManager.getChosenDao(commandBuffer, ref);
        // The base chance depends on the species, the realm ordinal and the chosen Dao, which may
        // be null at this point.
        float baseChance = BeastManager.getTameChance(species, cultivation.getRealm().ordinal(), chosenDao);

        BeastEvents.PreBeastTameAttemptEvent preEvent =
                new BeastEvents.PreBeastTameAttemptEvent(ref, playerRef, species, baseChance);
        // A false return ends the run before the roll, so no talisman is consumed and no attempt
        // event fires. Otherwise the chance read back from the event, which listeners may have
        // changed, is the one used from here on.
        if (!BeastEvents.firePreBeastTameAttempt(preEvent)) return;
        float chance = preEvent.chance();

        // nextFloat is uniform in [0, 1), so a chance of 0.3 succeeds about 30% of the time. A
        // chance of 0 or less never succeeds, and a chance above 1 always does.
        boolean success = ThreadLocalRandom.current().nextFloat() < chance;

        // Talisman consumption: always on success; on failure only when configured.
        BeastConfig config = Cultivation.getBeastConfig().get();
        if (success || config.isTameConsumeTalismanOnFailure()) {
            consumeTalisman(context);
        }

        // Fires for both outcomes with the final chance and result. This happens after the
        // talisman has been handled and before the target is removed.
        BeastEvents.fireBeastTameAttempt(
                new BeastEvents.BeastTameAttemptEvent(ref, playerRef, species, chance, success));

        // The failure message shows the chance as a whole percentage, so 0.347 becomes 34.7 and
        // rounds to 35.
        if (!success) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.tameFailed")
                    .param("beast", Message.translation(species.getTranslationKey()))
                    .param("chance", String.valueOf(Math.round(chance * 100f))));
            return;
        }

        // Removal is requested on the command buffer before bind is tried. If bind fails, the
        // creature is still removed and the talisman already spent, and the player sees the
        // tameFailed message with the same chance.
        commandBuffer.removeEntity(targetRef, RemoveReason.REMOVE);
        if (!BeastManager.bind(commandBuffer, ref, species, BeastEvents.BindSource.TAME)) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.tameFailed")
                    .param("beast", Message.translation(species.getTranslationKey()))
                    .param("chance", String.valueOf(Math.round(chance * 100f))));
            return;
        }
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.tamed")
                .param("beast", Message.translation(species.getTranslationKey())));
        // Resonance needs a non-null chosen Dao that is the same constant as the species' element.
        // The null check stops a species with a null element from matching a player who has no
        // Dao.
        if (chosenDao != null && chosenDao == species.getElement()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.resonance")
                    .param("element", Message.translation(chosenDao.getTranslationKey())));
        }
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.summonHint"));
    }

    /**
     * Removes exactly one item from the held stack. No-op when nothing is held.
     */
    private static void consumeTalisman(@Nonnull InteractionContext context) {
        ItemStack held = context.getHeldItem();
        ItemContainer container = context.getHeldItemContainer();
        if (held == null || container == null) return;
        // The held slot index is narrowed to short for the container call. After a successful
        // removal, the context's held item is replaced with the slot's resulting stack so that
        // later reads stay in step with the inventory. A failed removal leaves both the slot and
        // the context unchanged.
        ItemStackSlotTransaction transaction = container.removeItemStackFromSlot(
                (short) context.getHeldItemSlot(), held, 1);
        if (transaction.succeeded()) {
            context.setHeldItem(transaction.getSlotAfter());
        }
    }
}
