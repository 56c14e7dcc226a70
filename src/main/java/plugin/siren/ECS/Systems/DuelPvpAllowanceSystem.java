/*
 * Turns a player-versus-player hit back on when world PvP rules cancelled it but the two players
 * are dueling each other. The system runs in the damage filter group on hits against players. It
 * is ordered after the built-in player, unkillable and world-config filters and before the
 * plugin's combat systems. It only touches damage that is already cancelled. It leaves it
 * cancelled unless duel overriding is enabled, the world has PvP off but still allows incoming
 * player damage, and the victim has no spawn protection, invulnerability, death or intangibility.
 * Finally, the attacker must be the victim's current duel opponent.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.Intangible;
import com.hypixel.hytale.server.core.modules.entity.component.Invulnerable;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.DuelConfig;
import plugin.siren.Utils.Duel.DuelManager;

public class DuelPvpAllowanceSystem extends DamageEventSystem {
    /**
     * The query matches only entities with a Player component, so only player victims reach
     * handle.
     */
    private static final Query<EntityStore> QUERY = Player.getComponentType();
    /**
     * Running after the built-in filters means their cancellation is already set when this system
     * reads it. Running before the combat systems lets them see the re-enabled hit.
     */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.AFTER, DamageSystems.PlayerDamageFilterSystem.class),
            new SystemDependency<>(Order.AFTER, DamageSystems.FilterUnkillable.class),
            new SystemDependency<>(Order.AFTER, DamageSystems.FilterPlayerWorldConfig.class),
            // Re-allow duel damage before the cultivation combat systems see it.
            new SystemDependency<>(Order.BEFORE, CultivationDamageSystem.class),
            new SystemDependency<>(Order.BEFORE, DaoCombatSystem.class),
            new SystemDependency<>(Order.BEFORE, SpiritBeastCombatSystem.class),
            new SystemDependency<>(Order.BEFORE, LifeBoundCombatSystem.class),
            new SystemDependency<>(Order.BEFORE, TechniqueCombatSystem.class)
    );

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        return DamageModule.get().getFilterDamageGroup();
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected boolean shouldProcessEvent(@Nonnull Damage event) {
        // Every damage event is accepted here, and all filtering happens in handle.
        return true;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
        // Damage that is not cancelled is left as it is. This system only ever lifts a
        // cancellation.
        if (!damage.isCancelled()) {
            return;
        }

        DuelConfig config = Cultivation.getDuelConfig().get();
        if (!config.isDuelOverridesWorldPvp() || !DuelManager.isEnabled()) {
            return;
        }

        // Only override when the world itself has PvP disabled.
        World world = store.getExternalData().getWorld();
        // In a PvP-enabled world, a hit that arrives cancelled stays cancelled.
        if (world.getWorldConfig().isPvpEnabled()) {
            return;
        }

        // A world setting that disables all incoming player damage still wins over a duel.
        if (world.getGameplayConfig().getCombatConfig().isPlayerIncomingDamageDisabled()) {
            return;
        }

        Player victim = archetypeChunk.getComponent(index, Player.getComponentType());
        // Spawn protection, an invulnerability effect, and death, invulnerable or intangible
        // components keep the hit cancelled even between duelists.
        if (victim == null || victim.hasSpawnProtection()) {
            return;
        }

        EffectControllerComponent effects = archetypeChunk.getComponent(index, EffectControllerComponent.getComponentType());
        if (effects != null && effects.isInvulnerable()) {
            return;
        }

        Archetype<EntityStore> archetype = archetypeChunk.getArchetype();
        if (archetype.contains(DeathComponent.getComponentType())
                || archetype.contains(Invulnerable.getComponentType())
                || archetype.contains(Intangible.getComponentType())) {
            return;
        }

        if (!isDuelBetween(index, archetypeChunk, commandBuffer, damage)) {
            return;
        }

        // Clearing the cancel flag lets the later damage systems apply this hit normally.
        damage.setCancelled(false);
    }

    /**
     * Returns true only when the hit comes from a valid entity with a PlayerRef and that player is
     * recorded as the victim's duel opponent.
     */
    private static boolean isDuelBetween(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
        // Sources other than an entity never count as a duel hit.
        if (!(damage.getSource() instanceof Damage.EntitySource entitySource)) {
            return false;
        }

        Ref<EntityStore> attackerRef = entitySource.getRef();
        if (attackerRef == null || !attackerRef.isValid()) {
            return false;
        }

        // The attacker is read through the command buffer by its ref, while the victim comes from
        // the current chunk row.
        PlayerRef attackerPlayerRef = commandBuffer.getComponent(attackerRef, PlayerRef.getComponentType());
        PlayerRef victimPlayerRef = archetypeChunk.getComponent(index, PlayerRef.getComponentType());
        if (attackerPlayerRef == null || victimPlayerRef == null) {
            return false;
        }

        // The duel is looked up by the victim's UUID. A third player hitting someone in a duel
        // fails the opponent check, so their hit stays cancelled.
        DuelManager.Duel duel = DuelManager.getDuel(victimPlayerRef.getUuid());
        return duel != null && duel.opponent().equals(attackerPlayerRef.getUuid());
    }
}
