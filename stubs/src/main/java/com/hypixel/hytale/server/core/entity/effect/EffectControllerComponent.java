// Stand-in for the Hytale server class EffectControllerComponent, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity.effect;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.OverlapBehavior;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.HashMap;
import java.util.Map;

/** An entity's active effects, each with its seconds left. */
public class EffectControllerComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EffectControllerComponent> TYPE =
            new ComponentType<>(EffectControllerComponent.class, null, null);

    private final Map<EntityEffect, Float> remaining = new HashMap<>();

    public static ComponentType<EntityStore, EffectControllerComponent> getComponentType() {
        return TYPE;
    }

    /** True when an effect makes the entity invulnerable (none does in the stand-in). */
    public boolean isInvulnerable() {
        return false;
    }

    /** Adds an effect for {@code duration} seconds; an active one is extended. */
    public void addEffect(Ref<EntityStore> ref, EntityEffect effect, float duration, OverlapBehavior overlap,
                          ComponentAccessor<EntityStore> accessor) {
        // The overlap argument is ignored here, so a repeated effect always adds its duration; the
        // server applies the given OverlapBehavior.
        remaining.merge(effect, duration, Float::sum);
    }

    /** Lets {@code dt} seconds pass, dropping the effects that run out. */
    public void tick(float dt) {
        remaining.replaceAll((effect, left) -> left - dt);
        remaining.values().removeIf(left -> left <= 0);
    }
}
