/*
 * Applies formation trap strikes to cultivating players, run at a fixed interval by
 * DelayedEntitySystem. Each tick handles one entity: it checks the global formation toggle, finds
 * the player's chunk from their position, and asks FormationManager whether that player is a
 * trapped intruder there. For a trapped player it works out a damage amount from their health
 * stats and passes it to a pre-strike event, which may cancel the strike or change the amount. It
 * then spawns particles, applies the configured debuff, deals the damage, sends the warning and
 * fires a post-strike event with the final amount.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.OverlapBehavior;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.API.FormationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Config.FormationConfig;
import plugin.siren.Utils.Formation.FormationManager;

/**
 * Formation trap sweep. At each interval, every cultivating player who is a trapped intruder in
 * the chunk they stand in (see {@link FormationManager}) is struck by the trap: a
 * percent-of-max-HP damage packet, a configured debuff, a translated warning message and a
 * particle burst.
 */
public class FormationTrapSystem extends DelayedEntitySystem<EntityStore> {

    /**
     * Particle asset id and scale for the burst spawned at the player's position on every strike.
     */
    private static final String TRAP_PARTICLE_ID = "VoidImpact";
    private static final float TRAP_PARTICLE_SCALE = 2.0F;

    /**
     * Only entities that have this component are matched by the query, so only they are ticked.
     */
    private final ComponentType<EntityStore, CultivationComponent> cultivationComponentType;

    public FormationTrapSystem(float intervalSec,
                               ComponentType<EntityStore, CultivationComponent> cultivationComponentType) {
        // The interval goes to DelayedEntitySystem, which sets how often tick runs for each
        // matching entity.
        super(intervalSec);
        this.cultivationComponentType = cultivationComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // The query needs only the cultivation component, so tick itself skips entities that are
        // not players.
        return Query.and(cultivationComponentType);
    }

    @Override
    public void tick(float dt, int index,
                     @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                     @Nonnull Store<EntityStore> store,
                     @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // The global toggle is checked first, so a disabled formation system does no lookups at
        // all.
        if (!FormationManager.isEnabled()) {
            return;
        }
        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (ref == null || !ref.isValid()) {
            return;
        }
        Player player = commandBuffer.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        // Both components are needed: Player supplies the world, and PlayerRef supplies the UUID
        // for the trap lookup and the message channel.
        if (player == null || playerRef == null || !playerRef.isValid()) {
            return;
        }
        World world = player.getWorld();
        if (world == null) return;

        TransformComponent transform =
                commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null) return;

        Vector3d pos = transform.getPosition();
        // Math.floor runs before the int cast so that negative positions land in the right block.
        // For example, x = -0.5 floors to -1, where a plain cast would give 0. chunkCoordinate
        // then turns the block coordinate into a chunk coordinate.
        int cx = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int cz = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));
        // Trap membership is keyed by world name, chunk coordinates and player UUID. A player who
        // is not trapped in their current chunk stops here.
        if (!FormationManager.isTrappedIntruder(world.getName(), cx, cz, playerRef.getUuid())) {
            return;
        }

        // The config is fetched on every strike instead of being held in a field of the system.
        FormationConfig cfg = Cultivation.getFormationConfig().get();

        // Compute the percent-of-max-HP damage packet so listeners can see/adjust it before we
        // actually apply it.
        float damage = 0f;
        EntityStatMap statMap =
                commandBuffer.getComponent(ref, EntityStatMap.getComponentType());
        // If there is no stat map or no health stat, damage stays at 0. The strike still goes
        // ahead, but without a damage packet.
        EntityStatValue health = (statMap == null) ? null
                : statMap.get(DefaultEntityStatTypes.getHealth());
        if (health != null) {
            // With max 200 and a configured 15 percent, the damage is 200 × 0.15 = 30.
            damage = health.getMax() * (cfg.getTrappingDamagePercentOfMaxHealth() / 100f);
            if (!cfg.isTrappingLethal()) {
                // Cap so the player is left at least 1 HP above the minimum.
                float survivable = health.get() - health.getMin() - 1f;
                // With current 20 and min 0, survivable is 19, so 30 is capped to 19. If current
                // is at or below min + 1, survivable goes negative and is clamped to 0.
                damage = Math.min(damage, Math.max(0f, survivable));
            }
        }

        FormationEvents.PreFormationTrapStrikeEvent pre =
                new FormationEvents.PreFormationTrapStrikeEvent(
                        ref, playerRef, world.getName(), cx, cz, damage);
        // A false result ends the strike before any particle, debuff, damage, message or
        // post-event.
        if (!FormationEvents.firePreFormationTrapStrike(pre)) {
            return;
        }
        // The amount set by a listener is only clamped to be non-negative. The non-lethal cap is
        // not applied again, so a listener can raise the damage past it.
        damage = Math.max(0f, pre.damage());

        // --- Apply effects ---
        ParticleUtil.spawnParticleEffect(TRAP_PARTICLE_ID, pos, 0f, 0f, 0f,
                TRAP_PARTICLE_SCALE, 0f, commandBuffer);

        // The debuff is applied even when the final damage is 0.
        applyTrapDebuff(commandBuffer, ref, cfg);

        if (damage > 0f) {
            // The damage has an environment cause and a null source, so no attacking entity is
            // attached to it.
            DamageSystems.executeDamage(
                    ref, commandBuffer,
                    new Damage(Damage.NULL_SOURCE, DamageCause.ENVIRONMENT, damage));
        }

        // The message goes out on every strike, so a trapped player gets it again at each
        // interval.
        playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.trapped"));

        // The post-event carries the final clamped damage, which may be 0.
        FormationEvents.fireFormationTrapStrike(
                new FormationEvents.FormationTrapStrikeEvent(
                        ref, playerRef, world.getName(), cx, cz, damage));
    }

    /**
     * Resolves the configured effect id to an EntityEffect asset and adds it through the player's
     * effect controller. Any missing piece skips the debuff without error.
     */
    private static void applyTrapDebuff(CommandBuffer<EntityStore> commandBuffer,
                                        Ref<EntityStore> ref,
                                        FormationConfig cfg) {
        String debuffEffectId = cfg.getTrappingDebuffEffect();
        // A null or blank id turns the debuff off.
        if (debuffEffectId == null || debuffEffectId.isBlank()) return;
        int idx = EntityEffect.getAssetMap().getIndex(debuffEffectId);
        // An id unknown to the asset map gives Integer.MIN_VALUE, which is treated here as not
        // found.
        if (idx == Integer.MIN_VALUE) return;
        EntityEffect effect = EntityEffect.getAssetMap().getAsset(idx);
        EffectControllerComponent controller = commandBuffer.getComponent(
                ref, EffectControllerComponent.getComponentType());
        if (effect == null || controller == null) return;
        // EXTEND decides how this combines with an instance of the same effect that is already
        // active. This matters because the strike repeats at every interval while the player stays
        // trapped.
        controller.addEffect(ref, effect,
                cfg.getTrappingDebuffDurationSeconds(),
                OverlapBehavior.EXTEND,
                commandBuffer);
    }
}
