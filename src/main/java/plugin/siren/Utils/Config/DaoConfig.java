/*
 * Carries every Dao setting under one codec: element bonuses, switching and drift, Yin / Yang
 * alignment, the Righteous / Devil path, weather Qi and karma. Each key maps to one private field
 * whose initializer is the default. Each section ends with a Description key whose text gives the
 * formula that section's values feed. Getters expose the settings, and a few damage and cost
 * values also have setters. ifConfigUpdate restores the name and descriptions and raises an old
 * version without touching the tuned numbers.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * <p>
 * Holds all of the Dao settings: the chosen element, element drift, Yin / Yang
 * alignment, the Righteous / Devil path, weather Qi and karma.
 * </p>
 * <p>
 * Percent values are percents (10 = 10%); lean fractions and chances run from
 * 0 to 1. Realm values accept the forms of CultivationRealm.fromName, e.g.
 * QI_CONDENSATION, GoldenCoreFormation or a 1-based realm number.
 * </p>
 */
public class DaoConfig {
    /**
     * Each key is bound to a decoding setter and an encoding getter, and decoding starts from a
     * no-arg instance, so the initializers below are the defaults. The " " key always encodes a
     * single space whatever Space holds.
     */
    public static final BuilderCodec<DaoConfig> CODEC = BuilderCodec.builder(DaoConfig.class, DaoConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()

            // ---- Elements ----
            .append(new KeyedCodec<>("Dao-Enabled", Codec.BOOLEAN), (config, value) -> config.DaoEnabled = value, config -> config.DaoEnabled).add()
            .append(new KeyedCodec<>("Dao-Unlock-Realm", Codec.STRING), (config, value) -> config.DaoUnlockRealm = value, config -> config.DaoUnlockRealm).add()
            .append(new KeyedCodec<>("Dao-Damage-Bonus-Percent", Codec.FLOAT), (config, value) -> config.DaoDamageBonusPercent = value, config -> config.DaoDamageBonusPercent).add()
            .append(new KeyedCodec<>("Dao-Counter-Bonus-Percent", Codec.FLOAT), (config, value) -> config.DaoCounterBonusPercent = value, config -> config.DaoCounterBonusPercent).add()
            .append(new KeyedCodec<>("Dao-Counter-Penalty-Percent", Codec.FLOAT), (config, value) -> config.DaoCounterPenaltyPercent = value, config -> config.DaoCounterPenaltyPercent).add()
            .append(new KeyedCodec<>("Dao-Wood-Heal-Percent-Of-Damage", Codec.FLOAT), (config, value) -> config.DaoWoodHealPercentOfDamage = value, config -> config.DaoWoodHealPercentOfDamage).add()
            .append(new KeyedCodec<>("Description-Elements", Codec.STRING), (config, value) -> config.ElementsDesc = value, config -> config.ElementsDesc).add()

            // ---- Switching and Drift ----
            .append(new KeyedCodec<>("Dao-Switch-Enabled", Codec.BOOLEAN), (config, value) -> config.DaoSwitchEnabled = value, config -> config.DaoSwitchEnabled).add()
            .append(new KeyedCodec<>("Dao-Switch-Base-Qi-Cost", Codec.FLOAT), (config, value) -> config.DaoSwitchBaseQiCost = value, config -> config.DaoSwitchBaseQiCost).add()
            .append(new KeyedCodec<>("Dao-Switch-Qi-Cost-Realm-Multiplier", Codec.FLOAT), (config, value) -> config.DaoSwitchQiCostRealmMultiplier = value, config -> config.DaoSwitchQiCostRealmMultiplier).add()
            .append(new KeyedCodec<>("Dao-Switch-Cooldown-Hours", Codec.FLOAT), (config, value) -> config.DaoSwitchCooldownHours = value, config -> config.DaoSwitchCooldownHours).add()
            .append(new KeyedCodec<>("Dao-Drift-Enabled", Codec.BOOLEAN), (config, value) -> config.DaoDriftEnabled = value, config -> config.DaoDriftEnabled).add()
            .append(new KeyedCodec<>("Dao-Drift-Margin", Codec.FLOAT), (config, value) -> config.DaoDriftMargin = value, config -> config.DaoDriftMargin).add()
            .append(new KeyedCodec<>("Description-Switching", Codec.STRING), (config, value) -> config.SwitchingDesc = value, config -> config.SwitchingDesc).add()

            // ---- Yin and Yang ----
            .append(new KeyedCodec<>("Yin-Yang-Endgame-Only", Codec.BOOLEAN), (config, value) -> config.YinYangEndgameOnly = value, config -> config.YinYangEndgameOnly).add()
            .append(new KeyedCodec<>("Yin-Yang-Unlock-Realm", Codec.STRING), (config, value) -> config.YinYangUnlockRealm = value, config -> config.YinYangUnlockRealm).add()
            .append(new KeyedCodec<>("Meditation-Alignment-Shift-Per-Tick", Codec.FLOAT), (config, value) -> config.MeditationAlignmentShiftPerTick = value, config -> config.MeditationAlignmentShiftPerTick).add()
            .append(new KeyedCodec<>("Chunk-Evil-Qi-Chance", Codec.FLOAT), (config, value) -> config.ChunkEvilQiChance = value, config -> config.ChunkEvilQiChance).add()
            .append(new KeyedCodec<>("Lean-Threshold-Percent", Codec.FLOAT), (config, value) -> config.LeanThresholdPercent = value, config -> config.LeanThresholdPercent).add()
            .append(new KeyedCodec<>("Balance-Window-Percent", Codec.FLOAT), (config, value) -> config.BalanceWindowPercent = value, config -> config.BalanceWindowPercent).add()
            .append(new KeyedCodec<>("Balance-Bonus-Percent", Codec.FLOAT), (config, value) -> config.BalanceBonusPercent = value, config -> config.BalanceBonusPercent).add()
            .append(new KeyedCodec<>("Yin-Power-Damage-Percent", Codec.FLOAT), (config, value) -> config.YinPowerDamagePercent = value, config -> config.YinPowerDamagePercent).add()
            .append(new KeyedCodec<>("Yin-Lifedrain-Percent", Codec.FLOAT), (config, value) -> config.YinLifedrainPercent = value, config -> config.YinLifedrainPercent).add()
            .append(new KeyedCodec<>("Yang-Defense-Percent", Codec.FLOAT), (config, value) -> config.YangDefensePercent = value, config -> config.YangDefensePercent).add()
            .append(new KeyedCodec<>("Yang-Heal-Bonus-Percent", Codec.FLOAT), (config, value) -> config.YangHealBonusPercent = value, config -> config.YangHealBonusPercent).add()
            .append(new KeyedCodec<>("Description-Yin-Yang", Codec.STRING), (config, value) -> config.YinYangDesc = value, config -> config.YinYangDesc).add()

            // ---- Path ----
            .append(new KeyedCodec<>("Path-Enabled", Codec.BOOLEAN), (config, value) -> config.PathEnabled = value, config -> config.PathEnabled).add()
            .append(new KeyedCodec<>("Path-Lean-Fraction-Threshold", Codec.FLOAT), (config, value) -> config.PathLeanFractionThreshold = value, config -> config.PathLeanFractionThreshold).add()
            .append(new KeyedCodec<>("Path-Devil-Damage-Vs-Righteous-Percent", Codec.FLOAT), (config, value) -> config.PathDevilDamageVsRighteousPercent = value, config -> config.PathDevilDamageVsRighteousPercent).add()
            .append(new KeyedCodec<>("Path-Righteous-Damage-Vs-Devil-Percent", Codec.FLOAT), (config, value) -> config.PathRighteousDamageVsDevilPercent = value, config -> config.PathRighteousDamageVsDevilPercent).add()
            .append(new KeyedCodec<>("Path-Righteous-Defense-Vs-Devil-Percent", Codec.FLOAT), (config, value) -> config.PathRighteousDefenseVsDevilPercent = value, config -> config.PathRighteousDefenseVsDevilPercent).add()
            .append(new KeyedCodec<>("Description-Path", Codec.STRING), (config, value) -> config.PathDesc = value, config -> config.PathDesc).add()

            // ---- Weather Qi ----
            .append(new KeyedCodec<>("Weather-Qi-Enabled", Codec.BOOLEAN), (config, value) -> config.WeatherQiEnabled = value, config -> config.WeatherQiEnabled).add()
            .append(new KeyedCodec<>("Weather-Matched-Multiplier", Codec.FLOAT), (config, value) -> config.WeatherMatchedMultiplier = value, config -> config.WeatherMatchedMultiplier).add()
            .append(new KeyedCodec<>("Weather-Ambient-Multiplier", Codec.FLOAT), (config, value) -> config.WeatherAmbientMultiplier = value, config -> config.WeatherAmbientMultiplier).add()
            .append(new KeyedCodec<>("Weather-Element-Keywords", Codec.STRING), (config, value) -> config.WeatherElementKeywords = value, config -> config.WeatherElementKeywords).add()
            .append(new KeyedCodec<>("Description-Weather-Qi", Codec.STRING), (config, value) -> config.WeatherQiDesc = value, config -> config.WeatherQiDesc).add()

            // ---- Karma ----
            .append(new KeyedCodec<>("Karma-Enabled", Codec.BOOLEAN), (config, value) -> config.KarmaEnabled = value, config -> config.KarmaEnabled).add()
            .append(new KeyedCodec<>("Karma-Per-Farmed-Kill", Codec.FLOAT), (config, value) -> config.KarmaPerFarmedKill = value, config -> config.KarmaPerFarmedKill).add()
            .append(new KeyedCodec<>("Karma-Per-Player-Kill", Codec.FLOAT), (config, value) -> config.KarmaPerPlayerKill = value, config -> config.KarmaPerPlayerKill).add()
            .append(new KeyedCodec<>("Karma-Devil-Multiplier", Codec.FLOAT), (config, value) -> config.KarmaDevilMultiplier = value, config -> config.KarmaDevilMultiplier).add()
            .append(new KeyedCodec<>("Karma-Max", Codec.FLOAT), (config, value) -> config.KarmaMax = value, config -> config.KarmaMax).add()
            .append(new KeyedCodec<>("Karma-Decay-Per-Hour", Codec.FLOAT), (config, value) -> config.KarmaDecayPerHour = value, config -> config.KarmaDecayPerHour).add()
            .append(new KeyedCodec<>("Karma-Cleared-Per-Tribulation-Survived", Codec.FLOAT), (config, value) -> config.KarmaClearedPerTribulationSurvived = value, config -> config.KarmaClearedPerTribulationSurvived).add()
            .append(new KeyedCodec<>("Karma-Tribulation-Damage-Percent-At-Max", Codec.FLOAT), (config, value) -> config.KarmaTribulationDamagePercentAtMax = value, config -> config.KarmaTribulationDamagePercentAtMax).add()
            .append(new KeyedCodec<>("Karma-Tribulation-Extra-Strikes-At-Max", Codec.FLOAT), (config, value) -> config.KarmaTribulationExtraStrikesAtMax = value, config -> config.KarmaTribulationExtraStrikesAtMax).add()
            .append(new KeyedCodec<>("Description-Karma", Codec.STRING), (config, value) -> config.KarmaDesc = value, config -> config.KarmaDesc).add()
            .build();

    /**
     * ifConfigUpdate restores this name whenever the stored one differs beyond letter case.
     */
    private String ConfigNameDefault = "Dao Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * A lower stored version is raised to this value; a higher one is kept.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * Per ElementsDesc, Dao-Enabled is the master switch. The unlock realm is a name string rather
     * than a number type, so a value like "QI_CONDENSATION" is kept as written.
     */
    private boolean DaoEnabled = true;
    private String DaoUnlockRealm = "QI_CONDENSATION";
    /**
     * With these defaults, 100 damage with a chosen non-Wood element becomes 110. The counter
     * bonus adds 15 % against the element it overcomes, and the penalty takes 10 % against the
     * element that overcomes it.
     */
    private float DaoDamageBonusPercent = 10.0f;
    private float DaoCounterBonusPercent = 15.0f;
    private float DaoCounterPenaltyPercent = 10.0f;
    /**
     * Wood gets no damage bonus but heals the attacker: dealing 50 damage heals 50 × 8 % = 4.
     */
    private float DaoWoodHealPercentOfDamage = 8.0f;
    /**
     * Description texts are documentation in the stored file; ifConfigUpdate overwrites an edited
     * one with this default.
     */
    private String ElementsDescDefault = "Dao-Enabled is the master toggle. From Dao-Unlock-Realm a cultivator may choose a Dao element (the first choice is free). Attacks with a chosen element deal Dao-Damage-Bonus-Percent % more (Wood excepted), Dao-Counter-Bonus-Percent % more against the element it overcomes and Dao-Counter-Penalty-Percent % less against the element that overcomes it. Wood heals the attacker for Dao-Wood-Heal-Percent-Of-Damage % of the damage dealt.";
    private String ElementsDesc = ElementsDescDefault;

    private boolean DaoSwitchEnabled = true;
    /**
     * Switching costs 150 × 2.5^realm Qi: 150 at realm 0, 375 at realm 1 and 937.5 at realm 2.
     * After a switch, 24 hours must pass before the next one.
     */
    private float DaoSwitchBaseQiCost = 150.0f;
    private float DaoSwitchQiCostRealmMultiplier = 2.5f;
    private float DaoSwitchCooldownHours = 24.0f;
    /**
     * Drift compares the affinity of another element against the chosen one. With a 50 margin, a
     * lead of 50 warns and a lead of 100 moves the Dao. CultivationDamageSystem passes 1 affinity
     * per hit to the weapon's element instead of the chosen one. From equal affinity, 50 hits with
     * a refined weapon of another element therefore reach the warning and 100 reach the drift.
     */
    private boolean DaoDriftEnabled = true;
    private float DaoDriftMargin = 50.0f;
    /**
     * SwitchingDesc is the stored explanation of the switch cost, cooldown and drift rule; the
     * next ifConfigUpdate replaces any edit to it.
     */
    private String SwitchingDescDefault = "With Dao-Switch-Enabled, a chosen element can be changed once every Dao-Switch-Cooldown-Hours for Dao-Switch-Base-Qi-Cost x Dao-Switch-Qi-Cost-Realm-Multiplier^realm Qi. Fighting with another element (e.g. a refined weapon) grows its affinity; with Dao-Drift-Enabled, once it leads the chosen element by Dao-Drift-Margin you are warned, and at twice the margin your Dao drifts to it.";
    private String SwitchingDesc = SwitchingDescDefault;

    /**
     * By default alignment applies only from Golden Core Formation onward. Per YinYangDesc,
     * setting EndgameOnly to false makes it active for everyone.
     */
    private boolean YinYangEndgameOnly = true;
    private String YinYangUnlockRealm = "GOLDEN_CORE_FORMATION";
    /**
     * Each meditation tick moves alignment by 1 point, toward Yin on evil-aligned veins and toward
     * Yang elsewhere. A chance of 0.2 makes about one chunk in five evil-aligned.
     */
    private float MeditationAlignmentShiftPerTick = 1.0f;
    private float ChunkEvilQiChance = 0.2f;
    /**
     * Leaning needs a side above 60 %: a 70/30 split leans and a 55/45 split does not. Close to
     * 50/50, the 10 % balance window grants up to 10 % damage and cultivation speed instead.
     */
    private float LeanThresholdPercent = 60.0f;
    private float BalanceWindowPercent = 10.0f;
    private float BalanceBonusPercent = 10.0f;
    /**
     * These are full-lean figures per YinYangDesc. Yin adds 15 % damage and 10 % lifedrain. Yang
     * absorbs 15 % of incoming damage, so a 100 hit lands as 85, and heals 25 % more.
     */
    private float YinPowerDamagePercent = 15.0f;
    private float YinLifedrainPercent = 10.0f;
    private float YangDefensePercent = 15.0f;
    private float YangHealBonusPercent = 25.0f;
    /**
     * YinYangDesc documents the alignment section in the stored file and is reset like the other
     * descriptions.
     */
    private String YinYangDescDefault = "Yin / Yang alignment is active for everyone, or with Yin-Yang-Endgame-Only only from Yin-Yang-Unlock-Realm. Each meditation tick shifts Meditation-Alignment-Shift-Per-Tick toward Yin on evil-aligned veins (a Chunk-Evil-Qi-Chance of chunks, 0-1) and toward Yang elsewhere. A side above Lean-Threshold-Percent % leans: at full lean Yin adds Yin-Power-Damage-Percent % damage and Yin-Lifedrain-Percent % lifedrain, Yang absorbs Yang-Defense-Percent % of incoming damage and heals Yang-Heal-Bonus-Percent % more. Within Balance-Window-Percent of 50/50 you gain up to Balance-Bonus-Percent % damage and cultivation speed.";
    private String YinYangDesc = YinYangDescDefault;

    /**
     * The path threshold is a 0–1 fraction, not a percent. A Yin lean fraction of 0.5 or more puts
     * a cultivator on the Devil path, and the same Yang lean puts them on the Righteous path.
     */
    private boolean PathEnabled = true;
    private float PathLeanFractionThreshold = 0.5f;
    /**
     * Between opposing paths each side deals 10 % more to the other. The Righteous also take 10 %
     * less from Devils, so a Devil's 100 hit on a Righteous cultivator becomes 110, then 99 after
     * the defense.
     */
    private float PathDevilDamageVsRighteousPercent = 10.0f;
    private float PathRighteousDamageVsDevilPercent = 10.0f;
    private float PathRighteousDefenseVsDevilPercent = 10.0f;
    private String PathDescDefault = "With Path-Enabled, a Yin lean fraction (0-1) of at least Path-Lean-Fraction-Threshold sets you on the Devil path and a Yang lean of that much on the Righteous path. Devils strike the Righteous for Path-Devil-Damage-Vs-Righteous-Percent % more, the Righteous strike Devils for Path-Righteous-Damage-Vs-Devil-Percent % more and take Path-Righteous-Defense-Vs-Devil-Percent % less from them.";
    private String PathDesc = PathDescDefault;

    /**
     * A weather keyword whose element matches the cultivator's own Dao multiplies meditation Qi by
     * 1.5, and any other keyword match by 1.1. So 20 Qi becomes 30 or 22, and a weather id with no
     * keyword changes nothing.
     */
    private boolean WeatherQiEnabled = true;
    private float WeatherMatchedMultiplier = 1.5f;
    private float WeatherAmbientMultiplier = 1.1f;
    /**
     * The pairs are keyword:ELEMENT, separated by commas. Several keywords may share one element.
     * Because the first match wins, the order of pairs decides weather ids that contain two
     * keywords.
     */
    private String WeatherElementKeywords = "thunder:LIGHTNING,storm:LIGHTNING,blizzard:ICE,snow:ICE,rain:WATER,mist:WATER,fog:VOID,sand:EARTH,dust:EARTH,ash:FIRE,heat:FIRE,wind:WIND,spore:POISON";
    private String WeatherQiDescDefault = "With Weather-Qi-Enabled, a weather whose id contains a keyword of Weather-Element-Keywords (comma-separated keyword:ELEMENT pairs, case-insensitive, first match wins) multiplies meditation Qi by Weather-Matched-Multiplier when the element is your own Dao, else by Weather-Ambient-Multiplier.";
    private String WeatherQiDesc = WeatherQiDescDefault;

    /**
     * Per KarmaDesc, a creature kill adds 1 karma and a player kill 10, times 1.5 on the Devil
     * path, capped at 100. CultivationDeathSystem marks a creature kill by a victim without a
     * PlayerRef. A Devil reaches the cap on the seventh player kill (6 × 15 = 90, and the seventh
     * gives 105, clamped to 100).
     */
    private boolean KarmaEnabled = true;
    private float KarmaPerFarmedKill = 1.0f;
    private float KarmaPerPlayerKill = 10.0f;
    private float KarmaDevilMultiplier = 1.5f;
    private float KarmaMax = 100.0f;
    /**
     * A decay of 2 per hour empties full karma in 50 hours, while each survived strike clears 25,
     * so four strikes clear it.
     */
    private float KarmaDecayPerHour = 2.0f;
    private float KarmaClearedPerTribulationSurvived = 25.0f;
    /**
     * At full karma, strikes deal 50 % more, so an 8 % realm-0 strike becomes 12 %, and 3 extra
     * strikes fall per ritual.
     */
    private float KarmaTribulationDamagePercentAtMax = 50.0f;
    private float KarmaTribulationExtraStrikesAtMax = 3.0f;
    private String KarmaDescDefault = "With Karma-Enabled, every kill adds karma: Karma-Per-Farmed-Kill for creatures, Karma-Per-Player-Kill for players, times Karma-Devil-Multiplier on the Devil path, up to Karma-Max. Karma fades by Karma-Decay-Per-Hour and each weathered tribulation strike clears Karma-Cleared-Per-Tribulation-Survived. At full karma tribulation strikes deal Karma-Tribulation-Damage-Percent-At-Max % more damage and come Karma-Tribulation-Extra-Strikes-At-Max strikes more often per ritual.";
    private String KarmaDesc = KarmaDescDefault;

    /**
     * Receives the decoded " " key, which the codec always writes back as a single space.
     */
    private String Space = " ";

    /**
     * Follows the same rule as BreakthroughConfig but covers six descriptions. Only the name, the
     * version and the description strings can change; a stored version above the default stays as
     * it is.
     */
    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if(!ConfigName.equalsIgnoreCase(ConfigNameDefault)) {
            configUpdated = true;
            ConfigName = ConfigNameDefault;
        }
        if(ConfigVersionDefault > ConfigVersion) {
            configUpdated = true;
            ConfigVersion = ConfigVersionDefault;
        }

        if(!ElementsDesc.equalsIgnoreCase(ElementsDescDefault)) {
            configUpdated = true;
            ElementsDesc = ElementsDescDefault;
        }
        if(!SwitchingDesc.equalsIgnoreCase(SwitchingDescDefault)) {
            configUpdated = true;
            SwitchingDesc = SwitchingDescDefault;
        }
        if(!YinYangDesc.equalsIgnoreCase(YinYangDescDefault)) {
            configUpdated = true;
            YinYangDesc = YinYangDescDefault;
        }
        if(!PathDesc.equalsIgnoreCase(PathDescDefault)) {
            configUpdated = true;
            PathDesc = PathDescDefault;
        }
        if(!WeatherQiDesc.equalsIgnoreCase(WeatherQiDescDefault)) {
            configUpdated = true;
            WeatherQiDesc = WeatherQiDescDefault;
        }
        if(!KarmaDesc.equalsIgnoreCase(KarmaDescDefault)) {
            configUpdated = true;
            KarmaDesc = KarmaDescDefault;
        }
        return configUpdated;
    }

    // --- Elements ----------------------------------------------------------

    public boolean isDaoEnabled() { return DaoEnabled; }

    /**
     * Returned as the raw configured string, in any of the forms the class comment lists.
     */
    public String getDaoUnlockRealm() { return DaoUnlockRealm; }

    public float getDaoDamageBonusPercent() { return DaoDamageBonusPercent; }
    public void setDaoDamageBonusPercent(float value) { DaoDamageBonusPercent = value; }

    public float getDaoCounterBonusPercent() { return DaoCounterBonusPercent; }
    public void setDaoCounterBonusPercent(float value) { DaoCounterBonusPercent = value; }

    public float getDaoCounterPenaltyPercent() { return DaoCounterPenaltyPercent; }
    public void setDaoCounterPenaltyPercent(float value) { DaoCounterPenaltyPercent = value; }

    public float getDaoWoodHealPercentOfDamage() { return DaoWoodHealPercentOfDamage; }
    public void setDaoWoodHealPercentOfDamage(float value) { DaoWoodHealPercentOfDamage = value; }

    // --- Switching and Drift -----------------------------------------------

    public boolean isDaoSwitchEnabled() { return DaoSwitchEnabled; }

    /**
     * The base of the switch cost, multiplied by the realm multiplier once per realm; realm 0 pays
     * exactly this.
     */
    public float getDaoSwitchBaseQiCost() { return DaoSwitchBaseQiCost; }
    public void setDaoSwitchBaseQiCost(float value) { DaoSwitchBaseQiCost = value; }

    public float getDaoSwitchQiCostRealmMultiplier() { return DaoSwitchQiCostRealmMultiplier; }

    public float getDaoSwitchCooldownHours() { return DaoSwitchCooldownHours; }

    public boolean isDaoDriftEnabled() { return DaoDriftEnabled; }

    /**
     * The warning lead; drift itself needs twice this value, per SwitchingDesc.
     */
    public float getDaoDriftMargin() { return DaoDriftMargin; }

    // --- Yin and Yang ------------------------------------------------------

    public boolean isYinYangEndgameOnly() { return YinYangEndgameOnly; }

    public String getYinYangUnlockRealm() { return YinYangUnlockRealm; }

    /**
     * Points moved per meditation tick; 0 freezes alignment under meditation.
     */
    public float getMeditationAlignmentShiftPerTick() { return MeditationAlignmentShiftPerTick; }

    /**
     * A 0–1 chance, not a percent.
     */
    public float getChunkEvilQiChance() { return ChunkEvilQiChance; }

    /**
     * A percent (60 = 60 %), unlike the 0–1 lean fractions used by the path and heart-devil
     * settings.
     */
    public float getLeanThresholdPercent() { return LeanThresholdPercent; }

    public float getBalanceWindowPercent() { return BalanceWindowPercent; }

    public float getBalanceBonusPercent() { return BalanceBonusPercent; }
    public void setBalanceBonusPercent(float value) { BalanceBonusPercent = value; }

    public float getYinPowerDamagePercent() { return YinPowerDamagePercent; }

    public float getYinLifedrainPercent() { return YinLifedrainPercent; }

    public float getYangDefensePercent() { return YangDefensePercent; }

    public float getYangHealBonusPercent() { return YangHealBonusPercent; }

    // --- Path --------------------------------------------------------------

    public boolean isPathEnabled() { return PathEnabled; }

    /**
     * A 0–1 fraction, so 0.5 here corresponds to half of full lean.
     */
    public float getPathLeanFractionThreshold() { return PathLeanFractionThreshold; }

    public float getPathDevilDamageVsRighteousPercent() { return PathDevilDamageVsRighteousPercent; }

    public float getPathRighteousDamageVsDevilPercent() { return PathRighteousDamageVsDevilPercent; }

    public float getPathRighteousDefenseVsDevilPercent() { return PathRighteousDefenseVsDevilPercent; }

    // --- Weather Qi --------------------------------------------------------

    public boolean isWeatherQiEnabled() { return WeatherQiEnabled; }

    public float getWeatherMatchedMultiplier() { return WeatherMatchedMultiplier; }

    public float getWeatherAmbientMultiplier() { return WeatherAmbientMultiplier; }

    /**
     * Returned as the raw pair list; splitting it into keyword and element is left to the reader
     * of this value.
     */
    public String getWeatherElementKeywords() { return WeatherElementKeywords; }

    // --- Karma -------------------------------------------------------------

    public boolean isKarmaEnabled() { return KarmaEnabled; }

    public float getKarmaPerFarmedKill() { return KarmaPerFarmedKill; }

    public float getKarmaPerPlayerKill() { return KarmaPerPlayerKill; }

    public float getKarmaDevilMultiplier() { return KarmaDevilMultiplier; }

    /**
     * Upper bound for karma; the "at max" tribulation bonuses refer to reaching this amount.
     */
    public float getKarmaMax() { return KarmaMax; }

    public float getKarmaDecayPerHour() { return KarmaDecayPerHour; }

    public float getKarmaClearedPerTribulationSurvived() { return KarmaClearedPerTribulationSurvived; }

    public float getKarmaTribulationDamagePercentAtMax() { return KarmaTribulationDamagePercentAtMax; }

    /**
     * Extra strikes per ritual at full karma, stored as a float.
     */
    public float getKarmaTribulationExtraStrikesAtMax() { return KarmaTribulationExtraStrikesAtMax; }
}
