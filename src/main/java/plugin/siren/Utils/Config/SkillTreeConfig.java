/*
 * Holds the skill-point and skill-tree settings that the codec reads from and writes back to the
 * config file. It also provides a step that restores the name, version and description entries to
 * this class's defaults. The codec fills the fields when a file is decoded. Callers then run
 * ifConfigUpdate to restore the fixed text, and read the numeric settings through the getters and
 * setters, which the update step leaves untouched.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

// Skill-tree progression rates - how fast a cultivator earns skill points and the global
// stat caps/respec policy. Breakthrough points are granted on top of the advancement points,
// so a single breakthrough can net PointsPerAdvancement + PointsPerBreakthrough points.
public class SkillTreeConfig {

    /**
     * Each entry pairs a file key with a setter lambda used on decode and a getter lambda used on
     * encode; appending entries in this order lays out the written file in the same order, with
     * ConfigName and ConfigVersion first.
     */
    public static final BuilderCodec<SkillTreeConfig> CODEC = BuilderCodec.builder(SkillTreeConfig.class, SkillTreeConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (cfg, value) -> cfg.ConfigName = value, cfg -> cfg.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (cfg, value) -> cfg.ConfigVersion = value, cfg -> cfg.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (cfg, value) -> cfg.Space = value, cfg -> " ").add()

            .append(new KeyedCodec<>("Points-Per-Advancement", Codec.INTEGER), (cfg, value) -> cfg.PointsPerAdvancement = value, cfg -> cfg.PointsPerAdvancement).add()
            .append(new KeyedCodec<>("Description-Points-Per-Advancement", Codec.STRING), (cfg, value) -> cfg.PointsPerAdvancementDesc = value, cfg -> cfg.PointsPerAdvancementDesc).add()
            .append(new KeyedCodec<>("Points-Per-Breakthrough", Codec.INTEGER), (cfg, value) -> cfg.PointsPerBreakthrough = value, cfg -> cfg.PointsPerBreakthrough).add()
            .append(new KeyedCodec<>("Description-Points-Per-Breakthrough", Codec.STRING), (cfg, value) -> cfg.PointsPerBreakthroughDesc = value, cfg -> cfg.PointsPerBreakthroughDesc).add()
            .append(new KeyedCodec<>("Qi-Cost-Reduction-Cap-Percent", Codec.FLOAT), (cfg, value) -> cfg.QiCostReductionCapPercent = value, cfg -> cfg.QiCostReductionCapPercent).add()
            .append(new KeyedCodec<>("Description-Qi-Cost-Reduction-Cap", Codec.STRING), (cfg, value) -> cfg.QiCostReductionCapDesc = value, cfg -> cfg.QiCostReductionCapDesc).add()
            .append(new KeyedCodec<>("Respec-Enabled", Codec.BOOLEAN), (cfg, value) -> cfg.RespecEnabled = value, cfg -> cfg.RespecEnabled).add()
            .append(new KeyedCodec<>("Description-Respec-Enabled", Codec.STRING), (cfg, value) -> cfg.RespecEnabledDesc = value, cfg -> cfg.RespecEnabledDesc).add()
            .build();

    /**
     * This is the newest layout version known to the class; ifConfigUpdate compares a decoded
     * ConfigVersion against it, so it must be raised whenever the default text or keys change in a
     * way that loaded files should pick up.
     */
    private final int ConfigVersionDefault = 2;

    private String ConfigNameDefault = "Skill Tree Config";
    private String ConfigName = ConfigNameDefault;
    private int ConfigVersion = ConfigVersionDefault;
    /**
     * Backs the blank " " key, which only spaces out the written file; decoding may store any
     * string here, but encoding always writes a single space, so the value read back is never
     * reused.
     */
    private String Space = " ";

    private int PointsPerAdvancement = 1;
    private String PointsPerAdvancementDescDefault = "Skill points granted every time a player completes a regular sub-stage advancement (not a realm breakthrough - see Points-Per-Breakthrough for that).";
    private String PointsPerAdvancementDesc = PointsPerAdvancementDescDefault;

    private int PointsPerBreakthrough = 2;
    private String PointsPerBreakthroughDescDefault = "Extra skill points granted, on top of Points-Per-Advancement, when a player breaks through into a new realm (Peak -> the next realm's Early-Stage).";
    private String PointsPerBreakthroughDesc = PointsPerBreakthroughDescDefault;

    /**
     * Stored as a whole percent (40 means 40%), not as a 0-1 fraction.
     */
    private float QiCostReductionCapPercent = 40f;
    private String QiCostReductionCapDescDefault = "The tier-8 Qi Cost Reduction skill stat is clamped to this total percent, no matter how many capstones grant it - keeps rank-up Qi requirements from collapsing.";
    private String QiCostReductionCapDesc = QiCostReductionCapDescDefault;

    private boolean RespecEnabled = true;
    private String RespecEnabledDescDefault = "If true, players can run /cultivation respec to clear their entire skill tree and get every spent point refunded. Set false to make skill choices permanent (admins can still grant extra points).";
    private String RespecEnabledDesc = RespecEnabledDescDefault;

    /**
     * Restores ConfigName and every description to its default and lifts an older ConfigVersion,
     * leaving all numeric and boolean settings as loaded; it returns true if at least one field
     * was overwritten. Each stored string must be non-null, because equalsIgnoreCase is called on
     * it.
     */
    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if (!ConfigName.equalsIgnoreCase(ConfigNameDefault)) {configUpdated = true;ConfigName = ConfigNameDefault;}
        // The version only ever moves up: a file at version 1 is raised to 2 and reported as
        // updated, while a file at version 3 keeps 3 and causes no change.
        if (ConfigVersionDefault > ConfigVersion) {configUpdated = true;ConfigVersion = ConfigVersionDefault;}
        // The comparisons ignore case, so a description that differs from its default only in
        // capital letters counts as unchanged and is kept as written.
        if (!PointsPerAdvancementDesc.equalsIgnoreCase(PointsPerAdvancementDescDefault)) {configUpdated = true;PointsPerAdvancementDesc = PointsPerAdvancementDescDefault;}
        if (!PointsPerBreakthroughDesc.equalsIgnoreCase(PointsPerBreakthroughDescDefault)) {configUpdated = true;PointsPerBreakthroughDesc = PointsPerBreakthroughDescDefault;}
        if (!QiCostReductionCapDesc.equalsIgnoreCase(QiCostReductionCapDescDefault)) {configUpdated = true;QiCostReductionCapDesc = QiCostReductionCapDescDefault;}
        if (!RespecEnabledDesc.equalsIgnoreCase(RespecEnabledDescDefault)) {configUpdated = true;RespecEnabledDesc = RespecEnabledDescDefault;}
        return configUpdated;
    }

    /**
     * With the defaults, an advancement gives 1 point and a breakthrough adds 2 more, so a
     * breakthrough yields 1 + 2 = 3 points in total.
     */
    public int getPointsPerAdvancement() { return PointsPerAdvancement; }
    public void setPointsPerAdvancement(int value) { PointsPerAdvancement = value; }

    public int getPointsPerBreakthrough() { return PointsPerBreakthrough; }
    public void setPointsPerBreakthrough(int value) { PointsPerBreakthrough = value; }

    public float getQiCostReductionCapPercent() { return QiCostReductionCapPercent; }
    public void setQiCostReductionCapPercent(float value) { QiCostReductionCapPercent = value; }

    public boolean isRespecEnabled() { return RespecEnabled; }
}
