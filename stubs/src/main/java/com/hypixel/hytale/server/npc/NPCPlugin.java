// Stand-in for the Hytale server class NPCPlugin, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.npc;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;
import it.unimi.dsi.fastutil.Pair;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import org.joml.Vector3d;

/** Spawns NPCs by role; any role name is known (indices in the order first used). */
public class NPCPlugin {
    private static final NPCPlugin INSTANCE = new NPCPlugin();

    private final List<String> roles = new ArrayList<>();

    public static NPCPlugin get() {
        return INSTANCE;
    }

    /** The name of the role at {@code roleIndex}. */
    public synchronized String getName(int roleIndex) {
        return roles.get(roleIndex);
    }

    /** Spawns an NPC of {@code roleId} at a position. */
    @Nullable
    public Pair<Ref<EntityStore>, INonPlayerCharacter> spawnNPC(Store<EntityStore> store, String roleId, @Nullable Object spawnData,
                                                                Vector3d position, Rotation3f rotation) {
        int roleIndex;
        synchronized (this) {
            if (!roles.contains(roleId)) {
                roles.add(roleId);
            }
            roleIndex = roles.indexOf(roleId);
        }
        NPCEntity npc = new NPCEntity(roleIndex);
        Ref<EntityStore> ref = store.addEntity();
        store.putComponent(ref, NPCEntity.getComponentType(), npc);
        store.putComponent(ref, TransformComponent.getComponentType(), new TransformComponent(new Vector3d(position), new Rotation3f(rotation)));
        store.putComponent(ref, HeadRotation.getComponentType(), new HeadRotation());
        store.putComponent(ref, EntityStatMap.getComponentType(), new EntityStatMap());
        store.putComponent(ref, EffectControllerComponent.getComponentType(), new EffectControllerComponent());
        return Pair.of(ref, npc);
    }
}
