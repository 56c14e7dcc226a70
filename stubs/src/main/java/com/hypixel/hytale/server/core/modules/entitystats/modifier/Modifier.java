// Stand-in for the Hytale server class Modifier, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entitystats.modifier;

/** A change to a stat. */
public abstract class Modifier {
    private final ModifierTarget target;

    protected Modifier(ModifierTarget target) {
        this.target = target;
    }

    public ModifierTarget getTarget() {
        return target;
    }

    /** Which bound of a stat a modifier changes. */
    public enum ModifierTarget {
        MAX
    }
}
