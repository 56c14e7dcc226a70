/*
 * Stores one bound spirit beast per entity: its species role id, cultivation realm and stage, and
 * xp, plus a runtime reference to the beast entity. An empty species id means no beast. bind and
 * release both reset progression to the first realm and stage, zero the xp and drop the reference.
 * Realm and stage are kept as enum ordinals so CODEC can save them as integers, and they are
 * turned back into enums through CultivationRealm.get and CultivationStage.get. The reference is
 * outside CODEC, so a decoded instance has none and isSummoned reports false until setBeastRef is
 * called.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;

public class SpiritBeastComponent implements Component<EntityStore> {

    public static final BuilderCodec<SpiritBeastComponent> CODEC = BuilderCodec.builder(
                    SpiritBeastComponent.class,
                    SpiritBeastComponent::new
            )
            .append(new KeyedCodec<>("SpeciesRoleId", Codec.STRING),
                    (component, value) -> component.speciesRoleId = value,
                    component -> component.speciesRoleId)
            .add()
            .append(new KeyedCodec<>("Realm", Codec.INTEGER),
                    (component, value) -> component.realm = value,
                    component -> component.realm)
            .add()
            .append(new KeyedCodec<>("Stage", Codec.INTEGER),
                    (component, value) -> component.stage = value,
                    component -> component.stage)
            .add()
            .append(new KeyedCodec<>("Xp", Codec.FLOAT),
                    (component, value) -> component.xp = value,
                    component -> component.xp)
            .add()
            .build();

    /**
     * The empty string is the no-beast marker tested by hasBeast.
     */
    private String speciesRoleId = "";
    /**
     * Holds a CultivationRealm ordinal, just as stage holds a CultivationStage ordinal.
     */
    private int realm;
    private int stage;
    private float xp;

    @Nullable
    private Ref<EntityStore> beastRef;

    public static ComponentType<EntityStore, SpiritBeastComponent> getComponentType() {
        return Cultivation.get().getSpiritBeastComponentType();
    }

    public boolean hasBeast() {
        return !speciesRoleId.isEmpty();
    }

    public String getSpeciesRoleId() {
        return speciesRoleId;
    }

    /**
     * Binding a different species discards the previous beast's progress and its entity reference.
     */
    public void bind(String speciesRoleId) {
        this.speciesRoleId = speciesRoleId;
        this.realm = CultivationRealm.BODY_REFINEMENT.ordinal();
        this.stage = CultivationStage.EARLY.ordinal();
        this.xp = 0.0f;
        this.beastRef = null;
    }

    public void release() {
        this.speciesRoleId = "";
        this.realm = CultivationRealm.BODY_REFINEMENT.ordinal();
        this.stage = CultivationStage.EARLY.ordinal();
        this.xp = 0.0f;
        this.beastRef = null;
    }

    public CultivationRealm getRealm() {
        return CultivationRealm.get(realm);
    }

    public void setRealm(CultivationRealm realm) {
        this.realm = realm.ordinal();
    }

    public CultivationStage getStage() {
        return CultivationStage.get(stage);
    }

    public void setStage(CultivationStage stage) {
        this.stage = stage.ordinal();
    }

    public float getXp() {
        return xp;
    }

    public void setXp(float xp) {
        this.xp = xp;
    }

    public void addXp(float amount) {
        // Has no cap and no level-up handling here; xp only accumulates.
        this.xp += amount;
    }

    public int getGlobalLevel() {
        // Flattens realm and stage into one index: each realm spans as many levels as
        // CultivationStage has values, so realm 0 stage 0 gives 0, and realm 1 stage 0 gives the
        // stage count.
        return realm * CultivationStage.values().length + stage;
    }

    @Nullable
    public Ref<EntityStore> getBeastRef() {
        return beastRef;
    }

    public void setBeastRef(@Nullable Ref<EntityStore> beastRef) {
        this.beastRef = beastRef;
    }

    public boolean isSummoned() {
        // Needs both a stored reference and one that reports itself valid, so a stored ref that no
        // longer reports valid counts as not summoned.
        return beastRef != null && beastRef.isValid();
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        // The copy shares the same Ref object as the original.
        SpiritBeastComponent copy = new SpiritBeastComponent();
        copy.speciesRoleId = speciesRoleId;
        copy.realm = realm;
        copy.stage = stage;
        copy.xp = xp;
        copy.beastRef = beastRef;
        return copy;
    }
}
