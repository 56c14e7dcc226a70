// Stand-in for the Hytale server enum OverlapBehavior, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.asset.type.entityeffect.config;

/** What adding an effect that is already active does. */
public enum OverlapBehavior {
    EXTEND
}
