/*
 * Holds whether an entity is in sword flight and a reference to its mount entity; the two fields
 * are set independently, and clone copies both.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

/**
 * Sword flight state. {@link #mountRef} references the mount entity. This
 * component has no codec, so it is not persisted.
 */
public class SwordFlightComponent implements Component<EntityStore> {

    /**
     * Not linked to mountRef: setFlying and setMountRef are separate calls, so callers keep the
     * two consistent.
     */
    private boolean flying;

    @Nullable
    private Ref<EntityStore> mountRef;

    public static ComponentType<EntityStore, SwordFlightComponent> getComponentType() {
        return Cultivation.get().getSwordFlightComponentType();
    }

    public SwordFlightComponent() {
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    @Nullable
    public Ref<EntityStore> getMountRef() {
        return mountRef;
    }

    public void setMountRef(@Nullable Ref<EntityStore> mountRef) {
        this.mountRef = mountRef;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        SwordFlightComponent copy = new SwordFlightComponent();
        copy.flying = flying;
        // The copy holds the same Ref instance, not a new one.
        copy.mountRef = mountRef;
        return copy;
    }
}
