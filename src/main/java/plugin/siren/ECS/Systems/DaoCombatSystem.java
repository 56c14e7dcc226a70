/*
 * Scales incoming damage during the damage module's filter group, for entities that have an
 * EntityStatMap, and is ordered after CultivationDamageSystem. handle runs three stages in order,
 * each multiplying damage.getAmount() in place, so each stage scales the amount left by the one
 * before. First, a defender's yang lean cuts the hit. Second, the attacker's and defender's
 * cultivation paths may raise or lower it. Third, for player attackers only, the attack element
 * sets the damage cause and several additive bonuses are summed into one multiplier.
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
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Dao.CultivationPath;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Config.DaoConfig;
import plugin.siren.Utils.Config.RefinementConfig;
import plugin.siren.Utils.DaoManager;
import plugin.siren.Utils.Refinement.RefinementManager;

/**
 * Applies the Dao damage triangle, weapon refinement effects, the
 * righteous/devil path confrontation and the yin/yang stances to incoming damage.
 */
public class DaoCombatSystem extends DamageEventSystem {
    private static final Query<EntityStore> QUERY = Query.and(EntityStatMap.getComponentType());
    /**
     * The AFTER dependency makes this system see the amount CultivationDamageSystem has already
     * produced, so every multiplier here applies on top of it.
     */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.AFTER, CultivationDamageSystem.class)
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
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
        // The config is read on every hit. If Dao is disabled, or an earlier system cancelled the
        // hit, the damage is left untouched.
        DaoConfig config = Cultivation.getDaoConfig().get();
        if (!config.isDaoEnabled() || damage.isCancelled()) {
            return;
        }

        // Either defender component may be null for entities that do not cultivate. The yang and
        // path stages then skip, but the element stage can still run.
        Ref<EntityStore> defenderRef = archetypeChunk.getReferenceTo(index);
        DaoComponent defenderDao = commandBuffer.getComponent(defenderRef, DaoComponent.getComponentType());
        CultivationComponent defenderCultivation = commandBuffer.getComponent(defenderRef, CultivationComponent.getComponentType());

        // Yang lean turns the defender into an anchor: a slice of every
        // incoming hit is absorbed.
        if (defenderDao != null && defenderCultivation != null) {
            float yangLean = DaoManager.getYangLeanFraction(defenderDao, defenderCultivation);
            if (yangLean > 0) {
                // For example, a yang lean of 0.5 with YangDefensePercent 40 gives a reduction of
                // 0.2, so a 100-point hit becomes 80. The 0.9 cap lets at least 10% of any hit
                // through.
                float reduction = yangLean * config.getYangDefensePercent() / 100f;
                damage.setAmount(damage.getAmount() * (1f - Math.min(0.9f, reduction)));
            }
        }

        // Righteous/devil path confrontation. A devil attacker strikes harder at
        // the righteous; a righteous defender shrugs off devil blows; a
        // righteous attacker strikes the devil for more.
        if (config.isPathEnabled() && defenderDao != null && defenderCultivation != null
                && damage.getSource() instanceof Damage.EntitySource pathSource) {
            Ref<EntityStore> pathAttackerRef = pathSource.getRef();
            // A missing or invalid attacker only skips this stage; the element stage below checks
            // the attacker again on its own.
            if (pathAttackerRef != null && pathAttackerRef.isValid()) {
                DaoComponent atkDao = commandBuffer.getComponent(pathAttackerRef, DaoComponent.getComponentType());
                CultivationComponent atkCult = commandBuffer.getComponent(pathAttackerRef, CultivationComponent.getComponentType());
                if (atkDao != null && atkCult != null) {
                    CultivationPath atkPath = DaoManager.getPath(atkDao, atkCult);
                    CultivationPath defPath = DaoManager.getPath(defenderDao, defenderCultivation);
                    // Example: a devil attacker against a righteous defender, with a 30% devil
                    // bonus and a 20% righteous defense, gives 1.3 × 0.8 = 1.04. The defense is
                    // capped at 90%, and the result is floored at 0.05.
                    float pathMult = 1f;
                    if (atkPath == CultivationPath.DEVIL && defPath == CultivationPath.RIGHTEOUS) {
                        pathMult += config.getPathDevilDamageVsRighteousPercent() / 100f;
                    } else if (atkPath == CultivationPath.RIGHTEOUS && defPath == CultivationPath.DEVIL) {
                        pathMult += config.getPathRighteousDamageVsDevilPercent() / 100f;
                    }
                    if (defPath == CultivationPath.RIGHTEOUS && atkPath == CultivationPath.DEVIL) {
                        pathMult *= (1f - Math.min(0.9f, config.getPathRighteousDefenseVsDevilPercent() / 100f));
                    }
                    // When neither pairing applies, pathMult stays exactly 1, so the amount is not
                    // rewritten.
                    if (pathMult != 1f) {
                        damage.setAmount(damage.getAmount() * Math.max(0.05f, pathMult));
                    }
                }
            }
        }

        // The element stage needs a living entity attacker. Hits from other sources keep the
        // amounts from the stages above.
        if (!(damage.getSource() instanceof Damage.EntitySource entitySource)) {
            return;
        }
        Ref<EntityStore> attackerRef = entitySource.getRef();
        if (attackerRef == null || !attackerRef.isValid()) {
            return;
        }

        // Only attackers carrying a valid PlayerRef get elemental effects, so hits from non-player
        // entities stop here.
        PlayerRef attackerPlayerRef = commandBuffer.getComponent(attackerRef, PlayerRef.getComponentType());
        if (attackerPlayerRef == null || !attackerPlayerRef.isValid()) {
            return;
        }

        // The attacker's element comes from resolveCombatElement. An empty result means there is
        // no element to apply, and the damage stays as the earlier stages left it.
        DaoManager.CombatElement combat = DaoManager.resolveCombatElement(commandBuffer, attackerRef);
        if (combat.isEmpty()) {
            return;
        }
        DaoElement weaponElement = combat.weaponElement();
        int weaponTier = combat.weaponTier();
        DaoElement chosen = combat.chosen();
        DaoElement element = combat.element();

        DaoComponent attackerDao = commandBuffer.getComponent(attackerRef, DaoComponent.getComponentType());
        CultivationComponent attackerCultivation = commandBuffer.getComponent(attackerRef, CultivationComponent.getComponentType());
        boolean walksDao = attackerDao != null && attackerCultivation != null;

        // An index of Integer.MIN_VALUE is treated as "cause not found", and the hit keeps its
        // original damage cause.
        int causeIndex = DamageCause.getAssetMap().getIndex(element.getDamageCauseId());
        if (causeIndex != Integer.MIN_VALUE) {
            damage.setDamageCauseIndex(causeIndex);
        }

        // All bonuses and penalties below are added to this one multiplier before a single
        // multiply at the end. For example, a 20% chosen bonus plus a 25% counter bonus gives
        // 1.45.
        float multiplier = 1f;

        // Wood is a support element: it gets no chosen-element damage bonus.
        if (chosen != null && element != DaoElement.WOOD) {
            multiplier += config.getDaoDamageBonusPercent() / 100f;
        }

        // Only a defender with a chosen element takes part in the counter check. An element that
        // neither overcomes it nor is overcome by it adds nothing.
        DaoElement defenderElement = defenderDao != null ? defenderDao.getChosenElement() : null;
        if (defenderElement != null) {
            if (element.overcomes() == defenderElement) {
                multiplier += config.getDaoCounterBonusPercent() / 100f;
            } else if (element.overcomeBy() == defenderElement) {
                multiplier -= config.getDaoCounterPenaltyPercent() / 100f;
            }
        }

        // The refinement bonus needs both a weapon element and a tier above zero. Resonance is
        // added on top only when the chosen element equals the weapon's element.
        if (weaponElement != null && weaponTier > 0) {
            // Refinement tier bonus, plus resonance when the weapon matches the chosen element.
            multiplier += RefinementManager.getDamageBonusPercent(weaponTier) / 100f;
            if (chosen == weaponElement) {
                multiplier += Cultivation.getRefinementConfig().get().getRefinementResonanceBonusPercent() / 100f;
            }
        }

        // The balance and yin-power bonuses need the attacker's own Dao and cultivation
        // components. Each is a lean or balance fraction scaled by its configured percent.
        if (walksDao) {
            multiplier += DaoManager.getBalanceBonusFraction(attackerDao, attackerCultivation)
                    * config.getBalanceBonusPercent() / 100f;

            float yinLean = DaoManager.getYinLeanFraction(attackerDao, attackerCultivation);
            multiplier += yinLean * config.getYinPowerDamagePercent() / 100f;
        }

        // Penalties can push the sum below zero; for example, 1 − 1.2 = −0.2. The 0.05 floor still
        // lets at least 5% of the hit through, so the amount never turns negative.
        damage.setAmount(damage.getAmount() * Math.max(0.05f, multiplier));
    }
}
