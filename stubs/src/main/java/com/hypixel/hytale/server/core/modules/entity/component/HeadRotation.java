// Stand-in for the Hytale server class HeadRotation, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/** Which way an entity looks (yaw 0 looks towards -Z). */
public class HeadRotation implements Component<EntityStore> {
    private static final ComponentType<EntityStore, HeadRotation> TYPE = new ComponentType<>(HeadRotation.class, null, null);

    private final Rotation3f rotation = new Rotation3f();

    public static ComponentType<EntityStore, HeadRotation> getComponentType() {
        return TYPE;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    public Vector3d getDirection() {
        double cos = Math.cos(rotation.getPitch());
        return new Vector3d(-Math.sin(rotation.getYaw()) * cos, Math.sin(rotation.getPitch()), -Math.cos(rotation.getYaw()) * cos);
    }
}
