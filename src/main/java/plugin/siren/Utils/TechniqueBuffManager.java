/*
 * Applies timed technique buffs to a player entity. Each activate method calls fireBuffPre and
 * stops if a listener cancels. Otherwise it writes an absolute expiry and a magnitude onto the
 * TechniqueBuffComponent, which is created on first use, and then fires the post-apply event
 * through fireBuffPost. Cloud Step also multiplies the player's movement base speed and sends it
 * to the client. revertCloudStep undoes this by restoring the default speed, clearing the buff and
 * firing an expire event. Expiries are wall-clock milliseconds taken from
 * System.currentTimeMillis.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.MovementSettings;
import com.hypixel.hytale.server.core.entity.entities.player.movement.MovementManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.TechniqueEvents;
import plugin.siren.ECS.Components.TechniqueBuffComponent;

/**
 * Helpers for activating time-bounded combat buffs that are encoded
 * directly on the player's {@link TechniqueBuffComponent}.
 *
 * The component is added on first use. Activating a buff stores its
 * expiry and magnitude after the pre-apply event allows it.
 */
public final class TechniqueBuffManager
{
    private TechniqueBuffManager()
    {
    }

    /**
     * Returns the player's buff component and attaches an empty one if there is none, so every
     * activate method has a component to write to.
     */
    @Nonnull
    public static TechniqueBuffComponent getOrCreate(
        @Nonnull ComponentAccessor<EntityStore> accessor,
        @Nonnull Ref<EntityStore> ref
    ) {
        TechniqueBuffComponent comp = accessor.getComponent(
            ref,
            TechniqueBuffComponent.getComponentType()
        );
        if (comp == null) {
            comp = new TechniqueBuffComponent();
            accessor.putComponent(ref, TechniqueBuffComponent.getComponentType(), comp);
        }
        return comp;
    }

    /**
     * Activates Iron Body for the given duration and damage-reduction
     * magnitude.
     */
    public static void activateIronBody(
        @Nonnull ComponentAccessor<EntityStore> accessor,
        @Nonnull Ref<EntityStore> ref,
        float durationSeconds,
        float damageReductionFraction
    ) {
        TechniqueEvents.PreTechniqueBuffApplyEvent applied = fireBuffPre(
            accessor, ref, TechniqueEvents.BuffType.IRON_BODY, durationSeconds, damageReductionFraction
        );
        // Null means a listener cancelled the buff: nothing is stored and no post-apply event
        // fires.
        if (applied == null) {
            return;
        }
        // The component is only created after the event allows the buff, so a cancelled activation
        // adds nothing to the entity.
        TechniqueBuffComponent comp = getOrCreate(accessor, ref);
        // Uses the event's duration and magnitude rather than the method's arguments, so changes
        // made by listeners take effect.
        comp.activateIronBody(expiryOf(applied.durationSeconds()), applied.magnitude());
        fireBuffPost(accessor, ref, applied);
    }

    /**
     * Activates Qi Infusion for the given duration and outgoing-damage
     * bonus magnitude.
     */
    public static void activateQiInfusion(
        @Nonnull ComponentAccessor<EntityStore> accessor,
        @Nonnull Ref<EntityStore> ref,
        float durationSeconds,
        float damageBonusFraction
    ) {
        TechniqueEvents.PreTechniqueBuffApplyEvent applied = fireBuffPre(
            accessor, ref, TechniqueEvents.BuffType.QI_INFUSION, durationSeconds, damageBonusFraction
        );
        if (applied == null) {
            return;
        }
        TechniqueBuffComponent comp = getOrCreate(accessor, ref);
        comp.activateQiInfusion(expiryOf(applied.durationSeconds()), applied.magnitude());
        fireBuffPost(accessor, ref, applied);
    }

    /**
     * Activates Qi Barrier with a damage-absorption shield.
     */
    public static void activateQiBarrier(
        @Nonnull ComponentAccessor<EntityStore> accessor,
        @Nonnull Ref<EntityStore> ref,
        float durationSeconds,
        float shieldAmount
    ) {
        TechniqueEvents.PreTechniqueBuffApplyEvent applied = fireBuffPre(
            accessor, ref, TechniqueEvents.BuffType.QI_BARRIER, durationSeconds, shieldAmount
        );
        if (applied == null) {
            return;
        }
        TechniqueBuffComponent comp = getOrCreate(accessor, ref);
        comp.activateQiBarrier(expiryOf(applied.durationSeconds()), applied.magnitude());
        fireBuffPost(accessor, ref, applied);
    }

    /**
     * Fires the pre-apply event and returns it as left by the listeners,
     * or null if cancelled.
     */
    @Nullable
    private static TechniqueEvents.PreTechniqueBuffApplyEvent fireBuffPre(
            ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, TechniqueEvents.BuffType type, float duration, float magnitude) {
        // The event carries whatever PlayerRef component the accessor holds for this entity,
        // together with the requested duration and magnitude, which listeners may change.
        TechniqueEvents.PreTechniqueBuffApplyEvent pre = new TechniqueEvents.PreTechniqueBuffApplyEvent(ref, accessor.getComponent(ref, PlayerRef.getComponentType()), type, duration, magnitude);
        // A false result from the fire call marks cancellation and is turned into null for the
        // callers' early return.
        return TechniqueEvents.firePreTechniqueBuffApply(pre) ? pre : null;
    }

    private static void fireBuffPost(
            ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, TechniqueEvents.PreTechniqueBuffApplyEvent applied) {
        // The post-apply event reports the final values from the pre-apply event, so listeners see
        // what was actually stored.
        TechniqueEvents.fireTechniqueBuffApply(new TechniqueEvents.TechniqueBuffApplyEvent(ref, accessor.getComponent(ref, PlayerRef.getComponentType()), applied.type(), applied.durationSeconds(), applied.magnitude()));
    }

    private static long expiryOf(float durationSeconds) {
        // The duration becomes milliseconds from now, and the cast drops any fraction: 2.5 s adds
        // 2500 ms, and 1.0005 s adds 1000 ms. A duration of zero or less gives an expiry that is
        // already reached.
        return System.currentTimeMillis() + (long) (durationSeconds * 1000L);
    }

    // -------------------------------------------------------------------
    // Cloud Step
    // -------------------------------------------------------------------

    /**
     * Activates Cloud Step: multiplies the player's base movement speed
     * by the (event-adjusted) {@code speedMultiplier}, syncs it to the
     * client and records the expiry on the {@link TechniqueBuffComponent}.
     */
    public static void activateCloudStep(
        @Nonnull ComponentAccessor<EntityStore> accessor,
        @Nonnull Ref<EntityStore> ref,
        @Nonnull PlayerRef playerRef,
        float durationSeconds,
        float speedMultiplier
    ) {
        MovementManager mm = accessor.getComponent(ref, MovementManager.getComponentType());
        // If the movement manager or its settings are missing, the method returns before any event
        // fires, so listeners never see a buff that could not apply.
        if (mm == null) {
            return;
        }
        MovementSettings settings = mm.getSettings();
        if (settings == null) {
            return;
        }

        TechniqueEvents.PreTechniqueBuffApplyEvent applied = fireBuffPre(
            accessor, ref, TechniqueEvents.BuffType.CLOUD_STEP, durationSeconds, speedMultiplier
        );
        if (applied == null) {
            return;
        }

        // Multiplies the current base speed: 10 × 1.5 gives 15. Because revertCloudStep sets the
        // default value rather than dividing, it returns the player to the default however many
        // times this ran.
        settings.baseSpeed *= applied.magnitude();

        // The client is only told when its connection is valid; otherwise only the server-side
        // settings change.
        if (playerRef.isValid()) {
            mm.update(playerRef.getPacketHandler());
        }

        TechniqueBuffComponent comp = getOrCreate(accessor, ref);
        comp.activateCloudStep(expiryOf(applied.durationSeconds()), applied.magnitude());
        fireBuffPost(accessor, ref, applied);
    }

    /**
     * Reverts the movement-settings mutation made by
     * {@link #activateCloudStep}: restores the default base speed, clears
     * the buff and fires the expire event.
     */
    public static void revertCloudStep(
        @Nonnull ComponentAccessor<EntityStore> accessor,
        @Nonnull Ref<EntityStore> ref,
        @Nonnull PlayerRef playerRef
    ) {
        // Missing movement data only skips the speed restore; the buff is still cleared and the
        // expire event still fires.
        MovementManager mm = accessor.getComponent(ref, MovementManager.getComponentType());
        if (mm != null) {
            MovementSettings settings = mm.getSettings();
            MovementSettings defaults = mm.getDefaultSettings();
            if (settings != null && defaults != null) {
                settings.baseSpeed = defaults.baseSpeed;
                if (playerRef.isValid()) {
                    mm.update(playerRef.getPacketHandler());
                }
            }
        }
        TechniqueBuffComponent comp = accessor.getComponent(
            ref,
            TechniqueBuffComponent.getComponentType()
        );
        // With no component there is no Cloud Step state to clear.
        if (comp != null) {
            comp.clearCloudStep();
        }
        // The expire event fires every time revert is called, whether or not a Cloud Step was
        // recorded.
        TechniqueEvents.fireTechniqueBuffExpire(new TechniqueEvents.TechniqueBuffExpireEvent(ref, playerRef, TechniqueEvents.BuffType.CLOUD_STEP));
    }
}
