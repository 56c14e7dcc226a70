// Stand-in for the Hytale server class Intangible, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Marks an entity as intangible. */
public class Intangible implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Intangible> TYPE = new ComponentType<>(Intangible.class, null, null);

    public static ComponentType<EntityStore, Intangible> getComponentType() {
        return TYPE;
    }
}
