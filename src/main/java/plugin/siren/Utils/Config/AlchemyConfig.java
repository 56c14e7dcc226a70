/*
 * Holds the alchemy pill tuning values and their description texts, and defines the codec that
 * maps each one to a named key in the stored configuration. Codec decoding builds an instance
 * through the no-argument constructor and fills fields through setter lambdas, and encoding reads
 * them back through getter lambdas. ifConfigUpdate compares the name, version and four
 * descriptions with their built-in defaults, overwrites any that differ, and reports whether it
 * changed anything. The numeric pill values pass through untouched and are read and written only
 * through the plain accessors.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class AlchemyConfig {

    /**
     * Each append pairs a key with a codec type, a setter lambda and a getter lambda, so the key
     * strings here are the exact names that appear in the stored data. Description strings are
     * encoded like the numeric settings, so they appear beside the values they describe.
     */
    public static final BuilderCodec<AlchemyConfig> CODEC = BuilderCodec.builder(AlchemyConfig.class, AlchemyConfig::new)
        .append(new KeyedCodec<>("ConfigName", Codec.STRING), (j, s) -> j.ConfigName = s, j -> j.ConfigName).add()
        .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (j, s) -> j.ConfigVersion = s, j -> j.ConfigVersion).add()
        .append(new KeyedCodec<>(" ", Codec.STRING), (j, s) -> j.Space = s, j -> " ").add()
        .append(new KeyedCodec<>("QiPill-Gain-Multiplier", Codec.FLOAT), (j, s) -> j.QiPillGainMultiplier = s, j -> j.QiPillGainMultiplier).add()
        .append(new KeyedCodec<>("QiPill-Duration-Seconds", Codec.FLOAT), (j, s) -> j.QiPillDurationSeconds = s, j -> j.QiPillDurationSeconds).add()
        .append(new KeyedCodec<>("Description-QiPill", Codec.STRING), (j, s) -> j.QiPillDesc = s, j -> j.QiPillDesc).add()
        .append(new KeyedCodec<>("ClarityPill-Ritual-Speed-Multiplier", Codec.FLOAT), (j, s) -> j.ClarityPillRitualSpeedMultiplier = s, j -> j.ClarityPillRitualSpeedMultiplier).add()
        .append(new KeyedCodec<>("ClarityPill-Duration-Seconds", Codec.FLOAT), (j, s) -> j.ClarityPillDurationSeconds = s, j -> j.ClarityPillDurationSeconds).add()
        .append(new KeyedCodec<>("Description-ClarityPill", Codec.STRING), (j, s) -> j.ClarityPillDesc = s, j -> j.ClarityPillDesc).add()
        .append(new KeyedCodec<>("WardPill-Shield-Charges", Codec.INTEGER), (j, s) -> j.WardPillShieldCharges = s, j -> j.WardPillShieldCharges).add()
        .append(new KeyedCodec<>("WardPill-Max-Stored-Charges", Codec.INTEGER), (j, s) -> j.WardPillMaxStoredCharges = s, j -> j.WardPillMaxStoredCharges).add()
        .append(new KeyedCodec<>("Description-WardPill", Codec.STRING), (j, s) -> j.WardPillDesc = s, j -> j.WardPillDesc).add()
        .append(new KeyedCodec<>("ClearMindPill-Charges", Codec.INTEGER), (j, s) -> j.ClearMindPillCharges = s, j -> j.ClearMindPillCharges).add()
        .append(new KeyedCodec<>("ClearMindPill-Max-Stored-Charges", Codec.INTEGER), (j, s) -> j.ClearMindPillMaxStoredCharges = s, j -> j.ClearMindPillMaxStoredCharges).add()
        .append(new KeyedCodec<>("Description-ClearMindPill", Codec.STRING), (j, s) -> j.ClearMindPillDesc = s, j -> j.ClearMindPillDesc).add()
        .build();

    /**
     * ifConfigUpdate compares ConfigName against this default and restores it when they differ.
     */
    private String ConfigNameDefault = "Alchemy Config";
    private String ConfigName = this.ConfigNameDefault;

    /**
     * The version is only ever raised. A loaded version of 1 becomes 2 and ifConfigUpdate reports
     * a change, while a loaded version of 5 stays at 5 and is not reported.
     */
    private final int ConfigVersionDefault = 2;
    private int ConfigVersion = this.ConfigVersionDefault;

    /**
     * ifConfigUpdate does not check the numeric pill settings, so values edited in the stored data
     * keep their edited values through it.
     */
    private float QiPillGainMultiplier = 1.5F;
    private float QiPillDurationSeconds = 300.0F;
    /**
     * Each description has a separate Default copy so that ifConfigUpdate has a fixed text to
     * compare against. A description edited in the stored data is replaced with the built-in text
     * on the next ifConfigUpdate call.
     */
    private String QiPillDescDefault = "The Qi Gathering Pill multiplies every source of cultivation Qi (meditation drain and absorbed cores) by QiPill-Gain-Multiplier for QiPill-Duration-Seconds after consumption. Re-consuming refreshes the timer.";
    private String QiPillDesc = this.QiPillDescDefault;

    private float ClarityPillRitualSpeedMultiplier = 0.75F;
    private float ClarityPillDurationSeconds = 300.0F;
    private String ClarityPillDescDefault = "The Clarity Pill multiplies breakthrough/advancement ritual durations by ClarityPill-Ritual-Speed-Multiplier (below 1 = faster) for ClarityPill-Duration-Seconds after consumption. Stacks multiplicatively with race and skill tree ritual-speed bonuses.";
    private String ClarityPillDesc = this.ClarityPillDescDefault;

    private int WardPillShieldCharges = 1;
    private int WardPillMaxStoredCharges = 3;
    private String WardPillDescDefault = "Each Tribulation Ward Pill banks WardPill-Shield-Charges shield charge(s), up to WardPill-Max-Stored-Charges stored at once. Every charge fully negates the damage of one tribulation lightning strike (the bolt still falls). Charges persist until used.";
    private String WardPillDesc = this.WardPillDescDefault;

    private int ClearMindPillCharges = 1;
    private int ClearMindPillMaxStoredCharges = 3;
    private String ClearMindPillDescDefault = "Each Clear-Mind Pill banks ClearMindPill-Charges charge(s), up to ClearMindPill-Max-Stored-Charges stored at once. Every charge holds the cultivator's composure through one Heart-Devil Trial pulse (that pulse drains no composure, though the inner demon still appears). Charges persist until used.";
    private String ClearMindPillDesc = this.ClearMindPillDescDefault;

    private String Space = " ";

    /**
     * The checks run one after another and none returns early, so a single call restores every
     * stale field at once. The comparisons use equalsIgnoreCase, so a name or description that
     * differs from its default only in letter case counts as matching and is kept as loaded. For
     * example, "alchemy config" is left unchanged.
     */
    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if (!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
            configUpdated = true;
            this.ConfigName = this.ConfigNameDefault;
        }
        // A greater-than test, not an inequality, so a stored version newer than the default is
        // left as it is.
        if (this.ConfigVersionDefault > this.ConfigVersion) {
            configUpdated = true;
            this.ConfigVersion = this.ConfigVersionDefault;
        }
        if (!this.QiPillDesc.equalsIgnoreCase(this.QiPillDescDefault)) {
            configUpdated = true;
            this.QiPillDesc = this.QiPillDescDefault;
        }
        if (!this.ClarityPillDesc.equalsIgnoreCase(this.ClarityPillDescDefault)) {
            configUpdated = true;
            this.ClarityPillDesc = this.ClarityPillDescDefault;
        }
        if (!this.WardPillDesc.equalsIgnoreCase(this.WardPillDescDefault)) {
            configUpdated = true;
            this.WardPillDesc = this.WardPillDescDefault;
        }
        if (!this.ClearMindPillDesc.equalsIgnoreCase(this.ClearMindPillDescDefault)) {
            configUpdated = true;
            this.ClearMindPillDesc = this.ClearMindPillDescDefault;
        }
        // Returns true if at least one of the six checks overwrote a field, and false when
        // everything already matched.
        return configUpdated;
    }

    /**
     * The setters store their argument as given, with no clamping or range check, so zero or
     * negative multipliers and durations are accepted unchanged.
     */
    public float getQiPillGainMultiplier() { return this.QiPillGainMultiplier; }
    public void setQiPillGainMultiplier(float v) { this.QiPillGainMultiplier = v; }
    public float getQiPillDurationSeconds() { return this.QiPillDurationSeconds; }
    public void setQiPillDurationSeconds(float v) { this.QiPillDurationSeconds = v; }

    public float getClarityPillRitualSpeedMultiplier() { return this.ClarityPillRitualSpeedMultiplier; }
    public void setClarityPillRitualSpeedMultiplier(float v) { this.ClarityPillRitualSpeedMultiplier = v; }
    public float getClarityPillDurationSeconds() { return this.ClarityPillDurationSeconds; }
    public void setClarityPillDurationSeconds(float v) { this.ClarityPillDurationSeconds = v; }

    /**
     * Nothing here ties a pill's per-use charges to its max stored charges. For example, setting
     * the per-use charges to 5 while the max stays at 3 is accepted by these setters.
     */
    public int getWardPillShieldCharges() { return this.WardPillShieldCharges; }
    public void setWardPillShieldCharges(int v) { this.WardPillShieldCharges = v; }
    public int getWardPillMaxStoredCharges() { return this.WardPillMaxStoredCharges; }
    public void setWardPillMaxStoredCharges(int v) { this.WardPillMaxStoredCharges = v; }

    public int getClearMindPillCharges() { return this.ClearMindPillCharges; }
    public void setClearMindPillCharges(int v) { this.ClearMindPillCharges = v; }
    public int getClearMindPillMaxStoredCharges() { return this.ClearMindPillMaxStoredCharges; }
    public void setClearMindPillMaxStoredCharges(int v) { this.ClearMindPillMaxStoredCharges = v; }
}
