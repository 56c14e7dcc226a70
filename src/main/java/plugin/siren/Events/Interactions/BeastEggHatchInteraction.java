/*
 * Turns a held egg into the player's bound spirit beast through a single instant interaction.
 * firstRun resolves the acting entity, its command buffer and its PlayerRef, then checks that the
 * beast feature is on, that no beast is bound yet and that cultivation data exists. The realm
 * ordinal is passed to BeastRegistry.rollEgg to choose a species. Only after a species is chosen
 * does consumeEgg remove one item from the held slot, and then BeastManager.bind is tried with the
 * HATCH source.
 */
package plugin.siren.Events.Interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.BeastEvents;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Beast.BeastRegistry;
import plugin.siren.Utils.Config.BeastSpecies;

/**
 * Consumes one spirit beast egg and hatches a random bound spirit beast.
 *
 * <p>The species is rolled from the player's realm ({@link BeastRegistry#rollEgg(int)}).
 * The egg is consumed before binding is attempted, so a failed bind still costs the egg.
 */
public class BeastEggHatchInteraction extends SimpleInstantInteraction {

    /**
     * Builds on SimpleInstantInteraction.CODEC and adds no fields of its own, so each instance is
     * created through the no-arg constructor and carries only the base interaction settings.
     */
    public static final BuilderCodec<BeastEggHatchInteraction> CODEC = BuilderCodec
            .builder(
                    BeastEggHatchInteraction.class,
                    BeastEggHatchInteraction::new,
                    SimpleInstantInteraction.CODEC)
            .documentation("Hatches a Spirit Beast Egg into a random bound spirit beast.")
            .build();

    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {
        // Each of these lookups ends the run without any message when it fails, because there is
        // no valid player to send one to yet.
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

        // The result is used without a null check, so a component is expected back here even for a
        // player who has never had a beast.
        SpiritBeastComponent beast = BeastManager.getOrCreate(commandBuffer, ref);
        if (beast.hasBeast()) {
            // A player can only have one bound beast.
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.alreadyBound")
                    .param("beast", BeastManager.nameOf(beast)));
            return;
        }

        CultivationComponent cultivation = commandBuffer.getComponent(ref, CultivationComponent.getComponentType());
        // A player without cultivation data gets no message, and the egg is kept.
        if (cultivation == null) return;

        BeastSpecies species = BeastRegistry.rollEgg(cultivation.getRealm().ordinal());
        // A null roll sends the dormant message and returns before consumeEgg, so the egg stays in
        // the player's hand.
        if (species == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.eggDormant"));
            return;
        }

        // The egg is spent before binding is attempted.
        consumeEgg(context);

        // A failed bind reuses the dormant message, and the egg removed just above is not given
        // back.
        if (!BeastManager.bind(commandBuffer, ref, species, BeastEvents.BindSource.HATCH)) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.eggDormant"));
            return;
        }
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.hatched")
                .param("beast", Message.translation(species.getTranslationKey())));

        DaoElement chosenDao = BeastManager.getChosenDao(commandBuffer, ref);
        // The null check stops a species with a null element from matching a player who has no
        // chosen Dao.
        if (chosenDao != null && chosenDao == species.getElement()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.resonance")
                    .param("element", Message.translation(chosenDao.getTranslationKey())));
        }
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.summonHint"));
    }

    /**
     * Removes one item from the held slot and writes the slot's resulting stack back into the
     * context, so later reads of the held item match the inventory. If nothing is held, there is
     * no container or the removal fails, nothing changes and the caller carries on regardless.
     */
    private static void consumeEgg(@Nonnull InteractionContext context) {
        ItemStack held = context.getHeldItem();
        ItemContainer container = context.getHeldItemContainer();
        if (held == null || container == null) return;
        ItemStackSlotTransaction transaction = container.removeItemStackFromSlot(
                (short) context.getHeldItemSlot(), held, 1);
        if (transaction.succeeded()) {
            context.setHeldItem(transaction.getSlotAfter());
        }
    }
}
