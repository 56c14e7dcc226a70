// Stand-in for the Hytale server class TransformComponent, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/** Where an entity is and which way its body faces. */
public class TransformComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, TransformComponent> TYPE = new ComponentType<>(TransformComponent.class, null, null);

    private final Vector3d position;
    private final Rotation3f rotation;

    public TransformComponent(Vector3d position, Rotation3f rotation) {
        this.position = new Vector3d(position);
        this.rotation = rotation;
    }

    public static ComponentType<EntityStore, TransformComponent> getComponentType() {
        return TYPE;
    }

    public Vector3d getPosition() {
        return position;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    public void teleportPosition(Vector3d position) {
        this.position.set(position);
    }
}
