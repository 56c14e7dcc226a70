/*
 * Adjusts each incoming damage event using time-limited technique buffs on the defender and, for
 * damage caused by an entity, on the attacker. It runs in the damage module's filter group after
 * LifeBoundCombatSystem. It applies three steps in a fixed order: the defender's iron body
 * reduction, then the attacker's qi infusion bonus, then the defender's qi barrier absorption.
 * Every step checks buff activity against one timestamp taken at the start of handling.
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

import plugin.siren.ECS.Components.TechniqueBuffComponent;

/**
 * Applies technique buff combat modifiers to incoming and outgoing damage.
 */
public class TechniqueCombatSystem extends DamageEventSystem {
    private static final Query<EntityStore> QUERY = Query.and(EntityStatMap.getComponentType());
    /**
     * Orders this system after LifeBoundCombatSystem, so the amounts seen here are the ones that
     * system leaves.
     */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.AFTER, LifeBoundCombatSystem.class)
    );

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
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
    public void handle(
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer,
            @Nonnull Damage damage
    ) {
        // Cancelled or non-positive damage is left untouched, so no buff changes it and no barrier
        // is spent on it.
        if (damage.isCancelled() || damage.getAmount() <= 0.0f) {
            return;
        }

        long now = System.currentTimeMillis();
        Ref<EntityStore> defenderRef = archetypeChunk.getReferenceTo(index);
        TechniqueBuffComponent defenderBuffs = commandBuffer.getComponent(
                defenderRef,
                TechniqueBuffComponent.getComponentType()
        );

        if (defenderBuffs != null && defenderBuffs.isIronBodyActive(now)) {
            // The reduction is capped at 90%, so a configured 150% still lets a tenth of the
            // damage through. For example, 100 damage against a 30% iron body becomes 70.
            float reduction = Math.min(
                    0.9f,
                    defenderBuffs.getIronBodyReductionPercent() / 100.0f
            );
            damage.setAmount(damage.getAmount() * (1.0f - reduction));
        }

        // Only damage whose source is an entity with a valid reference gets the attacker's bonus;
        // other sources skip this step. Continuing the example, a 20% qi infusion turns 70 into
        // 84.
        if (damage.getAmount() > 0.0f && damage.getSource() instanceof Damage.EntitySource entitySource) {
            Ref<EntityStore> attackerRef = entitySource.getRef();
            if (attackerRef != null && attackerRef.isValid()) {
                TechniqueBuffComponent attackerBuffs = commandBuffer.getComponent(
                        attackerRef,
                        TechniqueBuffComponent.getComponentType()
                );
                if (attackerBuffs != null && attackerBuffs.isQiInfusionActive(now)) {
                    float bonus = attackerBuffs.getQiInfusionDamageBonusPercent() / 100.0f;
                    damage.setAmount(damage.getAmount() * (1.0f + bonus));
                }
            }
        }

        // The barrier runs last, so it absorbs the amount left after both the reduction and the
        // bonus. The value absorbQiBarrier returns is subtracted: with 84 incoming and 50
        // absorbed, 34 gets through.
        if (defenderBuffs != null && damage.getAmount() > 0.0f && defenderBuffs.isQiBarrierActive(now)) {
            float absorbed = defenderBuffs.absorbQiBarrier(damage.getAmount());
            damage.setAmount(damage.getAmount() - absorbed);
        }
    }
}
