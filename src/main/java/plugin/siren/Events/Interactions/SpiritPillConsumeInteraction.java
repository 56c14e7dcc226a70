/*
 * Applies one of four pill effects to the player's PillEffectComponent, then removes one pill from
 * the held slot. The Effect parameter is lower-cased and offered to pre-consume listeners, which
 * can cancel the use. The component is then fetched or created, and a switch picks the effect.
 * Timed effects store a multiplier and an absolute expiry in epoch milliseconds. Charge effects
 * add to a capped count and refuse the pill when the count does not change. The post-consume event
 * fires only when a branch completes without returning.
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
import plugin.siren.ECS.Components.PillEffectComponent;
import plugin.siren.Utils.Config.AlchemyConfig;

/**
 * Consumes an alchemy spirit pill held in the player's hand and applies a
 * timed (or limited-use) cultivation effect. The effect is named by the
 * {@code Effect} interaction parameter:
 *
 * <ul>
 *   <li>{@value #EFFECT_QI_GAIN} - timed Qi gain buff.</li>
 *   <li>{@value #EFFECT_RITUAL_SPEED} - timed ritual speed buff.</li>
 *   <li>{@value #EFFECT_TRIBULATION_SHIELD} - tribulation shield charges.</li>
 *   <li>{@value #EFFECT_CLEAR_MIND} - banked clear-mind charges.</li>
 * </ul>
 *
 * <p>The effect id is posted through the pre-consume/consume event hooks so
 * listeners can cancel or react, and the item is consumed only when the
 * effect actually applies.
 */
public class SpiritPillConsumeInteraction extends SimpleInstantInteraction {
    /** Timed Qi gain buff. */
    public static final String EFFECT_QI_GAIN = "qigain";
    /** Timed ritual speed buff. */
    public static final String EFFECT_RITUAL_SPEED = "ritualspeed";
    /** Banked tribulation shield charges. */
    public static final String EFFECT_TRIBULATION_SHIELD = "tribulationshield";
    /** Banked clear-mind charges. */
    public static final String EFFECT_CLEAR_MIND = "clearmind";

    /**
     * Effect is read as a raw string and lower-cased at use time, so "QiGain" and "qigain" select
     * the same branch.
     */
    public static final BuilderCodec<SpiritPillConsumeInteraction> CODEC = BuilderCodec.builder(SpiritPillConsumeInteraction.class, SpiritPillConsumeInteraction::new, SimpleInstantInteraction.CODEC)
            .documentation("Consumes an alchemy spirit pill, granting a timed cultivation effect.")
            .<String>append(new KeyedCodec<>("Effect", Codec.STRING),
                    (interaction, value) -> interaction.effect = value,
                    interaction -> interaction.effect).add()
            .build();

    /** Which {@code EFFECT_*} constant this pill grants; defaults to Qi gain. */
    private String effect = EFFECT_QI_GAIN;

    /**
     * No Player component is checked here; a valid PlayerRef is enough to proceed.
     */
    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {
        Ref<EntityStore> ref = context.getEntity();
        if (ref == null || !ref.isValid()) {
            return;
        }

        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        if (commandBuffer == null) {
            return;
        }

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        // A null Effect becomes an empty id. That id still reaches the listeners and then falls to
        // the default branch.
        String effectId = effect == null ? "" : effect.toLowerCase();
        // If the listeners return false, the use stops before any component is created or any pill
        // is removed.
        if (!ItemEvents.firePrePillConsume(new ItemEvents.PrePillConsumeEvent(ref, playerRef, effectId))) {
            return;
        }

        PillEffectComponent pillEffect = commandBuffer.getComponent(ref, PillEffectComponent.getComponentType());
        // Created on first use so that every branch below has a component to write to.
        if (pillEffect == null) {
            pillEffect = new PillEffectComponent();
            commandBuffer.putComponent(ref, PillEffectComponent.getComponentType(), pillEffect);
        }

        AlchemyConfig config = Cultivation.getAlchemyConfig().get();
        // Expiry times are absolute wall-clock milliseconds, computed from config durations given
        // in seconds.
        long now = System.currentTimeMillis();
        switch (effectId) {
            case EFFECT_QI_GAIN -> {
                // Example: a 300-second duration gives an expiry of now + 300000 ms. The cast
                // drops any fractional millisecond.
                pillEffect.setQiBuff(config.getQiPillGainMultiplier(), now + (long) (config.getQiPillDurationSeconds() * 1000.0F));
                // The minutes shown are rounded: 300 s shows 5, and 90 s (1.5 minutes) shows 2.
                playerRef.sendMessage(Message.translation("server.cultivation.alchemy.playerMsg.qiPill")
                        .param("minutes", String.valueOf(Math.round(config.getQiPillDurationSeconds() / 60.0F))));
            }
            case EFFECT_RITUAL_SPEED -> {
                // Same expiry arithmetic as the Qi branch, using the clarity duration and the
                // ritual speed multiplier.
                pillEffect.setRitualBuff(config.getClarityPillRitualSpeedMultiplier(), now + (long) (config.getClarityPillDurationSeconds() * 1000.0F));
                playerRef.sendMessage(Message.translation("server.cultivation.alchemy.playerMsg.clarityPill")
                        .param("minutes", String.valueOf(Math.round(config.getClarityPillDurationSeconds() / 60.0F))));
            }
            case EFFECT_TRIBULATION_SHIELD -> {
                // The count is taken before the add. If the add leaves it where it was, the pill
                // is refused with the full message, stays in hand, and no post event fires.
                int before = pillEffect.getTribulationShieldCharges();
                pillEffect.addTribulationShieldCharges(config.getWardPillShieldCharges(), config.getWardPillMaxStoredCharges());
                if (pillEffect.getTribulationShieldCharges() == before) {
                    playerRef.sendMessage(Message.translation("server.cultivation.alchemy.playerMsg.wardPillFull"));
                    return;
                }
                // Reports the new total, not the number of charges just added.
                playerRef.sendMessage(Message.translation("server.cultivation.alchemy.playerMsg.wardPill")
                        .param("charges", String.valueOf(pillEffect.getTribulationShieldCharges())));
            }
            case EFFECT_CLEAR_MIND -> {
                // Same unchanged-count check as the shield branch, against the clear-mind cap.
                int before = pillEffect.getClearMindCharges();
                pillEffect.addClearMindCharges(config.getClearMindPillCharges(), config.getClearMindPillMaxStoredCharges());
                if (pillEffect.getClearMindCharges() == before) {
                    playerRef.sendMessage(Message.translation("server.cultivation.alchemy.playerMsg.clearMindPillFull"));
                    return;
                }
                playerRef.sendMessage(Message.translation("server.cultivation.alchemy.playerMsg.clearMindPill")
                        .param("charges", String.valueOf(pillEffect.getClearMindCharges())));
            }
            // Unknown ids, including the empty one from a null Effect, log the value as written in
            // the item data and return without removing the pill.
            default -> {
                Cultivation.LOGGER.atWarning().log("SpiritPillConsumeInteraction with unknown Effect '%s' - check the item JSON.", effect);
                return;
            }
        }

        ItemStack held = context.getHeldItem();
        ItemContainer container = context.getHeldItemContainer();
        if (held != null && container != null) {
            // Removes one pill from the held slot; on success the context's held item is updated
            // to the slot's new contents.
            ItemStackSlotTransaction transaction = container.removeItemStackFromSlot((short) context.getHeldItemSlot(), held, 1);
            if (transaction.succeeded()) {
                context.setHeldItem(transaction.getSlotAfter());
            }
        }

        // Reached only after a branch applied an effect; carries the lower-cased id.
        ItemEvents.firePillConsume(new ItemEvents.PillConsumeEvent(ref, playerRef, effectId));
    }
}
