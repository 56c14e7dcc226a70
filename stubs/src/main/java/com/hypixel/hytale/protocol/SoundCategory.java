// Stand-in for the Hytale protocol enum SoundCategory, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.protocol;

/** The mixer category a sound plays in. */
public enum SoundCategory {
    SFX
}
