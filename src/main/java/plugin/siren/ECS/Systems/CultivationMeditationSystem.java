package plugin.siren.ECS.Systems;

import com.hypixel.hytale.builtin.weather.components.WeatherTracker;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.OverlapBehavior;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.asset.type.weather.config.Weather;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.EventTitleUtil;

import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.API.CultivationEvents;
import plugin.siren.API.ItemEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.Chunk.SpiritVeinComponent;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Components.PillEffectComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Config.BeastConfig;
import plugin.siren.Utils.Config.BreakthroughConfig;
import plugin.siren.Utils.Config.DaoConfig;
import plugin.siren.Utils.Config.DwellingConfig;
import plugin.siren.Utils.Config.ManualConfig;
import plugin.siren.Utils.Config.RaceConfig;
import plugin.siren.Utils.Config.RefinementConfig;
import plugin.siren.Utils.Config.SpiritVeinConfig;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.DaoManager;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Formation.FormationManager;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.Manual.ManualManager;
import plugin.siren.Utils.Refinement.RefinementManager;
import plugin.siren.Utils.SkillTreeManager;
import plugin.siren.Utils.SpiritVeinManager;

/**
 * Ticks each meditating entity holding both cultivation components once per configured interval.
 * In priority order it pays pending tribulation rewards, runs a refinement, breakthrough or
 * advancement ritual, or absorbs Qi from nearby spirit veins.
 */
public class CultivationMeditationSystem extends DelayedEntitySystem<EntityStore> {

    /**
     * Spawned at the player whenever meditation absorbs Qi.
     */
    private static final String QI_GATHERING_PARTICLE_ID = "Cultivation_QiGathering";

    /**
     * Emitted when an advancement ritual opens and pulsed while it runs.
     */
    private static final String ADVANCEMENT_RITUAL_PARTICLE_ID = "Cultivation_AdvancementAura";

    /**
     * Emitted when a breakthrough ritual opens and pulsed while it (or a refinement) runs.
     */
    private static final String BREAKTHROUGH_RITUAL_PARTICLE_ID = "Cultivation_BreakthroughAura";

    /**
     * Pulse the ritual aura this often while a breakthrough / advancement / refinement
     * is active.
     */
    private static final float RITUAL_PULSE_INTERVAL_SECONDS = 3.0f;

    /**
     * Particle/sound for the heavenly-tribulation strikes during
     * breakthroughs / advancements / refinements.
     */
    private static final String TRIBULATION_PARTICLE_ID = "Lightning";
    private static final String TRIBULATION_SOUND_EVENT_ID = "SFX_Global_Weather_Thunder";

    /** Particle size for each lightning bolt - bigger reads as a heavenly strike. */
    private static final float TRIBULATION_BOLT_SCALE = 2.5f;

    /**
     * Horizontal offsets around the player for the lightning ring - a few extra
     * bolts in a square around them instead of one lonely vertical line strike.
     */
    private static final int[][] TRIBULATION_RING_OFFSETS = {{3, 0}, {-3, 0}, {0, 3}, {0, -3}};

    /**
     * Particle fired while resisting a heart-devil trial (a void surge).
     */
    private static final String HEART_DEVIL_PARTICLE_ID = "VoidImpact";

    /**
     * Bigger-than-default particle scale for the void surge - it should read like
     * an amplified heart-devil apparition bursting around the cultivator.
     */
    private static final float HEART_DEVIL_APPARITION_SCALE = 2.5f;

    /**
     * Number of distinct torment lines a heart-devil apparition shows. Each pulse of
     * the trial cycles to the next line so the barrage feels varied.
     */
    private static final int HEART_DEVIL_TORMENT_LINES = 4;

    private final ComponentType<EntityStore, CultivationComponent> cultivationComponentType;
    private final ComponentType<EntityStore, CultivationStateComponent> cultivationStateComponentType;

    /**
     * intervalSec is the delay between passes handed to the delayed system, and it is what each
     * tick's dt reflects.
     */
    public CultivationMeditationSystem(
            float intervalSec,
            ComponentType<EntityStore, CultivationComponent> cultivationComponentType,
            ComponentType<EntityStore, CultivationStateComponent> cultivationStateComponentType) {
        super(intervalSec);
        this.cultivationComponentType = cultivationComponentType;
        this.cultivationStateComponentType = cultivationStateComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(cultivationComponentType, cultivationStateComponentType);
    }

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer) {

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (ref == null || !ref.isValid()) {
            return;
        }

        CultivationStateComponent state = archetypeChunk.getComponent(index, this.cultivationStateComponentType);
        // Non-meditating entities skip everything, including pending rewards.
        if (state == null || !state.isMeditating()) {
            return;
        }

        CultivationComponent cultivation = archetypeChunk.getComponent(index, this.cultivationComponentType);
        if (cultivation == null) {
            return;
        }

        Player player = commandBuffer.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        // Both the Player and a valid PlayerRef are required; messages and events need the
        // PlayerRef.
        if (player == null || playerRef == null || !playerRef.isValid()) {
            return;
        }

        World world = player.getWorld();
        if (world == null) {
            return;
        }

        // Runs ahead of every ritual branch and the transform check, so a reward queued by last
        // tick's strike is paid before another strike can queue one. Non-meditating entities
        // return earlier, so a pending reward waits until the player meditates again.
        awardPendingTribulationReward(commandBuffer, ref, state, playerRef);

        TransformComponent transform = commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null) {
            return;
        }

        SpiritVeinConfig veinConfig = Cultivation.getSpiritVeinConfig().get();

        Vector3d pos = transform.getPosition();
        // floor before the int cast sends negative coordinates to the correct block. x = -0.5
        // floors to -1, while a plain cast would give 0.
        int centerChunkX = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int centerChunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));

        ChunkStore chunkStore = world.getChunkStore();
        Store<ChunkStore> chunkDataStore = chunkStore.getStore();
        long worldSeed = world.getWorldConfig().getSeed();
        // Wall-clock time, passed to vein regeneration below.
        long now = System.currentTimeMillis();

        // Checked before the max-level test, so refinement continues even for a cultivator at max
        // level. It also blocks breakthrough, advancement and Qi absorption while it runs.
        if (state.isRefinementAttempting()) {
            tickRefinementProgress(
                    dt,
                    commandBuffer,
                    ref,
                    cultivation,
                    state,
                    playerRef,
                    chunkStore,
                    chunkDataStore,
                    worldSeed,
                    now,
                    centerChunkX,
                    centerChunkZ,
                    pos
            );
            return;
        }

        if (CultivationManager.isMaxLevel(cultivation)) {
            return;
        }

        // Breakthrough is tested before advancement. Each ritual tick returns without absorbing
        // Qi.
        if (CultivationManager.isReadyForBreakthrough(commandBuffer, ref, cultivation)) {
            BreakthroughConfig breakthroughConfig = Cultivation.getBreakthroughConfig().get();
            tickBreakthroughProgress(
                    dt,
                    commandBuffer,
                    ref,
                    cultivation,
                    state,
                    playerRef,
                    chunkStore,
                    chunkDataStore,
                    worldSeed,
                    now,
                    centerChunkX,
                    centerChunkZ,
                    breakthroughConfig,
                    pos
            );
            return;
        }

        if (CultivationManager.isReadyForAdvancement(commandBuffer, ref, cultivation)) {
            BreakthroughConfig breakthroughConfig = Cultivation.getBreakthroughConfig().get();
            tickAdvancementProgress(
                    dt,
                    commandBuffer,
                    ref,
                    cultivation,
                    state,
                    playerRef,
                    chunkStore,
                    chunkDataStore,
                    worldSeed,
                    now,
                    centerChunkX,
                    centerChunkZ,
                    breakthroughConfig,
                    pos
            );
            return;
        }

        // Base QI/s for this pass, before the cultivator's QI-vein absorption
        // scales it on top.
        float amountNeeded = veinConfig.getSpiritVeinDrainPerSecond() * dt;

        // QI-vein absorption multiplier for the cultivator.
        amountNeeded *= CultivationManager.getQiVeinAbsorptionMultiplier(commandBuffer, ref);

        // Weather QI: the current weather scales meditation regeneration, and a weather
        // matching the chosen element is announced once. Fetch the Dao component once
        // here and reuse it for the alignment shift later.
        DaoComponent dao = null;
        DaoConfig weatherDaoConfig = Cultivation.getDaoConfig().get();
        // dao stays null when either flag is off; the alignment step below fetches it then.
        if (weatherDaoConfig.isDaoEnabled() && weatherDaoConfig.isWeatherQiEnabled()) {
            String weatherId = currentWeatherId(commandBuffer, ref);
            dao = DaoManager.getOrCreate(commandBuffer, ref);
            amountNeeded *= DaoManager.getWeatherQiMultiplier(weatherId, dao);
            DaoElement weatherElement = DaoManager.elementForWeather(weatherId);
            if (weatherElement != null && weatherElement == dao.getChosenElement()) {
                if (!weatherElement.name().equals(state.getLastNotifiedWeatherElement())) {
                    state.setLastNotifiedWeatherElement(weatherElement.name());
                    playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.weatherResonance")
                            .param("element", Message.translation(weatherElement.getTranslationKey())));
                }
            } else {
                // Cleared whenever the weather does not match the chosen element, so a later
                // matching weather announces again.
                state.setLastNotifiedWeatherElement("");
            }
        }

        // Sect Formation: the formation on this chunk may scale meditation regeneration.
        amountNeeded *= FormationManager.getMeditationRegenMultiplier(
                world.getName(), centerChunkX, centerChunkZ, playerRef.getUuid());

        // Personal Dwelling: the dwelling on this chunk may scale meditation regeneration.
        amountNeeded *= DwellingManager.getMeditationRegenMultiplier(
                world.getName(), centerChunkX, centerChunkZ, playerRef.getUuid());

        // Beast-assisted Qi gathering scales meditation regeneration.
        amountNeeded *= BeastManager.getGathererQiMultiplier(commandBuffer, ref);

        // Any multiplier of 0 or less skips the whole pass: no draining, no vein callout, no Qi,
        // no alignment shift.
        if (amountNeeded <= 0.0f) {
            return;
        }

        long calloutChunkIndex = ChunkUtil.indexChunk(centerChunkX, centerChunkZ);
        Ref<ChunkStore> calloutChunkRef = chunkStore.getChunkReference(calloutChunkIndex);
        if (calloutChunkRef != null && calloutChunkRef.isValid()) {
            SpiritVeinComponent calloutVein = SpiritVeinManager.getOrCreateVein(
                    chunkDataStore, calloutChunkRef, calloutChunkIndex, worldSeed);
            // The stored tier is updated on every change, not only for rich or dragon tiers.
            // Leaving a rich vein and returning announces it again.
            if (calloutVein.getTier() != state.getLastNotifiedVeinTier()) {
                if (calloutVein.getTier() == SpiritVeinComponent.TIER_RICH) {
                    playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.richVein"));
                } else if (calloutVein.getTier() == SpiritVeinComponent.TIER_DRAGON) {
                    playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.dragonVein"));
                }
                state.setLastNotifiedVeinTier(calloutVein.getTier());
            }
        }

        // The config radius is clamped at 0 before the skill-tree bonus is added. Radius 0 drains
        // only the player's own chunk.
        int radius = Math.max(0, veinConfig.getSpiritVeinDrainRadiusChunks());
        SkillTreeComponent skillTree = commandBuffer.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skillTree != null) {
            radius += SkillTreeManager.getVeinDrainRadiusBonus(skillTree);
        }
        float totalDrained = 0.0f;

        // Drain chunks ring by ring outward from the player's chunk until satisfied.
        outer:
        for (int ring = 0; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only cells on the edge of the square at Chebyshev distance ring: ring
                    // 0 is 1 chunk and ring r is 8r chunks. Radius 2 visits 1 + 8 + 16 = 25
                    // chunks, nearest first.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    long chunkIndex = ChunkUtil.indexChunk(centerChunkX + dx, centerChunkZ + dz);
                    Ref<ChunkStore> chunkRef = chunkStore.getChunkReference(chunkIndex);
                    // Unloaded chunks are skipped, not loaded, and contribute nothing.
                    if (chunkRef == null || !chunkRef.isValid()) {
                        continue;
                    }

                    SpiritVeinComponent vein = SpiritVeinManager.getOrCreateVein(
                            chunkDataStore, chunkRef, chunkIndex, worldSeed);
                    // Regenerating before draining brings the vein up to date for the time elapsed
                    // before Qi is taken.
                    SpiritVeinManager.regenerate(vein, now);
                    float remaining = amountNeeded - totalDrained;
                    if (remaining <= 0.0f) {
                        break outer;
                    }
                    totalDrained += SpiritVeinManager.drain(vein, remaining);
                    if (totalDrained >= amountNeeded) {
                        break outer;
                    }
                }
            }
        }

        // Only Qi actually drained counts. If every reachable vein is empty, nothing is granted
        // and no particle shows.
        if (totalDrained > 0.0f) {
            // Meditating with a summoned beast shares part of the absorbed Qi with it;
            // depending on config, that share is taken from the owner's gain.
            float beastShare = shareToBeast(commandBuffer, ref, totalDrained, playerRef);
            // The beast share is computed on the full drained amount. Example: 10 drained at 25 %
            // gives the beast 2.5; taken from the owner, the owner gets 7.5, otherwise the owner
            // still gets 10.
            if (Cultivation.getBeastConfig().get().isMeditationShareTakenFromOwner()) {
                totalDrained = Math.max(0.0f, totalDrained - beastShare);
            }
            CultivationManager.addQi(commandBuffer, ref, cultivation, totalDrained, playerRef);
            ParticleUtil.spawnParticleEffect(QI_GATHERING_PARTICLE_ID, pos, commandBuffer);

            // Meditation shifts Qi Yin/Yang alignment according to whether the vein
            // under the player is evil-aligned. Only runs while Yin/Yang is active.
            DaoConfig daoConfig = Cultivation.getDaoConfig().get();
            // Alignment only follows the vein under the player's own chunk, and only when that
            // chunk is loaded.
            if (daoConfig.isDaoEnabled() && calloutChunkRef != null && calloutChunkRef.isValid()
                    && DaoManager.isYinYangActive(cultivation)) {
                SpiritVeinComponent alignmentVein = SpiritVeinManager.getOrCreateVein(
                        chunkDataStore, calloutChunkRef, calloutChunkIndex, worldSeed);
                // Reuse the Dao component fetched by the weather path; fetch it only if
                // that path didn't.
                if (dao == null) {
                    dao = DaoManager.getOrCreate(commandBuffer, ref);
                }
                // The cultivator's race contributes its own Yin bias to the shift.
                RaceConfig raceConfig = Cultivation.getRaceConfig(
                        CultivationManager.getRace(commandBuffer, ref));
                DaoManager.shiftAlignment(dao, daoConfig.getMeditationAlignmentShiftPerTick(),
                        alignmentVein.isEvilAligned(),
                        raceConfig.getQiAlignmentYinBiasPercent());
                DaoManager.refreshPath(dao, cultivation, playerRef);
            }
        }
    }

    /**
     * Shares a fraction of the meditation Qi gain with the cultivator's summoned beast
     * as XP. Returns the amount given to the beast so the caller can subtract it from
     * the owner's gain.
     */
    private static float shareToBeast(CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> ref,
                                      float drained, PlayerRef playerRef) {
        if (!BeastManager.isEnabled()) {
            return 0.0f;
        }
        SpiritBeastComponent beast = commandBuffer.getComponent(ref,
                SpiritBeastComponent.getComponentType());
        if (beast == null || !beast.hasBeast() || !beast.isSummoned()) {
            return 0.0f;
        }
        // Percent config. Example: 20 % of 10 drained gives 2 XP; 0 % or a negative percent
        // returns 0 and grants nothing.
        float share = drained * (Cultivation.getBeastConfig().get().getMeditationQiSharePercent() / 100.0f);
        if (share <= 0.0f) {
            return 0.0f;
        }
        BeastManager.addXp(commandBuffer, ref, beast, share, playerRef);
        return share;
    }

    /**
     * Effective seconds between tribulation strikes: the configured base,
     * tightened by the Dao karma debt up to the configured max extra strikes.
     * With karma off, a disabled base, no Dao component or no karma this is just
     * the base interval.
     */
    private static float tribulationIntervalSeconds(CommandBuffer<EntityStore> commandBuffer,
                                                    Ref<EntityStore> ref,
                                                    BreakthroughConfig config,
                                                    float requiredSeconds) {
        float base = config.getTribulationStrikeIntervalSeconds();
        // A non-positive base is returned unchanged, and crossedInterval treats it as "never", so
        // it disables strikes.
        if (base <= 0.0f || requiredSeconds <= 0.0f || !DaoManager.isKarmaEnabled()) {
            return base;
        }
        DaoComponent dao = commandBuffer.getComponent(ref, DaoComponent.getComponentType());
        if (dao == null) {
            return base;
        }
        float extra = DaoManager.getKarmaFraction(dao)
                * Cultivation.getDaoConfig().get().getKarmaTribulationExtraStrikesAtMax();
        if (extra <= 0.0f) {
            return base;
        }
        float baseStrikes = requiredSeconds / base;
        // Spreads the base strike count plus the karma extras over the same ritual length.
        // Example: required 30 s, base 10 s gives 3 strikes; karma fraction 0.5 times 4 max extras
        // adds 2; the interval becomes 30 / 5 = 6 s.
        return requiredSeconds / (baseStrikes + extra);
    }

    /**
     * True when the accumulating progress crossed a multiple of {@code intervalSeconds}
     * this tick. Never true for a non-positive interval.
     */
    private static boolean crossedInterval(float progressBefore, float progressAfter,
                                           float intervalSeconds) {
        if (intervalSeconds <= 0.0f) {
            return false;
        }
        // Truncating both quotients tells whether progress entered a new multiple. Interval 3,
        // progress 2.9 to 3.1 gives 0 then 1, so true. A tick that spans several multiples (2.9 to
        // 6.2) still returns true only once, so at most one strike or pulse fires per tick.
        return (int) (progressBefore / intervalSeconds) != (int) (progressAfter / intervalSeconds);
    }

    /**
     * Calls down one heavenly-tribulation strike on the cultivator (a lightning
     * ring of particles around the player, a thunder cue, and a scaled percent-of-
     * max-health hit that honours {@code tribulationLethal}) and
     * {@link plugin.siren.API.CultivationEvents fires the strike events} - the
     * pre-strike event is vetoable and may change the damage, the post-strike event
     * is a notification. A charged tribulation ward on the cultivator's pill effects
     * absorbs the strike, spending one charge. The caller owns the strike cadence via
     * {@link #crossedInterval}. {@code breakthroughRitual} flags whether the ritual is
     * a breakthrough.
     */
    private static void strikeTribulation(CommandBuffer<EntityStore> commandBuffer,
                                          Ref<EntityStore> ref,
                                          CultivationStateComponent state,
                                          PlayerRef playerRef,
                                          Vector3d pos,
                                          int realmIndex,
                                          float damagePercent,
                                          BreakthroughConfig config,
                                          boolean breakthroughRitual) {
        float computed = computeTribulationDamage(commandBuffer, ref, realmIndex, damagePercent, config);
        // NaN marks "no readable health". Listeners are then offered 0 damage, and the strike
        // still plays its visuals and can consume a ward, but deals no damage and queues no
        // reward.
        boolean resolved = !Float.isNaN(computed);

        // Pre-strike vetoable event: the computed damage is offered to listeners; a veto
        // cancels the strike.
        CultivationEvents.PreTribulationStrikeEvent preEvent =
                new CultivationEvents.PreTribulationStrikeEvent(
                        ref, playerRef, resolved ? computed : 0.0f, breakthroughRitual);
        if (!CultivationEvents.firePreTribulationStrike(preEvent)) {
            return;
        }

        // A listener may lower or raise the damage, and negative values are floored at 0. The
        // non-lethal clamp was applied before the event, so a raised value is no longer capped by
        // it.
        float amount = Math.max(0.0f, preEvent.damage());

        // Lightning at a few positions around the player so the strike reads as
        // a crackling ring rather than one lonely vertical beam. The bolts are
        // scaled up to sell it as a heavenly tribulation.
        ParticleUtil.spawnParticleEffect(TRIBULATION_PARTICLE_ID, pos, 0.0f, 0.0f, 0.0f,
                TRIBULATION_BOLT_SCALE, 0.0f, commandBuffer);
        for (int[] offset : TRIBULATION_RING_OFFSETS) {
            ParticleUtil.spawnParticleEffect(TRIBULATION_PARTICLE_ID,
                    new Vector3d(pos.x + offset[0], pos.y, pos.z + offset[1]),
                    0.0f, 0.0f, 0.0f, TRIBULATION_BOLT_SCALE, 0.0f, commandBuffer);
        }
        // 2D (non-positional) thunder cue at the player.
        if (playerRef.isValid()) {
            // Integer.MIN_VALUE is treated as "id not found", and the cue is then skipped.
            int soundIndex = SoundEvent.getAssetMap().getIndex(TRIBULATION_SOUND_EVENT_ID);
            if (soundIndex != Integer.MIN_VALUE) {
                SoundUtil.playSoundEvent2dToPlayer(playerRef, soundIndex, SoundCategory.SFX);
            }
        }

        // Tribulation ward: while ward charges hold, this strike deals no damage and only
        // a charge is spent. Resolved after the cosmetic storm so the strike still reads,
        // mirroring the heart-devil Clear Mind consume.
        PillEffectComponent pillEffects = commandBuffer.getComponent(ref, PillEffectComponent.getComponentType());
        // The ward is checked after the veto and the visuals but before the health check. So a
        // charge is spent even when health could not be read, and a warded strike queues no
        // reward.
        if (pillEffects != null && pillEffects.consumeTribulationShieldCharge()) {
            if (playerRef.isValid()) {
                playerRef.sendMessage(Message.translation("server.cultivation.alchemy.playerMsg.wardAbsorbed")
                        .param("charges", String.valueOf(pillEffects.getTribulationShieldCharges())));
            }
            // Post-strike notification for a warded strike, with zero damage.
            CultivationEvents.fireTribulationStrike(
                    new CultivationEvents.TribulationStrikeEvent(ref, playerRef, 0.0f, breakthroughRitual));
            return;
        }

        // No readable health: skip damage, notification and reward.
        if (!resolved) {
            return;
        }

        if (amount > 0.0f) {
            DamageSystems.executeDamage(ref, commandBuffer,
                    new Damage(Damage.NULL_SOURCE, DamageCause.ENVIRONMENT, amount));
        }

        CultivationEvents.fireTribulationStrike(
                new CultivationEvents.TribulationStrikeEvent(ref, playerRef, amount, breakthroughRitual));

        // Queued even when the strike dealt 0 damage. It is paid on a later tick, only if the
        // cultivator is then still above minimum health. Vetoed, warded and unresolved strikes
        // return earlier and never reach this.
        state.markTribulationRewardPending(breakthroughRitual);
    }

    /**
     * Computes the tribulation strike damage: ramp damagePercent by
     * tribulationDamageRealmMultiplier^realmIndex, add karma scaling, convert that
     * percent to a raw amount from max health, and clamp away the killing blow unless
     * tribulationLethal allows it. Returns {@link Float#NaN} when the player has no
     * readable health.
     */
    private static float computeTribulationDamage(CommandBuffer<EntityStore> commandBuffer,
                                                  Ref<EntityStore> ref,
                                                  int realmIndex,
                                                  float damagePercent,
                                                  BreakthroughConfig config) {
        EntityStatMap statMap = commandBuffer.getComponent(ref, EntityStatMap.getComponentType());
        if (statMap == null) {
            return Float.NaN;
        }
        EntityStatValue health = statMap.get(DefaultEntityStatTypes.getHealth());
        if (health == null) {
            return Float.NaN;
        }

        // Ramp the strike percent by the cultivator's realm. With a multiplier of 1.0
        // this is a no-op.
        float scaledPercent = damagePercent * (float) Math.pow(
                config.getTribulationDamageRealmMultiplier(), realmIndex);

        // Dao karma debt: each strike is sharper the heavier the debt, up to
        // karmaTribulationDamagePercentAtMax at full karma. Combines with the realm ramp.
        DaoComponent karmaDao = commandBuffer.getComponent(ref, DaoComponent.getComponentType());
        float karmaFraction = karmaDao == null ? 0.0f : DaoManager.getKarmaFraction(karmaDao);
        if (karmaFraction > 0.0f) {
            // Example: karma fraction 0.5 with 50 % at max multiplies by 1.25, so 22.5 % becomes
            // 28.125 %, which is 28.125 damage at 100 max health.
            scaledPercent *= 1.0f
                    + karmaFraction
                    * (Cultivation.getDaoConfig().get().getKarmaTribulationDamagePercentAtMax() / 100.0f);
        }

        float amount = health.getMax() * (scaledPercent / 100.0f);
        if (!config.isTribulationLethal()) {
            // Leave at least 1 health above the minimum so the strike can't kill.
            float survivableMax = health.get() - health.getMin() - 1.0f;
            amount = Math.min(amount, Math.max(0.0f, survivableMax));
        }
        return amount;
    }

    /**
     * Grants the rewards queued by a weathered tribulation strike on the next
     * tick. Skips entirely for a dead cultivator (no karma settle, no manual, no stone).
     */
    private static void awardPendingTribulationReward(CommandBuffer<EntityStore> commandBuffer,
                                                      Ref<EntityStore> ref,
                                                      CultivationStateComponent state,
                                                      PlayerRef playerRef) {
        if (!state.isTribulationRewardPending()) {
            return;
        }
        // The flag is cleared before the health check, so a cultivator who is dead when the reward
        // is due loses it instead of keeping it for later.
        state.clearTribulationRewardPending();

        EntityStatMap statMap = commandBuffer.getComponent(ref, EntityStatMap.getComponentType());
        var health = statMap == null ? null : statMap.get(DefaultEntityStatTypes.getHealth());
        // Missing stats or health at or below its minimum counts as dead, and no rewards are
        // given.
        if (health == null || health.get() <= health.getMin()) {
            return;
        }

        // Karma settle: weathering the tribulation clears the accumulated karma debt.
        // Only runs when there is debt to settle. Runs before the drops so the settle
        // message reads first.
        if (DaoManager.isKarmaEnabled()) {
            DaoComponent dao = commandBuffer.getComponent(ref, DaoComponent.getComponentType());
            if (dao != null && dao.getKarma() > 0.0f) {
                float before = dao.getKarma();
                DaoManager.clearKarmaForTribulation(dao);
                // The settled message appears only when the clear brought karma fully to 0.
                if (playerRef.isValid() && dao.getKarma() <= 0.0f && before > 0.0f) {
                    playerRef.sendMessage(Message.translation("server.cultivation.karma.playerMsg.settled"));
                }
            }
        }

        ManualManager.rollAndAward(commandBuffer, ref, playerRef,
                Cultivation.getManualConfig().get().getManualTribulationDropChance(),
                "server.cultivation.manual.playerMsg.foundInTribulation");
        DwellingManager.rollSpiritStoneDrop(commandBuffer, ref, playerRef,
                Cultivation.getDwellingConfig().get().getSpiritStoneTribulationDropChance(),
                "server.cultivation.dwelling.playerMsg.stoneFromTribulation");
    }

    /**
     * The asset id of the weather tracked for the cultivator by their
     * {@link WeatherTracker}, or {@code null} when there is none - no tracker, no
     * weather set (index 0), or an unknown asset.
     */
    @Nullable
    private static String currentWeatherId(CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> ref) {
        WeatherTracker tracker = commandBuffer.getComponent(ref, WeatherTracker.getComponentType());
        if (tracker == null) {
            return null;
        }
        int weatherIndex = tracker.getWeatherIndex();
        // Index 0 means no active weather.
        if (weatherIndex == 0) {
            return null;
        }
        Weather weather = Weather.getAssetMap().getAsset(weatherIndex);
        return weather == null ? null : weather.getId();
    }

    /**
     * How deeply the cultivator leans toward either the Yin or the Yang pole, as the
     * larger of the two lean fractions, or {@code -1} when no heart-devil trial applies:
     * heart-devil disabled, Dao disabled, Yin/Yang inactive, or the lean is below
     * {@code heartDevilLeanThreshold}.
     */
    private static float heartDevilLean(@Nonnull ComponentAccessor<EntityStore> accessor,
                                        @Nonnull Ref<EntityStore> ref,
                                        @Nonnull CultivationComponent cultivation,
                                        @Nonnull BreakthroughConfig config) {
        if (!config.isHeartDevilEnabled()) {
            return -1.0f;
        }
        if (!DaoManager.isEnabled() || !DaoManager.isYinYangActive(cultivation)) {
            return -1.0f;
        }
        DaoComponent dao = DaoManager.getOrCreate(accessor, ref);
        float lean = Math.max(DaoManager.getYinLeanFraction(dao, cultivation),
                DaoManager.getYangLeanFraction(dao, cultivation));
        // Callers test the result with >= 0. A lean of exactly the threshold counts, so a
        // threshold of 0 makes every strike pulse a heart-devil trial.
        return lean >= config.getHeartDevilLeanThreshold() ? lean : -1.0f;
    }

    /**
     * One heart-devil trial pulse: fires a void-surge ring of particles, a cycling
     * torment line shown as a title to the cultivator, applies the configured debuff,
     * and drains a lean-scaled slice of the
     * {@link CultivationStateComponent heart-devil composure} pool. {@code pulseIndex}
     * cycles the torment text. Returns {@code true} when the composure was exhausted,
     * signalling the caller to resolve a deviation. The vetoable pre-trial event is
     * fired first; its (possibly changed) composure drain is applied, and a veto
     * withstands the pulse with nothing lost.
     */
    private static boolean strikeHeartDevil(CommandBuffer<EntityStore> commandBuffer,
                                            Ref<EntityStore> ref,
                                            CultivationStateComponent state,
                                            PlayerRef playerRef,
                                            Vector3d pos,
                                            float leanFraction,
                                            int pulseIndex,
                                            BreakthroughConfig config,
                                            boolean breakthroughRitual) {
        // Pre-trial vetoable event; the computed drain is offered to listeners. A veto
        // withstands this pulse outright (no composure lost).
        CultivationEvents.PreHeartDevilTrialEvent preEvent =
                new CultivationEvents.PreHeartDevilTrialEvent(ref, playerRef,
                        config.getHeartDevilComposureDrainPerPulse() * (0.5f + leanFraction),
                        leanFraction, pulseIndex, breakthroughRitual);
        // A veto returns before the particles, the title, the debuff and arming the pool, so the
        // pulse leaves no trace at all.
        if (!CultivationEvents.firePreHeartDevilTrial(preEvent)) {
            return false;
        }

        // Void surge at the player so the temptation reads.
        ParticleUtil.spawnParticleEffect(HEART_DEVIL_PARTICLE_ID, pos, 0.0f, 0.0f, 0.0f,
                HEART_DEVIL_APPARITION_SCALE, 0.0f, commandBuffer);
        for (int[] offset : TRIBULATION_RING_OFFSETS) {
            ParticleUtil.spawnParticleEffect(HEART_DEVIL_PARTICLE_ID,
                    new Vector3d(pos.x + offset[0], pos.y, pos.z + offset[1]),
                    0.0f, 0.0f, 0.0f, HEART_DEVIL_APPARITION_SCALE, 0.0f, commandBuffer);
        }
        // Show the torment line to the cultivator as an event title.
        if (playerRef.isValid()) {
            String tormentKey = "server.cultivation.heartDevil.torment."
                    + Math.floorMod(pulseIndex, HEART_DEVIL_TORMENT_LINES);
            EventTitleUtil.showEventTitleToPlayer(playerRef,
                    Message.translation("server.cultivation.heartDevil.title.primary"),
                    Message.translation(tormentKey), true);
        }

        // Apply the configured debuff effect via the entity effect controller. Silently
        // skipped if the effect id is blank, unregistered, or the entity has no controller.
        applyHeartDevilDebuff(commandBuffer, ref, config);

        // Arm the cultivator's composure pool, then a charged Clear Mind pill effect
        // shrugs off THIS pulse's erosion entirely (one charge consumed). The visuals
        // and torment line above still show, so the assault reads even when deflected.
        float composure = state.armHeartDevilComposure(config.getHeartDevilMaxComposure());
        PillEffectComponent pillEffects = commandBuffer.getComponent(ref, PillEffectComponent.getComponentType());
        if (pillEffects != null && pillEffects.consumeClearMindCharge()) {
            if (playerRef.isValid()) {
                playerRef.sendMessage(Message.translation("server.cultivation.heartDevil.playerMsg.clearMind")
                        .param("charges", String.valueOf(pillEffects.getClearMindCharges())));
            }
            CultivationEvents.fireHeartDevilTrial(
                    new CultivationEvents.HeartDevilTrialEvent(ref, playerRef, composure,
                            false, breakthroughRitual));
            return false;
        }

        // Drain the composure by the (possibly listener-changed, floored at 0) drain.
        // The cultivator breaks once the pool is exhausted.
        float remaining = state.drainHeartDevilComposure(Math.max(0.0f, preEvent.composureDrain()));
        boolean deviated = remaining <= 0.0f;
        CultivationEvents.fireHeartDevilTrial(
                new CultivationEvents.HeartDevilTrialEvent(ref, playerRef, remaining,
                        deviated, breakthroughRitual));
        return deviated;
    }

    /**
     * Applies the configured heart-devil debuff effect to the cultivator via their
     * {@link EffectControllerComponent}. A no-op when the effect id is blank, the asset
     * is missing from the effect map, or the entity carries no effect controller.
     */
    private static void applyHeartDevilDebuff(CommandBuffer<EntityStore> commandBuffer,
                                              Ref<EntityStore> ref,
                                              BreakthroughConfig config) {
        String effectId = config.getHeartDevilDebuffEffect();
        if (effectId == null || effectId.isBlank()) {
            return;
        }
        int effectIndex = EntityEffect.getAssetMap().getIndex(effectId);
        if (effectIndex == Integer.MIN_VALUE) {
            // Missing from the effect asset map - silently skip rather than throw.
            return;
        }
        EntityEffect effect = EntityEffect.getAssetMap().getAsset(effectIndex);
        EffectControllerComponent controller = commandBuffer.getComponent(ref,
                EffectControllerComponent.getComponentType());
        if (effect == null || controller == null) {
            return;
        }
        controller.addEffect(ref, effect, config.getHeartDevilDebuffDurationSeconds(),
                OverlapBehavior.EXTEND, commandBuffer);
    }

    /**
     * A failed heart-devil trial results in a Qi deviation: shows the deviation title,
     * then either demotes via {@link CultivationManager#demoteStage} or removes a
     * percentage of the cultivator's Qi, as chosen by {@code heartDevilDeviationDemotes}.
     * The vetoable pre-deviation event is fired first; its (possibly changed) path and
     * Qi loss are applied, and a veto cancels the deviation outright.
     */
    private static void failHeartDevil(CommandBuffer<EntityStore> commandBuffer,
                                       Ref<EntityStore> ref,
                                       CultivationComponent cultivation,
                                       PlayerRef playerRef,
                                       BreakthroughConfig config,
                                       boolean breakthroughRitual) {
        // Pre-deviation vetoable event: which path this deviation takes (demote vs Qi loss)
        // and its Qi-loss magnitude, offered to listeners. A veto cancels the deviation
        // outright (no deviation message, no penalty).
        CultivationEvents.PreQiDeviationEvent preEvent =
                new CultivationEvents.PreQiDeviationEvent(ref, playerRef,
                        config.isHeartDevilDeviationDemotes(),
                        cultivation.getQi() * (config.getHeartDevilDeviationQiLossPercent() / 100.0f),
                        breakthroughRitual);
        if (!CultivationEvents.firePreQiDeviation(preEvent)) {
            return;
        }

        // Show the deviation title before the penalty is resolved.
        if (playerRef.isValid()) {
            EventTitleUtil.showEventTitleToPlayer(playerRef,
                    Message.translation("server.cultivation.heartDevil.title.deviation"),
                    Message.translation("server.cultivation.heartDevil.title.deviationSub"),
                    true);
        }

        // Post-deviation notification fires after the penalty lands, on whichever path the
        // (possibly listener-changed) event selected.
        if (preEvent.demotes()) {
            // The demote path reports 0 Qi lost to listeners.
            CultivationManager.demoteStage(commandBuffer, ref, cultivation, playerRef,
                    breakthroughRitual);
            CultivationEvents.fireQiDeviation(new CultivationEvents.QiDeviationEvent(
                    ref, playerRef, true, 0.0f, breakthroughRitual));
        } else {
            // Both the listener's loss and the resulting Qi are floored at 0; the message shows
            // the loss rounded.
            float loss = Math.max(0.0f, preEvent.qiLoss());
            cultivation.setQi(Math.max(0.0f, cultivation.getQi() - loss));
            CultivationManager.refreshHud(commandBuffer, ref, cultivation);
            if (playerRef.isValid()) {
                playerRef.sendMessage(Message.translation("server.cultivation.heartDevil.playerMsg.deviation")
                        .param("qi", String.valueOf(Math.round(loss))));
            }
            CultivationEvents.fireQiDeviation(new CultivationEvents.QiDeviationEvent(
                    ref, playerRef, false, loss, breakthroughRitual));
        }
    }

    private static void tickBreakthroughProgress(
            float dt,
            CommandBuffer<EntityStore> commandBuffer,
            Ref<EntityStore> ref,
            CultivationComponent cultivation,
            CultivationStateComponent state,
            PlayerRef playerRef,
            ChunkStore chunkStore,
            Store<ChunkStore> chunkDataStore,
            long worldSeed,
            long now,
            int centerChunkX,
            int centerChunkZ,
            BreakthroughConfig config,
            Vector3d pos) {

        // The veto is asked before the attempting flag is set. A vetoed start therefore fires the
        // pre-event again on each later tick while the player stays ready and meditating.
        boolean justStarted = !state.isBreakthroughAttempting();
        // Pre-ritual vetoable event: a plugin may veto the start. Only the start is
        // asked; resuming or completing is never re-asked.
        if (justStarted && !CultivationEvents.firePreRitualStart(
                new CultivationEvents.PreRitualStartEvent(ref, playerRef,
                        CultivationEvents.RitualType.BREAKTHROUGH,
                        CultivationManager.getBreakthroughDurationSeconds(commandBuffer, ref, cultivation)))) {
            return;
        }
        state.setBreakthroughAttempting(true);
        if (justStarted) {
            // Post-ritual lifecycle notification on the starting edge only.
            CultivationEvents.fireRitualStart(new CultivationEvents.RitualStartEvent(
                    ref, playerRef, CultivationEvents.RitualType.BREAKTHROUGH));
        }

        // Start messages use the lean at the start. Later pulses re-evaluate the lean, so the
        // actual branch may differ from the warning.
        if (justStarted && playerRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.breakthroughStarting"));
            // Warn about the heart-devil vs tribulation branch up front so the danger
            // reads before the first pulse.
            if (heartDevilLean(commandBuffer, ref, cultivation, config) >= 0.0f) {
                playerRef.sendMessage(Message.translation("server.cultivation.heartDevil.playerMsg.begins"));
            } else if (config.isTribulationEnabled()) {
                playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.tribulationBegins"));
            }
            ParticleUtil.spawnParticleEffect(BREAKTHROUGH_RITUAL_PARTICLE_ID, pos, commandBuffer);
        }

        long centerChunkIndex = ChunkUtil.indexChunk(centerChunkX, centerChunkZ);
        Ref<ChunkStore> centerChunkRef = chunkStore.getChunkReference(centerChunkIndex);
        // An unloaded centre chunk freezes the ritual. The attempting flag stays set and progress
        // is kept.
        if (centerChunkRef == null || !centerChunkRef.isValid()) {
            return;
        }

        SpiritVeinComponent centerVein = SpiritVeinManager.getOrCreateVein(
                chunkDataStore, centerChunkRef, centerChunkIndex, worldSeed);
        SpiritVeinManager.regenerate(centerVein, now);
        // Progress only while the center chunk holds enough Qi.
        if (centerVein.getQi() < config.getBreakthroughMinChunkQi()) {
            return;
        }

        float progressBefore = state.getBreakthroughProgressSeconds();
        state.addBreakthroughProgress(dt);
        float progressAfter = state.getBreakthroughProgressSeconds();

        // Skipped on the starting tick because the start already spawned the aura.
        if (!justStarted && crossedInterval(progressBefore, progressAfter, RITUAL_PULSE_INTERVAL_SECONDS)) {
            ParticleUtil.spawnParticleEffect(BREAKTHROUGH_RITUAL_PARTICLE_ID, pos, commandBuffer);
        }

        // Recomputed every tick, so a changed duration or karma takes effect mid-ritual.
        float requiredSeconds = CultivationManager.getBreakthroughDurationSeconds(commandBuffer, ref, cultivation);
        // Dao karma debt tightens the interval between strikes (real or heart-devil).
        float strikeInterval = tribulationIntervalSeconds(commandBuffer, ref, config, requiredSeconds);

        // A heart-devil trial takes the pulse when the player leans hard enough on one
        // Qi pole: resist it or deviate. Otherwise, when the tribulation is enabled,
        // the pulse is a real tribulation strike. A deviation aborts the attempt before
        // completion is checked.
        if (crossedInterval(progressBefore, progressAfter, strikeInterval)) {
            float lean = heartDevilLean(commandBuffer, ref, cultivation, config);
            if (lean >= 0.0f) {
                // The number of whole strike intervals elapsed, used only to pick the torment
                // line. Progress 13 s with a 6 s interval gives 2.
                int pulseIndex = (int) (state.getBreakthroughProgressSeconds() / strikeInterval);
                boolean deviated = strikeHeartDevil(commandBuffer, ref, state, playerRef, pos, lean,
                        pulseIndex, config, true);
                // Refresh the HUD after both the break and withstand paths.
                CultivationManager.refreshHud(commandBuffer, ref, cultivation);
                if (deviated) {
                    // Deviation discards all progress; the next attempt starts from zero.
                    failHeartDevil(commandBuffer, ref, cultivation, playerRef, config, true);
                    state.resetBreakthroughProgress();
                    CultivationManager.refreshHud(commandBuffer, ref, cultivation);
                    return;
                }
            } else if (config.isTribulationEnabled()) {
                strikeTribulation(commandBuffer, ref, state, playerRef, pos,
                        cultivation.getRealm().ordinal(),
                        config.getTribulationDamagePercentOfMaxHealth(), config, true);
            }
        }

        // Checked after the pulse in the same tick. A strike or withstood trial on the final tick
        // does not stop completion.
        if (state.getBreakthroughProgressSeconds() >= requiredSeconds) {
            CultivationManager.completeBreakthrough(commandBuffer, ref, cultivation, playerRef);
            state.resetBreakthroughProgress();
            CultivationManager.refreshHud(commandBuffer, ref, cultivation);
        }
    }

    /**
     * Advancement ritual tick. While the center chunk holds enough Qi, progress
     * accumulates toward the advancement duration, with optional heart-devil trials
     * or tribulation strikes on each strike interval.
     */
    private static void tickAdvancementProgress(
            float dt,
            CommandBuffer<EntityStore> commandBuffer,
            Ref<EntityStore> ref,
            CultivationComponent cultivation,
            CultivationStateComponent state,
            PlayerRef playerRef,
            ChunkStore chunkStore,
            Store<ChunkStore> chunkDataStore,
            long worldSeed,
            long now,
            int centerChunkX,
            int centerChunkZ,
            BreakthroughConfig config,
            Vector3d pos) {

        boolean justStarted = !state.isAdvancementAttempting();
        // Pre-ritual vetoable event: see the matching hook in
        // tickBreakthroughProgress.
        if (justStarted && !CultivationEvents.firePreRitualStart(
                new CultivationEvents.PreRitualStartEvent(ref, playerRef,
                        CultivationEvents.RitualType.ADVANCEMENT,
                        CultivationManager.getAdvancementDurationSeconds(commandBuffer, ref, cultivation)))) {
            return;
        }
        state.setAdvancementAttempting(true);
        if (justStarted) {
            // Post-ritual lifecycle notification on the starting edge only.
            CultivationEvents.fireRitualStart(new CultivationEvents.RitualStartEvent(
                    ref, playerRef, CultivationEvents.RitualType.ADVANCEMENT));
        }

        if (justStarted && playerRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.advancementStarting"));
            // Branch the warning the same way the pulses resolve (lean on a pole with
            // heart-devil on advancement → heart devil; else the optional tribulation).
            if (config.isHeartDevilOnAdvancement()
                    && heartDevilLean(commandBuffer, ref, cultivation, config) >= 0.0f) {
                playerRef.sendMessage(Message.translation("server.cultivation.heartDevil.playerMsg.begins"));
            } else if (config.isAdvancementTribulationEnabled()) {
                playerRef.sendMessage(Message.translation("server.cultivation.playerMsg.tribulationBegins"));
            }
            ParticleUtil.spawnParticleEffect(ADVANCEMENT_RITUAL_PARTICLE_ID, pos, commandBuffer);
        }

        long centerChunkIndex = ChunkUtil.indexChunk(centerChunkX, centerChunkZ);
        Ref<ChunkStore> centerChunkRef = chunkStore.getChunkReference(centerChunkIndex);
        if (centerChunkRef == null || !centerChunkRef.isValid()) {
            return;
        }

        SpiritVeinComponent centerVein = SpiritVeinManager.getOrCreateVein(
                chunkDataStore, centerChunkRef, centerChunkIndex, worldSeed);
        SpiritVeinManager.regenerate(centerVein, now);
        if (centerVein.getQi() < config.getAdvancementMinChunkQi()) {
            return;
        }

        float progressBefore = state.getAdvancementProgressSeconds();
        state.addAdvancementProgress(dt);
        float progressAfter = state.getAdvancementProgressSeconds();

        if (!justStarted && crossedInterval(progressBefore, progressAfter, RITUAL_PULSE_INTERVAL_SECONDS)) {
            ParticleUtil.spawnParticleEffect(ADVANCEMENT_RITUAL_PARTICLE_ID, pos, commandBuffer);
        }

        float requiredSeconds = CultivationManager.getAdvancementDurationSeconds(commandBuffer, ref, cultivation);
        float strikeInterval = tribulationIntervalSeconds(commandBuffer, ref, config, requiredSeconds);

        // During advancement the heart-devil trial only rolls when the flag
        // is on, and even then only when the cultivator leans on a pole; otherwise an
        // optional real tribulation pulse fires on the same interval. A
        // deviation aborts the advancement.
        if (crossedInterval(progressBefore, progressAfter, strikeInterval)) {
            // Without the advancement flag the lean is never checked, so advancement pulses are
            // tribulation strikes or nothing.
            float lean = config.isHeartDevilOnAdvancement()
                    ? heartDevilLean(commandBuffer, ref, cultivation, config) : -1.0f;
            if (lean >= 0.0f) {
                int pulseIndex = (int) (state.getAdvancementProgressSeconds() / strikeInterval);
                boolean deviated = strikeHeartDevil(commandBuffer, ref, state, playerRef, pos, lean,
                        pulseIndex, config, false);
                // Refresh the HUD after both the break and withstand paths.
                CultivationManager.refreshHud(commandBuffer, ref, cultivation);
                if (deviated) {
                    failHeartDevil(commandBuffer, ref, cultivation, playerRef, config, false);
                    state.resetAdvancementProgress();
                    CultivationManager.refreshHud(commandBuffer, ref, cultivation);
                    return;
                }
            } else if (config.isAdvancementTribulationEnabled()) {
                strikeTribulation(commandBuffer, ref, state, playerRef, pos,
                        cultivation.getRealm().ordinal(),
                        config.getAdvancementTribulationDamagePercentOfMaxHealth(), config, false);
            }
        }

        if (state.getAdvancementProgressSeconds() >= requiredSeconds) {
            CultivationManager.completeAdvancement(commandBuffer, ref, cultivation, playerRef);
            state.resetAdvancementProgress();
            CultivationManager.refreshHud(commandBuffer, ref, cultivation);
        }
    }

    /**
     * Refinement ritual tick. Accumulates progress while the center chunk holds
     * enough Qi, with tribulation strikes on the configured interval. On completion,
     * rolls for success and either tiers the held item up or applies the configured
     * failure outcome. An unknown element or disabled refinement resets the ritual.
     */
    private static void tickRefinementProgress(
            float dt,
            CommandBuffer<EntityStore> commandBuffer,
            Ref<EntityStore> ref,
            CultivationComponent cultivation,
            CultivationStateComponent state,
            PlayerRef playerRef,
            ChunkStore chunkStore,
            Store<ChunkStore> chunkDataStore,
            long worldSeed,
            long now,
            int centerChunkX,
            int centerChunkZ,
            Vector3d pos) {

        RefinementConfig refinementConfig = Cultivation.getRefinementConfig().get();
        BreakthroughConfig breakthroughConfig = Cultivation.getBreakthroughConfig().get();

        // An unreadable element or refinement switched off in config ends the attempt and discards
        // its progress.
        DaoElement element = DaoElement.fromName(state.getRefinementElement());
        if (element == null || !refinementConfig.isRefinementEnabled()) {
            state.resetRefinementProgress();
            return;
        }

        long centerChunkIndex = ChunkUtil.indexChunk(centerChunkX, centerChunkZ);
        Ref<ChunkStore> centerChunkRef = chunkStore.getChunkReference(centerChunkIndex);
        if (centerChunkRef == null || !centerChunkRef.isValid()) {
            return;
        }

        SpiritVeinComponent centerVein = SpiritVeinManager.getOrCreateVein(
                chunkDataStore, centerChunkRef, centerChunkIndex, worldSeed);
        SpiritVeinManager.regenerate(centerVein, now);
        if (centerVein.getQi() < refinementConfig.getRefinementMinChunkQi()) {
            return;
        }

        float progressBefore = state.getRefinementProgressSeconds();
        state.addRefinementProgress(dt);
        float progressAfter = state.getRefinementProgressSeconds();

        // Refinement has no starting-edge aura, so the pulse may fire on the first tick.
        if (crossedInterval(progressBefore, progressAfter, RITUAL_PULSE_INTERVAL_SECONDS)) {
            ParticleUtil.spawnParticleEffect(BREAKTHROUGH_RITUAL_PARTICLE_ID, pos, commandBuffer);
        }

        // Tribulation strikes on the breakthrough strike interval, with the refinement's
        // own damage percent.
        if (crossedInterval(progressBefore, progressAfter,
                breakthroughConfig.getTribulationStrikeIntervalSeconds())) {
            strikeTribulation(commandBuffer, ref, state, playerRef, pos,
                    cultivation.getRealm().ordinal(),
                    refinementConfig.getRefinementTribulationDamagePercentOfMaxHealth(), breakthroughConfig, false);
        }

        float requiredSeconds = RefinementManager.getDurationSeconds(state.getRefinementTargetTier());
        if (state.getRefinementProgressSeconds() < requiredSeconds) {
            return;
        }

        // Progress is reset whatever the outcome, including a missing or swapped item and a vetoed
        // completion.
        completeRefinement(commandBuffer, ref, state, playerRef, element, refinementConfig);
        state.resetRefinementProgress();
    }

    /**
     * Rolls success/failure for the refinement attempt and applies the outcome
     * to the cultivator's currently-held item. The held item must still match the
     * target tier. The vetoable pre-completion event is fired first, so a plugin may
     * veto (the attempt ends with the item untouched) or change the success chance
     * for this roll.
     */
    private static void completeRefinement(
            CommandBuffer<EntityStore> commandBuffer,
            Ref<EntityStore> ref,
            CultivationStateComponent state,
            PlayerRef playerRef,
            DaoElement element,
            RefinementConfig config) {

        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(commandBuffer, ref);
        // The caller resets progress afterwards, so losing the item ends the attempt.
        if (held == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.weaponLost"));
            return;
        }

        int targetTier = state.getRefinementTargetTier();
        int heldTargetTier = RefinementManager.getTargetTier(held.stack(), element);
        // Comparing target tiers detects a different item or element in hand without reading the
        // stack identity.
        if (heldTargetTier != targetTier) {
            // Held item changed mid-refinement. Bail without touching it.
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.weaponSwapped"));
            return;
        }

        // Pre-completion vetoable event: a plugin may veto the refinement or change the
        // success chance used for THIS roll. A veto leaves the item untouched.
        ItemEvents.PreRefinementCompleteEvent preEvent = new ItemEvents.PreRefinementCompleteEvent(
                ref, playerRef, element, targetTier, RefinementManager.getSuccessChance(targetTier));
        if (!ItemEvents.firePreRefinementComplete(preEvent)) {
            return;
        }

        float successChance = preEvent.successChance();
        // nextFloat returns a value in [0, 1). A chance of 1 or more always succeeds and 0 or less
        // never does, including values changed by listeners.
        boolean success = ThreadLocalRandom.current().nextFloat() < successChance;

        if (success) {
            ItemStack refined = RefinementManager.applySuccess(held.stack(), element, targetTier);
            held.container().replaceItemStackInSlot(
                    held.slot(), held.stack(), refined);
            // The position is looked up again here; positionOf falls back to the origin when the
            // transform is gone.
            ParticleUtil.spawnParticleEffect(BREAKTHROUGH_RITUAL_PARTICLE_ID, positionOf(commandBuffer, ref), commandBuffer);
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.success")
                    .param("element", Message.translation(element.getTranslationKey()))
                    .param("tier", RefinementManager.getTierNumeral(targetTier)));
            fireRefinementComplete(ref, playerRef, element, targetTier, ItemEvents.RefinementOutcome.SUCCESS, refined);
            return;
        }

        if (config.isRefinementDestroyOnFail()) {
            held.container().removeItemStackFromSlot(held.slot());
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.destroyed"));
            fireRefinementComplete(ref, playerRef, element, targetTier, ItemEvents.RefinementOutcome.DESTROYED, null);
            return;
        }

        // Failure without destruction: an unchanged stack means a plain failure, otherwise
        // the item was demoted or stripped of its refinement.
        ItemStack after = RefinementManager.applyFailure(held.stack(), targetTier);
        // Reference identity, not equals: an unchanged stack instance means a plain failure with
        // nothing to write back.
        if (after == held.stack()) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.failed"));
            fireRefinementComplete(ref, playerRef, element, targetTier, ItemEvents.RefinementOutcome.FAILED, after);
            return;
        }
        held.container().replaceItemStackInSlot(held.slot(), held.stack(), after);

        int remainingTier = RefinementManager.getTier(after);
        // A remaining tier of 0 or less means the refinement was stripped rather than demoted.
        if (remainingTier <= 0) {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.failedStripped"));
        } else {
            playerRef.sendMessage(Message.translation("server.cultivation.refinement.playerMsg.failedDemoted")
                    .param("tier", RefinementManager.getTierNumeral(remainingTier)));
        }
        fireRefinementComplete(ref, playerRef, element, targetTier, ItemEvents.RefinementOutcome.DEMOTED, after);
    }

    private static void fireRefinementComplete(Ref<EntityStore> ref, PlayerRef playerRef, DaoElement element,
                                               int targetTier, ItemEvents.RefinementOutcome outcome,
                                               @Nullable ItemStack stack) {
        ItemEvents.fireRefinementComplete(new ItemEvents.RefinementCompleteEvent(
                ref, playerRef, element, targetTier, outcome, stack));
    }

    private static Vector3d positionOf(CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> ref) {
        TransformComponent transform = commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        // Falls back to the origin when the entity has no transform.
        return transform == null ? new Vector3d() : transform.getPosition();
    }
}
