// Stand-in for the Hytale server class EntityStatValue, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.server.core.modules.entitystats.modifier.Modifier;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.StaticModifier;

import java.util.LinkedHashMap;
import java.util.Map;

/** One stat of an entity: its value between min and max; modifiers change the max. */
public class EntityStatValue {
    private final float min;
    private final float baseMax;
    private final Map<String, Modifier> modifiers = new LinkedHashMap<>();
    private float max;
    private float value;

    EntityStatValue(float min, float max) {
        this.min = min;
        this.baseMax = max;
        this.max = max;
        this.value = max;
    }

    public float get() {
        return value;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    /** Sets the value, kept between min and max. */
    public void set(float value) {
        this.value = Math.max(min, Math.min(max, value));
    }

    void putModifier(String key, Modifier modifier) {
        modifiers.put(key, modifier);
        float add = 0;
        float multiply = 1;
        for (Modifier m : modifiers.values()) {
            if (m instanceof StaticModifier s && s.getTarget() == Modifier.ModifierTarget.MAX) {
                if (s.getCalculationType() == StaticModifier.CalculationType.ADDITIVE) {
                    add += s.getAmount();
                } else {
                    multiply *= s.getAmount();
                }
            }
        }
        max = (baseMax + add) * multiply;
        set(value);
    }
}
