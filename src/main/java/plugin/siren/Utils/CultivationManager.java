package plugin.siren.Utils;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.AnimationSlot;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.AnimationUtils;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.Modifier;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.StaticModifier;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.API.CultivationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Components.PillEffectComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.UI.CultivationHud;

/**
 * Handles cultivation logic: Qi accumulation, breakthroughs, advancements, and stage demotion.
 *
 * <p>The cultivation system uses a two-tier progression:
 * <ul>
 *   <li><b>Breakthroughs</b> - Advance to the next realm</li>
 *   <li><b>Advancements</b> - Advance within a realm's stages</li>
 * </ul>
 *
 * <p>Breakthroughs are only possible from the PEAK stage of each realm.
 */
public class CultivationManager {
    /** Stat modifier key for level-based health bonuses */
    private static final String HEALTH_MODIFIER_KEY = "Cultivation_Health";
    /** Stat modifier key for race-based health multiplier */
    private static final String RACE_HEALTH_MODIFIER_KEY = "Cultivation_Race_Health";
    /** Minimum multiplier for breakthrough duration to prevent instant completion */
    private static final float MIN_BREAKTHROUGH_DURATION_MULTIPLIER = 0.10f;
    /** Animation played during meditation */
    private static final String MEDITATION_ANIMATION_ID = "SitGround";
    /** Particle effect spawned on breakthrough completion */
    private static final String BREAKTHROUGH_CELEBRATION_PARTICLE_ID = "Cultivation_BreakthroughBeam";
    /** Particle effect spawned on advancement completion */
    private static final String ADVANCEMENT_CELEBRATION_PARTICLE_ID = "Cultivation_AdvancementBeam";

    /**
     * Calculates the global level based on realm and stage.
     * Formula: (realm ordinal × stages per realm) + stage ordinal
     *
     * @param component The cultivation component
     * @return Global level, starting at 0
     */
    public static int getGlobalLevel(CultivationComponent component) {
        return component.getRealm().ordinal() * CultivationStage.values().length + component.getStage().ordinal();
    }

    /**
     * Checks if the player has reached the maximum cultivation level.
     *
     * @param component The cultivation component
     * @return true if at maximum realm and stage
     */
    public static boolean isMaxLevel(CultivationComponent component) {
        var realms = CultivationRealm.values();
        var stages = CultivationStage.values();
        return component.getRealm() == realms[realms.length - 1] &&
            component.getStage() == stages[stages.length - 1];
    }

    /**
     * Gets the Qi required for the next breakthrough or advancement.
     * Scales exponentially with realm and stage.
     *
     * @param component The cultivation component
     * @return Qi required, or MAX_VALUE if at maximum level
     */
    public static float getQiRequiredForNext(CultivationComponent component) {
        if (isMaxLevel(component)) return Float.MAX_VALUE;

        var config = Cultivation.getCultivationConfig().get();
        int realmIndex = component.getRealm().ordinal();
        int substageIndex = component.getStage().ordinal();

        float required = (float)(config.getBaseQiRequirement() * Math.pow(config.getRealmBaseMultiplier(), realmIndex) * Math.pow(config.getSubstageGrowthRate(), substageIndex));

        // Realm breakthrough (Peak to next realm) requires extra Qi
        if (substageIndex == CultivationStage.values().length - 1) {
            required *= config.getRealmBreakthroughMultiplier();
        }

        return required;
    }

    /**
     * Gets the Qi required for the next breakthrough, applying skill tree cost reduction.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @return Adjusted Qi requirement
     */
    public static float getQiRequiredForNext(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        float required = getQiRequiredForNext(component);
        if (required == Float.MAX_VALUE) return required;
        SkillTreeComponent skills = accessor.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skills == null) return required;
        return required * (1.0f - SkillTreeManager.getQiCostReductionPercent(skills) / 100.0f);
    }

    /**
     * Adds Qi to the player, applying all applicable multipliers.
     *
     * <p>Multipliers applied (in order):
     * <ul>
     *   <li>Race Qi gain bonus</li>
     *   <li>Skill tree Qi gain multiplier</li>
     *   <li>Active pill Qi multiplier</li>
     *   <li>Sect Qi bonus</li>
     *   <li>Dao balance multiplier</li>
     * </ul>
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @param baseAmount Base Qi amount (before multipliers)
     * @param playerRef Optional player reference for event handling
     * @return Always returns 0
     */
    public static int addQi(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component, float baseAmount, @Nullable PlayerRef playerRef) {
        if (baseAmount <= 0 || isMaxLevel(component)) return 0;

        // Apply race Qi gain bonus
        var raceConfig = Cultivation.getRaceConfig(getRace(accessor, ref));
        float amount = baseAmount * (1.0f + raceConfig.getQiGainRatePercentBonus() / 100.0f);

        // Apply skill tree multiplier
        SkillTreeComponent skills = accessor.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skills != null) {
            amount *= SkillTreeManager.getQiGainMultiplier(skills);
        }

        // Apply pill effect multiplier
        PillEffectComponent pillEffects = accessor.getComponent(ref, PillEffectComponent.getComponentType());
        if (pillEffects != null) {
            amount *= pillEffects.getActiveQiMultiplier(System.currentTimeMillis());
        }

        // Apply sect bonus
        if (playerRef != null && playerRef.isValid()) {
            float sectBonusPercent = SectManager.getQiBonusPercent(playerRef.getUuid());
            if (sectBonusPercent > 0) {
                amount *= 1.0f + (sectBonusPercent / 100.0f);
            }
        }

        // Apply Dao balance multiplier
        DaoComponent dao = accessor.getComponent(ref, DaoComponent.getComponentType());
        if (dao != null) {
            amount *= DaoManager.getBalanceQiMultiplier(dao, component);
        }

        // Fire pre-event (can be cancelled or modified)
        var preEvent = new CultivationEvents.PreQiGainEvent(ref, playerRef, amount);
        if (!CultivationEvents.firePreQiGain(preEvent)) return 0;
        amount = preEvent.amount();
        if (amount <= 0) return 0;

        component.addQi(amount);
        refreshHud(accessor, ref, component);
        CultivationEvents.fireQiGain(new CultivationEvents.QiGainEvent(ref, playerRef, amount, component.getQi()));
        return 0;
    }

    /**
     * Checks if the player is ready for a realm breakthrough.
     * Requires being at PEAK stage with enough Qi.
     *
     * @param component The cultivation component
     * @return true if breakthrough is available
     */
    public static boolean isReadyForBreakthrough(CultivationComponent component) {
        if (isMaxLevel(component)) return false;
        if (component.getStage() != CultivationStage.PEAK) return false;
        return component.getQi() >= getQiRequiredForNext(component);
    }

    /**
     * Checks breakthrough readiness with skill tree cost reduction.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @return true if breakthrough is available
     */
    public static boolean isReadyForBreakthrough(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        if (isMaxLevel(component)) return false;
        if (component.getStage() != CultivationStage.PEAK) return false;
        return component.getQi() >= getQiRequiredForNext(accessor, ref, component);
    }

    /**
     * Checks if the player is ready for a stage advancement.
     * Requires not being at PEAK stage with enough Qi.
     *
     * @param component The cultivation component
     * @return true if advancement is available
     */
    public static boolean isReadyForAdvancement(CultivationComponent component) {
        if (isMaxLevel(component)) return false;
        if (component.getStage() == CultivationStage.PEAK) return false;
        return component.getQi() >= getQiRequiredForNext(component);
    }

    /**
     * Checks advancement readiness with skill tree cost reduction.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @return true if advancement is available
     */
    public static boolean isReadyForAdvancement(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        if (isMaxLevel(component)) return false;
        if (component.getStage() == CultivationStage.PEAK) return false;
        return component.getQi() >= getQiRequiredForNext(accessor, ref, component);
    }

    /**
     * Calculates the duration of a breakthrough ritual in seconds.
     * Factors: base duration, realm scaling, race bonus, skill tree, and pill bonuses.
     *
     * @return Duration in seconds
     */
    public static float getBreakthroughDurationSeconds(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        var config = Cultivation.getBreakthroughConfig().get();
        int realmIndex = component.getRealm().ordinal();

        float duration = (float)(config.getBreakthroughBaseSeconds() * Math.pow(config.getBreakthroughDurationRealmMultiplier(), realmIndex));

        // Apply race duration reduction (capped to prevent zero duration)
        var raceConfig = Cultivation.getRaceConfig(getRace(accessor, ref));
        float raceMultiplier = Math.max(MIN_BREAKTHROUGH_DURATION_MULTIPLIER, 1.0f - (raceConfig.getBreakthroughDurationPercentReduction() / 100.0f));

        // Apply skill tree ritual speed
        float ritualMultiplier = getRitualSpeedMultiplier(accessor, ref);

        // Apply pill ritual multiplier
        return duration * raceMultiplier * ritualMultiplier * getPillRitualMultiplier(accessor, ref);
    }

    /**
     * Calculates the duration of a stage advancement ritual in seconds.
     *
     * @return Duration in seconds
     */
    public static float getAdvancementDurationSeconds(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        var config = Cultivation.getBreakthroughConfig().get();
        int realmIndex = component.getRealm().ordinal();

        float duration = (float)(config.getAdvancementBaseSeconds() * Math.pow(config.getAdvancementDurationRealmMultiplier(), realmIndex));

        // Apply race duration reduction (capped to prevent zero duration)
        var raceConfig = Cultivation.getRaceConfig(getRace(accessor, ref));
        float raceMultiplier = Math.max(MIN_BREAKTHROUGH_DURATION_MULTIPLIER, 1.0f - (raceConfig.getBreakthroughDurationPercentReduction() / 100.0f));

        // Apply skill tree ritual speed
        float ritualMultiplier = getRitualSpeedMultiplier(accessor, ref);

        // Apply pill ritual multiplier
        return duration * raceMultiplier * ritualMultiplier * getPillRitualMultiplier(accessor, ref);
    }

    private static float getPillRitualMultiplier(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref) {
        PillEffectComponent pillEffects = accessor.getComponent(ref, PillEffectComponent.getComponentType());
        if (pillEffects == null) return 1.0f;
        return pillEffects.getActiveRitualMultiplier(System.currentTimeMillis());
    }

    private static float getRitualSpeedMultiplier(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref) {
        SkillTreeComponent skills = accessor.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skills == null) return 1.0f;
        return Math.max(MIN_BREAKTHROUGH_DURATION_MULTIPLIER, SkillTreeManager.getRitualSpeedMultiplier(skills));
    }

    /**
     * Gets the player's race, defaulting to HUMAN if not set.
     *
     * @return The player's race
     */
    public static PlayerRace getRace(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref) {
        RaceComponent race = accessor.getComponent(ref, RaceComponent.getComponentType());
        return race == null ? PlayerRace.HUMAN : race.getRace();
    }

    /**
     * Completes a realm breakthrough.
     * Deducts Qi, advances to next realm, applies new stats, and grants rewards.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @param playerRef Optional player reference for messaging
     */
    public static void completeBreakthrough(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component, @Nullable PlayerRef playerRef) {
        float cost = getQiRequiredForNext(accessor, ref, component);
        var current = component.getRealm();
        var next = CultivationRealm.values()[current.ordinal() + 1];

        var preEvent = new CultivationEvents.PreBreakthroughEvent(ref, playerRef, current, next, cost);
        if (!CultivationEvents.firePreBreakthrough(preEvent)) return;
        cost = preEvent.qiCost();

        component.setQi(Math.max(0, component.getQi() - cost));
        advanceStage(component);
        applyRealmStats(accessor, ref, component);
        grantSkillPoints(accessor, ref, true);
        refreshHud(accessor, ref, component);
        spawnCelebrationParticle(accessor, ref, BREAKTHROUGH_CELEBRATION_PARTICLE_ID);

        if (playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(
                    Message.translation("server.cultivation.playerMsg.breakthrough")
                            .param(
                                    "realm",
                                    Message.translation(component.getRealm().getTranslationKey()))
            );
        }

        CultivationEvents.fireBreakthrough(new CultivationEvents.BreakthroughEvent(ref, playerRef, component.getRealm()));
    }

    /**
     * Completes a stage advancement.
     * Deducts Qi, advances to next stage, applies new stats, and grants skill points.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @param playerRef Optional player reference for messaging
     */
    public static void completeAdvancement(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component, @Nullable PlayerRef playerRef) {
        float cost = getQiRequiredForNext(accessor, ref, component);
        var currentStage = component.getStage();
        var nextStage = CultivationStage.values()[currentStage.ordinal() + 1];

        var preEvent = new CultivationEvents.PreAdvancementEvent(ref, playerRef, component.getRealm(), currentStage, nextStage, cost);
        if (!CultivationEvents.firePreAdvancement(preEvent)) return;
        cost = preEvent.qiCost();

        component.setQi(Math.max(0, component.getQi() - cost));
        advanceStage(component);
        applyRealmStats(accessor, ref, component);
        grantSkillPoints(accessor, ref, false);
        refreshHud(accessor, ref, component);
        spawnCelebrationParticle(accessor, ref, ADVANCEMENT_CELEBRATION_PARTICLE_ID);

        if (playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(
                    Message.translation("server.cultivation.playerMsg.advancement")
                            .param(
                                    "realm",
                                    Message.translation(component.getRealm().getTranslationKey()))
                            .param(
                                    "stage",
                                    Message.translation(component.getStage().getTranslationKey()))
            );
        }

        CultivationEvents.fireAdvancement(new CultivationEvents.AdvancementEvent(ref, playerRef, component.getRealm(), component.getStage()));
    }

    /**
     * Demotes the player to the previous stage after a failed cultivation attempt.
     * Resets Qi to 0 and revokes the skill points of one advancement.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @param playerRef Optional player reference for messaging
     * @param wasBreakthrough true if this was a realm breakthrough (vs stage advancement)
     */
    public static void demoteStage(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref,
        CultivationComponent component, @Nullable PlayerRef playerRef, boolean wasBreakthrough) {
        var stages = CultivationStage.values();
        var oldStage = component.getStage();
        int prevOrdinal = oldStage.ordinal() - 1;
        if (prevOrdinal < 0) return;
        var newStage = stages[prevOrdinal];

        if (!CultivationEvents.firePreDemotion(new CultivationEvents.PreDemotionEvent(ref, playerRef, component.getRealm(), oldStage, newStage, wasBreakthrough))) return;

        component.setStage(newStage);
        component.setQi(0);
        revokeSkillPoints(accessor, ref);
        applyRealmStats(accessor, ref, component);
        refreshHud(accessor, ref, component);
        if (playerRef != null && playerRef.isValid()) {
            String msgKey = wasBreakthrough
                    ? "server.cultivation.playerMsg.breakthroughFailed"
                    : "server.cultivation.playerMsg.advancementFailed";
            playerRef.sendMessage(
                    Message.translation(msgKey)
                            .param("realm", Message.translation(component.getRealm().getTranslationKey()))
                            .param("stage", Message.translation(component.getStage().getTranslationKey()))
            );
        }

        CultivationEvents.fireDemotion(new CultivationEvents.DemotionEvent(ref, playerRef, component.getRealm(), oldStage, newStage, wasBreakthrough));
    }

    private static void grantSkillPoints(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, boolean wasBreakthrough) {
        SkillTreeComponent skills = accessor.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skills == null) return;
        var config = Cultivation.getSkillTreeConfig().get();
        int points = config.getPointsPerAdvancement();
        if (wasBreakthrough) {
            points += config.getPointsPerBreakthrough();
        }
        skills.addPoints(points);
    }

    private static void revokeSkillPoints(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref) {
        SkillTreeComponent skills = accessor.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skills == null) return;
        // Revoke the points that would have been granted for this advancement
        var config = Cultivation.getSkillTreeConfig().get();
        int points = config.getPointsPerAdvancement();
        skills.revokePoints(points);
    }

    private static void spawnCelebrationParticle(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, String particleId) {
        TransformComponent transform = accessor.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null) return;

        ParticleUtil.spawnParticleEffect(particleId, transform.getPosition(), accessor);
    }

    /**
     * Refreshes the HUD display and leaderboard for a player.
     * Call this after any cultivation state change.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     */
    public static void refreshHud(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        PlayerRef playerRef = accessor.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef != null && playerRef.isValid()) {
            CultivationLeaderboard.record(playerRef, component);
        }

        Player player = accessor.getComponent(ref, Player.getComponentType());
        if (player == null) return;

        CustomUIHud hud = player.getHudManager().getCustomHud("plugin.siren:cultivation_hud");
        if (!(hud instanceof CultivationHud cultivationHud)) return;

        CultivationStateComponent state = accessor.getComponent(
                ref,
                CultivationStateComponent.getComponentType()
        );
        cultivationHud.refresh(accessor, ref, component, state);
    }

    /**
     * Advances to the next stage, or to the next realm if at PEAK.
     *
     * @param component The cultivation component
     * @return true if a realm breakthrough occurred, false if just stage advanced
     */
    private static boolean advanceStage(CultivationComponent component) {
        var stages = CultivationStage.values();
        int next = component.getStage().ordinal() + 1;
        if (next >= stages.length) {
            var realms = CultivationRealm.values();
            int nextRealm = component.getRealm().ordinal() + 1;
            component.setRealm(realms[nextRealm]);
            component.setStage(stages[0]);
            return true;
        }
        component.setStage(stages[next]);
        return false;
    }

    /**
     * Applies stat modifiers based on current cultivation level and race.
     * Updates max health based on level and racial bonuses.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     */
    public static void applyRealmStats(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        PlayerRef playerRef = accessor.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef != null && playerRef.isValid()) {
            CultivationLeaderboard.record(playerRef, component);
        }

        EntityStatMap stats = accessor.getComponent(ref, EntityStatMap.getComponentType());
        if (stats == null) return;

        var config = Cultivation.getCultivationConfig().get();
        int level = getGlobalLevel(component);
        int healthIndex = DefaultEntityStatTypes.getHealth();

        // Apply level-based health bonus (additive)
        float levelHealthBonus = level * config.getHealthPerLevel();
        var levelHealthModifier = new StaticModifier(
            Modifier.ModifierTarget.MAX,
            StaticModifier.CalculationType.ADDITIVE,
            levelHealthBonus
        );
        stats.putModifier(healthIndex, HEALTH_MODIFIER_KEY, levelHealthModifier);

        // Apply race health multiplier
        var raceConfig = Cultivation.getRaceConfig(getRace(accessor, ref));
        float raceHealthMultiplier = 1.0f + raceConfig.getHealthBonusPercent() / 100.0f;
        var raceHealthModifier = new StaticModifier(
            Modifier.ModifierTarget.MAX,
            StaticModifier.CalculationType.MULTIPLICATIVE,
            raceHealthMultiplier
        );
        stats.putModifier(healthIndex, RACE_HEALTH_MODIFIER_KEY, raceHealthModifier);

        // Restore health to new maximum
        stats.maximizeStatValue(healthIndex);
    }

    /**
     * Calculates the total damage multiplier from cultivation level, race, and skills.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param component The cultivation component
     * @return Damage multiplier (1.0 = no bonus)
     */
    public static float getDamageMultiplier(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, CultivationComponent component) {
        var config = Cultivation.getCultivationConfig().get();
        int level = getGlobalLevel(component);

        // Base level bonus
        float multiplier = 1.0f + (level * (config.getDamagePercentPerLevel() / 100.0f));

        // Race bonus
        var raceConfig = Cultivation.getRaceConfig(getRace(accessor, ref));
        multiplier *= (1.0f + raceConfig.getDamageBonusPercent() / 100.0f);

        // Skill tree bonus
        SkillTreeComponent skills = accessor.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skills != null) {
            multiplier *= SkillTreeManager.getDamageMultiplier(skills);
        }

        return multiplier;
    }

    /**
     * Sets the meditation animation on the player.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @param meditating true to start meditation animation, false to stop
     */
    public static void setMeditationAnimation(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, boolean meditating) {
        if (meditating) {
            AnimationUtils.playAnimation(ref, AnimationSlot.Status, MEDITATION_ANIMATION_ID, true, accessor);
        } else {
            AnimationUtils.stopAnimation(ref, AnimationSlot.Status, true, accessor);
        }
    }

    /**
     * Gets the Qi absorption multiplier from the player's held item.
     *
     * @param accessor EntityStore accessor
     * @param ref Player entity ref
     * @return Multiplier (1.0 if no item is held)
     */
    public static float getQiVeinAbsorptionMultiplier(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref) {
        InventoryComponent.Hotbar hotbar = accessor.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
        if (hotbar == null) return 1.0f;

        ItemStack heldItem = hotbar.getActiveItem();
        if (heldItem == null) return 1.0f;

        return QiAbsorptionItemRegistry.getMultiplier(heldItem.getItemId());
    }
}
