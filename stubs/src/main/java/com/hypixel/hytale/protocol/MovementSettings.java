// Stand-in for the Hytale protocol class MovementSettings, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.protocol;

/** A player's movement values, changed in place and then sent with {@code MovementManager.update}. */
public class MovementSettings {
    public float baseSpeed = 5.5f;
    public boolean canFly;
    public float horizontalFlySpeed = 10.0f;
    public float verticalFlySpeed = 6.0f;
}
