// Stand-in for the Hytale protocol enum CustomUIEventBindingType, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.protocol.packets.interface_;

/** What a UI event binding reacts to. */
public enum CustomUIEventBindingType {
    Activating,
    ValueChanged
}
