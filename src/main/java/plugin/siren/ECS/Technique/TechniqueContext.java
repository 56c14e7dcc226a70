/*
 * Bundles, for one run of a technique effect, the entity store accessor, the performing entity's
 * ref, its player handle, the technique and its rule. The read helpers fetch components through
 * the accessor on every call, so they reflect current state and fall back to null or 0 when a
 * component is absent. The action helpers write back through the same accessor (teleport,
 * particles) or through the player handle (messages). All five fields are fixed at construction,
 * and nothing is cached between calls.
 */
package plugin.siren.ECS.Technique;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Config.TechniqueRule;

/**
 * Everything a technique effect needs: who performed it, what rule it carries,
 * plus the helpers (messaging, particles, teleport) effects tend to use.
 */
public final class TechniqueContext {
    /**
     * Shared entry point for every component read and write here, and the source of the world.
     */
    private final ComponentAccessor<EntityStore> accessor;
    private final Ref<EntityStore> ref;
    private final PlayerRef playerRef;
    private final Technique technique;
    private final TechniqueRule rule;

    public TechniqueContext(@Nonnull ComponentAccessor<EntityStore> accessor,
                            @Nonnull Ref<EntityStore> ref,
                            @Nonnull PlayerRef playerRef,
                            @Nonnull Technique technique,
                            @Nonnull TechniqueRule rule) {
        this.accessor = accessor;
        this.ref = ref;
        this.playerRef = playerRef;
        this.technique = technique;
        this.rule = rule;
    }

    @Nonnull
    public ComponentAccessor<EntityStore> getAccessor() {
        return accessor;
    }

    @Nonnull
    public Ref<EntityStore> getRef() {
        return ref;
    }

    @Nonnull
    public PlayerRef getPlayerRef() {
        return playerRef;
    }

    @Nonnull
    public Technique getTechnique() {
        return technique;
    }

    @Nonnull
    public TechniqueRule getRule() {
        return rule;
    }

    /**
     * Delegates straight to the rule, passing the caller's fallback through unchanged.
     */
    public float getParam(@Nonnull String key, float fallback) {
        return rule.getParam(key, fallback);
    }

    @Nullable
    public CultivationComponent getCultivation() {
        return accessor.getComponent(ref, CultivationComponent.getComponentType());
    }

    public int getRealmIndex() {
        CultivationComponent cultivation = getCultivation();
        // A missing cultivation component yields 0, the same value as the first realm's ordinal,
        // so callers cannot tell the two cases apart.
        return cultivation == null ? 0 : cultivation.getRealm().ordinal();
    }

    public int getStageIndex() {
        CultivationComponent cultivation = getCultivation();
        return cultivation == null ? 0 : cultivation.getStage().ordinal();
    }

    @Nullable
    public Vector3d getPosition() {
        TransformComponent transform = accessor.getComponent(ref, TransformComponent.getComponentType());
        // Copies the transform's position, so an effect may change the returned vector without
        // touching the component.
        return transform == null ? null : new Vector3d(transform.getPosition());
    }

    @Nullable
    public Vector3d getLookDirection() {
        HeadRotation headRotation = accessor.getComponent(ref, HeadRotation.getComponentType());
        // Null when the entity has no head rotation component.
        return headRotation == null ? null : headRotation.getDirection();
    }

    @Nonnull
    public World getWorld() {
        // The world is taken from the accessor's external data, not from the player handle.
        return accessor.getExternalData().getWorld();
    }

    /** Teleport the player to {@code destination}, keeping their current facing. */
    public void teleport(@Nonnull Vector3d destination) {
        // Head rotation is preferred, and the transform's rotation is the fallback, so the facing
        // after teleport matches where the player looks when possible.
        Rotation3f rotation = null;
        HeadRotation headRotation = accessor.getComponent(ref, HeadRotation.getComponentType());
        if (headRotation != null) {
            rotation = headRotation.getRotation();
        } else {
            TransformComponent transform = accessor.getComponent(ref, TransformComponent.getComponentType());
            if (transform != null) {
                rotation = transform.getRotation();
            }
        }
        if (rotation == null) {
            // With neither component present, no teleport is requested and the caller gets no
            // signal.
            return;
        }
        Teleport teleport = Teleport.createForPlayer(destination, rotation);
        // The move is requested by attaching a Teleport component to the entity; this method does
        // not change the position itself.
        accessor.putComponent(ref, Teleport.getComponentType(), (Component) teleport);
    }

    public void spawnParticle(@Nonnull String particleId, @Nonnull Vector3d position) {
        ParticleUtil.spawnParticleEffect(particleId, position, accessor);
    }

    public void sendMessage(@Nonnull Message message) {
        // An invalid player handle makes this drop the message quietly instead of failing.
        if (playerRef.isValid()) {
            playerRef.sendMessage(message);
        }
    }
}
