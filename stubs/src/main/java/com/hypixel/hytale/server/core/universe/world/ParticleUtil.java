// Stand-in for the Hytale server class ParticleUtil, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3d;

/** Particle effects; the stand-in shows none. */
public final class ParticleUtil {
    private ParticleUtil() {
    }

    public static void spawnParticleEffect(String particleId, Vector3d position, ComponentAccessor<EntityStore> accessor) {
    }

    public static void spawnParticleEffect(String particleId, Vector3d position, float yaw, float pitch, float roll,
                                           float scale, float duration, ComponentAccessor<EntityStore> accessor) {
    }
}
