/*
 * Holds per-entity HUD preferences: whether the cultivation HUD is shown and where it sits. The
 * position is kept as an enum name string so the codec can persist it as text, and getHudPosition
 * turns it back into a HudPosition, falling back to TOP_RIGHT. Clone goes through the copy
 * constructor.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.HudPosition;

public class CultivationSettingsComponent implements Component<EntityStore> {
    public static final BuilderCodec<CultivationSettingsComponent> CODEC;

    private boolean hudEnabled;
    /** HudPosition name, stored as a string. */
    private String hudPosition;

    public static ComponentType<EntityStore, CultivationSettingsComponent> getComponentType() {
        return Cultivation.get().getCultivationSettingsComponentType();
    }

    /**
     * These defaults stand whenever nothing is loaded: the HUD is on and placed at TOP_RIGHT.
     */
    public CultivationSettingsComponent() {
        this.hudEnabled = true;
        this.hudPosition = HudPosition.TOP_RIGHT.name();
    }

    public CultivationSettingsComponent(CultivationSettingsComponent other) {
        this.hudEnabled = other.hudEnabled;
        this.hudPosition = other.hudPosition;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new CultivationSettingsComponent(this);
    }

    public boolean isHudEnabled() {
        return this.hudEnabled;
    }

    public void setHudEnabled(boolean hudEnabled) {
        this.hudEnabled = hudEnabled;
    }

    @Nonnull
    public HudPosition getHudPosition() {
        // A stored name that HudPosition.fromName does not resolve yields null here, and the
        // getter then falls back to TOP_RIGHT, so callers never receive null, as the @Nonnull
        // contract requires.
        HudPosition position = HudPosition.fromName(this.hudPosition);
        return position != null ? position : HudPosition.TOP_RIGHT;
    }

    public void setHudPosition(@Nonnull HudPosition hudPosition) {
        this.hudPosition = hudPosition.name();
    }

    static {
        // The codec writes the raw string, so a loaded Hud-Position is only interpreted later, by
        // getHudPosition.
        CODEC = BuilderCodec.<CultivationSettingsComponent>builder(CultivationSettingsComponent.class, CultivationSettingsComponent::new)
                .append(new KeyedCodec<>("Hud-Enabled", Codec.BOOLEAN), (c, v) -> c.hudEnabled = v, c -> c.hudEnabled).add()
                .append(new KeyedCodec<>("Hud-Position", Codec.STRING), (c, v) -> c.hudPosition = v, c -> c.hudPosition).add()
                .build();
    }
}
