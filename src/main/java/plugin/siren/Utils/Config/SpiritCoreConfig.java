/*
 * Holds how often each of three spirit-core tiers drops, how much Qi each tier is worth, and the
 * meditation bonus multiplier. These values travel between the config file and the object through
 * the codec. After decoding, ifConfigUpdate restores the name, version and the two description
 * entries, and leaves the tuned numbers untouched. Game code reads the drop chances through
 * getters only, while Qi values and the multiplier also have setters.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

// Spirit-core tuning - the per-kill drop chance for each tier (rolled independently and
// rarest-tier-first on every creature kill, at most one core drops per kill), each core's
// base Qi value, and the multiplier applied when a core is absorbed while meditating.
public class SpiritCoreConfig {

    /**
     * The spacer keys are one to four spaces long, so each one is a separate blank entry between
     * the tier groups. All four decode into the same Space field, and each one always encodes as a
     * single space.
     */
    public static final BuilderCodec<SpiritCoreConfig> CODEC = BuilderCodec.builder(SpiritCoreConfig.class, SpiritCoreConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (cfg, value) -> cfg.ConfigName = value, cfg -> cfg.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (cfg, value) -> cfg.ConfigVersion = value, cfg -> cfg.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (cfg, value) -> cfg.Space = value, cfg -> " ").add()

            .append(new KeyedCodec<>("Spirit-Core-Drop-Chance", Codec.FLOAT), (cfg, value) -> cfg.SpiritCoreDropChance = value, cfg -> cfg.SpiritCoreDropChance).add()
            .append(new KeyedCodec<>("Spirit-Core-Qi-Value", Codec.FLOAT), (cfg, value) -> cfg.SpiritCoreQiValue = value, cfg -> cfg.SpiritCoreQiValue).add()
            .append(new KeyedCodec<>("  ", Codec.STRING), (cfg, value) -> cfg.Space = value, cfg -> " ").add()

            .append(new KeyedCodec<>("Profound-Core-Drop-Chance", Codec.FLOAT), (cfg, value) -> cfg.ProfoundCoreDropChance = value, cfg -> cfg.ProfoundCoreDropChance).add()
            .append(new KeyedCodec<>("Profound-Core-Qi-Value", Codec.FLOAT), (cfg, value) -> cfg.ProfoundCoreQiValue = value, cfg -> cfg.ProfoundCoreQiValue).add()
            .append(new KeyedCodec<>("   ", Codec.STRING), (cfg, value) -> cfg.Space = value, cfg -> " ").add()

            .append(new KeyedCodec<>("Divine-Core-Drop-Chance", Codec.FLOAT), (cfg, value) -> cfg.DivineCoreDropChance = value, cfg -> cfg.DivineCoreDropChance).add()
            .append(new KeyedCodec<>("Divine-Core-Qi-Value", Codec.FLOAT), (cfg, value) -> cfg.DivineCoreQiValue = value, cfg -> cfg.DivineCoreQiValue).add()
            .append(new KeyedCodec<>("    ", Codec.STRING), (cfg, value) -> cfg.Space = value, cfg -> " ").add()

            .append(new KeyedCodec<>("Description-Drop-Chances", Codec.STRING), (cfg, value) -> cfg.DropChanceDesc = value, cfg -> cfg.DropChanceDesc).add()
            .append(new KeyedCodec<>("Meditation-Core-Bonus-Multiplier", Codec.FLOAT), (cfg, value) -> cfg.MeditationCoreBonusMultiplier = value, cfg -> cfg.MeditationCoreBonusMultiplier).add()
            .append(new KeyedCodec<>("Description-Meditation-Core-Bonus-Multiplier", Codec.STRING), (cfg, value) -> cfg.MeditationCoreBonusMultiplierDesc = value, cfg -> cfg.MeditationCoreBonusMultiplierDesc).add()
            .build();

    /**
     * Starts at 1 here, so any file whose ConfigVersion is below 1, such as 0, is raised to 1 by
     * ifConfigUpdate.
     */
    private final int ConfigVersionDefault = 1;

    private String ConfigNameDefault = "Spirit Core Config";
    private String ConfigName = ConfigNameDefault;
    private int ConfigVersion = ConfigVersionDefault;
    private String Space = " ";

    /**
     * Drop chances are 0-1 fractions, unlike the whole-percent style used elsewhere in these
     * configs; the defaults fall from 0.12 to 0.035 to 0.008 as the tier gets rarer.
     */
    private float SpiritCoreDropChance = 0.12f;
    private float SpiritCoreQiValue = 30f;

    private float ProfoundCoreDropChance = 0.035f;
    private float ProfoundCoreQiValue = 80f;

    /**
     * The rarest tier carries the largest Qi value, 220 against 80 and 30, which balances its low
     * 0.008 drop chance.
     */
    private float DivineCoreDropChance = 0.008f;
    private float DivineCoreQiValue = 220f;

    private String DropChanceDescDefault = "All three Drop-Chance values are a 0-1 fraction (e.g. 0.12 = 12% chance per kill), rolled independently and rarest-tier-first on every creature kill - at most one core drops per kill.";
    private String DropChanceDesc = DropChanceDescDefault;

    /**
     * Going by its description, a Divine core absorbed while meditating at the defaults gives 220
     * × 1.10 = 242 Qi instead of 220.
     */
    private float MeditationCoreBonusMultiplier = 1.10f;
    private String MeditationCoreBonusMultiplierDescDefault = "Multiplies a core's Qi value if it's absorbed while the player is currently meditating (the mix-of-both-methods bonus). 1.10 = 10% extra Qi.";
    private String MeditationCoreBonusMultiplierDesc = MeditationCoreBonusMultiplierDescDefault;

    /**
     * Only ConfigName, ConfigVersion and the two descriptions are checked; a changed drop chance,
     * Qi value or multiplier is kept and does not make this return true. A string field that is
     * null here throws, because equalsIgnoreCase is called on it.
     */
    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if (!ConfigName.equalsIgnoreCase(ConfigNameDefault)) {configUpdated = true;ConfigName = ConfigNameDefault;}
        if (ConfigVersionDefault > ConfigVersion) {configUpdated = true;ConfigVersion = ConfigVersionDefault;}
        if (!DropChanceDesc.equalsIgnoreCase(DropChanceDescDefault)) {configUpdated = true;DropChanceDesc = DropChanceDescDefault;}
        if (!MeditationCoreBonusMultiplierDesc.equalsIgnoreCase(MeditationCoreBonusMultiplierDescDefault)) {configUpdated = true;MeditationCoreBonusMultiplierDesc = MeditationCoreBonusMultiplierDescDefault;}
        return configUpdated;
    }

    public float getSpiritCoreDropChance() { return SpiritCoreDropChance; }
    public float getSpiritCoreQiValue() { return SpiritCoreQiValue; }
    /**
     * The setters change only the object in memory; the new value reaches the file only when the
     * object is encoded again through CODEC.
     */
    public void setSpiritCoreQiValue(float value) { SpiritCoreQiValue = value; }

    public float getProfoundCoreDropChance() { return ProfoundCoreDropChance; }
    public float getProfoundCoreQiValue() { return ProfoundCoreQiValue; }
    public void setProfoundCoreQiValue(float value) { ProfoundCoreQiValue = value; }

    public float getDivineCoreDropChance() { return DivineCoreDropChance; }
    public float getDivineCoreQiValue() { return DivineCoreQiValue; }
    public void setDivineCoreQiValue(float value) { DivineCoreQiValue = value; }

    public float getMeditationCoreBonusMultiplier() { return MeditationCoreBonusMultiplier; }
    public void setMeditationCoreBonusMultiplier(float value) { MeditationCoreBonusMultiplier = value; }
}
