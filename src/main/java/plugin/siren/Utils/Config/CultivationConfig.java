/*
 * Holds the tunable numbers for cultivation progression (the Qi requirement curve, the realm
 * breakthrough multiplier, and the per-level health and damage bonuses), plus a codec that maps
 * each one to a named key in the serialized config. The codec builds an instance through the
 * no-argument constructor and then applies each decoded key through its setter lambda.
 * ifConfigUpdate works on an already decoded object: it restores the fixed name and description
 * texts, applies version migrations, and reports whether anything changed. Public accessors cover
 * only the numeric values.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class CultivationConfig {

    /**
     * Each append pairs a key with a setter lambda used on decode and a getter lambda used on
     * encode. The " " and "  " keys are spacer entries whose getters always return a literal
     * single space rather than the field. The second spacer uses two spaces so its key differs
     * from the first.
     */
    public static final BuilderCodec<CultivationConfig> CODEC = BuilderCodec.builder(CultivationConfig.class, CultivationConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()
            .append(new KeyedCodec<>("Base-Qi-Requirement", Codec.FLOAT), (config, value) -> config.BaseQiRequirement = value, config -> config.BaseQiRequirement).add()
            .append(new KeyedCodec<>("Description-Base-Qi-Requirement", Codec.STRING), (config, value) -> config.BaseQiRequirementDesc = value, config -> config.BaseQiRequirementDesc).add()
            .append(new KeyedCodec<>("Substage-Growth-Rate", Codec.FLOAT), (config, value) -> config.SubstageGrowthRate = value, config -> config.SubstageGrowthRate).add()
            .append(new KeyedCodec<>("Realm-Base-Multiplier", Codec.FLOAT), (config, value) -> config.RealmBaseMultiplier = value, config -> config.RealmBaseMultiplier).add()
            .append(new KeyedCodec<>("Realm-Breakthrough-Multiplier", Codec.FLOAT), (config, value) -> config.RealmBreakthroughMultiplier = value, config -> config.RealmBreakthroughMultiplier).add()
            .append(new KeyedCodec<>("Description-Realm-Breakthrough-Multiplier", Codec.STRING), (config, value) -> config.RealmBreakthroughMultiplierDesc = value, config -> config.RealmBreakthroughMultiplierDesc).add()
            .append(new KeyedCodec<>("  ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()
            .append(new KeyedCodec<>("Health-Bonus-Per-Level", Codec.FLOAT), (config, value) -> config.HealthPerLevel = value, config -> config.HealthPerLevel).add()
            .append(new KeyedCodec<>("Damage-Percent-Bonus-Per-Level", Codec.FLOAT), (config, value) -> config.DamagePercentPerLevel = value, config -> config.DamagePercentPerLevel).add()
            .build();

    // --- Top Config Info ---
    private String ConfigNameDefault = "Cultivation Config";
    /**
     * ifConfigUpdate compares a loaded name with this default, ignoring case, and replaces it when
     * it differs, so an edited name does not survive.
     */
    private String ConfigName = ConfigNameDefault;

    private final int ConfigVersionDefault = 4;
    private int ConfigVersion = ConfigVersionDefault;

    // --- Qi Requirement Formula ---
    private float BaseQiRequirement = 175.0f;
    private String BaseQiRequirementDescDefault = "The amount of Qi needed to advance from the very first sub-stage (Body Refinement, Early-Stage). Every other requirement in the curve scales off of this base number.";
    /**
     * Reset to the default whenever it differs beyond letter case, so edits to this text in the
     * file are overwritten and only the default wording here has lasting effect.
     */
    private String BaseQiRequirementDesc = BaseQiRequirementDescDefault;
    private float SubstageGrowthRate = 1.55f;
    private float RealmBaseMultiplier = 4.25f;

    // --- Realm Breakthroughs ---
    // A single extra multiplier applied ONLY to the Qi cost of a realm
    // breakthrough (Peak -> next realm's Early-Stage), stacked on top of
    // the normal substage/realm curve above.
    private float RealmBreakthroughMultiplier = 5.5f;
    private String RealmBreakthroughMultiplierDescDefault = "An extra multiplier applied only to the Qi cost of a realm breakthrough (Peak -> the next realm's Early-Stage), on top of the normal curve - this is what makes realm breakthroughs feel like a much bigger deal than a sub-stage advancement.";
    private String RealmBreakthroughMultiplierDesc = RealmBreakthroughMultiplierDescDefault;

    // --- Stat Bonuses ---
    private float HealthPerLevel = 4.0f;
    private float DamagePercentPerLevel = 2.0f;

    /**
     * Receives whatever the spacer keys decode to; nothing reads it, and encoding writes a literal
     * space instead.
     */
    private String Space = " ";

    /**
     * Returns true when at least one field was rewritten, and false when the decoded object
     * already matched.
     */
    public boolean ifConfigUpdate()
    {
        boolean configUpdated = false;

        if(!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
            configUpdated = true;
            this.ConfigName = this.ConfigNameDefault;
        }

        // Each version gets its own `if`, not an `else if` chain: an
        // old-enough config walks through *every* pending migration in
        // order (v2 -> v3 -> v4). The version number is then bumped to
        // the current version below.
        if(this.ConfigVersion < 3) {
            // Worked trace: a version 2 file gets all four curve values reset here, with
            // RealmBreakthroughMultiplier at 6.5. The next block then lowers that multiplier to
            // 5.5, and the version block raises ConfigVersion to 4. A version 3 file skips this
            // block and only has the multiplier set to 5.5. Hand-tuned curve values in a pre-3
            // file are lost.
            configUpdated = true;
            this.BaseQiRequirement = 175.0f;
            this.SubstageGrowthRate = 1.55f;
            this.RealmBaseMultiplier = 4.25f;
            this.RealmBreakthroughMultiplier = 6.5f;
        }
        if(this.ConfigVersion < 4) {
            configUpdated = true;
            this.RealmBreakthroughMultiplier = 5.5f;
        }
        // A loaded version above the default, such as 5, is left as is and triggers none of the
        // migrations.
        if(this.ConfigVersionDefault > this.ConfigVersion) {
            configUpdated = true;
            this.ConfigVersion = this.ConfigVersionDefault;
        }
        if(!this.BaseQiRequirementDesc.equalsIgnoreCase(this.BaseQiRequirementDescDefault)) {
            configUpdated = true;
            this.BaseQiRequirementDesc = this.BaseQiRequirementDescDefault;
        }
        if(!this.RealmBreakthroughMultiplierDesc.equalsIgnoreCase(this.RealmBreakthroughMultiplierDescDefault)) {
            configUpdated = true;
            this.RealmBreakthroughMultiplierDesc = this.RealmBreakthroughMultiplierDescDefault;
        }

        return configUpdated;
    }

    /**
     * The setters store any float without range checks and leave ConfigVersion alone, so values
     * set on an object still below version 4 would be overwritten by a later ifConfigUpdate.
     */
    public float getBaseQiRequirement() { return BaseQiRequirement; }

    public void setBaseQiRequirement(float value) { this.BaseQiRequirement = value; }

    public float getSubstageGrowthRate() { return SubstageGrowthRate; }

    public void setSubstageGrowthRate(float value) { this.SubstageGrowthRate = value; }

    public float getRealmBaseMultiplier() { return RealmBaseMultiplier; }

    public void setRealmBaseMultiplier(float value) { this.RealmBaseMultiplier = value; }

    public float getRealmBreakthroughMultiplier() { return RealmBreakthroughMultiplier; }

    public void setRealmBreakthroughMultiplier(float value) { this.RealmBreakthroughMultiplier = value; }

    public float getHealthPerLevel() { return HealthPerLevel; }

    public void setHealthPerLevel(float value) { this.HealthPerLevel = value; }

    public float getDamagePercentPerLevel() { return DamagePercentPerLevel; }

    public void setDamagePercentPerLevel(float value) { this.DamagePercentPerLevel = value; }
}
