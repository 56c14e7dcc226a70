// Stand-in for the Hytale server class Invulnerable, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Marks an entity as invulnerable. */
public class Invulnerable implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Invulnerable> TYPE = new ComponentType<>(Invulnerable.class, null, null);

    public static ComponentType<EntityStore, Invulnerable> getComponentType() {
        return TYPE;
    }
}
