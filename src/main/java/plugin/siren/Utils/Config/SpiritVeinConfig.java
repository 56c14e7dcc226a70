/*
 * Holds meditation timing, spirit vein capacity and regen, vein tier odds and the Qi absorption
 * item multipliers, and maps each one to a named key in CODEC for reading and writing the stored
 * config. ifConfigUpdate runs after decoding. It restores the name and the four description texts,
 * raises an older version, and reports whether anything changed. Several vein rates, chances and
 * dragon bounds also have setters, so the in-memory instance can be adjusted while running, and
 * later readers of the same instance see the new values.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

/**
 * <p>
 * Holds all of the spirit vein and meditation settings.
 * </p>
 * <p>
 * Every chunk holds a spirit vein: a common, rich or dragon vein, rolled once
 * from the world seed, with its own Qi pool that meditators drain and that
 * slowly regenerates.
 * </p>
 */
public class SpiritVeinConfig {
    /**
     * The absorption modifiers are decoded through ArrayCodec over QiAbsorptionItemModifier.CODEC,
     * so the stored value is a list of objects rather than a string to parse. As in
     * DwellingConfig, the single-space key is read into Space but is always written back as one
     * space.
     */
    public static final BuilderCodec<SpiritVeinConfig> CODEC = BuilderCodec.builder(SpiritVeinConfig.class, SpiritVeinConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()

            // ---- Meditation ----
            .append(new KeyedCodec<>("Meditation-Tick-Interval-Seconds", Codec.FLOAT), (config, value) -> config.MeditationTickIntervalSeconds = value, config -> config.MeditationTickIntervalSeconds).add()
            .append(new KeyedCodec<>("Meditation-Movement-Check-Interval-Seconds", Codec.FLOAT), (config, value) -> config.MeditationMovementCheckIntervalSeconds = value, config -> config.MeditationMovementCheckIntervalSeconds).add()
            .append(new KeyedCodec<>("Meditation-Movement-Cancel-Threshold", Codec.FLOAT), (config, value) -> config.MeditationMovementCancelThreshold = value, config -> config.MeditationMovementCancelThreshold).add()
            .append(new KeyedCodec<>("Description-Meditation", Codec.STRING), (config, value) -> config.MeditationDesc = value, config -> config.MeditationDesc).add()

            // ---- Spirit Veins ----
            .append(new KeyedCodec<>("Spirit-Vein-Min-Qi", Codec.FLOAT), (config, value) -> config.SpiritVeinMinQi = value, config -> config.SpiritVeinMinQi).add()
            .append(new KeyedCodec<>("Spirit-Vein-Max-Qi", Codec.FLOAT), (config, value) -> config.SpiritVeinMaxQi = value, config -> config.SpiritVeinMaxQi).add()
            .append(new KeyedCodec<>("Spirit-Vein-Regen-Per-Second", Codec.FLOAT), (config, value) -> config.SpiritVeinRegenPerSecond = value, config -> config.SpiritVeinRegenPerSecond).add()
            .append(new KeyedCodec<>("Spirit-Vein-Drain-Per-Second", Codec.FLOAT), (config, value) -> config.SpiritVeinDrainPerSecond = value, config -> config.SpiritVeinDrainPerSecond).add()
            .append(new KeyedCodec<>("Spirit-Vein-Drain-Radius-Chunks", Codec.INTEGER), (config, value) -> config.SpiritVeinDrainRadiusChunks = value, config -> config.SpiritVeinDrainRadiusChunks).add()
            .append(new KeyedCodec<>("Description-Spirit-Veins", Codec.STRING), (config, value) -> config.SpiritVeinsDesc = value, config -> config.SpiritVeinsDesc).add()

            // ---- Rich and Dragon Veins ----
            .append(new KeyedCodec<>("Spirit-Vein-Rich-Chance", Codec.FLOAT), (config, value) -> config.SpiritVeinRichChance = value, config -> config.SpiritVeinRichChance).add()
            .append(new KeyedCodec<>("Spirit-Vein-Rich-Min-Qi", Codec.FLOAT), (config, value) -> config.SpiritVeinRichMinQi = value, config -> config.SpiritVeinRichMinQi).add()
            .append(new KeyedCodec<>("Spirit-Vein-Rich-Max-Qi", Codec.FLOAT), (config, value) -> config.SpiritVeinRichMaxQi = value, config -> config.SpiritVeinRichMaxQi).add()
            .append(new KeyedCodec<>("Spirit-Vein-Rich-Regen-Multiplier", Codec.FLOAT), (config, value) -> config.SpiritVeinRichRegenMultiplier = value, config -> config.SpiritVeinRichRegenMultiplier).add()
            .append(new KeyedCodec<>("Spirit-Vein-Dragon-Chance", Codec.FLOAT), (config, value) -> config.SpiritVeinDragonChance = value, config -> config.SpiritVeinDragonChance).add()
            .append(new KeyedCodec<>("Spirit-Vein-Dragon-Min-Qi", Codec.FLOAT), (config, value) -> config.SpiritVeinDragonMinQi = value, config -> config.SpiritVeinDragonMinQi).add()
            .append(new KeyedCodec<>("Spirit-Vein-Dragon-Max-Qi", Codec.FLOAT), (config, value) -> config.SpiritVeinDragonMaxQi = value, config -> config.SpiritVeinDragonMaxQi).add()
            .append(new KeyedCodec<>("Spirit-Vein-Dragon-Regen-Multiplier", Codec.FLOAT), (config, value) -> config.SpiritVeinDragonRegenMultiplier = value, config -> config.SpiritVeinDragonRegenMultiplier).add()
            .append(new KeyedCodec<>("Description-Vein-Tiers", Codec.STRING), (config, value) -> config.VeinTiersDesc = value, config -> config.VeinTiersDesc).add()

            // ---- Qi Absorption Items ----
            .append(new KeyedCodec<>("Qi-Absorption-Item-Modifiers", ArrayCodec.ofBuilderCodec(QiAbsorptionItemModifier.CODEC, QiAbsorptionItemModifier[]::new)), (config, value) -> config.QiAbsorptionItemModifiers = value, config -> config.QiAbsorptionItemModifiers).add()
            .append(new KeyedCodec<>("Description-Qi-Absorption-Items", Codec.STRING), (config, value) -> config.QiAbsorptionItemsDesc = value, config -> config.QiAbsorptionItemsDesc).add()
            .build();

    /**
     * This is read only by ifConfigUpdate, which restores it whenever the stored name differs,
     * ignoring case.
     */
    private String ConfigNameDefault = "Spirit Vein Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * A stored version below this one is raised to it. A higher stored version is left unchanged
     * and reports no update.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * The description says changes to the two intervals take effect only after a server restart.
     * The getters themselves just return the current field. At the defaults, position is checked
     * twice per Qi tick.
     */
    private float MeditationTickIntervalSeconds = 1.0f;
    private float MeditationMovementCheckIntervalSeconds = 0.5f;
    /**
     * This is a distance in blocks from where meditation began. At 1.5, drifting one block away
     * keeps meditation going, while two blocks away ends it.
     */
    private float MeditationMovementCancelThreshold = 1.5f;
    private String MeditationDescDefault = "Meditation gathers Qi every Meditation-Tick-Interval-Seconds. Every Meditation-Movement-Check-Interval-Seconds the cultivator's position is checked, and moving more than Meditation-Movement-Cancel-Threshold blocks away from where meditation began stops it. Changes to the intervals apply after a server restart.";
    private String MeditationDesc = MeditationDescDefault;

    /**
     * These bound a common vein's pool, 100 to 300 Qi at the defaults. The two values are stored
     * independently, so whoever edits them must keep the minimum at or below the maximum.
     */
    private float SpiritVeinMinQi = 100.0f;
    private float SpiritVeinMaxQi = 300.0f;
    /**
     * At the defaults, drain outpaces regen fourfold. A 300-Qi vein drained at 2.0 per second
     * empties in 150 seconds, and it refills from empty at 0.5 per second in 600 seconds.
     */
    private float SpiritVeinRegenPerSecond = 0.5f;
    private float SpiritVeinDrainPerSecond = 2.0f;
    /**
     * The description says the meditator's own chunk is drawn from first, then rings farther out
     * up to this many chunks.
     */
    private int SpiritVeinDrainRadiusChunks = 1;
    private String SpiritVeinsDescDefault = "A common vein holds between Spirit-Vein-Min-Qi and Spirit-Vein-Max-Qi and regains Spirit-Vein-Regen-Per-Second Qi per second. A meditator draws Spirit-Vein-Drain-Per-Second Qi per second (before bonuses), from their own chunk first and then ring by ring out to Spirit-Vein-Drain-Radius-Chunks chunks away.";
    private String SpiritVeinsDesc = SpiritVeinsDescDefault;

    /**
     * These are probabilities from 0 to 1. The description says dragon is rolled first, so at the
     * defaults 2% of chunks are dragon veins, and 10% of the remaining 98% (9.8% overall) are rich
     * veins.
     */
    private float SpiritVeinRichChance = 0.10f;
    private float SpiritVeinRichMinQi = 300.0f;
    private float SpiritVeinRichMaxQi = 800.0f;
    /**
     * At the defaults, rich veins regenerate at 0.5 × 2 = 1.0 Qi per second, and dragon veins at
     * 0.5 × 4 = 2.0.
     */
    private float SpiritVeinRichRegenMultiplier = 2.0f;
    private float SpiritVeinDragonChance = 0.02f;
    /**
     * The rich maximum and the dragon minimum are both 800, so at the defaults the two tiers'
     * ranges meet there without overlapping.
     */
    private float SpiritVeinDragonMinQi = 800.0f;
    private float SpiritVeinDragonMaxQi = 2000.0f;
    private float SpiritVeinDragonRegenMultiplier = 4.0f;
    private String VeinTiersDescDefault = "Each chunk is a dragon vein with Spirit-Vein-Dragon-Chance (0-1), else a rich vein with Spirit-Vein-Rich-Chance (0-1), else a common vein. Rich and dragon veins hold Qi between their own Min-Qi and Max-Qi and regenerate at their Regen-Multiplier times the common rate.";
    private String VeinTiersDesc = VeinTiersDescDefault;

    /**
     * The default list has one entry. Holding Cultivation_SpiritStone multiplies the drawn Qi by
     * 1.25, so a drain of 2.0 per second becomes 2.5.
     */
    private QiAbsorptionItemModifier[] QiAbsorptionItemModifiers = new QiAbsorptionItemModifier[]{
            new QiAbsorptionItemModifier("Cultivation_SpiritStone", 1.25f)
    };
    private String QiAbsorptionItemsDescDefault = "Holding one of these items (ItemId) in the active hotbar slot while meditating multiplies the Qi drawn from the veins by its Multiplier.";
    private String QiAbsorptionItemsDesc = QiAbsorptionItemsDescDefault;

    private String Space = " ";

    /**
     * Each check is independent and runs after decoding. Only the name, the version and the four
     * descriptions are restored; the tunable values are left as they were read. The method returns
     * true if any reset happened.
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

        // The description checks ignore case, so a stored copy that differs only in letter case is
        // kept and does not count as a change.
        if(!MeditationDesc.equalsIgnoreCase(MeditationDescDefault)) {
            configUpdated = true;
            MeditationDesc = MeditationDescDefault;
        }
        if(!SpiritVeinsDesc.equalsIgnoreCase(SpiritVeinsDescDefault)) {
            configUpdated = true;
            SpiritVeinsDesc = SpiritVeinsDescDefault;
        }
        if(!VeinTiersDesc.equalsIgnoreCase(VeinTiersDescDefault)) {
            configUpdated = true;
            VeinTiersDesc = VeinTiersDescDefault;
        }
        if(!QiAbsorptionItemsDesc.equalsIgnoreCase(QiAbsorptionItemsDescDefault)) {
            configUpdated = true;
            QiAbsorptionItemsDesc = QiAbsorptionItemsDescDefault;
        }
        return configUpdated;
    }

    // --- Meditation --------------------------------------------------------

    public float getMeditationTickIntervalSeconds() { return MeditationTickIntervalSeconds; }

    public float getMeditationMovementCheckIntervalSeconds() { return MeditationMovementCheckIntervalSeconds; }

    public float getMeditationMovementCancelThreshold() { return MeditationMovementCancelThreshold; }

    // --- Spirit Veins ------------------------------------------------------

    public float getSpiritVeinMinQi() { return SpiritVeinMinQi; }

    public float getSpiritVeinMaxQi() { return SpiritVeinMaxQi; }

    public float getSpiritVeinRegenPerSecond() { return SpiritVeinRegenPerSecond; }
    /**
     * This setter, like the others in this class, assigns without any range check and changes only
     * this instance. The new value reaches storage only if this instance is encoded again.
     */
    public void setSpiritVeinRegenPerSecond(float value) { SpiritVeinRegenPerSecond = value; }

    public float getSpiritVeinDrainPerSecond() { return SpiritVeinDrainPerSecond; }
    public void setSpiritVeinDrainPerSecond(float value) { SpiritVeinDrainPerSecond = value; }

    public int getSpiritVeinDrainRadiusChunks() { return SpiritVeinDrainRadiusChunks; }

    // --- Rich and Dragon Veins ---------------------------------------------

    public float getSpiritVeinRichChance() { return SpiritVeinRichChance; }
    /**
     * Any float is accepted. A value outside 0 to 1 is stored as given, even though the
     * description treats it as a probability.
     */
    public void setSpiritVeinRichChance(float value) { SpiritVeinRichChance = value; }

    public float getSpiritVeinRichMinQi() { return SpiritVeinRichMinQi; }

    public float getSpiritVeinRichMaxQi() { return SpiritVeinRichMaxQi; }

    public float getSpiritVeinRichRegenMultiplier() { return SpiritVeinRichRegenMultiplier; }
    public void setSpiritVeinRichRegenMultiplier(float value) { SpiritVeinRichRegenMultiplier = value; }

    public float getSpiritVeinDragonChance() { return SpiritVeinDragonChance; }
    public void setSpiritVeinDragonChance(float value) { SpiritVeinDragonChance = value; }

    public float getSpiritVeinDragonMinQi() { return SpiritVeinDragonMinQi; }
    /**
     * Only the dragon bounds have setters. The common and rich bounds change only through the
     * stored config.
     */
    public void setSpiritVeinDragonMinQi(float value) { SpiritVeinDragonMinQi = value; }

    public float getSpiritVeinDragonMaxQi() { return SpiritVeinDragonMaxQi; }
    public void setSpiritVeinDragonMaxQi(float value) { SpiritVeinDragonMaxQi = value; }

    public float getSpiritVeinDragonRegenMultiplier() { return SpiritVeinDragonRegenMultiplier; }
    public void setSpiritVeinDragonRegenMultiplier(float value) { SpiritVeinDragonRegenMultiplier = value; }

    // --- Qi Absorption Items -----------------------------------------------

    public QiAbsorptionItemModifier[] getQiAbsorptionItemModifiers() { return QiAbsorptionItemModifiers; }
}
