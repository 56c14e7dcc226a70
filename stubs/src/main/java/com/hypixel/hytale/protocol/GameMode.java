// Stand-in for the Hytale protocol enum GameMode, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.protocol;

/** A player's game mode; players start in Adventure. */
public enum GameMode {
    Adventure,
    Creative
}
