/*
 * Defines one race's tunable modifiers (health, damage, Qi gain, breakthrough time and Yin/Yang
 * bias) and the realm needed to pick it, along with a codec that maps them to config keys. The
 * codec takes a defaults factory, such as human, demon or deity, so decoding starts from that
 * race's presets. Help-text fields are encoded beside the values they explain, so the written file
 * documents itself, and blank spacer keys separate groups of settings. Setters let other code
 * change values after loading, and none of them checks ranges.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.function.Supplier;

public class RaceConfig {

    /**
     * The help texts are constants, so every new instance, including each preset, starts with the
     * same wording until a decoded file overrides it.
     */
    private static final String QI_GAIN_DESC = "Percent bonus to ALL Qi gained by this race - both meditation (Spirit Vein) absorption and core absorption. 10 = +10% Qi from every source.";

    private static final String BREAKTHROUGH_REDUCTION_DESC = "Percent reduction to how long this race's realm breakthrough ritual takes. 20 = breakthroughs take 20% less time. Clamped in code so it can never reduce the duration by more than 90%, however high this is set.";

    private static final String UNLOCK_REALM_DESC = "The realm a player's cultivation must reach before this race can be chosen from the race menu (see CultivationRealm.fromName for accepted values, e.g. QiCondensation, GoldenCoreFormation, or a 1-based realm number). Ignored by the admin setrace override unless Race-Admin-Bypasses-Realm-Gate is disabled in RaceSystemConfig.";

    private static final String YIN_BIAS_DESC = "Percent skew this race applies to the Yin/Yang alignment shift of meditation qi (Dao system): 50 = half of what would have been Yang becomes Yin instead (demonic natures darken absorbed qi); -30 = 30% of would-be Yin becomes Yang (heavenly natures purify it). 0 = neutral.";

    /**
     * The supplier builds the object that each decoded key is set onto, so with RaceConfig::demon
     * a file lacking Damage-Bonus-Percent still yields 25 rather than 0. The spacer keys are runs
     * of one, two and three spaces so that each is a distinct key; on encode each writes a literal
     * single space, and on decode all of them land in Space.
     */
    public static BuilderCodec<RaceConfig> codec(Supplier<RaceConfig> defaultsFactory) {
        return BuilderCodec.builder(RaceConfig.class, defaultsFactory)
                .append(new KeyedCodec<>("Description", Codec.STRING), (config, value) -> config.Description = value, config -> config.Description).add()
                .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()
                .append(new KeyedCodec<>("Unlock-Realm", Codec.STRING), (config, value) -> config.UnlockRealm = value, config -> config.UnlockRealm).add()
                .append(new KeyedCodec<>("Description-Unlock-Realm", Codec.STRING), (config, value) -> config.UnlockRealmDesc = value, config -> config.UnlockRealmDesc).add()
                .append(new KeyedCodec<>("  ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()
                .append(new KeyedCodec<>("Health-Bonus-Percent", Codec.FLOAT), (config, value) -> config.HealthBonusPercent = value, config -> config.HealthBonusPercent).add()
                .append(new KeyedCodec<>("Damage-Bonus-Percent", Codec.FLOAT), (config, value) -> config.DamageBonusPercent = value, config -> config.DamageBonusPercent).add()
                .append(new KeyedCodec<>("   ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()
                .append(new KeyedCodec<>("Qi-Gain-Rate-Percent-Bonus", Codec.FLOAT), (config, value) -> config.QiGainRatePercentBonus = value, config -> config.QiGainRatePercentBonus).add()
                .append(new KeyedCodec<>("Description-Qi-Gain-Rate-Percent-Bonus", Codec.STRING), (config, value) -> config.QiGainRatePercentBonusDesc = value, config -> config.QiGainRatePercentBonusDesc).add()
                .append(new KeyedCodec<>("Breakthrough-Duration-Percent-Reduction", Codec.FLOAT), (config, value) -> config.BreakthroughDurationPercentReduction = value, config -> config.BreakthroughDurationPercentReduction).add()
                .append(new KeyedCodec<>("Description-Breakthrough-Duration-Percent-Reduction", Codec.STRING), (config, value) -> config.BreakthroughDurationPercentReductionDesc = value, config -> config.BreakthroughDurationPercentReductionDesc).add()
                .append(new KeyedCodec<>("Qi-Alignment-Yin-Bias-Percent", Codec.FLOAT), (config, value) -> config.QiAlignmentYinBiasPercent = value, config -> config.QiAlignmentYinBiasPercent).add()
                .append(new KeyedCodec<>("Description-Qi-Alignment-Yin-Bias", Codec.STRING), (config, value) -> config.QiAlignmentYinBiasDesc = value, config -> config.QiAlignmentYinBiasDesc).add()
                .build();
    }

    /**
     * Free-text blurb for the race; it is empty here and filled in by each preset factory.
     */
    private String Description = "";
    // Cultivation realm name (e.g. "BodyRefinement", "GoldenCoreFormation") - resolved via CultivationRealm.fromName
    private String UnlockRealm = "BodyRefinement";

    /**
     * Encoded under Description-Unlock-Realm, so a value decoded from the file replaces this
     * default text.
     */
    private String UnlockRealmDesc = UNLOCK_REALM_DESC;

    /**
     * A percent modifier where 0 means no change; the presets use negative values, such as demon's
     * -10 health, as penalties.
     */
    private float HealthBonusPercent = 0f;

    private float DamageBonusPercent = 0f;

    // Expressed as a percent of Qi gain from any source (e.g. 10 = +10%). 0 = no bonus.
    private float QiGainRatePercentBonus = 0f;

    private String QiGainRatePercentBonusDesc = QI_GAIN_DESC;

    // Expressed as a percent reduction of the realm breakthrough ritual's duration (e.g. 20 = 20% shorter). 0 = no bonus.
    // Clamped at runtime so it can never reduce the duration by more than 90%, no matter how large this number is.
    private float BreakthroughDurationPercentReduction = 0f;

    private String BreakthroughDurationPercentReductionDesc = BREAKTHROUGH_REDUCTION_DESC;

    // Dao-system: percent skew for the Yin/Yang alignment shift of this race's meditation qi.
    // 50 = half of what would have been Yang becomes Yin instead (demonic natures darken absorbed qi). -30 = 30% of
    // would-be Yin becomes Yang (heavenly natures purify it). 0 = neutral.
    private float QiAlignmentYinBiasPercent = 0f;

    private String QiAlignmentYinBiasDesc = YIN_BIAS_DESC;

    /**
     * Receives whatever the spacer keys decode to; on encode each spacer writes a literal single
     * space instead of this field, so the blank lines come back the same whatever the file held.
     */
    private String Space = " ";

    /**
     * Human preset: only Qi gain moves off neutral, to +10, so by the Qi-gain description 100 Qi
     * absorbed becomes 110. The help-text fields keep their constructor defaults because only
     * value fields are assigned.
     */
    public static RaceConfig human() {
        RaceConfig config = new RaceConfig();
        config.Description = "Adaptable and quick to learn. No combat extremes, but Qi flows a little more readily.";
        config.UnlockRealm = "BodyRefinement";
        config.HealthBonusPercent = 0f;
        config.DamageBonusPercent = 0f;
        config.QiGainRatePercentBonus = 10f;
        config.BreakthroughDurationPercentReduction = 0f;
        config.QiAlignmentYinBiasPercent = 0f;
        return config;
    }

    /**
     * Demon preset, gated at GoldenCoreFormation. Its Yin bias of 50 means a meditation shift that
     * would have been 10 Yang splits into 5 Yang and 5 Yin, and its -10 Qi gain turns 100 Qi into
     * 90.
     */
    public static RaceConfig demon() {
        RaceConfig config = new RaceConfig();
        config.Description = "Brutal and battle-hungry. Ferocious in combat, but crude cultivation technique slows their Qi gathering.";
        config.UnlockRealm = "GoldenCoreFormation";
        config.HealthBonusPercent = -10f;
        config.DamageBonusPercent = 25f;
        config.QiGainRatePercentBonus = -10f;
        config.BreakthroughDurationPercentReduction = 0f;
        config.QiAlignmentYinBiasPercent = 50f;
        return config;
    }

    /**
     * Deity preset. Its 20 percent breakthrough reduction turns a 60-second ritual into 48
     * seconds, and its -30 Yin bias turns a would-be shift of 10 Yin into 7 Yin and 3 Yang.
     */
    public static RaceConfig deity() {
        RaceConfig config = new RaceConfig();
        config.Description = "Blessed with a heavenly constitution. Sturdy and swift to break through, though less fierce in a fight.";
        config.UnlockRealm = "GoldenCoreFormation";
        config.HealthBonusPercent = 20f;
        config.DamageBonusPercent = -10f;
        config.QiGainRatePercentBonus = 5f;
        config.BreakthroughDurationPercentReduction = 20f;
        config.QiAlignmentYinBiasPercent = -30f;
        return config;
    }

    public String getDescription() {
        return this.Description;
    }

    public void setDescription(String value) {
        this.Description = value;
    }

    public String getUnlockRealm() {
        return this.UnlockRealm;
    }

    /**
     * Stores the name as given, with no validation here; the field note says it is resolved to a
     * realm through CultivationRealm.fromName.
     */
    public void setUnlockRealm(String value) {
        this.UnlockRealm = value;
    }

    public float getHealthBonusPercent() {
        return this.HealthBonusPercent;
    }

    public void setHealthBonusPercent(float value) {
        this.HealthBonusPercent = value;
    }

    public float getDamageBonusPercent() {
        return this.DamageBonusPercent;
    }

    public void setDamageBonusPercent(float value) {
        this.DamageBonusPercent = value;
    }

    public float getQiGainRatePercentBonus() {
        return this.QiGainRatePercentBonus;
    }

    public void setQiGainRatePercentBonus(float value) {
        this.QiGainRatePercentBonus = value;
    }

    public float getBreakthroughDurationPercentReduction() {
        return this.BreakthroughDurationPercentReduction;
    }

    /**
     * Accepts any float, including values above 100, because this class applies no clamp.
     */
    public void setBreakthroughDurationPercentReduction(float value) {
        this.BreakthroughDurationPercentReduction = value;
    }

    public float getQiAlignmentYinBiasPercent() {
        return this.QiAlignmentYinBiasPercent;
    }

    /**
     * Positive values skew toward Yin and negative ones toward Yang; there is no range check, so
     * values outside -100 to 100 are stored as given.
     */
    public void setQiAlignmentYinBiasPercent(float value) {
        this.QiAlignmentYinBiasPercent = value;
    }
}
