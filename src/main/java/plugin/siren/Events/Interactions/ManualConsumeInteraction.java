/*
 * Handles using a held manual item. It first confirms that the using entity is a valid player. It
 * then asks ManualManager.read whether the configured technique and skill node can be learned. Any
 * result other than LEARNED goes back to the player through sendRefusal. The held stack is touched
 * only after a LEARNED result, so a refused read leaves the inventory as it was. The consumption
 * setting is read from the plugin config on every use, so changing it takes effect on the next
 * use.
 */
package plugin.siren.Events.Interactions;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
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

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.ManualConfig;
import plugin.siren.Utils.Manual.ManualManager;

/**
 * Reads a cultivation manual held in the player's hand, permanently teaching
 * the technique named by {@code TechniqueId} and/or unlocking the skill node
 * named by {@code SkillNodeId}. The attempt goes through
 * {@link ManualManager#read}; a refused use consumes nothing and
 * {@link ManualManager#sendRefusal} tells the player why. A successful use
 * consumes one manual from the held stack, unless the plugin config opts out.
 */
public class ManualConsumeInteraction extends SimpleInstantInteraction {
    /**
     * Builds instances from item data. Both keys decode as strings into the fields below, and the
     * getter lambdas let the same codec write them back. The parent codec supplies the shared
     * interaction settings.
     */
    public static final BuilderCodec<ManualConsumeInteraction> CODEC = BuilderCodec.builder(ManualConsumeInteraction.class, ManualConsumeInteraction::new, SimpleInstantInteraction.CODEC)
            .documentation("Reads a cultivation manual, permanently teaching its technique or unlocking its skill node.")
            .<String>append(new KeyedCodec<>("TechniqueId", Codec.STRING),
                    (interaction, value) -> interaction.techniqueId = value,
                    interaction -> interaction.techniqueId).add()
            .<String>append(new KeyedCodec<>("SkillNodeId", Codec.STRING),
                    (interaction, value) -> interaction.skillNodeId = value,
                    interaction -> interaction.skillNodeId).add()
            .build();

    /**
     * Stays empty when the item data omits TechniqueId. Both ids are passed to ManualManager.read
     * unchanged, so how an empty id is treated is decided there.
     */
    private String techniqueId = "";
    private String skillNodeId = "";

    /**
     * Runs once when the interaction starts. Every return before the read call leaves the player's
     * progress and inventory untouched.
     */
    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {
        Ref<EntityStore> ref = context.getEntity();
        if (ref == null || !ref.isValid()) {
            // Logged only at fine level, so a missing entity does not show in normal logs.
            Cultivation.LOGGER.atFine().log("In ManualConsumeInteraction, failed to get reference.");
            return;
        }

        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        if (commandBuffer == null) {
            Cultivation.LOGGER.atFine().log("In ManualConsumeInteraction, failed to get commandBuffer.");
            return;
        }

        // Fetched only as a gate: entities lacking the Player component stop here without a
        // message.
        Player playerComponent = commandBuffer.getComponent(ref, Player.getComponentType());
        if (playerComponent == null) return;

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        // read receives the same command buffer and entity ref, so any component changes it makes
        // are queued alongside this interaction's.
        ManualManager.ReadResult result = ManualManager.read(commandBuffer, ref, playerRef, techniqueId, skillNodeId);
        if (result != ManualManager.ReadResult.LEARNED) {
            ManualManager.sendRefusal(playerRef, result);
            return;
        }

        // With consumption disabled, a successful read still counts, but the held stack is left
        // unchanged.
        if (!Cultivation.getManualConfig().get().isManualConsumedOnUse()) return;

        ItemStack held = context.getHeldItem();
        ItemContainer container = context.getHeldItemContainer();
        if (held != null && container != null) {
            // Removes exactly one item from the slot the held item came from. The held stack is
            // passed as the expected contents, and the slot index is narrowed to short for the
            // container call.
            ItemStackSlotTransaction transaction = container.removeItemStackFromSlot((short) context.getHeldItemSlot(), held, 1);
            // On success the context's held item becomes the slot's new contents, so a stack of 3
            // becomes 2. On failure the held item is left as is, and the learning already applied
            // stands.
            if (transaction.succeeded()) {
                context.setHeldItem(transaction.getSlotAfter());
            }
        }
    }
}
