package plugin.siren.ECS.Components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

/**
 * Tags a summoned spirit beast with its owner. {@link #ownerRef} references the
 * owning player. This component has no codec, so it is not persisted.
 */
public class BeastOwnerComponent implements Component<EntityStore> {

    @Nullable
    private Ref<EntityStore> ownerRef;

    public static ComponentType<EntityStore, BeastOwnerComponent> getComponentType() {
        return Cultivation.get().getBeastOwnerComponentType();
    }

    public BeastOwnerComponent() {
    }

    /** The owning player's entity, or null when unbound. */
    @Nullable
    public Ref<EntityStore> getOwnerRef() {
        return ownerRef;
    }

    /** Binds the beast to its owning player's entity. */
    public void setOwnerRef(@Nullable Ref<EntityStore> ownerRef) {
        this.ownerRef = ownerRef;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        BeastOwnerComponent copy = new BeastOwnerComponent();
        copy.ownerRef = ownerRef;
        return copy;
    }
}
