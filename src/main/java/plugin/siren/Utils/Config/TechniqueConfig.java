/*
 * Holds the Technique system's settings as an object that the Hytale codec reads and writes. CODEC
 * maps each config key onto a private field, and the fields start at their initializer values,
 * with the rule array taken from each built-in technique's default rule. After loading, a caller
 * can run ifConfigUpdate to reset the name, version and description entries and learn whether
 * anything changed. Game code reads only the master toggle and the rule array, through the two
 * getters.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

import plugin.siren.ECS.Technique.Technique;

public class TechniqueConfig {
    /**
     * Each append pairs a key with a setter and a getter. The " " key's getter returns a literal
     * space, so the decoded Space value never affects what gets encoded. The Techniques key
     * decodes an array element by element through TechniqueRule.CODEC.
     */
    public static final BuilderCodec<TechniqueConfig> CODEC = BuilderCodec.builder(TechniqueConfig.class, TechniqueConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (o, v) -> o.ConfigName = v, o -> o.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (o, v) -> o.ConfigVersion = v, o -> o.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (o, v) -> o.Space = v, o -> " ").add()
            .append(new KeyedCodec<>("Techniques-Enabled", Codec.BOOLEAN), (o, v) -> o.TechniquesEnabled = v, o -> o.TechniquesEnabled).add()
            .append(new KeyedCodec<>("Description-Techniques", Codec.STRING), (o, s) -> o.TechniquesDesc = s, o -> o.TechniquesDesc).add()
            .append(new KeyedCodec<>("Techniques", ArrayCodec.ofBuilderCodec(TechniqueRule.CODEC, TechniqueRule[]::new)), (o, v) -> o.Techniques = v, o -> o.Techniques).add()
            .append(new KeyedCodec<>("Description-Technique-Rules", Codec.STRING), (o, s) -> o.TechniqueRulesDesc = s, o -> o.TechniqueRulesDesc).add()
            .build();

    private String ConfigNameDefault = "Technique Config";
    private String ConfigName = this.ConfigNameDefault;
    /**
     * Being final and compared with greater-than, this default can only raise the stored version.
     * A stored 0 becomes 1, while a stored 3 stays 3.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = this.ConfigVersionDefault;

    // Master toggle for the whole Technique system.
    private boolean TechniquesEnabled = true;
    /**
     * The description defaults are reference text that ifConfigUpdate restores, so any edit to the
     * stored description is replaced on the next check.
     */
    private String TechniquesDescDefault = "Techniques-Enabled is the master toggle for the whole Technique system"
            + " (active cultivation arts built on the Dao system). Set it false to disable every technique at once,"
            + " regardless of the individual rules below.";
    private String TechniquesDesc = TechniquesDescDefault;

    // The techniques themselves - one row per technique (Id + rules + params), filled with the
    // built-in defaults.
    private TechniqueRule[] Techniques = {
            Technique.ONE_STEP_THOUSAND_LI.getDefaultRule(),
            Technique.SWORD_FLYING.getDefaultRule(),
            Technique.SWORD_QI_SLASH.getDefaultRule(),
            Technique.NINE_HEAVENS_THUNDER_PALM.getDefaultRule(),
            Technique.IRON_BODY.getDefaultRule(),
            Technique.CLOUD_STEP.getDefaultRule(),
            Technique.HEALING_PULSE.getDefaultRule(),
            Technique.QI_BARRIER.getDefaultRule(),
            Technique.QI_INFUSION.getDefaultRule()
    };
    private String TechniqueRulesDescDefault = "Each entry is one technique's full rule set. Id must match a built-in technique id."
            + " Enabled toggles just that technique. Dao-Specific + Required-Element (a DaoElement name, e.g. WIND) lock a"
            + " technique to one dao. Elements is a comma-separated list of the DaoElements the technique carries. Damage-Type"
            + " is a DamageCause asset id for damaging techniques (empty = none). Unlock-Realm is the realm required to use it."
            + " Qi-Cost is banked Qi spent per use; Cooldown-Seconds is the real-time cooldown. Params holds technique-specific"
            + " numbers - for One Step, a Thousand Li: BaseDistance blocks, plus DistancePerRealm and DistancePerStage added per"
            + " cultivation realm/stage, capped at MaxDistance.";
    private String TechniqueRulesDesc = TechniqueRulesDescDefault;

    private String Space = " ";

    /**
     * The four checks run independently with no early return, so a single call resets every stale
     * entry. For example, a stored version of 0 plus an edited description both get reset, and the
     * call returns true. The toggle and the Techniques array are never touched here, so tuned
     * rules survive.
     */
    public boolean ifConfigUpdate() {
        boolean updated = false;
        // The comparison ignores case, so a stored "technique config" counts as matching and is
        // left as it is.
        if (!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
            updated = true;
            this.ConfigName = this.ConfigNameDefault;
        }
        if (this.ConfigVersionDefault > this.ConfigVersion) {
            updated = true;
            this.ConfigVersion = this.ConfigVersionDefault;
        }
        if (!this.TechniquesDesc.equalsIgnoreCase(this.TechniquesDescDefault)) {
            updated = true;
            this.TechniquesDesc = this.TechniquesDescDefault;
        }
        if (!this.TechniqueRulesDesc.equalsIgnoreCase(this.TechniqueRulesDescDefault)) {
            updated = true;
            this.TechniqueRulesDesc = this.TechniqueRulesDescDefault;
        }
        return updated;
    }

    public boolean isTechniquesEnabled() {
        return this.TechniquesEnabled;
    }

    /**
     * Returns the field's own array reference, so a caller that writes into it changes this
     * config's rules.
     */
    public TechniqueRule[] getTechniques() {
        return this.Techniques;
    }
}
