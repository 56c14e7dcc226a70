// Stand-in for the Hytale server class Teleport, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/** A move request: putting it on an entity moves its {@link TransformComponent} at once. */
public class Teleport implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Teleport> TYPE = new ComponentType<>(Teleport.class, null, null);

    private final Vector3d destination;

    private Teleport(Vector3d destination) {
        this.destination = new Vector3d(destination);
    }

    /** A move to {@code destination}; the stand-in keeps the entity's facing, which is what {@code rotation} gives. */
    public static Teleport createForPlayer(Vector3d destination, Rotation3f rotation) {
        return new Teleport(destination);
    }

    @SuppressWarnings("rawtypes")
    public static ComponentType getComponentType() {
        return TYPE;
    }

    public void applyTo(TransformComponent transform) {
        transform.teleportPosition(destination);
    }
}
