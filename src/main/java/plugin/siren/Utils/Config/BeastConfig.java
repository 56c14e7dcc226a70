/*
 * Holds the tunable settings for spirit-beast companions and the roster of tameable species. CODEC
 * maps each setting to a named key so the whole object can be decoded from and encoded to a config
 * document. Fields start at built-in defaults when BeastConfig::new builds the object that the
 * codec then fills. After decoding, ifConfigUpdate resets the config name and the six description
 * texts to their current defaults, raises an older ConfigVersion, and reports whether it changed
 * anything. Tuning numbers, flags and the species array are left exactly as decoded, and the rest
 * of the class is plain accessors over them.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

import plugin.siren.ECS.Beast.BeastKind;
import plugin.siren.ECS.Dao.DaoElement;

/**
 * Setters store values as given, with no clamping or range checks, so any limits on chances,
 * percents or distances must be applied by the code that reads these values.
 */
public class BeastConfig {

    /**
     * Each append pairs a file key with a setter used on decode and a getter used on encode; the
     * keys are the names a config file uses, not the Java field names. The two keys made of one
     * and two spaces decode into Space and Space2, but both getters always emit a single space, so
     * whatever was read there is not written back. Beast-Species uses an array codec built from
     * BeastSpecies.CODEC, and its setter assigns the decoded array, replacing the default roster
     * wholesale rather than merging with it.
     */
    public static final BuilderCodec<BeastConfig> CODEC = BuilderCodec.builder(
                    BeastConfig.class,
                    BeastConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING),
                    (o, v) -> o.ConfigName = v,
                    o -> o.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER),
                    (o, v) -> o.ConfigVersion = v,
                    o -> o.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING),
                    (o, v) -> o.Space = v,
                    o -> " ").add()
            .append(new KeyedCodec<>("Beasts-Enabled", Codec.BOOLEAN),
                    (o, v) -> o.BeastsEnabled = v,
                    o -> o.BeastsEnabled).add()
            .append(new KeyedCodec<>("Leash-Distance", Codec.FLOAT),
                    (o, v) -> o.LeashDistance = v,
                    o -> o.LeashDistance).add()
            .append(new KeyedCodec<>("Description-Beasts", Codec.STRING),
                    (o, v) -> o.BeastsDesc = v,
                    o -> o.BeastsDesc).add()
            .append(new KeyedCodec<>("Tame-Max-Health-Percent", Codec.FLOAT),
                    (o, v) -> o.TameMaxHealthPercent = v,
                    o -> o.TameMaxHealthPercent).add()
            .append(new KeyedCodec<>("Tame-Chance-Bonus-Per-Realm", Codec.FLOAT),
                    (o, v) -> o.TameChanceBonusPerRealm = v,
                    o -> o.TameChanceBonusPerRealm).add()
            .append(new KeyedCodec<>("Tame-Chance-Element-Match-Bonus", Codec.FLOAT),
                    (o, v) -> o.TameChanceElementMatchBonus = v,
                    o -> o.TameChanceElementMatchBonus).add()
            .append(new KeyedCodec<>("Tame-Chance-Max", Codec.FLOAT),
                    (o, v) -> o.TameChanceMax = v,
                    o -> o.TameChanceMax).add()
            .append(new KeyedCodec<>("Tame-Consume-Talisman-On-Failure", Codec.BOOLEAN),
                    (o, v) -> o.TameConsumeTalismanOnFailure = v,
                    o -> o.TameConsumeTalismanOnFailure).add()
            .append(new KeyedCodec<>("Description-Taming", Codec.STRING),
                    (o, v) -> o.TamingDesc = v,
                    o -> o.TamingDesc).add()
            .append(new KeyedCodec<>("Beast-Base-Xp-Requirement", Codec.FLOAT),
                    (o, v) -> o.BeastBaseXpRequirement = v,
                    o -> o.BeastBaseXpRequirement).add()
            .append(new KeyedCodec<>("Beast-Xp-Growth-Rate", Codec.FLOAT),
                    (o, v) -> o.BeastXpGrowthRate = v,
                    o -> o.BeastXpGrowthRate).add()
            .append(new KeyedCodec<>("Beast-Xp-Per-Kill", Codec.FLOAT),
                    (o, v) -> o.BeastXpPerKill = v,
                    o -> o.BeastXpPerKill).add()
            .append(new KeyedCodec<>("Beast-Xp-Own-Kill-Multiplier", Codec.FLOAT),
                    (o, v) -> o.BeastXpOwnKillMultiplier = v,
                    o -> o.BeastXpOwnKillMultiplier).add()
            .append(new KeyedCodec<>("Beast-Xp-Per-Qi-Item-Point", Codec.FLOAT),
                    (o, v) -> o.BeastXpPerQiItemPoint = v,
                    o -> o.BeastXpPerQiItemPoint).add()
            .append(new KeyedCodec<>("Meditation-Qi-Share-Percent", Codec.FLOAT),
                    (o, v) -> o.MeditationQiSharePercent = v,
                    o -> o.MeditationQiSharePercent).add()
            .append(new KeyedCodec<>("Meditation-Share-Taken-From-Owner", Codec.BOOLEAN),
                    (o, v) -> o.MeditationShareTakenFromOwner = v,
                    o -> o.MeditationShareTakenFromOwner).add()
            .append(new KeyedCodec<>("Beast-Realm-Capped-By-Owner", Codec.BOOLEAN),
                    (o, v) -> o.BeastRealmCappedByOwner = v,
                    o -> o.BeastRealmCappedByOwner).add()
            .append(new KeyedCodec<>("Description-Progression", Codec.STRING),
                    (o, v) -> o.ProgressionDesc = v,
                    o -> o.ProgressionDesc).add()
            .append(new KeyedCodec<>("Guardian-Damage-Percent-Base", Codec.FLOAT),
                    (o, v) -> o.GuardianDamagePercentBase = v,
                    o -> o.GuardianDamagePercentBase).add()
            .append(new KeyedCodec<>("Guardian-Damage-Percent-Per-Level", Codec.FLOAT),
                    (o, v) -> o.GuardianDamagePercentPerLevel = v,
                    o -> o.GuardianDamagePercentPerLevel).add()
            .append(new KeyedCodec<>("Warden-Reduction-Percent-Base", Codec.FLOAT),
                    (o, v) -> o.WardenReductionPercentBase = v,
                    o -> o.WardenReductionPercentBase).add()
            .append(new KeyedCodec<>("Warden-Reduction-Percent-Per-Level", Codec.FLOAT),
                    (o, v) -> o.WardenReductionPercentPerLevel = v,
                    o -> o.WardenReductionPercentPerLevel).add()
            .append(new KeyedCodec<>("Warden-Reduction-Percent-Max", Codec.FLOAT),
                    (o, v) -> o.WardenReductionPercentMax = v,
                    o -> o.WardenReductionPercentMax).add()
            .append(new KeyedCodec<>("Gatherer-Qi-Multiplier-Base", Codec.FLOAT),
                    (o, v) -> o.GathererQiMultiplierBase = v,
                    o -> o.GathererQiMultiplierBase).add()
            .append(new KeyedCodec<>("Gatherer-Qi-Multiplier-Per-Level", Codec.FLOAT),
                    (o, v) -> o.GathererQiMultiplierPerLevel = v,
                    o -> o.GathererQiMultiplierPerLevel).add()
            .append(new KeyedCodec<>("Element-Resonance-Multiplier", Codec.FLOAT),
                    (o, v) -> o.ElementResonanceMultiplier = v,
                    o -> o.ElementResonanceMultiplier).add()
            .append(new KeyedCodec<>("Description-Bonuses", Codec.STRING),
                    (o, v) -> o.BonusesDesc = v,
                    o -> o.BonusesDesc).add()
            .append(new KeyedCodec<>("Egg-Kill-Drop-Chance", Codec.FLOAT),
                    (o, v) -> o.EggKillDropChance = v,
                    o -> o.EggKillDropChance).add()
            .append(new KeyedCodec<>("Description-Eggs", Codec.STRING),
                    (o, v) -> o.EggsDesc = v,
                    o -> o.EggsDesc).add()
            .append(new KeyedCodec<>("  ", Codec.STRING),
                    (o, v) -> o.Space2 = v,
                    o -> " ").add()
            .append(new KeyedCodec<>("Beast-Species", ArrayCodec.ofBuilderCodec(BeastSpecies.CODEC, BeastSpecies[]::new)),
                    (o, v) -> o.BeastSpeciesList = v,
                    o -> o.BeastSpeciesList).add()
            .append(new KeyedCodec<>("Description-Species", Codec.STRING),
                    (o, v) -> o.SpeciesDesc = v,
                    o -> o.SpeciesDesc).add()
            .build();

    /**
     * Reference value for ConfigName; ifConfigUpdate compares against it and writes it back, so a
     * renamed config does not survive a load unless it differs only in letter case.
     */
    private String ConfigNameDefault = "Spirit Beast Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * Current schema version. ifConfigUpdate only ever raises ConfigVersion: a file at version 0
     * is bumped to 1 and flagged as updated, while a file claiming 2 keeps 2.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * Master toggle exposed through isBeastsEnabled; nothing else in this class consults it.
     */
    private boolean BeastsEnabled = true;

    /**
     * Per the Beasts description, a summoned beast is pulled back to its owner once it strays
     * further than this distance.
     */
    private float LeashDistance = 24.0f;

    /**
     * Default help text for the general keys. Because ifConfigUpdate restores it whenever the
     * stored text differs, edits to this text in the file are discarded on load.
     */
    private String BeastsDescDefault =
            "Beasts-Enabled is the master toggle for Spirit Beast companions. A cultivator may keep ONE bound "
                    + "beast at a time (release it with /cultivation beast release before binding another), "
                    + "summoned and dismissed with /cultivation beast summon|dismiss. A summoned beast keeps its own "
                    + "vanilla AI, and is pulled back to its owner whenever it strays further than Leash-Distance. "
                    + "It despawns on its own the moment its owner logs out.";
    /**
     * Live value decoded from Description-Beasts; within this class only the codec and
     * ifConfigUpdate read or write it.
     */
    private String BeastsDesc = BeastsDescDefault;

    // -------------------------------------------------------------------------
    // Taming
    // -------------------------------------------------------------------------

    private float TameMaxHealthPercent = 30.0f;

    /**
     * Added once per realm reached. Per the taming description, a species with base chance 0.35,
     * tamed by someone at realm 2 whose dao matches its element, gets 0.35 + 2 × 0.05 + 0.25 =
     * 0.70, which stays below the 0.95 cap.
     */
    private float TameChanceBonusPerRealm = 0.05f;

    private float TameChanceElementMatchBonus = 0.25f;

    /**
     * Ceiling on the summed tame chance. The scales differ in this section: TameMaxHealthPercent
     * is on a 0–100 scale, where 30 means 30% health, while the chance fields are fractions of 1.
     */
    private float TameChanceMax = 0.95f;

    /**
     * Only stored and exposed here. Per the taming description, when true a failed attempt still
     * uses up the talisman and leaves the beast in place.
     */
    private boolean TameConsumeTalismanOnFailure = true;

    /**
     * Default text describing the taming formula; ifConfigUpdate resets TamingDesc to it in the
     * same way as the other descriptions.
     */
    private String TamingDescDefault =
            "Aim a Beast Taming Talisman at a wild creature listed in Beast-Species whose health has fallen to "
                    + "Tame-Max-Health-Percent or less. The chance to bind it is the species' own TameChance, plus "
                    + "Tame-Chance-Bonus-Per-Realm per realm the tamer has reached, plus "
                    + "Tame-Chance-Element-Match-Bonus if the beast's element matches the tamer's chosen dao - a "
                    + "cultivator's dao calls to beasts of like nature, and they yield far more readily to it. The "
                    + "result is capped at Tame-Chance-Max. If Tame-Consume-Talisman-On-Failure is true, a failed "
                    + "attempt still costs the talisman (and the beast is left where it stands).";
    private String TamingDesc = TamingDescDefault;

    // -------------------------------------------------------------------------
    // Progression
    // -------------------------------------------------------------------------

    private float BeastBaseXpRequirement = 120.0f;

    /**
     * Per the progression description, each stage costs BeastBaseXpRequirement × BeastXpGrowthRate
     * ^ level. With the defaults, level 0 costs 120, level 1 costs 162, and level 2 costs about
     * 218.7, so costs compound by 35% per level.
     */
    private float BeastXpGrowthRate = 1.35f;

    /**
     * Per the progression description, this is granted whenever the owner gets a kill, whether or
     * not the beast took part.
     */
    private float BeastXpPerKill = 12.0f;

    /**
     * Multiplies BeastXpPerKill when the beast itself landed the killing blow, giving 12 × 2 = 24
     * XP with the defaults.
     */
    private float BeastXpOwnKillMultiplier = 2.0f;

    /**
     * Applied per point of Qi in items fed to the beast, so an item worth 40 Qi yields 40 × 0.75 =
     * 30 XP.
     */
    private float BeastXpPerQiItemPoint = 0.75f;

    /**
     * Percent scale, not a fraction: 12 means 12% of the Qi the owner draws while meditating, so
     * an owner drawing 50 Qi shares 6.
     */
    private float MeditationQiSharePercent = 12.0f;

    /**
     * Per the progression description, when false the share is a bonus on top of the owner's gain,
     * and when true it is deducted from the owner's own Qi.
     */
    private boolean MeditationShareTakenFromOwner = false;

    /**
     * Per the progression description, when true a beast stalls at its owner's realm until the
     * owner advances, so it never out-ranks them.
     */
    private boolean BeastRealmCappedByOwner = true;

    /**
     * Default progression help text restored by ifConfigUpdate; it documents the XP cost formula
     * that the two XP requirement fields feed.
     */
    private String ProgressionDescDefault =
            "A beast advances through the same realms and stages its owner does, on its own XP pool: "
                    + "Beast-Xp-Per-Kill whenever its owner kills (multiplied by Beast-Xp-Own-Kill-Multiplier when "
                    + "the beast landed the blow itself), Beast-Xp-Per-Qi-Item-Point per point of Qi in items fed to "
                    + "it with /cultivation beast feed, and a share of its owner's meditation worth "
                    + "Meditation-Qi-Share-Percent of the Qi they draw. That share is a bonus rather than a tax "
                    + "unless Meditation-Share-Taken-From-Owner is true. Each stage costs "
                    + "Beast-Base-Xp-Requirement x Beast-Xp-Growth-Rate ^ level. With Beast-Realm-Capped-By-Owner, a "
                    + "beast can never out-rank its master: it stalls at its owner's realm until they advance.";
    private String ProgressionDesc = ProgressionDescDefault;

    // -------------------------------------------------------------------------
    // Bonuses - how a summoned beast serves its owner
    // -------------------------------------------------------------------------

    private float GuardianDamagePercentBase = 4.0f;

    /**
     * Per the bonuses description, the guardian damage bonus is a percent built as base plus this
     * amount per level, then scaled by species Power and by ElementResonanceMultiplier on an
     * element match. A level 10 guardian with Power 1.0 gives 4 + 6 = 10%, or 12.5% with
     * resonance.
     */
    private float GuardianDamagePercentPerLevel = 0.6f;

    private float WardenReductionPercentBase = 5.0f;

    /**
     * Added per level to WardenReductionPercentBase, so a level 10 warden cuts incoming damage by
     * 5 + 7 = 12% before Power and resonance.
     */
    private float WardenReductionPercentPerLevel = 0.7f;

    /**
     * Cap on the warden reduction percent. Since 5 + 0.7 × 50 = 40, further levels past 50 add
     * nothing with the defaults.
     */
    private float WardenReductionPercentMax = 40.0f;

    /**
     * Gatherer values are multipliers, not percents: a level 10 gatherer gives 1.15 + 0.02 × 10 =
     * 1.35 times the owner's meditation Qi, before Power and resonance.
     */
    private float GathererQiMultiplierBase = 1.15f;

    private float GathererQiMultiplierPerLevel = 0.02f;

    /**
     * Per the descriptions, applied only when the beast's element matches its owner's chosen dao,
     * and it scales each of the three kinds' bonuses.
     */
    private float ElementResonanceMultiplier = 1.25f;

    /**
     * Default bonus help text restored by ifConfigUpdate; per this text a dismissed beast grants
     * none of these bonuses.
     */
    private String BonusesDescDefault =
            "A summoned beast serves its owner according to its species' Kind: a GUARDIAN adds "
                    + "Guardian-Damage-Percent-Base (+Per-Level per level) to their outgoing damage and fights at "
                    + "their side with its own AI, a WARDEN cuts incoming damage by Warden-Reduction-Percent-Base "
                    + "(+Per-Level, capped at -Max), and a GATHERER multiplies their meditation Qi by "
                    + "Gatherer-Qi-Multiplier-Base (+Per-Level). Every figure is further multiplied by the "
                    + "species' own Power, and by Element-Resonance-Multiplier when the beast's element matches "
                    + "its owner's chosen dao. A dismissed beast does nothing at all - the bonus is for keeping it at your side.";
    /**
     * Live value decoded from Description-Bonuses, reset whenever it differs from the default by
     * more than letter case.
     */
    private String BonusesDesc = BonusesDescDefault;

    // -------------------------------------------------------------------------
    // Eggs
    // -------------------------------------------------------------------------

    private float EggKillDropChance = 0.015f;

    /**
     * EggKillDropChance above is a fraction like the tame chances, so 0.015 means 1.5% per kill.
     * Per this text, a hatch draws a species weighted by EggWeight, and species with weight 0
     * never hatch.
     */
    private String EggsDescDefault =
            "Spirit Beast Eggs drop from creature kills at Egg-Kill-Drop-Chance and hatch into a random species "
                    + "weighted by each one's EggWeight (species with EggWeight 0 never hatch and must be tamed in "
                    + "the wild). An egg respects MinRealm the same way taming does, and hatching while you "
                    + "already keep a beast is refused.";
    private String EggsDesc = EggsDescDefault;

    /**
     * Default roster used when the decoded config supplies no Beast-Species array. It holds 24
     * entries grouped by BeastKind: 9 guardians, then 8 wardens, then 7 gatherers. getBeastSpecies
     * returns this array itself.
     */
    private BeastSpecies[] BeastSpeciesList = new BeastSpecies[]{
            new BeastSpecies("Wolf_Black", "", BeastKind.GUARDIAN, DaoElement.VOID, 0.35f, 1, 1.0f, 1.0f),
            new BeastSpecies("Wolf_White", "", BeastKind.GUARDIAN, DaoElement.ICE, 0.35f, 1, 1.0f, 1.0f),

            new BeastSpecies("Emberwulf", "", BeastKind.GUARDIAN, DaoElement.FIRE, 0.20f, 3, 1.4f, 0.4f),
            new BeastSpecies("Leopard_Snow", "", BeastKind.GUARDIAN, DaoElement.ICE, 0.28f, 2, 1.2f, 0.7f),
            new BeastSpecies("Tiger_Sabertooth", "", BeastKind.GUARDIAN, DaoElement.METAL, 0.22f, 3, 1.4f, 0.5f),
            new BeastSpecies("Fen_Stalker", "", BeastKind.GUARDIAN, DaoElement.WATER, 0.25f, 2, 1.2f, 0.6f),
            new BeastSpecies("Raptor_Cave", "", BeastKind.GUARDIAN, DaoElement.WIND, 0.30f, 2, 1.1f, 0.8f),
            new BeastSpecies("Rex_Cave", "", BeastKind.GUARDIAN, DaoElement.METAL, 0.15f, 4, 1.6f, 0.2f),
            new BeastSpecies("Hyena", "", BeastKind.GUARDIAN, DaoElement.POISON, 0.35f, 1, 0.9f, 1.0f),

            new BeastSpecies("Bear_Grizzly", "", BeastKind.WARDEN, DaoElement.EARTH, 0.28f, 2, 1.2f, 0.8f),
            new BeastSpecies("Bear_Polar", "", BeastKind.WARDEN, DaoElement.ICE, 0.26f, 2, 1.25f, 0.7f),
            new BeastSpecies("Yeti", "", BeastKind.WARDEN, DaoElement.ICE, 0.18f, 4, 1.5f, 0.3f),
            new BeastSpecies("Tortoise", "", BeastKind.WARDEN, DaoElement.EARTH, 0.50f, 0, 0.9f, 1.2f),
            new BeastSpecies("Toad_Rhino", "", BeastKind.WARDEN, DaoElement.POISON, 0.40f, 1, 1.0f, 1.0f),
            new BeastSpecies("Toad_Rhino_Magma", "", BeastKind.WARDEN, DaoElement.FIRE, 0.25f, 3, 1.3f, 0.5f),
            new BeastSpecies("Armadillo", "", BeastKind.WARDEN, DaoElement.METAL, 0.50f, 0, 0.85f, 1.2f),
            new BeastSpecies("Moose_Bull", "", BeastKind.WARDEN, DaoElement.EARTH, 0.32f, 1, 1.1f, 0.9f),

            new BeastSpecies("Spark_Living", "", BeastKind.GATHERER, DaoElement.LIGHTNING, 0.20f, 3, 1.5f, 0.4f),
            new BeastSpecies("Snapdragon", "", BeastKind.GATHERER, DaoElement.WOOD, 0.30f, 2, 1.2f, 0.7f),
            new BeastSpecies("Cactee", "", BeastKind.GATHERER, DaoElement.WOOD, 0.40f, 1, 1.0f, 1.0f),
            new BeastSpecies("Trillodon", "", BeastKind.GATHERER, DaoElement.WOOD, 0.22f, 3, 1.35f, 0.5f),
            new BeastSpecies("Fox", "", BeastKind.GATHERER, DaoElement.WIND, 0.45f, 0, 0.9f, 1.2f),
            new BeastSpecies("Deer_Stag", "", BeastKind.GATHERER, DaoElement.WOOD, 0.45f, 0, 0.9f, 1.2f),
            new BeastSpecies("Antelope", "", BeastKind.GATHERER, DaoElement.WIND, 0.45f, 0, 0.85f, 1.2f)

    };

    /**
     * Default help text for the species roster. Like the other descriptions it is reset on load,
     * while the roster it documents is kept as decoded.
     */
    private String SpeciesDescDefault =
            "The tameable roster. RoleId is the wild NPC role a talisman may be used on; SummonRoleId is what "
                    + "the bound beast is spawned as (leave blank to summon the wild role itself - set it to a "
                    + "vanilla Tamed_* variant where one exists so the companion isn't hostile to its own master). "
                    + "Kind is GUARDIAN, WARDEN, or GATHERER; Element is one of the ten daos and is the beast's OWN "
                    + "nature, unrelated to its owner's. TameChance is the base bind chance, MinRealm the realm "
                    + "ordinal required (0 = Body Refinement), Power multiplies everything the species contributes, "
                    + "and EggWeight is its relative odds of hatching from an egg (0 = wild-tame only). Add your own "
                    + "creatures - or your own mod's - by adding entries here; nothing about a species is hardcoded.";
    private String SpeciesDesc = SpeciesDescDefault;

    /**
     * Receives whatever the single-space key decodes to. Nothing in this class reads it, since the
     * codec's getter for that key emits a constant.
     */
    private String Space = " ";

    /**
     * Holds the value decoded from the two-space key; like Space it is never read back, because
     * encoding writes a single space.
     */
    private String Space2 = " ";

    // =========================================================================
    // ifConfigUpdate returns TRUE when a stored value differed from the
    // default and was overwritten.
    // =========================================================================

    public boolean ifConfigUpdate() {
        // Starts false and is set by any of the checks below. Every check runs regardless of
        // earlier ones, so all stale fields are reset in a single call.
        boolean configUpdated = false;

        // Case-insensitive comparison: a stored "spirit beast config" counts as equal and is kept
        // in its stored case, while any other text is replaced and flags an update.
        if (!ConfigName.equalsIgnoreCase(ConfigNameDefault)) {
            configUpdated = true;
            ConfigName = ConfigNameDefault;
        }

        // Only an older stored version triggers a change; equal or newer versions are left as they
        // are and do not set the flag.
        if (ConfigVersionDefault > ConfigVersion) {
            configUpdated = true;
            ConfigVersion = ConfigVersionDefault;
        }

        // Each description is checked the same way and replaced with its default when it differs
        // by more than letter case, so text edited in the file does not persist.
        if (!BeastsDesc.equalsIgnoreCase(BeastsDescDefault)) {
            configUpdated = true;
            BeastsDesc = BeastsDescDefault;
        }

        if (!TamingDesc.equalsIgnoreCase(TamingDescDefault)) {
            configUpdated = true;
            TamingDesc = TamingDescDefault;
        }

        if (!ProgressionDesc.equalsIgnoreCase(ProgressionDescDefault)) {
            configUpdated = true;
            ProgressionDesc = ProgressionDescDefault;
        }

        if (!BonusesDesc.equalsIgnoreCase(BonusesDescDefault)) {
            configUpdated = true;
            BonusesDesc = BonusesDescDefault;
        }

        if (!EggsDesc.equalsIgnoreCase(EggsDescDefault)) {
            configUpdated = true;
            EggsDesc = EggsDescDefault;
        }

        // SpeciesDesc is the last check. The species array itself is never compared, so custom
        // roster entries survive this pass untouched.
        if (!SpeciesDesc.equalsIgnoreCase(SpeciesDescDefault)) {
            configUpdated = true;
            SpeciesDesc = SpeciesDescDefault;
        }

        // True when at least one field was reset, telling the caller that the in-memory config now
        // differs from what was decoded.
        return configUpdated;
    }

    // =========================================================================
    // Getters and setters
    // =========================================================================

    public boolean isBeastsEnabled() {
        return BeastsEnabled;
    }

    public void setBeastsEnabled(boolean value) {
        this.BeastsEnabled = value;
    }

    public float getLeashDistance() {
        return LeashDistance;
    }

    public void setLeashDistance(float value) {
        // Stores the value without bounds, so zero or negative distances are accepted as given.
        this.LeashDistance = value;
    }

    public float getTameMaxHealthPercent() {
        return TameMaxHealthPercent;
    }

    public void setTameMaxHealthPercent(float value) {
        this.TameMaxHealthPercent = value;
    }

    public float getTameChanceBonusPerRealm() {
        return TameChanceBonusPerRealm;
    }

    public void setTameChanceBonusPerRealm(float value) {
        this.TameChanceBonusPerRealm = value;
    }

    public float getTameChanceElementMatchBonus() {
        return TameChanceElementMatchBonus;
    }

    public void setTameChanceElementMatchBonus(float value) {
        this.TameChanceElementMatchBonus = value;
    }

    public float getTameChanceMax() {
        return TameChanceMax;
    }

    public void setTameChanceMax(float value) {
        // Expected on the 0–1 scale shared with the other tame chance fields; a value such as 95
        // would not be rescaled here.
        this.TameChanceMax = value;
    }

    public boolean isTameConsumeTalismanOnFailure() {
        return TameConsumeTalismanOnFailure;
    }

    public void setTameConsumeTalismanOnFailure(boolean value) {
        this.TameConsumeTalismanOnFailure = value;
    }

    public float getBeastBaseXpRequirement() {
        return BeastBaseXpRequirement;
    }

    public void setBeastBaseXpRequirement(float value) {
        this.BeastBaseXpRequirement = value;
    }

    public float getBeastXpGrowthRate() {
        return BeastXpGrowthRate;
    }

    public void setBeastXpGrowthRate(float value) {
        this.BeastXpGrowthRate = value;
    }

    public float getBeastXpPerKill() {
        return BeastXpPerKill;
    }

    public void setBeastXpPerKill(float value) {
        this.BeastXpPerKill = value;
    }

    public float getBeastXpOwnKillMultiplier() {
        return BeastXpOwnKillMultiplier;
    }

    public void setBeastXpOwnKillMultiplier(float value) {
        this.BeastXpOwnKillMultiplier = value;
    }

    public float getBeastXpPerQiItemPoint() {
        return BeastXpPerQiItemPoint;
    }

    public void setBeastXpPerQiItemPoint(float value) {
        this.BeastXpPerQiItemPoint = value;
    }

    public float getMeditationQiSharePercent() {
        return MeditationQiSharePercent;
    }

    public void setMeditationQiSharePercent(float value) {
        // Expects the 0–100 scale used by the default 12, not a fraction; 0.12 would mean 0.12%.
        this.MeditationQiSharePercent = value;
    }

    public boolean isMeditationShareTakenFromOwner() {
        return MeditationShareTakenFromOwner;
    }

    public void setMeditationShareTakenFromOwner(boolean value) {
        this.MeditationShareTakenFromOwner = value;
    }

    public boolean isBeastRealmCappedByOwner() {
        return BeastRealmCappedByOwner;
    }

    public void setBeastRealmCappedByOwner(boolean value) {
        this.BeastRealmCappedByOwner = value;
    }

    public float getGuardianDamagePercentBase() {
        return GuardianDamagePercentBase;
    }

    public void setGuardianDamagePercentBase(float value) {
        this.GuardianDamagePercentBase = value;
    }

    public float getGuardianDamagePercentPerLevel() {
        return GuardianDamagePercentPerLevel;
    }

    public void setGuardianDamagePercentPerLevel(float value) {
        this.GuardianDamagePercentPerLevel = value;
    }

    public float getWardenReductionPercentBase() {
        return WardenReductionPercentBase;
    }

    public void setWardenReductionPercentBase(float value) {
        this.WardenReductionPercentBase = value;
    }

    public float getWardenReductionPercentPerLevel() {
        return WardenReductionPercentPerLevel;
    }

    public void setWardenReductionPercentPerLevel(float value) {
        this.WardenReductionPercentPerLevel = value;
    }

    public float getWardenReductionPercentMax() {
        return WardenReductionPercentMax;
    }

    public void setWardenReductionPercentMax(float value) {
        // Percent ceiling on warden reduction; lowering it below WardenReductionPercentBase caps
        // every warden at this value from level 0.
        this.WardenReductionPercentMax = value;
    }

    public float getGathererQiMultiplierBase() {
        return GathererQiMultiplierBase;
    }

    public void setGathererQiMultiplierBase(float value) {
        this.GathererQiMultiplierBase = value;
    }

    public float getGathererQiMultiplierPerLevel() {
        return GathererQiMultiplierPerLevel;
    }

    public void setGathererQiMultiplierPerLevel(float value) {
        this.GathererQiMultiplierPerLevel = value;
    }

    public float getElementResonanceMultiplier() {
        return ElementResonanceMultiplier;
    }

    public void setElementResonanceMultiplier(float value) {
        this.ElementResonanceMultiplier = value;
    }

    public float getEggKillDropChance() {
        return EggKillDropChance;
    }

    public void setEggKillDropChance(float value) {
        // Per the eggs description, this is the per-kill drop chance, on a 0–1 scale like the
        // other chance fields.
        this.EggKillDropChance = value;
    }

    public BeastSpecies[] getBeastSpecies() {
        // Returns the live array rather than a copy, so changing an element or slot through this
        // reference changes the config itself.
        return BeastSpeciesList;
    }

}
