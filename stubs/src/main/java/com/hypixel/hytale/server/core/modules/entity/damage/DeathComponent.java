// Stand-in for the Hytale server class DeathComponent, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Put on an entity when its health reaches its minimum; adding it runs the {@link DeathSystems.OnDeathSystem}s. */
public class DeathComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, DeathComponent> TYPE = new ComponentType<>(DeathComponent.class, null, null);

    public static ComponentType<EntityStore, DeathComponent> getComponentType() {
        return TYPE;
    }
}
