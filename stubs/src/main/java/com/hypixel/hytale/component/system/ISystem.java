// Stand-in for the Hytale server system interface (unnamed in the plug-in), written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.query.Query;

/** A system registered with a component registry. */
public interface ISystem<ECS> {
    Query<ECS> getQuery();
}
