// Stand-in for the Hytale server class Archetype, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import java.util.Set;

/** The set of component types an entity has. */
public class Archetype<ECS> {
    private final Set<ComponentType<ECS, ?>> types;

    Archetype(Set<ComponentType<ECS, ?>> types) {
        this.types = types;
    }

    public boolean contains(ComponentType<ECS, ?> type) {
        return types.contains(type);
    }
}
