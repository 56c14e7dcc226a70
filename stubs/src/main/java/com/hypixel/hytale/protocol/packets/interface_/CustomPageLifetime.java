// Stand-in for the Hytale protocol enum CustomPageLifetime, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.protocol.packets.interface_;

/** How a custom page may be closed. */
public enum CustomPageLifetime {
    CanDismiss
}
