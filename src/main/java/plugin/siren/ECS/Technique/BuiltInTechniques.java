package plugin.siren.ECS.Technique;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockChunk;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.API.TechniqueEvents;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.Config.TechniqueParam;
import plugin.siren.Utils.Config.TechniqueRule;
import plugin.siren.Utils.SwordFlightManager;
import plugin.siren.Utils.SwordMountManager;
import plugin.siren.Utils.TechniqueBuffManager;

/**
 * Bundled reference implementations of common xianxia techniques. These are
 * built-in techniques.
 *
 * <h2>Technique roster</h2>
 * <ul>
 *   <li>{@code one_step_thousand_li} - short teleport along the facing direction</li>
 *   <li>{@code sword_flying}         - toggle sword-mount flight</li>
 *   <li>{@code sword_qi_slash}       - damaging cone slash in front of the caster</li>
 *   <li>{@code nine_heavens_thunder_palm} - lightning AoE damage</li>
 *   <li>{@code iron_body}            - damage resistance buff</li>
 *   <li>{@code cloud_step}           - speed buff</li>
 *   <li>{@code healing_pulse}        - instant heal</li>
 *   <li>{@code qi_barrier}           - absorb shield</li>
 *   <li>{@code qi_infusion}          - outgoing damage boost</li>
 * </ul>
 */
public final class BuiltInTechniques {

    /**
     * Static holder for rules and handlers; never instantiated.
     */
    private BuiltInTechniques() {
    }

    // -- Particle IDs ---------------------------------------------------------

    private static final String ONE_STEP_PARTICLE_ID           = "Cultivation_AdvancementBeam";
    private static final String SWORD_FLIGHT_PARTICLE_ID       = "Cultivation_AdvancementBeam";
    private static final String SWORD_QI_SLASH_PARTICLE_ID     = "Impact_Sword_Basic";
    private static final String THUNDER_PALM_PARTICLE_ID       = "Lightning";
    private static final String HEALING_PULSE_PARTICLE_ID      = "Cultivation_QiGathering";

    // -------------------------------------------------------------------------
    // 1. One Step Thousand Li  (WIND, short-range teleport)
    //
    // Distance scales with cultivation realm and stage. Landing spot is a
    // clean two-column search:
    //   (a) Ground continuity — step-up ≤ 2 (stairs + low walls), step-down ≤ 8
    //       (cliff / pit / ravine — technique still works to jump into a valley).
    //   (b) Headroom         — the two blocks above the landing column must be
    //       air, so the player doesn't teleport into a ceiling.
    //
    // Params:
    //   BaseDistance             = 4.0    blocks at realm 0, stage 0
    //   DistancePerRealm         = 2.0    blocks added per realm index
    //   DistancePerStage         = 0.5    blocks added per stage index
    //   MaxDistance              = 40.0   hard ceiling regardless of stats
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule oneStepRule() {
        return new TechniqueRule(
                "one_step_thousand_li",
                true, false,
                "", "WIND", "",
                "QI_CONDENSATION",                     // require at least Qi Condensation
                50f,                                   // qi cost
                5f,                                    // 5 second cooldown
                new TechniqueParam[]{
                        new TechniqueParam("BaseDistance",     4f),
                        new TechniqueParam("DistancePerRealm", 2f),
                        new TechniqueParam("DistancePerStage", 0.5f),
                        new TechniqueParam("MaxDistance",      40f),
                }
        );
    }

    public static void oneStepThousandLi(@Nonnull TechniqueContext ctx) {
        CultivationComponent cultivation = ctx.getCultivation();
        Vector3d lookDir = ctx.getLookDirection();
        Vector3d pos     = ctx.getPosition();
        // A missing cultivation, facing or position ends the cast before any teleport, effect or
        // message.
        if (cultivation == null || lookDir == null || pos == null) return;

        float maxDistance = computeOneStepDistance(ctx, cultivation);

        // Flatten look onto the XZ plane so the "safe landing" search walks
        // the ground, not the sky. Pitch up / down shouldn't vertically boost
        // the player — step height is computed at the destination block.
        double horizLen = Math.sqrt(lookDir.x() * lookDir.x() + lookDir.z() * lookDir.z());
        double hdx, hdz;
        // Looking straight up or down leaves no horizontal component to normalise, so +Z is used
        // instead of dividing by a near-zero length.
        if (horizLen < 1e-6) {
            // Looking nearly straight up or down — fall back to a safe cardinal so
            // the teleport still does something useful.
            hdx = 0.0; hdz = 1.0;
        } else {
            hdx = lookDir.x() / horizLen;
            hdz = lookDir.z() / horizLen;
        }

        Vector3d dest = findSafeLanding(ctx.getWorld(), pos, hdx, hdz, maxDistance);
        // The reported distance is the horizontal span actually covered to the landing centre. It
        // can be well under maxDistance, and it is 0 when the first column is blocked.
        float   actual = (float) Math.hypot(dest.x() - pos.x(), dest.z() - pos.z());

        // The origin effect is spawned before the teleport and the destination effect after, each
        // at its own copy of the position.
        ctx.spawnParticle(ONE_STEP_PARTICLE_ID, new Vector3d(pos));
        ctx.teleport(dest);
        ctx.spawnParticle(ONE_STEP_PARTICLE_ID, new Vector3d(dest));

        ctx.sendMessage(Message.translation("server.cultivation.technique.one_step.playerMsg.activated")
                .param("distance", String.valueOf(Math.round(actual))));
    }

    /**
     * Scale teleport distance by how far the player has come along their
     * cultivation path, clamped between the base and the configured maximum.
     */
    public static float computeOneStepDistance(@Nonnull TechniqueContext ctx,
                                               @Nonnull CultivationComponent cultivation) {
        // These fallbacks match the values in oneStepRule; keep the two in step.
        float base           = ctx.getParam("BaseDistance",     4f);
        float perRealm       = ctx.getParam("DistancePerRealm", 2f);
        float perStage       = ctx.getParam("DistancePerStage", 0.5f);
        float max            = ctx.getParam("MaxDistance",      40f);

        // Enum ordinals drive the scaling. They start at zero, so the first realm and stage add
        // nothing, and reordering those enum constants changes teleport range.
        int realmIdx = cultivation.getRealm().ordinal();
        int stageIdx = cultivation.getStage().ordinal();

        float distance = base + realmIdx * perRealm + stageIdx * perStage;
        // The outer max applies last, so if MaxDistance is set below BaseDistance the result is
        // BaseDistance. For example, realm ordinal 2 and stage ordinal 3 give 4 + 2*2 + 3*0.5 =
        // 9.5 blocks.
        return Math.max(base, Math.min(max, distance));
    }

    // Landing-search tuning. Shared with no other code path; kept local.
    private static final int MAX_STEP_UP   = 2;    // 2-block steps / low walls are fine
    private static final int MAX_STEP_DOWN = 8;    // cliffs and pits OK — we land on the floor at the bottom
    private static final int HEADROOM_BLOCKS = 2;  // blocks above the landing floor that must be air

    /**
     * Walk the look ray block-by-block and return the farthest reachable
     * landing spot. A step is reachable iff the next column's ground is within
     * [{@link #MAX_STEP_DOWN}, {@link #MAX_STEP_UP}] of the previous column's
     * ground, and the {@link #HEADROOM_BLOCKS} above the new ground are air.
     *
     * <p>Edge cases handled cleanly:
     * <ul>
     *   <li>Unloaded chunks (ground unknown) — stop at the last safe column.</li>
     *   <li>No reachable landing within the first column — land on the
     *       player's own column rather than failing the cast.</li>
     * </ul>
     */
    @Nonnull
    private static Vector3d findSafeLanding(@Nonnull World world, @Nonnull Vector3d start,
                                             double hdx, double hdz, float maxDistance) {
        // Floor maps negative positions to the block below, so x = -0.3 is block -1.
        int startBlockX = (int) Math.floor(start.x());
        int startBlockZ = (int) Math.floor(start.z());
        // Ground is taken from the player's feet, not from the column height, so the first delta
        // compares the first column against what the player actually stands on.
        int startGroundY = (int) Math.floor(start.y()) - 1; // the block under the player's feet

        // If no sample passes, these keep the starting column, and the result is that column's
        // centre at floor(start.y). For example, start (10.3, 64.0, 5.7) returns (10.5, 64, 5.5).
        int lastSafeBlockX = startBlockX;
        int lastSafeBlockZ = startBlockZ;
        int lastSafeGroundY = startGroundY;

        // One sample per block of distance along the unit XZ direction, and at least one, so a
        // zero or negative distance still probes the next column. Math.round on a float rounds
        // halves up, so 9.5 gives 10 samples.
        int maxSteps = Math.max(1, Math.round(maxDistance));
        for (int step = 1; step <= maxSteps; step++) {
            double px = start.x() + hdx * step;
            double pz = start.z() + hdz * step;
            int candidateBlockX = (int) Math.floor(px);
            int candidateBlockZ = (int) Math.floor(pz);

            // On a diagonal a one-block move can stay inside the same column. Such samples still
            // use up a step but are not tested again. Only the columns the sample points fall in
            // are ever tested.
            if (candidateBlockX == lastSafeBlockX && candidateBlockZ == lastSafeBlockZ) {
                // Same column as the last safe step — skip; another step will land us elsewhere.
                continue;
            }

            Integer groundHere = groundHeightAt(world, candidateBlockX, candidateBlockZ);
            if (groundHere == null) break;                                    // unloaded chunk
            // Height change is measured against the last accepted column, not the start, so a run
            // of small steps can climb further in total: three columns each 2 higher than the one
            // before lift the landing 6 blocks.
            int delta = groundHere - lastSafeGroundY;
            // The search stops at the first column that fails any check rather than skipping it.
            // The result is the farthest spot reachable without crossing a wall, a deep drop, a
            // low ceiling or an unloaded chunk.
            if (delta > MAX_STEP_UP) break;                                    // wall / big step up
            if (delta < -MAX_STEP_DOWN) break;                                  // too deep a drop
            if (!hasHeadroom(world, candidateBlockX, candidateBlockZ, groundHere)) break;

            lastSafeBlockX = candidateBlockX;
            lastSafeBlockZ = candidateBlockZ;
            lastSafeGroundY = groundHere;
        }

        // Player stands ON the ground block, so they sit at (blockY + 1).
        // Center-of-block (x + 0.5, z + 0.5) keeps them off block edges so
        // they don't clip into adjacent occupied columns.
        return new Vector3d(lastSafeBlockX + 0.5, lastSafeGroundY + 1, lastSafeBlockZ + 0.5);
    }

    /** Highest non-air block in the column, or null if the chunk is unloaded. */
    @Nullable
    private static Integer groundHeightAt(@Nonnull World world, int blockX, int blockZ) {
        BlockChunk chunk = getBlockChunk(world, blockX, blockZ);
        if (chunk == null) return null;
        return chunk.getHeight(blockX, blockZ);
    }

    /**
     * Return true iff the {@link #HEADROOM_BLOCKS} immediately above the
     * calculated ground are all air (block id 0). If the chunk holding
     * the column is unloaded, returns false conservatively — we'd rather
     * miss one teleport than drop a player in an unknown pocket.
     */
    private static boolean hasHeadroom(@Nonnull World world, int blockX, int blockZ, int groundY) {
        BlockChunk chunk = getBlockChunk(world, blockX, blockZ);
        if (chunk == null) return false;
        for (int i = 1; i <= HEADROOM_BLOCKS; i++) {
            int above = groundY + i;
            // Only id 0 counts as air; any other id in the blocks above the ground rejects the
            // column.
            if (chunk.getBlock(blockX, above, blockZ) != 0) return false;
        }
        return true;
    }

    @Nullable
    private static BlockChunk getBlockChunk(
            @Nonnull World world, int blockX, int blockZ) {
        // A missing or invalid chunk reference gives null, which callers treat as unloaded:
        // groundHeightAt's caller stops the search, and hasHeadroom rejects the column.
        long chunkIndex = ChunkUtil.indexChunkFromBlock(blockX, blockZ);
        Ref<ChunkStore> chunkRef = world.getChunkStore().getChunkReference(chunkIndex);
        if (chunkRef == null || !chunkRef.isValid()) return null;
        return world.getChunkStore().getStore()
                .getComponent(chunkRef,
                        BlockChunk.getComponentType());
    }

    // -------------------------------------------------------------------------
    // 2. Sword Flying  (WIND, toggles flight)
    //
    // Toggle semantics: if flying, land. If not flying, launch.
    //
    // Params:
    //   HorizontalFlySpeed              = 12.0    base horizontal blocks/sec
    //   VerticalFlySpeed                = 10.0    base vertical speed
    //   FlySpeedPerRealm                = 1.5     each realm adds this to both axes
    //   QiDrainPerSecond                = 6.0     qi per second while flying
    //   QiDrainReductionPercentPerRealm = 5.0
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule swordFlyingRule() {
        return new TechniqueRule(
                "sword_flying",
                true, false,
                "", "WIND", "",
                "GOLDEN_CORE_FORMATION",       // require Golden Core tier
                0f,                            // no upfront qi cost
                3f,                            // 3 second cooldown
                new TechniqueParam[]{
                        new TechniqueParam("HorizontalFlySpeed",                     12f),
                        new TechniqueParam("VerticalFlySpeed",                       10f),
                        new TechniqueParam("FlySpeedPerRealm",                       1.5f),
                        new TechniqueParam("QiDrainPerSecond",                       6f),
                        new TechniqueParam("QiDrainReductionPercentPerRealm",        5f),
                }
        );
    }

    public static void swordFlying(@Nonnull TechniqueContext ctx) {
        ComponentAccessor<EntityStore> cs = ctx.getAccessor();
        Ref<EntityStore> ref = ctx.getRef();
        PlayerRef pRef = ctx.getPlayerRef();

        // Toggle. If the player is currently flying, land.
        if (SwordFlightManager.isFlying(cs, ref)) {
            SwordFlightManager.stopFlight(cs, ref, pRef, TechniqueEvents.FlightStopReason.TOGGLE);
            ctx.sendMessage(Message.translation("server.cultivation.technique.sword_flying.playerMsg.landed"));
            return;
        }

        // Gate: cannot take flight mid-breakthrough/advancement
        CultivationStateComponent state = cs.getComponent(ref, CultivationStateComponent.getComponentType());
        // A player with no state component is allowed to launch.
        if (state != null && (state.isBreakthroughAttempting() || state.isAdvancementAttempting())) {
            ctx.sendMessage(Message.translation("server.cultivation.technique.sword_flying.playerMsg.blockedByRitual"));
            return;
        }

        // The same realm bonus goes to both axes. Realm index 3 gives 12 + 4.5 = 16.5 horizontal
        // and 10 + 4.5 = 14.5 vertical.
        float realmBonus = ctx.getParam("FlySpeedPerRealm", 1.5f) * ctx.getRealmIndex();
        float horizontal = ctx.getParam("HorizontalFlySpeed", 12f) + realmBonus;
        float vertical   = ctx.getParam("VerticalFlySpeed",   10f) + realmBonus;

        // Flight is started before the mount spawn, so the flight state the callback binds the
        // mount to already exists.
        SwordFlightManager.startFlight(cs, ref, pRef, horizontal, vertical);

        // Spawn the cosmetic sword mount entity and bind it to the flight
        // state once it exists.
        SwordMountManager.spawn(cs, ref,
                mountRef -> SwordFlightManager.getOrCreate(cs, ref).setMountRef(mountRef));

        ctx.sendMessage(Message.translation("server.cultivation.technique.sword_flying.playerMsg.launched"));

        // One-shot flair on launch — not every tick.
        Vector3d pos = ctx.getPosition();
        // Without a position the launch still happens; only the effect is skipped.
        if (pos != null) {
            ctx.spawnParticle(SWORD_FLIGHT_PARTICLE_ID, pos);
        }
    }

    // -------------------------------------------------------------------------
    // 3. Sword Qi Slash  (cone AoE damage)
    //
    // Params:
    //   Range                = 8.0    blocks
    //   ConeHalfAngleDegrees = 50.0   total cone angle = 100°
    //   BaseDamage           = 15.0   at realm 0
    //   DamagePerRealm       = 4.0    each realm adds this
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule swordQiSlashRule() {
        // Same argument order as oneStepRule: 30 qi cost, 4 second cooldown.
        return new TechniqueRule(
                "sword_qi_slash",
                true, false,
                "", "", "",
                "FOUNDATION_ESTABLISHMENT",    // Foundation Establishment gate
                30f,
                4f,
                new TechniqueParam[]{
                        new TechniqueParam("Range",                 8f),
                        new TechniqueParam("ConeHalfAngleDegrees",  50f),
                        new TechniqueParam("BaseDamage",            15f),
                        new TechniqueParam("DamagePerRealm",        4f),
                }
        );
    }

    public static void swordQiSlash(@Nonnull TechniqueContext ctx) {
        ComponentAccessor<EntityStore> cs = ctx.getAccessor();
        Ref<EntityStore> attacker = ctx.getRef();
        Vector3d attackerPos = ctx.getPosition();
        Vector3d look = ctx.getLookDirection();
        if (attackerPos == null || look == null) return;

        float range    = ctx.getParam("Range", 8f);
        float halfAngle = ctx.getParam("ConeHalfAngleDegrees", 50f);
        // For example, realm index 2 gives 15 + 4*2 = 23 damage per target.
        float damage   = ctx.getParam("BaseDamage", 15f)
                + ctx.getParam("DamagePerRealm", 4f) * ctx.getRealmIndex();

        double halfRad = Math.toRadians(halfAngle);
        // The cone test compares against this cosine; 50 degrees gives about 0.643. A half angle
        // of 180 gives -1, which every target passes, so the slash becomes a full circle.
        double cosHalf = Math.cos(halfRad);

        // Flatten look direction onto the XZ plane. Pitch up/down is ignored —
        // sword qi is a horizontal wave, but we accept the full Y-span within range so
        // slopes and small vertical offsets aren't erased from the hit set.
        double lookLen = Math.sqrt(look.x() * look.x() + look.z() * look.z());
        // Looking straight up or down gives no facing to aim the cone, so the cast ends with no
        // damage, effect or message.
        if (lookLen < 1e-6) return;
        double nx = look.x() / lookLen;
        double nz = look.z() / lookLen;

        int damageType = resolveDamageCauseIndex(ctx.getRule().getDamageType());
        // The query radius sets the reach. The cone test below looks only at XZ, so height
        // difference limits hits only through this query.
        List<Ref<EntityStore>> nearby = SpatialResource.getThreadLocalReferenceList();
        ((SpatialResource<Ref<EntityStore>, EntityStore>) cs.getResource(EntityModule.get().getEntitySpatialResourceType()))
                .getSpatialStructure()
                .collect(attackerPos, range, nearby);

        // Counts only targets actually damaged; it picks the hit or miss message.
        int hits = 0;
        for (Ref<EntityStore> target : nearby) {
            if (!target.isValid() || target.equals(attacker)) continue;
            TransformComponent tc = cs.getComponent(target, TransformComponent.getComponentType());
            EntityStatMap       sm = cs.getComponent(target, EntityStatMap.getComponentType());
            // Entities without a position or a stat map are never hit and are not counted.
            if (tc == null || sm == null) continue;

            // Horizontal offset from the attacker to the target, tested against the cone.
            Vector3d toTarget = new Vector3d(tc.getPosition()).sub(attackerPos);
            double xzLen = Math.sqrt(toTarget.x() * toTarget.x() + toTarget.z() * toTarget.z());
            if (xzLen < 1e-6) continue;           // target is directly overhead — skip
            // The normalised XZ dot product is the cosine of the horizontal angle between facing
            // and target. Larger values mean more directly ahead.
            double dot = (nx * toTarget.x() + nz * toTarget.z()) / xzLen;
            if (dot < cosHalf) continue;          // outside the slash cone

            DamageSystems.executeDamage(target, cs,
                    new Damage(new Damage.EntitySource(attacker), damageType, damage));
            hits++;
        }

        ctx.spawnParticle(SWORD_QI_SLASH_PARTICLE_ID, new Vector3d(attackerPos));
        var msgKey = hits > 0
                ? "server.cultivation.technique.sword_qi_slash.playerMsg.hit"
                : "server.cultivation.technique.sword_qi_slash.playerMsg.miss";
        ctx.sendMessage(Message.translation(msgKey).param("hits", String.valueOf(hits)));
    }

    // -------------------------------------------------------------------------
    // 4. Nine Heavens Thunder Palm  (LIGHTNING, AoE damage)
    //
    // Params:
    //   Radius         = 6.0
    //   BaseDamage     = 25.0
    //   DamagePerRealm = 6.0
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule thunderPalmRule() {
        return new TechniqueRule(
                "nine_heavens_thunder_palm",
                true, false,
                "", "LIGHTNING", "Cultivation_Lightning",
                "NASCENT_SOUL",
                60f,
                8f,
                new TechniqueParam[]{
                        new TechniqueParam("Radius",         6f),
                        new TechniqueParam("BaseDamage",     25f),
                        new TechniqueParam("DamagePerRealm", 6f),
                }
        );
    }

    public static void thunderPalm(@Nonnull TechniqueContext ctx) {
        ComponentAccessor<EntityStore> cs = ctx.getAccessor();
        Ref<EntityStore> attacker = ctx.getRef();
        Vector3d pos = ctx.getPosition();
        if (pos == null) return;

        float radius = ctx.getParam("Radius", 6f);
        // For example, realm index 4 gives 25 + 6*4 = 49 damage per target.
        float damage = ctx.getParam("BaseDamage", 25f)
                + ctx.getParam("DamagePerRealm", 6f) * ctx.getRealmIndex();
        int damageType = resolveDamageCauseIndex(ctx.getRule().getDamageType());

        int hits = 0;
        List<Ref<EntityStore>> nearby = SpatialResource.getThreadLocalReferenceList();
        ((SpatialResource<Ref<EntityStore>, EntityStore>) cs.getResource(EntityModule.get().getEntitySpatialResourceType()))
                .getSpatialStructure()
                .collect(pos, radius, nearby);

        // Every valid entity with a stat map inside the query radius is hit. There is no facing
        // check, and only the caster is excluded.
        for (Ref<EntityStore> target : nearby) {
            if (!target.isValid() || target.equals(attacker)) continue;
            EntityStatMap sm = cs.getComponent(target, EntityStatMap.getComponentType());
            if (sm == null) continue;

            DamageSystems.executeDamage(target, cs,
                    new Damage(new Damage.EntitySource(attacker), damageType, damage));
            hits++;
        }

        ctx.spawnParticle(THUNDER_PALM_PARTICLE_ID, new Vector3d(pos));
        var msgKey = hits > 0
                ? "server.cultivation.technique.thunder_palm.playerMsg.hit"
                : "server.cultivation.technique.thunder_palm.playerMsg.miss";
        ctx.sendMessage(Message.translation(msgKey).param("hits", String.valueOf(hits)));
    }

    // -------------------------------------------------------------------------
    // 5. Iron Body  (EARTH, damage resistance buff)
    //
    // Params:
    //   DurationSeconds          = 10
    //   ReductionPercent         = 40.0     base damage reduction
    //   ReductionPercentPerRealm = 2.0
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule ironBodyRule() {
        return new TechniqueRule(
                "iron_body",
                true, false,
                "", "EARTH", "",
                "FOUNDATION_ESTABLISHMENT",
                25f,
                20f,
                new TechniqueParam[]{
                        new TechniqueParam("DurationSeconds",          10f),
                        new TechniqueParam("ReductionPercent",         40f),
                        new TechniqueParam("ReductionPercentPerRealm", 2f),
                }
        );
    }

    public static void ironBody(@Nonnull TechniqueContext ctx) {
        float duration  = ctx.getParam("DurationSeconds", 10f);
        // Realm index 10 gives 40 + 2*10 = 60 percent, and the cap below is reached at realm index
        // 25. There is no lower bound, so negative params pass through.
        float reduction = ctx.getParam("ReductionPercent", 40f)
                + ctx.getParam("ReductionPercentPerRealm", 2f) * ctx.getRealmIndex();

        // Cap at 90% so the player can never be outright invincible
        reduction = Math.min(90f, reduction);

        TechniqueBuffManager.activateIronBody(ctx.getAccessor(), ctx.getRef(), duration, reduction);
        // The message reports the capped reduction.
        ctx.sendMessage(Message.translation("server.cultivation.technique.iron_body.playerMsg.activated")
                .param("duration",  String.valueOf(Math.round(duration)))
                .param("reduction", String.valueOf(Math.round(reduction))));
    }

    // -------------------------------------------------------------------------
    // 6. Cloud Step  (WIND - buff, speed multiplier)
    //
    // Params:
    //   DurationSeconds       = 12
    //   SpeedMultiplier       = 1.6        base 1.6x speed
    //   SpeedMultiplierPerRealm = 0.05     +0.05 per realm
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule cloudStepRule() {
        return new TechniqueRule(
                "cloud_step",
                true, false,
                "", "WIND", "",
                "QI_CONDENSATION",
                15f,
                15f,
                new TechniqueParam[]{
                        new TechniqueParam("DurationSeconds",           12f),
                        new TechniqueParam("SpeedMultiplier",           1.6f),
                        new TechniqueParam("SpeedMultiplierPerRealm",   0.05f),
                }
        );
    }

    public static void cloudStep(@Nonnull TechniqueContext ctx) {
        float duration = ctx.getParam("DurationSeconds", 12f);
        // There is no cap. Realm index 4 gives 1.6 + 0.05*4 = 1.8x speed.
        float speed    = ctx.getParam("SpeedMultiplier", 1.6f)
                + ctx.getParam("SpeedMultiplierPerRealm", 0.05f) * ctx.getRealmIndex();

        TechniqueBuffManager.activateCloudStep(ctx.getAccessor(), ctx.getRef(),
                ctx.getPlayerRef(), duration, speed);
        ctx.sendMessage(Message.translation("server.cultivation.technique.cloud_step.playerMsg.activated")
                .param("duration", String.valueOf(Math.round(duration))));
    }

    // -------------------------------------------------------------------------
    // 7. Healing Pulse  (WOOD, instant self-heal)
    //
    // Params:
    //   BaseHeal      = 40.0
    //   HealPerRealm  = 10.0
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule healingPulseRule() {
        return new TechniqueRule(
                "healing_pulse",
                true, false,
                "", "WOOD", "",
                "QI_CONDENSATION",
                40f,
                12f,
                new TechniqueParam[]{
                        new TechniqueParam("BaseHeal",     40f),
                        new TechniqueParam("HealPerRealm", 10f),
                }
        );
    }

    public static void healingPulse(@Nonnull TechniqueContext ctx) {
        ComponentAccessor<EntityStore> cs = ctx.getAccessor();
        Ref<EntityStore> ref = ctx.getRef();
        EntityStatMap sm = cs.getComponent(ref, EntityStatMap.getComponentType());
        // Without a stat map the cast ends silently: no heal, effect or message.
        if (sm == null) return;

        // For example, realm index 3 gives 40 + 10*3 = 70 health added.
        float heal = ctx.getParam("BaseHeal", 40f)
                + ctx.getParam("HealPerRealm", 10f) * ctx.getRealmIndex();

        sm.addStatValue(DefaultEntityStatTypes.getHealth(), heal);

        Vector3d pos = ctx.getPosition();
        if (pos != null) {
            ctx.spawnParticle(HEALING_PULSE_PARTICLE_ID, pos);
        }

        ctx.sendMessage(Message.translation("server.cultivation.technique.healing_pulse.playerMsg.activated")
                .param("amount", String.valueOf(Math.round(heal))));
    }

    // -------------------------------------------------------------------------
    // 8. Qi Barrier  (METAL - absorb shield buff)
    //
    // Params:
    //   DurationSeconds      = 15
    //   BaseShieldAmount     = 60
    //   ShieldPerRealm       = 15
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule qiBarrierRule() {
        return new TechniqueRule(
                "qi_barrier",
                true, false,
                "", "METAL", "",
                "FOUNDATION_ESTABLISHMENT",
                35f,
                18f,
                new TechniqueParam[]{
                        new TechniqueParam("DurationSeconds",  15f),
                        new TechniqueParam("BaseShieldAmount", 60f),
                        new TechniqueParam("ShieldPerRealm",   15f),
                }
        );
    }

    public static void qiBarrier(@Nonnull TechniqueContext ctx) {
        float duration = ctx.getParam("DurationSeconds", 15f);
        // For example, realm index 2 gives 60 + 15*2 = 90 shield.
        float shield   = ctx.getParam("BaseShieldAmount", 60f)
                + ctx.getParam("ShieldPerRealm", 15f) * ctx.getRealmIndex();
        TechniqueBuffManager.activateQiBarrier(ctx.getAccessor(), ctx.getRef(), duration, shield);
        ctx.sendMessage(Message.translation("server.cultivation.technique.qi_barrier.playerMsg.activated")
                .param("amount",   String.valueOf(Math.round(shield)))
                .param("duration", String.valueOf(Math.round(duration))));
    }

    // -------------------------------------------------------------------------
    // 9. Qi Infusion  (FIRE - outgoing damage boost)
    //
    // Params:
    //   DurationSeconds            = 10
    //   DamageBonusPercent         = 30.0
    //   DamageBonusPercentPerRealm = 3.0
    // -------------------------------------------------------------------------

    @Nonnull
    public static TechniqueRule qiInfusionRule() {
        return new TechniqueRule(
                "qi_infusion",
                true, false,
                "", "FIRE", "",
                "QI_CONDENSATION",
                20f,
                15f,
                new TechniqueParam[]{
                        new TechniqueParam("DurationSeconds",            10f),
                        new TechniqueParam("DamageBonusPercent",         30f),
                        new TechniqueParam("DamageBonusPercentPerRealm", 3f),
                }
        );
    }

    public static void qiInfusion(@Nonnull TechniqueContext ctx) {
        float duration = ctx.getParam("DurationSeconds", 10f);
        // For example, realm index 3 gives 30 + 3*3 = 39 percent bonus.
        float bonus    = ctx.getParam("DamageBonusPercent", 30f)
                + ctx.getParam("DamageBonusPercentPerRealm", 3f) * ctx.getRealmIndex();
        TechniqueBuffManager.activateQiInfusion(ctx.getAccessor(), ctx.getRef(), duration, bonus);
        ctx.sendMessage(Message.translation("server.cultivation.technique.qi_infusion.playerMsg.activated")
                .param("duration", String.valueOf(Math.round(duration)))
                .param("bonus",    String.valueOf(Math.round(bonus))));
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static int resolveDamageCauseIndex(@Nullable String damageCauseId) {
        if (damageCauseId != null && !damageCauseId.isBlank()) {
            int idx = DamageCause.getAssetMap().getIndex(damageCauseId);
            // Integer.MIN_VALUE is the asset map's result for an unknown id. A null, blank or
            // unknown id falls back to the PHYSICAL cause.
            if (idx != Integer.MIN_VALUE) return idx;
        }
        return DamageCause.getAssetMap().getIndex(DamageCause.PHYSICAL.getId());
    }
}
