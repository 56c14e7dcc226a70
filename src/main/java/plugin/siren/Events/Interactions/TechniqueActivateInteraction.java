/*
 * Starts a cultivation technique from an item use. The TechniqueId string from the item data is
 * resolved through Technique.fromId. A null result ends the use with a message to the player.
 * Otherwise the command buffer, entity ref, player ref and technique are handed to
 * TechniqueManager.activate, which carries out the technique. No item is removed from the player's
 * hand here.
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
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.TechniqueManager;

/**
 * Performs the cultivation technique named by the {@code TechniqueId}
 * interaction parameter. The chosen technique is started immediately through
 * {@link TechniqueManager#activate}; an unknown id sends the player a message.
 */
public class TechniqueActivateInteraction extends SimpleInstantInteraction {
    /**
     * TechniqueId is the only extra key; the parent codec supplies the base interaction settings.
     */
    public static final BuilderCodec<TechniqueActivateInteraction> CODEC = BuilderCodec.builder(TechniqueActivateInteraction.class, TechniqueActivateInteraction::new, SimpleInstantInteraction.CODEC)
            .documentation("Performs the cultivation technique named by TechniqueId when the item is used.")
            .<String>append(new KeyedCodec<>("TechniqueId", Codec.STRING),
                    (interaction, value) -> interaction.techniqueId = value,
                    interaction -> interaction.techniqueId).add()
            .build();

    /** The {@code Technique} id to activate, set from the item JSON. */
    private String techniqueId = "";

    /**
     * Each return before activation is silent to the player, apart from the unknown-technique
     * case, which sends a message.
     */
    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {

        Ref<EntityStore> ref = context.getEntity();
        if (ref == null || !ref.isValid()) {
            Cultivation.LOGGER.atFine().log("In TechniqueActivateInteraction, failed to get reference.");
            return;
        }

        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        if (commandBuffer == null) {
            Cultivation.LOGGER.atFine().log("In TechniqueActivateInteraction, failed to get commandBuffer.");
            return;
        }

        // Checked only for presence; entities without a Player component stop here.
        Player playerComponent = commandBuffer.getComponent(ref, Player.getComponentType());
        if (playerComponent == null) return;

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        // An empty id, the default when TechniqueId is omitted, goes through fromId like any
        // other. The null check below handles whatever fromId cannot resolve.
        Technique technique = Technique.fromId(techniqueId);
        if (technique == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.unknown"));
            return;
        }

        // activate gets the same command buffer, so its component changes are queued alongside
        // this interaction's.
        TechniqueManager.activate(commandBuffer, ref, playerRef, technique);
    }
}
