// Stand-in for the Hytale server class Rotation3f, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.math.vector;

/** Pitch, yaw and roll in radians. */
public class Rotation3f {
    private final float pitch;
    private final float yaw;
    private final float roll;

    public Rotation3f() {
        this(0, 0, 0);
    }

    public Rotation3f(float pitch, float yaw, float roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public Rotation3f(Rotation3f other) {
        this(other.pitch, other.yaw, other.roll);
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }
}
