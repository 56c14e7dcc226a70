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
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.LifeBound.LifeBoundMetadata;
import plugin.siren.Utils.SkillTreeManager;

/**
 * Combat hooks for Living Arsenal.
 *
 *  - <b>Weapon multiplier / XP:</b> when a player who holds a Living Arsenal weapon hits any
 *    entity, the weapon's damage multiplier is applied and the held weapon's
 *    {@link LifeBoundMetadata} is credited with hit XP.
 *  - <b>Armor reduction / XP:</b> when a player is hit, incoming damage is reduced by the summed
 *    armor and skill-tree reduction percentages, and every armor piece is credited with hit XP
 *    if the player survives the hit.
 *  - <b>Awakened proc:</b> at an awakened level the weapon has an {@code awakenedProcChance}
 *    chance, on each successful hit, to spawn a {@code Cultivation_QiGathering} particle burst
 *    at the target.
 *
 * <p>Runs inside {@code DamageModule.get().getFilterDamageGroup()} so we get the damage event
 * before {@code ApplyDamage}, meaning any {@code setAmount} mutations actually reach health
 * deduction. Queries {@link EntityStatMap} so every damage-able entity is covered.
 */
public class LifeBoundCombatSystem extends DamageEventSystem {

    /**
     * Matching on EntityStatMap alone covers every entity with stats, so hits on non-players still
     * get the weapon multiplier, XP and proc; the defender branch below narrows to players.
     */
    private static final Query<EntityStore> QUERY = Query.and(EntityStatMap.getComponentType());

    /**
     * Cap on combined incoming-damage reduction from LifeBound armor and the skill tree.
     * Prevents stacked percentages from trivializing damage.
     */
    private static final float MAX_COMBINED_DAMAGE_REDUCTION_PERCENT = 90f;

    /** Runs after {@link SpiritBeastCombatSystem} in the same filter group. */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.AFTER, SpiritBeastCombatSystem.class));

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
    public void handle(int index,
                       @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull Damage damage) {
        // An event already cancelled earlier in the filter group gets no multiplier, no reduction
        // and no XP.
        if (damage.isCancelled()) return;
        LifeBoundConfig cfg = Cultivation.getLifeBoundConfig().get();

        // ----- Attacker side (weapon damage multiplier, XP, Awakened proc) -----
        PlayerRef attackerPlayerRef = null;
        LifeBoundManager.HeldItemLocation hand = null;
        if (damage.getSource() instanceof Damage.EntitySource entitySource) {
            Ref<EntityStore> attackerRef = entitySource.getRef();
            if (attackerRef != null && attackerRef.isValid()) {
                attackerPlayerRef = commandBuffer.getComponent(attackerRef, PlayerRef.getComponentType());
                if (attackerPlayerRef != null && attackerPlayerRef.isValid()) {
                    hand = LifeBoundManager.locateHeldItem(commandBuffer, attackerRef);

                    // Applied before XP credit so the adjusted value is what flows into the
                    // hit-XP formula.
                    if (hand != null) {
                        float outgoingMul = LifeBoundManager.getWeaponDamageMultiplier(
                                hand.stack(), attackerPlayerRef.getUuid(), cfg);
                        // Leaves the amount untouched when the multiplier is exactly 1, so
                        // unaffected hits pass through unchanged.
                        if (outgoingMul != 1.0f) {
                            damage.setAmount(damage.getAmount() * outgoingMul);
                        }
                    }
                }
            }
        }

        // ----- Defender side (armor and skill-tree damage reduction) -----
        Ref<EntityStore> defenderRef = archetypeChunk.getReferenceTo(index);
        // Only player defenders get armor and skill-tree reduction; for any other target this
        // stays null and the defender branch is skipped.
        PlayerRef defenderPlayerRef = commandBuffer.getComponent(defenderRef, PlayerRef.getComponentType());
        ItemContainer defenderArmor = null;
        if (defenderPlayerRef != null && defenderPlayerRef.isValid()) {
            float combinedReductionPercent = 0f;

            InventoryComponent.Armor defenderArmorComponent = commandBuffer.getComponent(
                    defenderRef, InventoryComponent.Armor.getComponentType());
            if (defenderArmorComponent != null) {
                defenderArmor = defenderArmorComponent.getInventory();
                combinedReductionPercent += LifeBoundManager.getArmorDamageReductionPercent(
                        defenderArmor, defenderPlayerRef.getUuid(), cfg);
            }

            SkillTreeComponent defenderSkillTree = commandBuffer.getComponent(
                    defenderRef, SkillTreeComponent.getComponentType());
            if (defenderSkillTree != null) {
                combinedReductionPercent += SkillTreeManager.getDamageReductionPercent(defenderSkillTree);
            }

            // A total at or below zero is ignored, so a negative sum never raises damage.
            if (combinedReductionPercent > 0f) {
                combinedReductionPercent = Math.min(
                        combinedReductionPercent, MAX_COMBINED_DAMAGE_REDUCTION_PERCENT);
                // Example: 60% from armor plus 50% from the skill tree sums to 110%, which is
                // capped to 90%, so a 20 damage hit becomes 20 * (1 - 0.9) = 2.
                damage.setAmount(damage.getAmount() * (1f - combinedReductionPercent / 100f));
            }
        }

        // Checked again before any XP or item change so that a cancelled event never alters a
        // stack.
        if (damage.isCancelled()) return;

        // Use the final post-mitigation amount for XP.
        float finalDamage = damage.getAmount();
        // A hit fully absorbed to zero, or a negative amount, grants no weapon XP, no proc and no
        // armor XP.
        if (finalDamage <= 0) return;

        // ----- Apply outgoing side effects (weapon XP + Awakened proc) -----
        if (attackerPlayerRef != null && hand != null) {
            ItemStack newStack = LifeBoundManager.grantWeaponHitXp(
                    hand.stack(), attackerPlayerRef, finalDamage, cfg);
            // A stack is written back only when the XP grant returned a different instance;
            // hand.stack() is passed as the expected current item for the slot.
            if (newStack != hand.stack()) {
                hand.container().replaceItemStackInSlot(hand.slot(), hand.stack(), newStack);
            }

            // Metadata is read from the updated stack, so a hit that reaches an awakened level can
            // proc on that same hit.
            LifeBoundMetadata md = LifeBoundManager.readMetadata(newStack);
            if (md != null && LifeBoundManager.isAwakenedLevel(md.getLevel(), cfg)
                    && ThreadLocalRandom.current().nextFloat() < cfg.getAwakenedProcChance()) {
                // The transform comes from the damaged entity at this chunk index, so the burst
                // spawns at the target, not the attacker.
                TransformComponent targetTransform = archetypeChunk.getComponent(
                        index, TransformComponent.getComponentType());
                if (targetTransform != null) {
                    ParticleUtil.spawnParticleEffect(
                            "Cultivation_QiGathering", targetTransform.getPosition(), commandBuffer);
                }
            }
        }

        // ----- Apply armor side effects (armor XP) -----
        if (defenderPlayerRef != null && defenderArmor != null) {
            grantArmorHitXpIfSurviving(
                    archetypeChunk, index, defenderArmor, defenderPlayerRef, finalDamage, cfg);
        }
    }

    /**
     * Armor only gains XP if the player survives the hit.
     *
     * <p>We don't get a killed-event callback here, so we predict the outcome from current HP:
     * if the hit would leave the player at or below their minimum HP ({@link EntityStatValue#getMin}),
     * skip the XP grant for this hit.
     */
    private void grantArmorHitXpIfSurviving(
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            int index,
            @Nonnull ItemContainer defenderArmor,
            @Nonnull PlayerRef defenderPlayerRef,
            float finalDamage,
            @Nonnull LifeBoundConfig cfg) {
        EntityStatMap stats = archetypeChunk.getComponent(index, EntityStatMap.getComponentType());
        if (stats == null) return;
        EntityStatValue health = stats.get(DefaultEntityStatTypes.getHealth());
        if (health == null) return;
        // Health here is still the pre-hit value, because this group runs before ApplyDamage.
        // Example: 30 HP, min 0, 30 damage gives 0, so no XP; 29.5 damage leaves 0.5, so XP is
        // granted.
        float predictedHp = health.get() - finalDamage;
        if (predictedHp <= health.getMin()) return;

        // Every slot up to capacity is visited, and empty slots are skipped.
        for (short slot = 0; slot < defenderArmor.getCapacity(); slot++) {
            ItemStack piece = defenderArmor.getItemStack(slot);
            if (piece == null || piece.isEmpty()) continue;
            ItemStack updated = LifeBoundManager.grantArmorHitXp(piece, defenderPlayerRef, finalDamage, cfg);
            if (updated != piece) {
                defenderArmor.replaceItemStackInSlot(slot, piece, updated);
            }
        }
    }
}
