package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nullable;

import plugin.siren.ECS.Beast.BeastKind;
import plugin.siren.ECS.Dao.DaoElement;

/**
 * One spirit-beast species: which NPC role it is, its {@link BeastKind}, its element (null =
 * neutral), its base taming chance, a minimum cultivator realm ordinal, a relative egg-rarity weight,
 * and a base power multiplier.
 *
 * <p>An entry with a blank role id is ignored by {@code BeastRegistry}.
 */
public class BeastSpecies {
    public static final BuilderCodec<BeastSpecies> CODEC = BuilderCodec.builder(BeastSpecies.class, BeastSpecies::new)
        .append(new KeyedCodec<>("RoleId", Codec.STRING), (j, s) -> j.RoleId = s, j -> j.RoleId).add()
        .append(new KeyedCodec<>("SummonRoleId", Codec.STRING), (j, s) -> j.SummonRoleId = s, j -> j.SummonRoleId).add()
        .append(new KeyedCodec<>("Kind", Codec.STRING), (j, s) -> j.Kind = s, j -> j.Kind).add()
        .append(new KeyedCodec<>("Element", Codec.STRING), (j, s) -> j.Element = s, j -> j.Element).add()
        .append(new KeyedCodec<>("TameChance", Codec.FLOAT), (j, s) -> j.TameChance = s, j -> j.TameChance).add()
        .append(new KeyedCodec<>("MinRealm", Codec.INTEGER), (j, s) -> j.MinRealm = s, j -> j.MinRealm).add()
        .append(new KeyedCodec<>("Power", Codec.FLOAT), (j, s) -> j.Power = s, j -> j.Power).add()
        .append(new KeyedCodec<>("EggWeight", Codec.FLOAT), (j, s) -> j.EggWeight = s, j -> j.EggWeight).add()
        .build();

    /// The NPC role id that marks a creature of this species as tameable.
    private String RoleId = "";
    /// The NPC role used when summoning this species; blank means the species' own role id is used.
    private String SummonRoleId = "";
    private String Kind = BeastKind.GUARDIAN.name();
    /// Element name (DaoElement), or blank/invalid for a neutral species.
    private String Element = DaoElement.WOOD.name();
    private float TameChance = 0.35f;
    /// Minimum {@code CultivationRealm} ordinal required for this species.
    private int MinRealm = 0;
    /// Base power multiplier.
    private float Power = 1f;
    /// Relative rarity weight in egg rolls (0 = never rolled).
    private float EggWeight = 1f;

    public BeastSpecies() {
    }

    public BeastSpecies(String roleId, String summonRoleId, BeastKind kind, DaoElement element,
                        float tameChance, int minRealm, float power, float eggWeight) {
        this.RoleId = roleId;
        this.SummonRoleId = summonRoleId;
        this.Kind = kind.name();
        this.Element = element.name();
        this.TameChance = tameChance;
        this.MinRealm = minRealm;
        this.Power = power;
        this.EggWeight = eggWeight;
    }

    public String getRoleId() {
        return this.RoleId;
    }

    public String getSummonRoleId() {
        return this.SummonRoleId == null || this.SummonRoleId.isBlank() ? this.RoleId : this.SummonRoleId;
    }

    public BeastKind getKind() {
        BeastKind kind = BeastKind.fromName(this.Kind);
        return kind == null ? BeastKind.GUARDIAN : kind;
    }

    @Nullable
    public DaoElement getElement() {
        return DaoElement.fromName(this.Element);
    }

    public float getTameChance() {
        return this.TameChance;
    }

    public int getMinRealm() {
        return this.MinRealm;
    }

    public float getPower() {
        return this.Power;
    }

    public float getEggWeight() {
        return this.EggWeight;
    }

    /// Localization key for this species' display name.
    public String getTranslationKey() {
        return "server.cultivation.beast.species." + this.RoleId;
    }
}
