// Stand-in for the Hytale server enum RemoveReason, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

/** Why an entity leaves its store. */
public enum RemoveReason {
    REMOVE
}
