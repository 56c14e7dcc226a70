package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * Weapon refinement (炼器). While sitting, a player can ritually temper the weapon in their main
 * hand with a Dao element: the chunk must hold enough Qi, then a ritual runs like a breakthrough -
 * tribulation lightning strikes the practitioner, completion rolls the success chance, and the
 * weapon rises one tier (or falls one, or is destroyed) accordingly.
 *
 * A tempered weapon grants a damage bonus per tier, supplies its element for damage conversion and
 * the Wu Xing counter cycle when the wielder has no Dao of their own, and gets an extra boost when
 * its element matches the wielder's own Dao.
 */
public class RefinementConfig {
    public static final BuilderCodec<RefinementConfig> CODEC = BuilderCodec.builder(RefinementConfig.class, RefinementConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING),
                    (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER),
                    (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING),
                    (config, value) -> config.Space = value, config -> " ").add()

            .append(new KeyedCodec<>("Refinement-Enabled", Codec.BOOLEAN),
                    (config, value) -> config.RefinementEnabled = value, config -> config.RefinementEnabled).add()
            .append(new KeyedCodec<>("Refinement-Unlock-Realm", Codec.STRING),
                    (config, value) -> config.RefinementUnlockRealm = value, config -> config.RefinementUnlockRealm).add()
            .append(new KeyedCodec<>("Refinement-Max-Tier", Codec.INTEGER),
                    (config, value) -> config.RefinementMaxTier = value, config -> config.RefinementMaxTier).add()
            .append(new KeyedCodec<>("Refinement-Min-Chunk-Qi", Codec.FLOAT),
                    (config, value) -> config.RefinementMinChunkQi = value, config -> config.RefinementMinChunkQi).add()
            .append(new KeyedCodec<>("Refinement-Base-Duration-Seconds", Codec.FLOAT),
                    (config, value) -> config.RefinementBaseDurationSeconds = value,
                    config -> config.RefinementBaseDurationSeconds).add()
            .append(new KeyedCodec<>("Refinement-Duration-Seconds-Per-Tier", Codec.FLOAT),
                    (config, value) -> config.RefinementDurationSecondsPerTier = value,
                    config -> config.RefinementDurationSecondsPerTier).add()
            .append(new KeyedCodec<>("Refinement-Base-Qi-Cost", Codec.FLOAT),
                    (config, value) -> config.RefinementBaseQiCost = value, config -> config.RefinementBaseQiCost).add()
            .append(new KeyedCodec<>("Refinement-Qi-Cost-Tier-Multiplier", Codec.FLOAT),
                    (config, value) -> config.RefinementQiCostTierMultiplier = value,
                    config -> config.RefinementQiCostTierMultiplier).add()
            .append(new KeyedCodec<>("Refinement-Base-Success-Chance", Codec.FLOAT),
                    (config, value) -> config.RefinementBaseSuccessChance = value,
                    config -> config.RefinementBaseSuccessChance).add()
            .append(new KeyedCodec<>("Refinement-Success-Chance-Loss-Per-Tier", Codec.FLOAT),
                    (config, value) -> config.RefinementSuccessChanceLossPerTier = value,
                    config -> config.RefinementSuccessChanceLossPerTier).add()
            .append(new KeyedCodec<>("Refinement-Min-Success-Chance", Codec.FLOAT),
                    (config, value) -> config.RefinementMinSuccessChance = value,
                    config -> config.RefinementMinSuccessChance).add()
            .append(new KeyedCodec<>("Refinement-Demote-On-Fail-From-Tier", Codec.INTEGER),
                    (config, value) -> config.RefinementDemoteOnFailFromTier = value,
                    config -> config.RefinementDemoteOnFailFromTier).add()
            .append(new KeyedCodec<>("Refinement-Destroy-On-Fail", Codec.BOOLEAN),
                    (config, value) -> config.RefinementDestroyOnFail = value,
                    config -> config.RefinementDestroyOnFail).add()
            .append(new KeyedCodec<>("Refinement-Tribulation-Damage-Percent-Of-Max-Health", Codec.FLOAT),
                    (config, value) -> config.RefinementTribulationDamagePercentOfMaxHealth = value,
                    config -> config.RefinementTribulationDamagePercentOfMaxHealth).add()
            .append(new KeyedCodec<>("Refinement-Damage-Bonus-Percent-Per-Tier", Codec.FLOAT),
                    (config, value) -> config.RefinementDamageBonusPercentPerTier = value,
                    config -> config.RefinementDamageBonusPercentPerTier).add()
            .append(new KeyedCodec<>("Refinement-Resonance-Bonus-Percent", Codec.FLOAT),
                    (config, value) -> config.RefinementResonanceBonusPercent = value,
                    config -> config.RefinementResonanceBonusPercent).add()
            .append(new KeyedCodec<>("Description-Refinement", Codec.STRING),
                    (config, value) -> config.RefinementDesc = value, config -> config.RefinementDesc).add()
            .build();

    private String ConfigNameDefault = "Refinement Config";
    private String ConfigName = ConfigNameDefault;
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean RefinementEnabled = true;
    // The realm a practitioner must reach before they can refine.
    private String RefinementUnlockRealm = "QI_CONDENSATION";
    // Highest tier a weapon can hold.
    private int RefinementMaxTier = 9;
    // The chunk must hold at least this much Qi for the ritual to begin.
    private float RefinementMinChunkQi = 40.0f;

    // Ritual duration: base plus per-tier growth.
    private float RefinementBaseDurationSeconds = 45.0f;
    private float RefinementDurationSecondsPerTier = 15.0f;

    // Qi cost banked for the attempt: a base cost and a per-tier multiplier.
    private float RefinementBaseQiCost = 200.0f;
    private float RefinementQiCostTierMultiplier = 1.6f;

    // Roll on completion: base chance minus a per-tier penalty, floored at the minimum chance.
    private float RefinementBaseSuccessChance = 0.95f;
    private float RefinementSuccessChanceLossPerTier = 0.08f;
    private float RefinementMinSuccessChance = 0.15f;

    // At or above this tier a failure also costs a tier. Below it, failure only wastes the Qi.
    private int RefinementDemoteOnFailFromTier = 4;
    // Destroy the weapon outright on failure at/above the demote threshold.
    private boolean RefinementDestroyOnFail = false;

    // Tribulation damage per ritual strike, as a percent of max health, before realm scaling.
    private float RefinementTribulationDamagePercentOfMaxHealth = 10.0f;

    // Combat: percent damage bonus per tier.
    private float RefinementDamageBonusPercentPerTier = 4.0f;
    // Extra percent bonus when the weapon's element matches the wielder's own Dao.
    private float RefinementResonanceBonusPercent = 15.0f;
    private String RefinementDescDefault = "Weapon refinement (炼器): /cultivation refine <element> "
            + "tempers the weapon in your hand in heavenly tribulation lightning, imbuing it with a "
            + "Dao element. The ritual runs like a breakthrough - you sit, the chunk must hold at "
            + "least Refinement-Min-Chunk-Qi, and tribulation lightning strikes you on the usual "
            + "Tribulation-Strike-Interval-Seconds (with Refinement-Tribulation-Damage-Percent-Of-Max-Health "
            + "damage, still scaled by realm and still lethal if Tribulation-Lethal is on). "
            + "Completing it rolls Refinement-Base-Success-Chance minus Refinement-Success-Chance-Loss-Per-Tier "
            + "per tier beyond the first (floored at Refinement-Min-Success-Chance). Success raises "
            + "the weapon one tier toward Refinement-Max-Tier; failure only wastes the banked Qi, "
            + "except at/above Refinement-Demote-On-Fail-From-Tier where it also costs a tier (and, "
            + "if Refinement-Destroy-On-Fail is on, destroys the weapon outright). In combat a "
            + "refined weapon grants Refinement-Damage-Bonus-Percent-Per-Tier per tier and, if its "
            + "wielder has no Dao of their own, supplies its element for damage conversion and the "
            + "Wu Xing counter cycle; when it matches the wielder's own Dao it adds "
            + "Refinement-Resonance-Bonus-Percent on top. Re-tempering with a different element "
            + "starts that element over at tier 1.";
    private String RefinementDesc = RefinementDescDefault;
    private String Space = " ";

    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if (!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
            configUpdated = true;
            this.ConfigName = this.ConfigNameDefault;
        }
        if (this.ConfigVersionDefault > this.ConfigVersion) {
            configUpdated = true;
            this.ConfigVersion = this.ConfigVersionDefault;
        }
        if (!this.RefinementDesc.equalsIgnoreCase(this.RefinementDescDefault)) {
            configUpdated = true;
            this.RefinementDesc = this.RefinementDescDefault;
        }
        return configUpdated;
    }

    public boolean isRefinementEnabled() { return this.RefinementEnabled; }

    public void setRefinementEnabled(boolean value) { this.RefinementEnabled = value; }

    public String getRefinementUnlockRealm() { return this.RefinementUnlockRealm; }

    public int getRefinementMaxTier() { return this.RefinementMaxTier; }

    public void setRefinementMaxTier(int value) { this.RefinementMaxTier = value; }

    public float getRefinementMinChunkQi() { return this.RefinementMinChunkQi; }

    public float getRefinementBaseDurationSeconds() { return this.RefinementBaseDurationSeconds; }

    public float getRefinementDurationSecondsPerTier() { return this.RefinementDurationSecondsPerTier; }

    public float getRefinementBaseQiCost() { return this.RefinementBaseQiCost; }

    public float getRefinementQiCostTierMultiplier() { return this.RefinementQiCostTierMultiplier; }

    public float getRefinementBaseSuccessChance() { return this.RefinementBaseSuccessChance; }

    public float getRefinementSuccessChanceLossPerTier() { return this.RefinementSuccessChanceLossPerTier; }

    public float getRefinementMinSuccessChance() { return this.RefinementMinSuccessChance; }

    public int getRefinementDemoteOnFailFromTier() { return this.RefinementDemoteOnFailFromTier; }

    public boolean isRefinementDestroyOnFail() { return this.RefinementDestroyOnFail; }

    public void setRefinementDestroyOnFail(boolean value) { this.RefinementDestroyOnFail = value; }

    public float getRefinementTribulationDamagePercentOfMaxHealth() {
        return this.RefinementTribulationDamagePercentOfMaxHealth;
    }

    public float getRefinementDamageBonusPercentPerTier() { return this.RefinementDamageBonusPercentPerTier; }

    public float getRefinementResonanceBonusPercent() { return this.RefinementResonanceBonusPercent; }
}
