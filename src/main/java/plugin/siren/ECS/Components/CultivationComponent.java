/*
 * Holds an entity's cultivation progress as an ECS component. Realm and stage are kept as enum
 * ordinals and turned back into enums on read, qi is a free float, and a positive seclusion start
 * time marks the entity as secluded. The static CODEC persists all four fields, and the copy
 * constructor backs clone so the store can duplicate the component.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;

public class CultivationComponent implements Component<EntityStore> {
    public static final BuilderCodec<CultivationComponent> CODEC;

    /**
     * Stored as an ordinal so the codec can write a plain integer; getRealm maps it back through
     * CultivationRealm.get.
     */
    private int realm;
    private int stage;
    private float qi;
    /**
     * Zero means not in seclusion, since isSecluded treats only a positive value as a start time;
     * ending seclusion means setting it back to 0.
     */
    private long seclusionStartMillis;

    public static ComponentType<EntityStore, CultivationComponent> getComponentType() {
        return Cultivation.get().getCultivationComponentType();
    }

    /**
     * A fresh component starts at BODY_REFINEMENT, EARLY stage, no qi and a seclusion start of 0,
     * so isSecluded is false.
     */
    public CultivationComponent() {
        this.realm = CultivationRealm.BODY_REFINEMENT.ordinal();
        this.stage = CultivationStage.EARLY.ordinal();
        this.qi = 0.0F;
    }

    public CultivationComponent(CultivationComponent other) {
        this.realm = other.realm;
        this.stage = other.stage;
        this.qi = other.qi;
        this.seclusionStartMillis = other.seclusionStartMillis;
    }

    public long getSeclusionStartMillis() {
        return this.seclusionStartMillis;
    }

    public void setSeclusionStartMillis(long millis) {
        this.seclusionStartMillis = millis;
    }

    public boolean isSecluded() {
        return this.seclusionStartMillis > 0L;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new CultivationComponent(this);
    }

    public CultivationRealm getRealm() {
        return CultivationRealm.get(this.realm);
    }

    public void setRealm(CultivationRealm realm) {
        this.realm = realm.ordinal();
    }

    public CultivationStage getStage() {
        return CultivationStage.get(this.stage);
    }

    public void setStage(CultivationStage stage) {
        this.stage = stage.ordinal();
    }

    public float getQi() {
        return this.qi;
    }

    public void setQi(float qi) {
        this.qi = qi;
    }

    /**
     * No clamp or cap is applied, so a negative amount lowers qi and can take it below zero.
     */
    public void addQi(float amount) {
        this.qi += amount;
    }

    static {
            // Each field is assigned directly on load, so stored realm and stage ordinals are
            // resolved only when getRealm or getStage is called.
            CODEC = BuilderCodec.<CultivationComponent>builder(CultivationComponent.class, CultivationComponent::new)
            .append(new KeyedCodec<>("Realm", Codec.INTEGER), (c, v) -> c.realm = v, c -> c.realm).add()
            .append(new KeyedCodec<>("Stage", Codec.INTEGER), (c, v) -> c.stage = v, c -> c.stage).add()
            .append(new KeyedCodec<>("Qi", Codec.FLOAT), (c, v) -> c.qi = v, c -> c.qi).add()
                .append(new KeyedCodec<>("SeclusionStartMillis", Codec.LONG), (c, v) -> c.seclusionStartMillis = v, c -> c.seclusionStartMillis).add().build();
    }
}
