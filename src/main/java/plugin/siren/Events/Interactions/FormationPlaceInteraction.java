/*
 * Handles use of a formation flag item: it resolves the acting player's components, world and
 * position, then asks FormationManager to toggle a formation on the chunk the player stands in and
 * reports the result. The formation type comes from the item's interaction config, which CODEC
 * decodes into formationType. Only a PLACED result spawns particles and takes one item from the
 * held slot. Other results send at most a translated message. Any missing entity, buffer,
 * component, world or unknown type ends the run early with no change.
 */
package plugin.siren.Events.Interactions;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Formation.FormationType;
import plugin.siren.Utils.Config.FormationConfig;
import plugin.siren.Utils.Formation.FormationManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * Places (or removes) a cultivation formation anchored to the chunk the player stands in.
 *
 * <p>The formation type comes from the {@code FormationType} field set in the item's
 * interaction JSON, so one class serves every flag item.
 */
public class FormationPlaceInteraction extends SimpleInstantInteraction {

    /**
     * Particle effect spawned at the player's position, and only after a successful placement.
     */
    private static final String PLACE_PARTICLE_ID = "Cultivation_QiGathering";

    /**
     * Built on SimpleInstantInteraction.CODEC so inherited fields still decode, with an extra
     * "FormationType" string key mapped to and from formationType.
     */
    public static final BuilderCodec<FormationPlaceInteraction> CODEC = BuilderCodec
            .builder(
                    FormationPlaceInteraction.class,
                    FormationPlaceInteraction::new,
                    SimpleInstantInteraction.CODEC)
            .documentation("Places (or removes) a cultivation formation anchored to the chunk the player stands in.")
            .append(new KeyedCodec<>("FormationType", Codec.STRING),
                    (interaction, value) -> interaction.formationType = value,
                    interaction -> interaction.formationType).add()
            .build();

    /**
     * Used when the JSON omits the key. It is stored as a name and resolved on each run, so a bad
     * value surfaces only as a warning at use time.
     */
    private String formationType = FormationType.QI_GATHERING.name();

    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {
        Ref<EntityStore> ref = context.getEntity();
        // A missing or stale entity reference ends the interaction silently.
        if (ref == null || !ref.isValid()) return;
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        if (commandBuffer == null) return;

        Player player = commandBuffer.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        // Both components are needed: Player supplies the world, and PlayerRef supplies the UUID
        // and the message channel.
        if (player == null || playerRef == null || !playerRef.isValid()) return;

        World world = player.getWorld();
        TransformComponent transform = commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        if (world == null || transform == null) return;

        FormationType type = FormationType.fromName(formationType);
        // An unrecognised name is logged for the server operator but gives the player no feedback.
        if (type == null) {
            Cultivation.LOGGER.atWarning().log(
                    "FormationPlaceInteraction with unknown FormationType '%s' - check the item JSON.",
                    formationType);
            return;
        }

        // This early check avoids the toggle call when formations are off. The switch below still
        // handles a DISABLED result returned by toggle itself.
        if (!FormationManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.disabled"));
            return;
        }

        Vector3d pos = transform.getPosition();
        // Flooring before the int cast keeps negative coordinates correct: x = -0.5 floors to
        // block -1, while a plain cast would truncate to 0.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        // Players without a sect pass an empty sect name.
        String sectName = sect != null ? sect.getName() : "";
        FormationConfig config = Cultivation.getFormationConfig().get();

        // Toggle decides between placing and removing on this chunk. The radius is looked up per
        // formation type from the current config.
        FormationManager.Result result = FormationManager.toggle(playerRef.getUuid(), sectName,
                world.getName(), chunkX, chunkZ, type, config.getRadiusChunks(type));
        Message typeName = Message.translation(type.getTranslationKey());

        switch (result) {
            case PLACED -> {
                // Only placement spends a flag. A REMOVED result does not return one.
                ParticleUtil.spawnParticleEffect(PLACE_PARTICLE_ID, pos, commandBuffer);
                consumeFlag(context);
                playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.placed")
                        .param("type", typeName)
                        .param("chunkX", String.valueOf(chunkX))
                        .param("chunkZ", String.valueOf(chunkZ)));
            }
            case REMOVED -> playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.removed")
                    .param("type", typeName));
            case ALREADY_HERE_OTHER ->
                    playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.alreadyHere")
                            .param("type", typeName));
            case WARDED -> playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.warded"));
            // The limit message shows the configured maximum formations per controller.
            case LIMIT_REACHED -> playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.limit")
                    .param("max", String.valueOf(config.getMaxFormationsPerController())));
            case DISABLED -> playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.disabled"));
            // Any other result is ignored without a message.
            default -> {
            }
        }
    }

    /** Removes exactly one flag from the held stack. */
    private static void consumeFlag(@Nonnull InteractionContext context) {
        ItemStack held = context.getHeldItem();
        ItemContainer container = context.getHeldItemContainer();
        // If the held stack or its container is missing, nothing is removed, yet the formation
        // stays placed.
        if (held == null || container == null) return;
        // Removes a quantity of one matching the held stack from the held slot.
        ItemStackSlotTransaction transaction = container.removeItemStackFromSlot(
                (short) context.getHeldItemSlot(), held, 1);
        if (transaction.succeeded()) {
            // Syncs the context's held item with the slot after removal, so later steps see the
            // reduced count. On failure, the held item is left unchanged.
            context.setHeldItem(transaction.getSlotAfter());
        }
    }
}
