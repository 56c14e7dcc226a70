package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import plugin.siren.ECS.Dao.DaoElement;

/**
 * One technique's full, editable rule set. Row-oriented: all of a technique's settings - the
 * enable flag, dao lock, elements, damage cause, unlock realm, Qi cost, cooldown and its tuning
 * params - sit on one entry so each has its own config row.
 *
 * <p>Elements and DamageType are plain strings in the editor; elements are resolved via
 * {@link DaoElement#fromName}, so the config layer stays plain data.
 */
public class TechniqueRule {

    public static final BuilderCodec<TechniqueRule> CODEC = BuilderCodec.builder(TechniqueRule.class, TechniqueRule::new)
            .append(new KeyedCodec<>("Id", Codec.STRING), (o, v) -> o.Id = v, o -> o.Id).add()
            .append(new KeyedCodec<>("Enabled", Codec.BOOLEAN), (o, v) -> o.Enabled = v, o -> o.Enabled).add()
            .append(new KeyedCodec<>("Dao-Specific", Codec.BOOLEAN), (o, v) -> o.DaoSpecific = v, o -> o.DaoSpecific).add()
            .append(new KeyedCodec<>("Required-Element", Codec.STRING), (o, v) -> o.RequiredElement = v, o -> o.RequiredElement).add()
            .append(new KeyedCodec<>("Elements", Codec.STRING), (o, v) -> o.Elements = v, o -> o.Elements).add()
            .append(new KeyedCodec<>("Damage-Type", Codec.STRING), (o, v) -> o.DamageType = v, o -> o.DamageType).add()
            .append(new KeyedCodec<>("Requires-Manual", Codec.BOOLEAN), (o, v) -> o.RequiresManual = v, o -> o.RequiresManual).add()
            .append(new KeyedCodec<>("Unlock-Realm", Codec.STRING), (o, v) -> o.UnlockRealm = v, o -> o.UnlockRealm).add()
            .append(new KeyedCodec<>("Qi-Cost", Codec.FLOAT), (o, v) -> o.QiCost = v, o -> o.QiCost).add()
            .append(new KeyedCodec<>("Cooldown-Seconds", Codec.FLOAT), (o, v) -> o.CooldownSeconds = v, o -> o.CooldownSeconds).add()
            .append(new KeyedCodec<>("Params", ArrayCodec.ofBuilderCodec(TechniqueParam.CODEC, TechniqueParam[]::new)), (o, v) -> o.Params = v, o -> o.Params).add()
            .build();

    private String Id = "";
    private boolean Enabled = true;
    private boolean DaoSpecific = false;
    private String RequiredElement = "";
    private String Elements = "";
    private String DamageType = "";
    private boolean RequiresManual = false;
    private String UnlockRealm = "QI_CONDENSATION";
    private float QiCost = 0f;
    private float CooldownSeconds = 0f;
    private TechniqueParam[] Params = new TechniqueParam[0];

    /** Required empty public constructor for the codec. */
    public TechniqueRule() {}

    public TechniqueRule(String id, boolean enabled, boolean daoSpecific, String requiredElement,
                         String elements, String damageType, String unlockRealm,
                         float qiCost, float cooldownSeconds, TechniqueParam[] params) {
        this.Id = id;
        this.Enabled = enabled;
        this.DaoSpecific = daoSpecific;
        this.RequiredElement = requiredElement;
        this.Elements = elements;
        this.DamageType = damageType;
        this.UnlockRealm = unlockRealm;
        this.QiCost = qiCost;
        this.CooldownSeconds = cooldownSeconds;
        this.Params = params;
    }

    public String getId() { return this.Id; }
    public boolean isEnabled() { return this.Enabled; }
    public boolean isDaoSpecific() { return this.DaoSpecific; }

    public @Nullable DaoElement getRequiredElement() { return DaoElement.fromName(this.RequiredElement); }

    /** Every recognised dao element named in {@link #Elements}, in order, skipping unknowns and duplicates. */
    public List<DaoElement> getElements() {
        List<DaoElement> out = new ArrayList<>();
        if (this.Elements == null || this.Elements.isBlank()) return out;
        for (String part : this.Elements.split(",")) {
            DaoElement e = DaoElement.fromName(part);
            if (e != null && !out.contains(e)) out.add(e);
        }
        return out;
    }

    /** The configured damage-cause id (may be blank). */
    public String getDamageType() { return this.DamageType == null ? "" : this.DamageType; }

    public boolean isRequiresManual() { return this.RequiresManual; }

    public String getUnlockRealm() { return this.UnlockRealm; }

    public float getQiCost() { return this.QiCost; }
    public float getCooldownSeconds() { return this.CooldownSeconds; }

    /** The tuning value for {@code key}, or {@code fallback} when it isn't in {@link #Params}. */
    public float getParam(String key, float fallback) {
        if (this.Params == null) return fallback;
        for (TechniqueParam p : this.Params) {
            if (p != null && key.equalsIgnoreCase(p.getKey())) return p.getValue();
        }
        return fallback;
    }
}
