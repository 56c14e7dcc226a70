// Stand-in for the Hytale server class InteractionValidation, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.interaction.interaction.util;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Checks on what a player may interact with. */
public final class InteractionValidation {
    private static final double REACH = 8.0;

    private InteractionValidation() {
    }

    /** Whether both entities exist and the target is within the player's reach. */
    public static boolean canPlayerInteractWithEntity(Ref<EntityStore> self, ComponentAccessor<EntityStore> accessor,
            ItemStack heldItem, Ref<EntityStore> target) {
        if (!self.isValid() || !target.isValid()) {
            return false;
        }
        TransformComponent from = accessor.getComponent(self, TransformComponent.getComponentType());
        TransformComponent to = accessor.getComponent(target, TransformComponent.getComponentType());
        return from != null && to != null && from.getPosition().distanceSquared(to.getPosition()) <= REACH * REACH;
    }
}
