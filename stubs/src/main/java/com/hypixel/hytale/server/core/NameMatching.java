// Stand-in for the Hytale server enum NameMatching, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core;

/** How a player name is matched. */
public enum NameMatching {
    EXACT_IGNORE_CASE
}
