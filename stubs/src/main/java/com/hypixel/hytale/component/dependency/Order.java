// Stand-in for the Hytale server enum Order, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component.dependency;

/** Whether a system runs before or after another. */
public enum Order {
    BEFORE,
    AFTER
}
