// Stand-in for the Hytale protocol enum InteractionType, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.protocol;

/** How an item interaction was started. */
public enum InteractionType {
    Primary,
    Secondary
}
