// Stand-in for the Hytale protocol enum AnimationSlot, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.protocol;

/** The slot an entity animation plays in. */
public enum AnimationSlot {
    Status
}
