// Stand-in for the Hytale server resource key (unnamed in the plug-in), written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import java.util.function.Function;

import javax.annotation.Nullable;

/** Key of a per-store resource; with an initial function the resource is made on first use. */
public class ResourceType<ECS, R> {
    @Nullable
    private final Function<Store<ECS>, R> initial;

    public ResourceType() {
        this(null);
    }

    public ResourceType(@Nullable Function<Store<ECS>, R> initial) {
        this.initial = initial;
    }

    @Nullable
    R create(Store<ECS> store) {
        return initial == null ? null : initial.apply(store);
    }
}
