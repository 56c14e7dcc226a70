/*
 * Unlocks skill-tree nodes for a player and turns the set of unlocked nodes into stat effects.
 * unlockNode and grantNode check the node against up to two prerequisites and fire a cancellable
 * pre-unlock event. They then record the unlock on the SkillTreeComponent, call applyModifiers and
 * fire the post-unlock event. applyModifiers rebuilds the health, mana, stamina, oxygen and
 * move-speed effects from totals over all unlocked nodes, and the getters derive multipliers and
 * percentages from the same sums on demand. The class holds no mutable state; it reads and writes
 * the component and the registry.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.MovementSettings;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.movement.MovementManager;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.Modifier;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.StaticModifier;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.EnumMap;
import java.util.Map;

import plugin.siren.API.CultivationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.SkillTree.SkillNode;
import plugin.siren.ECS.SkillTree.SkillTreeRegistry;
import plugin.siren.ECS.SkillTree.SkillTreeStat;

public class SkillTreeManager {

    public enum UnlockResult {
        SUCCESS,
        ALREADY_UNLOCKED,
        PREREQUISITE_MISSING,
        INSUFFICIENT_POINTS,
        UNKNOWN_NODE
    }

    /**
     * Each stat has a fixed key, and the skill-tree max-value modifier for that stat is stored
     * under it in the entity stat map.
     */
    private static final String HEALTH_MODIFIER_KEY = "SkillTree_Health";
    private static final String MANA_MODIFIER_KEY = "SkillTree_Mana";
    private static final String STAMINA_MODIFIER_KEY = "SkillTree_Stamina";
    private static final String BREATH_MODIFIER_KEY = "SkillTree_Breath";

    private SkillTreeManager() {}

    public static boolean canUnlock(SkillTreeComponent component, SkillNode node) {
        return resultFor(component, node) == UnlockResult.SUCCESS;
    }

    /**
     * The checks run in order: already unlocked, first prerequisite, second prerequisite, then
     * points. The first rule that fails is the one reported, and a null prerequisite counts as
     * satisfied.
     */
    private static UnlockResult resultFor(SkillTreeComponent component, SkillNode node) {
        if (component.isUnlocked(node.id())) return UnlockResult.ALREADY_UNLOCKED;
        SkillNode prereq = SkillTreeRegistry.getPrerequisite(node);
        if (prereq != null && !component.isUnlocked(prereq.id())) return UnlockResult.PREREQUISITE_MISSING;
        SkillNode secondPrereq = SkillTreeRegistry.getSecondPrerequisite(node);
        if (secondPrereq != null && !component.isUnlocked(secondPrereq.id())) return UnlockResult.PREREQUISITE_MISSING;
        if (!component.hasPoints(node.pointCost())) return UnlockResult.INSUFFICIENT_POINTS;
        return UnlockResult.SUCCESS;
    }

    public static UnlockResult unlockNode(ComponentAccessor<EntityStore> commandBuffer, Ref<EntityStore> ref,
                                          SkillTreeComponent component, String nodeId) {
        // An id that is not in the registry returns UNKNOWN_NODE before any other check runs.
        SkillNode node = SkillTreeRegistry.get(nodeId);
        if (node == null) return UnlockResult.UNKNOWN_NODE;
        // The pre-check uses the node's base cost. Points are checked again after the event
        // because a listener may change the cost.
        UnlockResult base = resultFor(component, node);
        if (base != UnlockResult.SUCCESS) return base;

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());

        // Cancellable + point cost overrideable
        CultivationEvents.PreSkillUnlockEvent preUnlock = new CultivationEvents.PreSkillUnlockEvent(ref, playerRef, node, node.pointCost());
        // A cancelled event is reported as PREREQUISITE_MISSING, since UnlockResult has no
        // separate value for cancellation.
        if (!CultivationEvents.firePreSkillUnlock(preUnlock)) return UnlockResult.PREREQUISITE_MISSING;

        // A negative overridden cost is clamped to 0, e.g. -3 becomes 0 and the node unlocks
        // without spending points.
        int pointsNeeded = Math.max(0, preUnlock.pointCost());
        if (!component.hasPoints(pointsNeeded)) return UnlockResult.INSUFFICIENT_POINTS;

        // Points are spent and the node is marked unlocked before applyModifiers runs. The stat
        // totals are recomputed from the component's unlocked set, so they must already include
        // this node.
        component.spendPoints(pointsNeeded);
        component.unlock(node.id());
        applyModifiers(commandBuffer, ref, component);

        // The post-unlock event fires only after the stat modifiers have been updated.
        CultivationEvents.fireSkillUnlock(new CultivationEvents.SkillUnlockEvent(ref, playerRef, node));
        return UnlockResult.SUCCESS;
    }

    public static UnlockResult grantNode(ComponentAccessor<EntityStore> commandBuffer, Ref<EntityStore> ref,
                                         SkillTreeComponent component, String nodeId) {
        SkillNode node = SkillTreeRegistry.get(nodeId);
        if (node == null) return UnlockResult.UNKNOWN_NODE;
        // These are the same checks as resultFor minus the point check. The node is recorded
        // through unlockGranted and no points are spent.
        if (component.isUnlocked(node.id())) return UnlockResult.ALREADY_UNLOCKED;
        // Bypass point cost — only prerequisites are enforced for granted nodes
        SkillNode prereq = SkillTreeRegistry.getPrerequisite(node);
        if (prereq != null && !component.isUnlocked(prereq.id())) return UnlockResult.PREREQUISITE_MISSING;
        SkillNode secondPrereq = SkillTreeRegistry.getSecondPrerequisite(node);
        if (secondPrereq != null && !component.isUnlocked(secondPrereq.id())) return UnlockResult.PREREQUISITE_MISSING;

        // The pre-unlock event below carries a cost of 0, and any cost a listener sets is never
        // read. Cancelling it still returns PREREQUISITE_MISSING.
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());

        // Cancellable but point cost not overrideable (grants always cost 0)
        if (!CultivationEvents.firePreSkillUnlock(new CultivationEvents.PreSkillUnlockEvent(ref, playerRef, node, 0))) return UnlockResult.PREREQUISITE_MISSING;

        component.unlockGranted(node.id());
        applyModifiers(commandBuffer, ref, component);

        CultivationEvents.fireSkillUnlock(new CultivationEvents.SkillUnlockEvent(ref, playerRef, node));
        return UnlockResult.SUCCESS;
    }

    public static Map<SkillTreeStat, Float> sumAllStats(SkillTreeComponent component) {
        Map<SkillTreeStat, Float> totals = new EnumMap<>(SkillTreeStat.class);
        // Every stat is seeded with 0 so that applyModifiers can unbox totals.get for any stat
        // without hitting a null, even when nothing is unlocked.
        for (SkillTreeStat s : SkillTreeStat.values()) totals.put(s, 0f);
        for (SkillNode node : SkillTreeRegistry.all()) {
            if (!component.isUnlocked(node.id())) continue;
            for (SkillNode.StatBonus bonus : node.bonuses()) {
                // Bonuses on the same stat from several unlocked nodes add up, e.g. +10 and +15
                // health give 25.
                totals.merge(bonus.stat(), bonus.amount(), Float::sum);
            }
        }
        return totals;
    }

    /**
     * The totals are rebuilt from all unlocked nodes rather than adding only the newest node's
     * bonus. Running it again therefore sets the same effects and does not stack them.
     */
    public static void applyModifiers(ComponentAccessor<EntityStore> commandBuffer, Ref<EntityStore> ref, SkillTreeComponent component) {
        Map<SkillTreeStat, Float> totals = sumAllStats(component);
        applyStatMapBonus(commandBuffer, ref, DefaultEntityStatTypes.getHealth(), HEALTH_MODIFIER_KEY, totals.get(SkillTreeStat.HEALTH));
        applyStatMapBonus(commandBuffer, ref, DefaultEntityStatTypes.getMana(), MANA_MODIFIER_KEY, totals.get(SkillTreeStat.MANA));
        applyStatMapBonus(commandBuffer, ref, DefaultEntityStatTypes.getStamina(), STAMINA_MODIFIER_KEY, totals.get(SkillTreeStat.STAMINA));
        applyStatMapBonus(commandBuffer, ref, DefaultEntityStatTypes.getOxygen(), BREATH_MODIFIER_KEY, totals.get(SkillTreeStat.BREATH));
        applyMoveSpeedBonus(commandBuffer, ref, totals.get(SkillTreeStat.MOVE_SPEED_PERCENT));
    }

    private static void applyStatMapBonus(ComponentAccessor<EntityStore> commandBuffer, Ref<EntityStore> ref,
                                          int statIndex, String modifierKey, float bonusAmount) {
        EntityStatMap statMap = commandBuffer.getComponent(ref, EntityStatMap.getComponentType());
        // An entity without a stat map is skipped silently.
        if (statMap == null) return;

        // The modifier adds the full current total to the stat maximum, not an increment. The stat
        // value is then raised to the new maximum.
        StaticModifier modifier = new StaticModifier(
                Modifier.ModifierTarget.MAX,
                StaticModifier.CalculationType.ADDITIVE,
                bonusAmount
        );
        statMap.putModifier(statIndex, modifierKey, modifier);
        statMap.maximizeStatValue(statIndex);
    }

    private static void applyMoveSpeedBonus(ComponentAccessor<EntityStore> commandBuffer, Ref<EntityStore> ref, float bonusPercent) {
        MovementManager movementManager = commandBuffer.getComponent(ref, MovementManager.getComponentType());
        Player player = commandBuffer.getComponent(ref, Player.getComponentType());
        // Both components are needed: the manager holds the movement settings, and the player
        // supplies the connection that the update is sent over.
        if (movementManager == null || player == null) return;

        MovementSettings defaults = movementManager.getDefaultSettings();
        MovementSettings current = movementManager.getSettings();
        if (defaults == null || current == null) return;

        // Speed is computed from the default base speed, not the current one, so repeated calls do
        // not compound. For example, a default of 10 with a 20 percent bonus gives 12, and a 0
        // percent bonus restores the default.
        current.baseSpeed = defaults.baseSpeed * (1f + bonusPercent / 100f);
        movementManager.update(player.getPlayerConnection());
    }

    public static float getDamageMultiplier(SkillTreeComponent component) {
        // Percent sums become multipliers around 1, e.g. a 30 percent bonus gives 1.3.
        return 1f + sumStat(component, SkillTreeStat.DAMAGE_PERCENT) / 100f;
    }

    public static float getQiGainMultiplier(SkillTreeComponent component) {
        return 1f + sumStat(component, SkillTreeStat.QI_GAIN_PERCENT) / 100f;
    }

    public static float getRitualSpeedMultiplier(SkillTreeComponent component) {
        // Ritual speed lowers the factor instead of raising it, e.g. 25 percent gives 0.75.
        return 1f - sumStat(component, SkillTreeStat.RITUAL_SPEED_PERCENT) / 100f;
    }

    /**
     * Returned as a raw percentage, not as a multiplier.
     */
    public static float getDamageReductionPercent(SkillTreeComponent component) {
        return sumStat(component, SkillTreeStat.DAMAGE_REDUCTION_PERCENT);
    }

    public static float getQiCostReductionPercent(SkillTreeComponent component) {
        float total = sumStat(component, SkillTreeStat.QI_COST_REDUCTION_PERCENT);
        // The summed total is capped by the config value, e.g. a total of 60 with a cap of 50
        // returns 50.
        float cap = Cultivation.getSkillTreeConfig().get().getQiCostReductionCapPercent();
        return Math.min(cap, total);
    }

    public static float getLifeBoundXpGainMultiplier(SkillTreeComponent component) {
        return 1f + sumStat(component, SkillTreeStat.LIFEBOUND_XP_GAIN_PERCENT) / 100f;
    }

    public static int getVeinDrainRadiusBonus(SkillTreeComponent component) {
        // The summed float is truncated toward zero, e.g. 2.7 becomes 2.
        return (int) sumStat(component, SkillTreeStat.VEIN_DRAIN_RADIUS);
    }

    /**
     * Walks every registered node as sumAllStats does but keeps only one stat, so each getter
     * rescans the whole registry on every call.
     */
    private static float sumStat(SkillTreeComponent component, SkillTreeStat stat) {
        float total = 0f;
        for (SkillNode node : SkillTreeRegistry.all()) {
            if (!component.isUnlocked(node.id())) continue;
            for (SkillNode.StatBonus bonus : node.bonuses()) {
                if (bonus.stat() == stat) total += bonus.amount();
            }
        }
        return total;
    }
}
