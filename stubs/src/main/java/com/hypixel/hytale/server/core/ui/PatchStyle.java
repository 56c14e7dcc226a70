// Stand-in for the Hytale server class PatchStyle, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui;

/** A background style. */
public class PatchStyle {
    private Value<String> color;

    public PatchStyle setColor(Value<String> color) {
        this.color = color;
        return this;
    }

    @Override
    public String toString() {
        return "PatchStyle{Color=" + color + "}";
    }
}
