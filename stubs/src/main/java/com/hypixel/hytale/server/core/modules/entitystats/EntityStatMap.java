// Stand-in for the Hytale server class EntityStatMap, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.Modifier;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/** An entity's stats by index (see {@code DefaultEntityStatTypes}): health 100, mana 100, stamina 10, oxygen 100. */
public class EntityStatMap implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EntityStatMap> TYPE = new ComponentType<>(EntityStatMap.class, null, null);

    private final EntityStatValue[] values = {
            new EntityStatValue(0, 100), new EntityStatValue(0, 100), new EntityStatValue(0, 10), new EntityStatValue(0, 100)
    };

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
        return TYPE;
    }

    @Nullable
    public EntityStatValue get(int statIndex) {
        return statIndex >= 0 && statIndex < values.length ? values[statIndex] : null;
    }

    public void addStatValue(int statIndex, float amount) {
        values[statIndex].set(values[statIndex].get() + amount);
    }

    public void putModifier(int statIndex, String key, Modifier modifier) {
        values[statIndex].putModifier(key, modifier);
    }

    public void maximizeStatValue(int statIndex) {
        values[statIndex].set(values[statIndex].getMax());
    }
}
