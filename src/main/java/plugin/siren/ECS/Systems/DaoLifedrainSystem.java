/*
 * Heals the attacker by a share of the damage a hit dealt, running in the damage module's inspect
 * group for entities with an EntityStatMap. The heal percent is the wood heal share, when the
 * attack element is wood, plus the attacker's yin lean times the lifedrain percent. That amount is
 * then raised by the attacker's yang lean and added to the attacker's health stat. Unlike
 * DaoCombatSystem, the attacker does not have to be a player.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Config.DaoConfig;
import plugin.siren.Utils.DaoManager;

/**
 * After-effects of every landed hit by a Dao user:
 * <ul>
 *   <li><b>Wood</b> element hits heal their wielder a slice of dealt damage.</li>
 *   <li><b>Yin</b> lean adds further lifedrain, <b>yang</b> lean strengthens
 *       that heal.</li>
 * </ul>
 */
public class DaoLifedrainSystem extends DamageEventSystem {
    private static final Query<EntityStore> QUERY = Query.and(EntityStatMap.getComponentType());

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        return DamageModule.get().getInspectDamageGroup();
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
        DaoConfig config = Cultivation.getDaoConfig().get();
        if (!config.isDaoEnabled() || damage.isCancelled()) {
            return;
        }

        // The heal is based on the amount as it reaches this system. Hits of zero or less heal
        // nothing.
        float dealt = damage.getAmount();
        if (dealt <= 0) {
            return;
        }

        if (!(damage.getSource() instanceof Damage.EntitySource entitySource)) {
            return;
        }
        Ref<EntityStore> attackerRef = entitySource.getRef();
        if (attackerRef == null || !attackerRef.isValid()) {
            return;
        }

        // An attacker with no resolvable combat element gets no heal, even when yin lean alone
        // could have produced one.
        DaoManager.CombatElement combat = DaoManager.resolveCombatElement(commandBuffer, attackerRef);
        if (combat.isEmpty()) {
            return;
        }

        DaoComponent attackerDao = commandBuffer.getComponent(attackerRef, DaoComponent.getComponentType());
        CultivationComponent attackerCultivation = commandBuffer.getComponent(attackerRef, CultivationComponent.getComponentType());
        // Attackers without both Dao components get only the wood share; yin and yang leans count
        // as zero for them.
        boolean walksDao = attackerDao != null && attackerCultivation != null;

        float healPercent = 0f;
        if (combat.element() == DaoElement.WOOD) {
            healPercent += config.getDaoWoodHealPercentOfDamage();
        }
        // Example: a wood heal of 10%, plus a yin lean of 0.5 times a lifedrain of 20%, gives 20%
        // of the damage dealt.
        float yinLean = walksDao ? DaoManager.getYinLeanFraction(attackerDao, attackerCultivation) : 0f;
        healPercent += yinLean * config.getYinLifedrainPercent();
        // When neither source contributes a positive percent, the health stat is not touched.
        if (healPercent <= 0) {
            return;
        }

        // Continuing the example, 50 dealt gives 10 heal. A yang lean of 0.25 with a 40% heal
        // bonus multiplies that by 1.1, giving 11.
        float heal = dealt * (healPercent / 100f);
        if (walksDao) {
            float yangLean = DaoManager.getYangLeanFraction(attackerDao, attackerCultivation);
            heal *= 1f + yangLean * config.getYangHealBonusPercent() / 100f;
        }

        // An attacker without an EntityStatMap gets no heal. The heal is added to the health stat
        // directly rather than through a damage event.
        EntityStatMap attackerStats = commandBuffer.getComponent(attackerRef, EntityStatMap.getComponentType());
        if (attackerStats != null) {
            attackerStats.addStatValue(DefaultEntityStatTypes.getHealth(), heal);
        }
    }
}
