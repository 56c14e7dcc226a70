// Stand-in for the Hytale server interface ComponentAccessor, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import javax.annotation.Nullable;

/** Reads and writes components; implemented by {@link Store} and {@link CommandBuffer}. */
public interface ComponentAccessor<ECS> {
    @Nullable
    <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type);

    <T extends Component<ECS>> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component);

    <R> R getResource(ResourceType<ECS, R> type);

    ECS getExternalData();
}
