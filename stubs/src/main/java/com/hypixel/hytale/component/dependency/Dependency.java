// Stand-in for the Hytale server class Dependency, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component.dependency;

/** An ordering constraint of a system. */
public abstract class Dependency<ECS> {
}
