/*
 * Adjusts each pending damage amount in two steps: it first reduces it by the defender's warden
 * percentage, then multiplies what is left by the attacker's guardian percentage. The order
 * matters. With 100 damage, 30% warden and 50% guardian, 100 × 0.7 = 70, and then 70 × 1.5 = 105.
 * Both percentages come from BeastManager, looked up through the command buffer for the entity in
 * question.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Beast.BeastManager;

/**
 * Two independent spirit-beast effects, applied in one {@link DamageEventSystem}.
 *
 * <ol>
 *   <li><b>Warden</b> — the incoming damage to the <i>defender</i> is reduced by the
 *       defender's warden reduction percentage, capped at 90%.</li>
 *   <li><b>Guardian</b> — outgoing damage from the <i>attacker</i> is multiplied by
 *       {@code 1 + guardianPercent / 100}.</li>
 * </ol>
 */
public class SpiritBeastCombatSystem extends DamageEventSystem {

    /**
     * The defender must have a stat map, so damage to entities without one never reaches handle.
     */
    private static final Query<EntityStore> QUERY = Query.and(EntityStatMap.getComponentType());
    /** Runs after {@link DaoCombatSystem}. */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.AFTER, DaoCombatSystem.class));

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        // Runs in the damage module's filter group, where DEPENDENCIES orders it after
        // DaoCombatSystem. Its percentages therefore act on whatever amount DaoCombatSystem
        // leaves.
        return DamageModule.get().getFilterDamageGroup();
    }

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        return DEPENDENCIES;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void handle(int index,
                       @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull Damage damage) {
        // Cancelled or non-positive damage is left unchanged.
        if (damage.isCancelled() || damage.getAmount() <= 0) return;

        // Defender-side: Warden reduction.
        Ref<EntityStore> defenderRef = archetypeChunk.getReferenceTo(index);
        if (defenderRef != null && defenderRef.isValid()) {
            float reductionPercent = BeastManager.getWardenReductionPercent(commandBuffer, defenderRef);
            if (reductionPercent > 0f) {
                // The reduction is capped at 0.9, so at least 10% of the damage always passes. For
                // example, a 120% warden turns 100 damage into 10, not a negative amount.
                float reduction = Math.min(0.9f, reductionPercent / 100f);
                damage.setAmount(damage.getAmount() * (1f - reduction));
            }
        }

        // Attacker-side: Guardian amplification.
        if (damage.getAmount() <= 0) return;

        // Only damage from an entity gets the guardian bonus. Damage with any other source, such
        // as a null source, skips it.
        if (damage.getSource() instanceof Damage.EntitySource entitySource) {
            Ref<EntityStore> attackerRef = entitySource.getRef();
            if (attackerRef != null && attackerRef.isValid()) {
                float damagePercent = BeastManager.getGuardianDamagePercent(commandBuffer, attackerRef);
                if (damagePercent > 0f) {
                    // The multiplier applies to the amount after the warden reduction. For
                    // example, 70 with a 50% guardian becomes 105.
                    damage.setAmount(damage.getAmount() * (1f + damagePercent / 100f));
                }
            }
        }
    }
}
