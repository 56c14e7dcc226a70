// Stand-in for the Hytale server interface Component, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

/** Data attached to an entity of a {@link Store}; implementors override {@code clone()}. */
public interface Component<ECS> {
}
