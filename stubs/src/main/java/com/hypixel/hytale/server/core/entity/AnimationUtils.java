// Stand-in for the Hytale server class AnimationUtils, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.AnimationSlot;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Entity animations; the stand-in shows none. */
public final class AnimationUtils {
    private AnimationUtils() {
    }

    /**
     * Does nothing in this stub; the server plays the animation.
     */
    public static void playAnimation(Ref<EntityStore> ref, AnimationSlot slot, String animationId, boolean sendToSelf,
                                     ComponentAccessor<EntityStore> accessor) {
    }

    public static void stopAnimation(Ref<EntityStore> ref, AnimationSlot slot, boolean sendToSelf,
                                     ComponentAccessor<EntityStore> accessor) {
    }
}
