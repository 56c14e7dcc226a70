/*
 * Carries the ritual, tribulation and heart-devil settings, read and written through CODEC with
 * each key bound to one private field whose initializer is its default. Readers use the getters.
 * Some numeric values also have setters, while the booleans and heart-devil values have only
 * getters. ifConfigUpdate restores the name and description keys, raises an old version and
 * reports whether it changed anything.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * <p>
 * Holds all of the ritual settings: realm breakthroughs, stage advancements,
 * the heavenly tribulation that strikes during them and the heart-devil trial
 * that replaces it for cultivators leaning hard on Yin or Yang.
 * </p>
 * <p>
 * A ritual lasts Base-Seconds × Duration-Realm-Multiplier^realm and only
 * progresses while the chunk under the cultivator holds at least its
 * Min-Chunk-Qi.
 * </p>
 */
public class BreakthroughConfig {
    /**
     * Each append pairs a key with a setter lambda for decoding and a getter lambda for encoding.
     * Objects start from the no-arg constructor, so the field initializers hold the values before
     * any key is applied. The " " key decodes into Space but always encodes a single space.
     */
    public static final BuilderCodec<BreakthroughConfig> CODEC = BuilderCodec.builder(BreakthroughConfig.class, BreakthroughConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()

            // ---- Rituals ----
            .append(new KeyedCodec<>("Breakthrough-Min-Chunk-Qi", Codec.FLOAT), (config, value) -> config.BreakthroughMinChunkQi = value, config -> config.BreakthroughMinChunkQi).add()
            .append(new KeyedCodec<>("Breakthrough-Base-Seconds", Codec.FLOAT), (config, value) -> config.BreakthroughBaseSeconds = value, config -> config.BreakthroughBaseSeconds).add()
            .append(new KeyedCodec<>("Breakthrough-Duration-Realm-Multiplier", Codec.FLOAT), (config, value) -> config.BreakthroughDurationRealmMultiplier = value, config -> config.BreakthroughDurationRealmMultiplier).add()
            .append(new KeyedCodec<>("Advancement-Min-Chunk-Qi", Codec.FLOAT), (config, value) -> config.AdvancementMinChunkQi = value, config -> config.AdvancementMinChunkQi).add()
            .append(new KeyedCodec<>("Advancement-Base-Seconds", Codec.FLOAT), (config, value) -> config.AdvancementBaseSeconds = value, config -> config.AdvancementBaseSeconds).add()
            .append(new KeyedCodec<>("Advancement-Duration-Realm-Multiplier", Codec.FLOAT), (config, value) -> config.AdvancementDurationRealmMultiplier = value, config -> config.AdvancementDurationRealmMultiplier).add()
            .append(new KeyedCodec<>("Description-Rituals", Codec.STRING), (config, value) -> config.RitualsDesc = value, config -> config.RitualsDesc).add()

            // ---- Tribulation ----
            .append(new KeyedCodec<>("Tribulation-Enabled", Codec.BOOLEAN), (config, value) -> config.TribulationEnabled = value, config -> config.TribulationEnabled).add()
            .append(new KeyedCodec<>("Tribulation-Strike-Interval-Seconds", Codec.FLOAT), (config, value) -> config.TribulationStrikeIntervalSeconds = value, config -> config.TribulationStrikeIntervalSeconds).add()
            .append(new KeyedCodec<>("Tribulation-Damage-Percent-Of-Max-Health", Codec.FLOAT), (config, value) -> config.TribulationDamagePercentOfMaxHealth = value, config -> config.TribulationDamagePercentOfMaxHealth).add()
            .append(new KeyedCodec<>("Tribulation-Damage-Realm-Multiplier", Codec.FLOAT), (config, value) -> config.TribulationDamageRealmMultiplier = value, config -> config.TribulationDamageRealmMultiplier).add()
            .append(new KeyedCodec<>("Tribulation-Lethal", Codec.BOOLEAN), (config, value) -> config.TribulationLethal = value, config -> config.TribulationLethal).add()
            .append(new KeyedCodec<>("Advancement-Tribulation-Enabled", Codec.BOOLEAN), (config, value) -> config.AdvancementTribulationEnabled = value, config -> config.AdvancementTribulationEnabled).add()
            .append(new KeyedCodec<>("Advancement-Tribulation-Damage-Percent-Of-Max-Health", Codec.FLOAT), (config, value) -> config.AdvancementTribulationDamagePercentOfMaxHealth = value, config -> config.AdvancementTribulationDamagePercentOfMaxHealth).add()
            .append(new KeyedCodec<>("Description-Tribulation", Codec.STRING), (config, value) -> config.TribulationDesc = value, config -> config.TribulationDesc).add()

            // ---- Heart Devil ----
            .append(new KeyedCodec<>("Heart-Devil-Enabled", Codec.BOOLEAN), (config, value) -> config.HeartDevilEnabled = value, config -> config.HeartDevilEnabled).add()
            .append(new KeyedCodec<>("Heart-Devil-On-Advancement", Codec.BOOLEAN), (config, value) -> config.HeartDevilOnAdvancement = value, config -> config.HeartDevilOnAdvancement).add()
            .append(new KeyedCodec<>("Heart-Devil-Lean-Threshold", Codec.FLOAT), (config, value) -> config.HeartDevilLeanThreshold = value, config -> config.HeartDevilLeanThreshold).add()
            .append(new KeyedCodec<>("Heart-Devil-Max-Composure", Codec.FLOAT), (config, value) -> config.HeartDevilMaxComposure = value, config -> config.HeartDevilMaxComposure).add()
            .append(new KeyedCodec<>("Heart-Devil-Composure-Drain-Per-Pulse", Codec.FLOAT), (config, value) -> config.HeartDevilComposureDrainPerPulse = value, config -> config.HeartDevilComposureDrainPerPulse).add()
            .append(new KeyedCodec<>("Heart-Devil-Debuff-Effect", Codec.STRING), (config, value) -> config.HeartDevilDebuffEffect = value, config -> config.HeartDevilDebuffEffect).add()
            .append(new KeyedCodec<>("Heart-Devil-Debuff-Duration-Seconds", Codec.FLOAT), (config, value) -> config.HeartDevilDebuffDurationSeconds = value, config -> config.HeartDevilDebuffDurationSeconds).add()
            .append(new KeyedCodec<>("Heart-Devil-Deviation-Demotes", Codec.BOOLEAN), (config, value) -> config.HeartDevilDeviationDemotes = value, config -> config.HeartDevilDeviationDemotes).add()
            .append(new KeyedCodec<>("Heart-Devil-Deviation-Qi-Loss-Percent", Codec.FLOAT), (config, value) -> config.HeartDevilDeviationQiLossPercent = value, config -> config.HeartDevilDeviationQiLossPercent).add()
            .append(new KeyedCodec<>("Description-Heart-Devil", Codec.STRING), (config, value) -> config.HeartDevilDesc = value, config -> config.HeartDevilDesc).add()
            .build();

    /**
     * ifConfigUpdate compares ConfigName against this default and puts the default back whenever
     * the two differ beyond letter case.
     */
    private String ConfigNameDefault = "Breakthrough Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * The version default acts as a floor: ifConfigUpdate raises a lower stored version to it but
     * keeps a higher one.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * Breakthroughs need 150 chunk Qi and last Base-Seconds × multiplier^realm. Realm 0 takes 60 s
     * and realm 2 takes 60 × 1.5² = 135 s, before the race, skill-tree and pill reductions named
     * in RitualsDesc.
     */
    private float BreakthroughMinChunkQi = 150.0f;
    private float BreakthroughBaseSeconds = 60.0f;
    private float BreakthroughDurationRealmMultiplier = 1.5f;
    /**
     * Advancements need less Qi and scale more gently: realm 2 takes 20 × 1.25² = 31.25 s, against
     * 135 s for a breakthrough.
     */
    private float AdvancementMinChunkQi = 50.0f;
    private float AdvancementBaseSeconds = 20.0f;
    private float AdvancementDurationRealmMultiplier = 1.25f;
    /**
     * Description strings document the section in the stored file. ifConfigUpdate replaces an
     * edited one with this default, so edits to the text do not survive a check.
     */
    private String RitualsDescDefault = "Meditating with enough Qi starts a ritual: a stage advancement within a realm, or a realm breakthrough from Peak. A ritual lasts Base-Seconds x Duration-Realm-Multiplier^realm (realm 0 = Body Refinement), shortened by race, skill tree and pill bonuses, and only progresses while the chunk you sit in holds at least its Min-Chunk-Qi.";
    private String RitualsDesc = RitualsDescDefault;

    private boolean TribulationEnabled = true;
    /**
     * One strike per 10 s of ritual progress gives about 13 strikes in a 135 s realm-2
     * breakthrough. Per TribulationDesc, each strike deals 8 × 1.15² ≈ 10.6 % of max health,
     * before karma adjustments.
     */
    private float TribulationStrikeIntervalSeconds = 10.0f;
    private float TribulationDamagePercentOfMaxHealth = 8.0f;
    private float TribulationDamageRealmMultiplier = 1.15f;
    /**
     * While this is false, TribulationDesc states that a strike always leaves the cultivator
     * alive.
     */
    private boolean TribulationLethal = false;
    /**
     * Stage advancements get no lightning by default. When enabled they use 4 % of max health
     * instead of 8 %; this class holds no separate advancement interval or realm multiplier.
     */
    private boolean AdvancementTribulationEnabled = false;
    private float AdvancementTribulationDamagePercentOfMaxHealth = 4.0f;
    private String TribulationDescDefault = "While Tribulation-Enabled, a realm breakthrough calls down heavenly lightning every Tribulation-Strike-Interval-Seconds of ritual progress, each strike dealing Tribulation-Damage-Percent-Of-Max-Health % of max health x Tribulation-Damage-Realm-Multiplier^realm. Advancement-Tribulation-Enabled does the same for stage advancements with Advancement-Tribulation-Damage-Percent-Of-Max-Health. If Tribulation-Lethal is false a strike always leaves you alive. Dao karma shortens the interval and sharpens the strikes.";
    private String TribulationDesc = TribulationDescDefault;

    private boolean HeartDevilEnabled = true;
    private boolean HeartDevilOnAdvancement = false;
    /**
     * Per HeartDevilDesc, a lean fraction of 0.75 or more triggers the trial, and each pulse
     * drains 20 × (0.5 + lean). At lean 0.8 a pulse drains 26, so a pool of 100 falls to 22 after
     * three pulses and empties on the fourth.
     */
    private float HeartDevilLeanThreshold = 0.75f;
    private float HeartDevilMaxComposure = 100.0f;
    private float HeartDevilComposureDrainPerPulse = 20.0f;
    /**
     * The debuff is named by an effect id string and applied for 3 s on every pulse.
     */
    private String HeartDevilDebuffEffect = "Root";
    private float HeartDevilDebuffDurationSeconds = 3.0f;
    /**
     * On a deviation the default keeps the stage and takes 25 % of Qi instead; setting Demotes to
     * true drops a stage.
     */
    private boolean HeartDevilDeviationDemotes = false;
    private float HeartDevilDeviationQiLossPercent = 25.0f;
    private String HeartDevilDescDefault = "A cultivator whose Yin or Yang lean fraction (0-1) reaches Heart-Devil-Lean-Threshold faces a heart-devil trial instead of tribulation lightning (during advancements only if Heart-Devil-On-Advancement is true). Each pulse applies the Heart-Devil-Debuff-Effect for Heart-Devil-Debuff-Duration-Seconds and drains Heart-Devil-Composure-Drain-Per-Pulse x (0.5 + lean) from a pool of Heart-Devil-Max-Composure. An empty pool is a Qi deviation: the ritual fails and you either drop a stage (Heart-Devil-Deviation-Demotes) or lose Heart-Devil-Deviation-Qi-Loss-Percent % of your Qi.";
    private String HeartDevilDesc = HeartDevilDescDefault;

    /**
     * Receives the decoded value of the " " key, though the codec writes " " back regardless of
     * this field.
     */
    private String Space = " ";

    /**
     * Resets the name and the three descriptions when they differ from their defaults, ignoring
     * case, and raises the version only when the stored one is lower. Numeric and boolean settings
     * are never touched, so tuned values survive. It returns true if any field changed; a file at
     * version 0 with untouched texts returns true with only ConfigVersion raised.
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

        // equalsIgnoreCase keeps a description that differs from its default only in letter case.
        if(!RitualsDesc.equalsIgnoreCase(RitualsDescDefault)) {
            configUpdated = true;
            RitualsDesc = RitualsDescDefault;
        }
        if(!TribulationDesc.equalsIgnoreCase(TribulationDescDefault)) {
            configUpdated = true;
            TribulationDesc = TribulationDescDefault;
        }
        if(!HeartDevilDesc.equalsIgnoreCase(HeartDevilDescDefault)) {
            configUpdated = true;
            HeartDevilDesc = HeartDevilDescDefault;
        }
        return configUpdated;
    }

    // --- Rituals -----------------------------------------------------------

    public float getBreakthroughMinChunkQi() { return BreakthroughMinChunkQi; }
    public void setBreakthroughMinChunkQi(float value) { BreakthroughMinChunkQi = value; }

    /**
     * Together with the realm multiplier this sets the breakthrough length; a multiplier of 1
     * makes every realm take the same Base-Seconds.
     */
    public float getBreakthroughBaseSeconds() { return BreakthroughBaseSeconds; }
    public void setBreakthroughBaseSeconds(float value) { BreakthroughBaseSeconds = value; }

    public float getBreakthroughDurationRealmMultiplier() { return BreakthroughDurationRealmMultiplier; }
    public void setBreakthroughDurationRealmMultiplier(float value) { BreakthroughDurationRealmMultiplier = value; }

    public float getAdvancementMinChunkQi() { return AdvancementMinChunkQi; }
    public void setAdvancementMinChunkQi(float value) { AdvancementMinChunkQi = value; }

    public float getAdvancementBaseSeconds() { return AdvancementBaseSeconds; }
    public void setAdvancementBaseSeconds(float value) { AdvancementBaseSeconds = value; }

    public float getAdvancementDurationRealmMultiplier() { return AdvancementDurationRealmMultiplier; }
    public void setAdvancementDurationRealmMultiplier(float value) { AdvancementDurationRealmMultiplier = value; }

    // --- Tribulation -------------------------------------------------------

    public boolean isTribulationEnabled() { return TribulationEnabled; }

    /**
     * The stored value is the base interval; TribulationDesc says Dao karma shortens it during a
     * ritual.
     */
    public float getTribulationStrikeIntervalSeconds() { return TribulationStrikeIntervalSeconds; }
    public void setTribulationStrikeIntervalSeconds(float value) { TribulationStrikeIntervalSeconds = value; }

    /**
     * A percent of max health, so 8 means 8 %, later scaled by the realm multiplier.
     */
    public float getTribulationDamagePercentOfMaxHealth() { return TribulationDamagePercentOfMaxHealth; }
    public void setTribulationDamagePercentOfMaxHealth(float value) { TribulationDamagePercentOfMaxHealth = value; }

    public float getTribulationDamageRealmMultiplier() { return TribulationDamageRealmMultiplier; }
    public void setTribulationDamageRealmMultiplier(float value) { TribulationDamageRealmMultiplier = value; }

    public boolean isTribulationLethal() { return TribulationLethal; }

    public boolean isAdvancementTribulationEnabled() { return AdvancementTribulationEnabled; }

    public float getAdvancementTribulationDamagePercentOfMaxHealth() { return AdvancementTribulationDamagePercentOfMaxHealth; }
    public void setAdvancementTribulationDamagePercentOfMaxHealth(float value) { AdvancementTribulationDamagePercentOfMaxHealth = value; }

    // --- Heart Devil -------------------------------------------------------

    public boolean isHeartDevilEnabled() { return HeartDevilEnabled; }

    public boolean isHeartDevilOnAdvancement() { return HeartDevilOnAdvancement; }

    /**
     * Compared against a 0–1 lean fraction, unlike the percent Lean-Threshold-Percent in
     * DaoConfig.
     */
    public float getHeartDevilLeanThreshold() { return HeartDevilLeanThreshold; }

    /**
     * The composure pool each trial drains; at the default drain of 20 × (0.5 + lean), a larger
     * pool needs more pulses to empty.
     */
    public float getHeartDevilMaxComposure() { return HeartDevilMaxComposure; }

    public float getHeartDevilComposureDrainPerPulse() { return HeartDevilComposureDrainPerPulse; }

    public String getHeartDevilDebuffEffect() { return HeartDevilDebuffEffect; }

    public float getHeartDevilDebuffDurationSeconds() { return HeartDevilDebuffDurationSeconds; }

    public boolean isHeartDevilDeviationDemotes() { return HeartDevilDeviationDemotes; }

    /**
     * A percent of current Qi taken on deviation while Demotes is false.
     */
    public float getHeartDevilDeviationQiLossPercent() { return HeartDevilDeviationQiLossPercent; }
}
