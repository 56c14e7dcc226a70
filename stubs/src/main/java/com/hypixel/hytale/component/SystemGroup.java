// Stand-in for the Hytale server class SystemGroup, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

/** A named stage that systems of one kind run in. */
public class SystemGroup<ECS> {
}
