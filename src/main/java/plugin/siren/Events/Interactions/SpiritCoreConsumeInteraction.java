/*
 * Turns a held core item into cultivation Qi. It requires a valid player with a
 * CultivationComponent and refuses while a breakthrough or advancement is in progress. The Qi
 * comes from the item parameter or the config default, scaled by a multiplier when the player is
 * meditating. Pre-consume listeners may then veto or rewrite that amount. CultivationManager.addQi
 * applies the final amount before one core is removed from the held slot, and the player message
 * and post-consume event both report that same final value.
 */
package plugin.siren.Events.Interactions;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.ItemEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.Config.SpiritCoreConfig;
import plugin.siren.Utils.CultivationManager;

/**
 * Absorbs a cultivation core held in the player's hand, crediting its Qi value
 * to the player's cultivation. Fires a {@code PreSpiritCoreConsumeEvent} so
 * listeners can cancel or adjust the gain before it is applied, and a
 * {@code SpiritCoreConsumeEvent} once the Qi has been granted.
 *
 * <p>The Qi value comes from the {@code QiValue} parameter, and the default
 * gain from {@link SpiritCoreConfig} is used when no value is set. A core
 * consumed while the player is meditating gains the configured bonus
 * multiplier. Absorption is blocked during a breakthrough or advancement.
 */
public class SpiritCoreConsumeInteraction extends SimpleInstantInteraction {
    /**
     * QiValue is optional; when absent, the field keeps its negative default, which selects the
     * config value.
     */
    public static final BuilderCodec<SpiritCoreConsumeInteraction> CODEC = BuilderCodec.builder(SpiritCoreConsumeInteraction.class, SpiritCoreConsumeInteraction::new, SimpleInstantInteraction.CODEC)
            .documentation("Absorbs a cultivation core, granting the player cultivation Qi.")
            .<Float>append(new KeyedCodec<>("QiValue", Codec.FLOAT),
                    (interaction, value) -> interaction.qiValue = value,
                    interaction -> interaction.qiValue).add()
            .build();

    /** Negative means "use the default from SpiritCoreConfig". */
    private float qiValue = -1.0F;

    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {
        Ref<EntityStore> ref = context.getEntity();
        if (ref == null || !ref.isValid()) {
            Cultivation.LOGGER.atFine().log("In SpiritCoreConsumeInteraction, failed to get reference.");
            return;
        }

        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        if (commandBuffer == null) {
            Cultivation.LOGGER.atFine().log("In SpiritCoreConsumeInteraction, failed to get commandBuffer.");
            return;
        }

        Player playerComponent = commandBuffer.getComponent(ref, Player.getComponentType());
        if (playerComponent == null) return;

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        // Without a CultivationComponent there is nothing to credit, so the core is left in hand.
        CultivationComponent cultivation = commandBuffer.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) return;

        CultivationStateComponent state = commandBuffer.getComponent(ref, CultivationStateComponent.getComponentType());
        // A missing state component counts as idle: no ritual block and no meditation bonus.
        if (state != null && (state.isBreakthroughAttempting() || state.isAdvancementAttempting())) {
            playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.spiritCoreBlockedByRitual"));
            return;
        }

        SpiritCoreConfig config = Cultivation.getSpiritCoreConfig().get();
        // Zero is a valid explicit value: QiValue 0 yields 0 Qi rather than the config default,
        // because only negative values fall back.
        float baseQi = qiValue >= 0.0F ? qiValue : config.getSpiritCoreQiValue();

        float resolvedQi = baseQi;
        // Example: QiValue 50 with a bonus multiplier of 1.5 while meditating gives 75 before
        // listeners see it.
        boolean meditating = state != null && state.isMeditating();
        if (meditating) {
            resolvedQi *= config.getMeditationCoreBonusMultiplier();
        }

        ItemEvents.PreSpiritCoreConsumeEvent pre =
                new ItemEvents.PreSpiritCoreConsumeEvent(ref, playerRef, resolvedQi, meditating);
        // A veto returns before addQi, so neither Qi nor the core is taken and no message is sent.
        if (!ItemEvents.firePreSpiritCoreConsume(pre)) {
            return;
        }
        // Listeners may change the amount. The value read back here is the one used by addQi, the
        // message and the post event.
        resolvedQi = pre.qi();

        // Qi is applied before the held stack is touched, and the removal result below does not
        // affect it.
        CultivationManager.addQi(commandBuffer, ref, cultivation, resolvedQi, playerRef);

        ItemStack held = context.getHeldItem();
        ItemContainer container = context.getHeldItemContainer();
        if (held != null && container != null) {
            ItemStackSlotTransaction transaction = container.removeItemStackFromSlot((short) context.getHeldItemSlot(), held, 1);
            if (transaction.succeeded()) {
                context.setHeldItem(transaction.getSlotAfter());
            }
        }

        // The amount is truncated to an int for display, so 75.9 is shown as 75.
        playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.spiritCoreAbsorbed").param("qi", String.valueOf((int) resolvedQi)));
        // Fired last, after Qi and item removal, carrying the post-listener amount.
        ItemEvents.fireSpiritCoreConsume(new ItemEvents.SpiritCoreConsumeEvent(ref, playerRef, resolvedQi));
    }
}
