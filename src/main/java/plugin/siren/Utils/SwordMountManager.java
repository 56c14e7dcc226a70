package plugin.siren.Utils;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import it.unimi.dsi.fastutil.Pair;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

/**
 * Spawns (and despawns) the mount NPC the player rides while
 * sword-flying.
 *
 * <p>This class only owns the entity lifecycle.</p>
 */
public final class SwordMountManager
{
    /**
     * This must match an NPC role id that NPCPlugin can spawn, or spawnOnStore returns null.
     */
    private static final String MOUNT_ROLE_ID = "Cultivation_Sword_Flying_Mount";

    private SwordMountManager()
    {
    }

    /**
     * Spawns a fresh mount NPC at the player's current transform.
     *
     * <p>With a {@link Store} the spawn runs immediately; with a
     * {@link CommandBuffer} it is deferred through
     * {@link CommandBuffer#run}. Any other accessor does nothing.</p>
     *
     * <p>{@code onSpawned} receives the new mount entity's ref, or
     * {@code null} if the player has no transform or the NPC failed to
     * spawn.</p>
     */
    public static void spawn(
        @Nonnull ComponentAccessor<EntityStore> accessor,
        @Nonnull Ref<EntityStore> playerRef,
        @Nonnull Consumer<Ref<EntityStore>> onSpawned
    ) {
        if (accessor instanceof Store) {
            @SuppressWarnings("unchecked")
            Store<EntityStore> directStore = (Store<EntityStore>) accessor;
            // On a Store, onSpawned runs before spawn returns.
            onSpawned.accept(spawnOnStore(directStore, playerRef));
        } else if (accessor instanceof CommandBuffer<?>) {
            @SuppressWarnings("unchecked")
            CommandBuffer<EntityStore> buffered = (CommandBuffer<EntityStore>) accessor;
            // Structural changes go through the command buffer instead of
            // touching the store directly.
            buffered.run(deferredStore -> onSpawned.accept(spawnOnStore(deferredStore, playerRef)));
        }
    }

    private static Ref<EntityStore> spawnOnStore(
        @Nonnull Store<EntityStore> store,
        @Nonnull Ref<EntityStore> playerRef
    ) {
        TransformComponent playerTransform =
            store.getComponent(playerRef, TransformComponent.getComponentType());
        if (playerTransform == null) {
            return null;
        }
        // The mount appears at the player's position and facing at the moment the spawn actually
        // runs.
        Rotation3f rotation = new Rotation3f(playerTransform.getRotation());
        Vector3d startPos = new Vector3d(playerTransform.getPosition());

        Pair<Ref<EntityStore>, INonPlayerCharacter> result =
            NPCPlugin.get().spawnNPC(store, MOUNT_ROLE_ID, null, startPos, rotation);
        // A null spawn result is reported as a null ref and is not treated as an error.
        return result == null ? null : result.first();
    }

    /**
     * Removes a mount NPC entity: through a {@link CommandBuffer} accessor
     * when given one, else directly from its store. Safe to call
     * with a {@code null} or invalid ref (no-op). Caller is responsible
     * for clearing the ref from any tracking state.
     */
    public static void despawn(@Nonnull ComponentAccessor<EntityStore> accessor, Ref<EntityStore> mountRef) {
        if (mountRef == null || !mountRef.isValid()) {
            return;
        }
        // With a CommandBuffer the removal is deferred until the buffer runs.
        if (accessor instanceof CommandBuffer<?>) {
            @SuppressWarnings("unchecked")
            CommandBuffer<EntityStore> buffered = (CommandBuffer<EntityStore>) accessor;
            buffered.removeEntity(mountRef, RemoveReason.REMOVE);
            return;
        }
        // Otherwise the entity is removed through the store the ref belongs to, not through the
        // accessor.
        mountRef.getStore().removeEntity(mountRef, RemoveReason.REMOVE);
    }
}
