/*
 * Holds the formation settings and maps them to and from a keyed config document through CODEC,
 * where each entry pairs a key with a lambda that stores the decoded value and one that reads it
 * back for encoding. Fields start at built-in values, and the getters and setters give direct
 * access to them. ifConfigUpdate forces the name, the version and the four description texts back
 * to their defaults, and its result tells the caller whether any of them changed. getRadiusChunks
 * chooses one of the three per-type radius fields from a FormationType.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import plugin.siren.ECS.Formation.FormationType;

/**
 * <p>
 * Holds all of the formation settings.
 * </p>
 * <p>
 * A formation anchors to a single chunk plus a square (Chebyshev) radius
 * around it, and is controlled by whichever sect or soloist placed it. These
 * settings govern how big each formation type's area is and what
 * benefit/penalty it carries.
 * </p>
 */
public class FormationConfig {
    /**
     * Each append gives the key used in the document, a setter that writes the decoded value into
     * the matching field, and a getter used when encoding. The blank " " key is the exception: its
     * getter always returns a single space, so whatever is decoded into Space never changes what
     * is written back.
     */
    public static final BuilderCodec<FormationConfig> CODEC = BuilderCodec.builder(FormationConfig.class, FormationConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()

            // ---- General ----
            .append(new KeyedCodec<>("Formations-Enabled", Codec.BOOLEAN), (config, value) -> config.FormationsEnabled = value, config -> config.FormationsEnabled).add()
            .append(new KeyedCodec<>("Max-Formations-Per-Controller", Codec.INTEGER), (config, value) -> config.MaxFormationsPerController = value, config -> config.MaxFormationsPerController).add()
            .append(new KeyedCodec<>("Description-Formations", Codec.STRING), (config, value) -> config.FormationsDesc = value, config -> config.FormationsDesc).add()

            // ---- QI_GATHERING ----
            .append(new KeyedCodec<>("QiGathering-Radius-Chunks", Codec.INTEGER), (config, value) -> config.QiGatheringRadiusChunks = value, config -> config.QiGatheringRadiusChunks).add()
            .append(new KeyedCodec<>("QiGathering-Regen-Multiplier", Codec.FLOAT), (config, value) -> config.QiGatheringRegenMultiplier = value, config -> config.QiGatheringRegenMultiplier).add()
            .append(new KeyedCodec<>("QiGathering-Benefits-Everyone", Codec.BOOLEAN), (config, value) -> config.QiGatheringBenefitsEveryone = value, config -> config.QiGatheringBenefitsEveryone).add()
            .append(new KeyedCodec<>("Description-QiGathering", Codec.STRING), (config, value) -> config.QiGatheringDesc = value, config -> config.QiGatheringDesc).add()

            // ---- WARDING ----
            .append(new KeyedCodec<>("Warding-Radius-Chunks", Codec.INTEGER), (config, value) -> config.WardingRadiusChunks = value, config -> config.WardingRadiusChunks).add()
            .append(new KeyedCodec<>("Warding-Outsider-Regen-Multiplier", Codec.FLOAT), (config, value) -> config.WardingOutsiderRegenMultiplier = value, config -> config.WardingOutsiderRegenMultiplier).add()
            .append(new KeyedCodec<>("Description-Warding", Codec.STRING), (config, value) -> config.WardingDesc = value, config -> config.WardingDesc).add()

            // ---- TRAPPING ----
            .append(new KeyedCodec<>("Trapping-Radius-Chunks", Codec.INTEGER), (config, value) -> config.TrappingRadiusChunks = value, config -> config.TrappingRadiusChunks).add()
            .append(new KeyedCodec<>("Trapping-Interval-Seconds", Codec.FLOAT), (config, value) -> config.TrappingIntervalSeconds = value, config -> config.TrappingIntervalSeconds).add()
            .append(new KeyedCodec<>("Trapping-Damage-Percent-Of-Max-Health", Codec.FLOAT), (config, value) -> config.TrappingDamagePercentOfMaxHealth = value, config -> config.TrappingDamagePercentOfMaxHealth).add()
            .append(new KeyedCodec<>("Trapping-Debuff-Effect", Codec.STRING), (config, value) -> config.TrappingDebuffEffect = value, config -> config.TrappingDebuffEffect).add()
            .append(new KeyedCodec<>("Trapping-Debuff-Duration-Seconds", Codec.FLOAT), (config, value) -> config.TrappingDebuffDurationSeconds = value, config -> config.TrappingDebuffDurationSeconds).add()
            .append(new KeyedCodec<>("Trapping-Lethal", Codec.BOOLEAN), (config, value) -> config.TrappingLethal = value, config -> config.TrappingLethal).add()
            .append(new KeyedCodec<>("Description-Trapping", Codec.STRING), (config, value) -> config.TrappingDesc = value, config -> config.TrappingDesc).add()
            .build();

    /**
     * ifConfigUpdate resets ConfigName to this value, so the name read from the document does not
     * survive that call unless it differs only in letter case.
     */
    private String ConfigNameDefault = "Formation Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * The version only moves upward: ifConfigUpdate raises a stored 0 to 1 and reports a change,
     * but leaves a stored 2 as it is.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean FormationsEnabled = true;
    /**
     * The limit on formations held at once by one sect or soloist, as the Formations description
     * explains; this class only stores it and does not enforce it.
     */
    private int MaxFormationsPerController = 3;
    /**
     * Each ...DescDefault text is the value ifConfigUpdate restores. An edit to a description in
     * the document is overwritten on that call, while a change only in letter case passes the
     * case-insensitive check and is kept.
     */
    private String FormationsDescDefault = "Formations-Enabled is the master toggle. A formation is placed by using its Flag item while standing in a chunk; it anchors to that chunk with a square (Chebyshev) radius. It is controlled by the placer's sect if they are in one, otherwise personally by the placer. Using the same Flag type again on a chunk you already control a formation of that type at removes it. Max-Formations-Per-Controller caps how many a sect (or soloist) may hold at once.";
    private String FormationsDesc = FormationsDescDefault;

    private int QiGatheringRadiusChunks = 2;
    /**
     * The multiplier for controllers' meditation Qi regen inside the radius, or for every
     * meditator when QiGatheringBenefitsEveryone is true; at 1.4, a base gain of 10 becomes 14.
     */
    private float QiGatheringRegenMultiplier = 1.4f;
    private boolean QiGatheringBenefitsEveryone = false;
    private String QiGatheringDescDefault = "A Qi-Gathering formation multiplies meditation Qi regen by QiGathering-Regen-Multiplier for its controllers (its sect's members, or its personal owner) meditating within QiGathering-Radius-Chunks. If QiGathering-Benefits-Everyone is true, any meditator in range benefits.";
    private String QiGatheringDesc = QiGatheringDescDefault;

    private int WardingRadiusChunks = 2;
    /**
     * The multiplier for outsiders' meditation regen inside a warded area; at 0.25, a base gain of
     * 10 becomes 2.5.
     */
    private float WardingOutsiderRegenMultiplier = 0.25f;
    private String WardingDescDefault = "A Warding formation multiplies meditation Qi regen by Warding-Outsider-Regen-Multiplier for OUTSIDERS (anyone who is not a controller) meditating within Warding-Radius-Chunks; controllers are unaffected. Outsiders also cannot place their own formations on a warded chunk.";
    private String WardingDesc = WardingDescDefault;

    private int TrappingRadiusChunks = 1;
    private float TrappingIntervalSeconds = 3.0f;
    /**
     * A percentage rather than a fraction: 4.0 on a target with 200 max health means 8 damage per
     * tick before armor and other reductions.
     */
    private float TrappingDamagePercentOfMaxHealth = 4.0f;
    /**
     * The name of the entity effect applied on each trap tick, kept as a plain string and not
     * resolved here.
     */
    private String TrappingDebuffEffect = "Root";
    private float TrappingDebuffDurationSeconds = 2.5f;
    /**
     * When false, the Trapping description says a tick leaves the target with a sliver of health
     * instead of killing it.
     */
    private boolean TrappingLethal = false;
    private String TrappingDescDefault = "A Trapping formation, every Trapping-Interval-Seconds, roots (via the Trapping-Debuff-Effect entity effect for Trapping-Debuff-Duration-Seconds) and damages (Trapping-Damage-Percent-Of-Max-Health % of max health, through the normal damage pipeline so armor/reductions apply) any INTRUDER (non-controller) within Trapping-Radius-Chunks. Controllers pass through freely. If Trapping-Lethal is false, a trap tick always leaves at least a sliver of health instead of killing.";
    private String TrappingDesc = TrappingDescDefault;

    /**
     * Takes whatever the " " key decodes to; CODEC does not read this field back when encoding.
     */
    private String Space = " ";

    /**
     * Runs every check, not just the first that fails, so one call brings all six managed fields
     * up to date; the flag is set once when any check fires and is never cleared.
     */
    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if(!ConfigName.equalsIgnoreCase(ConfigNameDefault)) {
            configUpdated = true;
            ConfigName = ConfigNameDefault;
        }
        // A strict greater-than, so an equal or higher stored version counts as no change.
        if(ConfigVersionDefault > ConfigVersion) {
            configUpdated = true;
            ConfigVersion = ConfigVersionDefault;
        }

        // The four description checks work alike, each comparing its stored text with its own
        // default.
        if(!FormationsDesc.equalsIgnoreCase(FormationsDescDefault)) {
            configUpdated = true;
            FormationsDesc = FormationsDescDefault;
        }
        if(!QiGatheringDesc.equalsIgnoreCase(QiGatheringDescDefault)) {
            configUpdated = true;
            QiGatheringDesc = QiGatheringDescDefault;
        }
        if(!WardingDesc.equalsIgnoreCase(WardingDescDefault)) {
            configUpdated = true;
            WardingDesc = WardingDescDefault;
        }
        if(!TrappingDesc.equalsIgnoreCase(TrappingDescDefault)) {
            configUpdated = true;
            TrappingDesc = TrappingDescDefault;
        }
        // True means at least one managed field was replaced with its default, which the caller
        // can use to decide whether the stored settings have changed.
        return configUpdated;
    }

    // --- General ----------------------------------------------------------

    public boolean isFormationsEnabled() { return FormationsEnabled; }
    /**
     * The setters store values as given, with no range checks, so a negative radius or a zero
     * interval is kept just as passed.
     */
    public void setFormationsEnabled(boolean value) { FormationsEnabled = value; }

    public int getMaxFormationsPerController() { return MaxFormationsPerController; }
    public void setMaxFormationsPerController(int value) { MaxFormationsPerController = value; }

    // --- QI_GATHERING -------------------------------------------------------

    public int getQiGatheringRadiusChunks() { return QiGatheringRadiusChunks; }
    /**
     * The radius read back here is also the one getRadiusChunks returns for QI_GATHERING.
     */
    public void setQiGatheringRadiusChunks(int value) { QiGatheringRadiusChunks = value; }

    public float getQiGatheringRegenMultiplier() { return QiGatheringRegenMultiplier; }
    public void setQiGatheringRegenMultiplier(float value) { QiGatheringRegenMultiplier = value; }

    public boolean isQiGatheringBenefitsEveryone() { return QiGatheringBenefitsEveryone; }
    public void setQiGatheringBenefitsEveryone(boolean value) { QiGatheringBenefitsEveryone = value; }

    // --- WARDING -----------------------------------------------------------

    public int getWardingRadiusChunks() { return WardingRadiusChunks; }
    public void setWardingRadiusChunks(int value) { WardingRadiusChunks = value; }

    public float getWardingOutsiderRegenMultiplier() { return WardingOutsiderRegenMultiplier; }
    public void setWardingOutsiderRegenMultiplier(float value) { WardingOutsiderRegenMultiplier = value; }

    // --- TRAPPING -----------------------------------------------------------

    public int getTrappingRadiusChunks() { return TrappingRadiusChunks; }
    /**
     * The Trapping default of 1 is smaller than the other two types' default of 2.
     */
    public void setTrappingRadiusChunks(int value) { TrappingRadiusChunks = value; }

    public float getTrappingIntervalSeconds() { return TrappingIntervalSeconds; }
    /**
     * The time in seconds between trap ticks; the value is stored as passed.
     */
    public void setTrappingIntervalSeconds(float value) { TrappingIntervalSeconds = value; }

    public float getTrappingDamagePercentOfMaxHealth() { return TrappingDamagePercentOfMaxHealth; }
    public void setTrappingDamagePercentOfMaxHealth(float value) { TrappingDamagePercentOfMaxHealth = value; }

    public String getTrappingDebuffEffect() { return TrappingDebuffEffect; }
    public void setTrappingDebuffEffect(String value) { TrappingDebuffEffect = value; }

    public float getTrappingDebuffDurationSeconds() { return TrappingDebuffDurationSeconds; }
    /**
     * How long, in seconds, the debuff effect lasts after each tick.
     */
    public void setTrappingDebuffDurationSeconds(float value) { TrappingDebuffDurationSeconds = value; }

    public boolean isTrappingLethal() { return TrappingLethal; }
    public void setTrappingLethal(boolean value) { TrappingLethal = value; }

    /**
     * Returns the configured radius (in chunks, Chebyshev/square) for a given
     * formation type.
     */
    public int getRadiusChunks(FormationType type) {
        // A switch expression over the enum with no default branch, so it must cover QI_GATHERING,
        // WARDING and TRAPPING; with the defaults, TRAPPING gives 1 and the other two give 2, and
        // a null type throws NullPointerException.
        return switch (type) {
            case QI_GATHERING -> QiGatheringRadiusChunks;
            case WARDING -> WardingRadiusChunks;
            case TRAPPING -> TrappingRadiusChunks;
        };
    }
}
