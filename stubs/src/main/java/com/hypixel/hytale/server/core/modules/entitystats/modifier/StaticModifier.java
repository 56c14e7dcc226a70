// Stand-in for the Hytale server class StaticModifier, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entitystats.modifier;

/** A fixed amount added to, or factor multiplied into, a stat's bound. */
public class StaticModifier extends Modifier {
    private final CalculationType calculationType;
    private final float amount;

    public StaticModifier(ModifierTarget target, CalculationType calculationType, float amount) {
        super(target);
        this.calculationType = calculationType;
        this.amount = amount;
    }

    public CalculationType getCalculationType() {
        return calculationType;
    }

    public float getAmount() {
        return amount;
    }

    /** How the amount applies: additive modifiers first, then multiplicative ones. */
    public enum CalculationType {
        ADDITIVE,
        MULTIPLICATIVE
    }
}
