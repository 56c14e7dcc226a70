// Stand-in for the Hytale server class NPCEntity, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.npc.entities;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** An NPC entity of one role. */
public class NPCEntity implements Component<EntityStore>, INonPlayerCharacter {
    private static final ComponentType<EntityStore, NPCEntity> TYPE = new ComponentType<>(NPCEntity.class, null, null);

    private final int roleIndex;

    /** An NPC of the role at {@code roleIndex} in {@code NPCPlugin}'s role list. */
    public NPCEntity(int roleIndex) {
        this.roleIndex = roleIndex;
    }

    public static ComponentType<EntityStore, NPCEntity> getComponentType() {
        return TYPE;
    }

    public int getRoleIndex() {
        return roleIndex;
    }
}
