// Stand-in for the Hytale server class DamageModule, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** The damage stages: filter systems run first, then inspect systems. */
public class DamageModule {
    private static final DamageModule INSTANCE = new DamageModule();

    private final SystemGroup<EntityStore> filterDamageGroup = new SystemGroup<>();
    private final SystemGroup<EntityStore> inspectDamageGroup = new SystemGroup<>();

    public static DamageModule get() {
        return INSTANCE;
    }

    public SystemGroup<EntityStore> getFilterDamageGroup() {
        return filterDamageGroup;
    }

    public SystemGroup<EntityStore> getInspectDamageGroup() {
        return inspectDamageGroup;
    }
}
