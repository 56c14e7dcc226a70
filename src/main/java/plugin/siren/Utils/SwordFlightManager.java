package plugin.siren.Utils;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.protocol.MovementSettings;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.movement.MovementManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.TechniqueEvents;
import plugin.siren.ECS.Components.SwordFlightComponent;

/**
 * One-stop helper for sword flight state transitions.
 *
 * Starting or stopping flight updates the player's
 * {@link MovementManager} settings ({@code canFly} and fly speeds),
 * syncs them to the client, updates the {@link SwordFlightComponent}
 * and fires the matching {@link TechniqueEvents}. Stopping takes a
 * {@link TechniqueEvents.FlightStopReason reason} that is passed on to
 * the stop events.
 */
public final class SwordFlightManager
{
    private SwordFlightManager()
    {
    }

    /**
     * Returns true iff the player is currently enrolled in sword flight.
     * Read-only.
     */
    public static boolean isFlying(@Nonnull ComponentAccessor<EntityStore> accessor,
                                   @Nonnull Ref<EntityStore> ref)
    {
        SwordFlightComponent comp = accessor.getComponent(
            ref,
            SwordFlightComponent.getComponentType()
        );
        // A missing component counts as not flying, and this check never creates one.
        return comp != null && comp.isFlying();
    }

    /**
     * Grant true flight to the player using the supplied speeds, which
     * pre-start listeners may cancel or adjust. No-op if the player is
     * missing {@link MovementManager} or its movement settings.
     */
    public static void startFlight(@Nonnull ComponentAccessor<EntityStore> accessor,
                                   @Nonnull Ref<EntityStore> ref,
                                   @Nonnull PlayerRef playerRef,
                                   float horizontalSpeed,
                                   float verticalSpeed)
    {
        MovementManager mm = accessor.getComponent(ref, MovementManager.getComponentType());
        // Without movement components this returns before the pre-start event, so listeners are
        // not told about the attempt.
        if (mm == null) {
            return;
        }
        MovementSettings settings = mm.getSettings();
        if (settings == null) {
            return;
        }

        TechniqueEvents.PreSwordFlightStartEvent preStart =
            new TechniqueEvents.PreSwordFlightStartEvent(ref, playerRef, horizontalSpeed, verticalSpeed);
        if (!TechniqueEvents.firePreSwordFlightStart(preStart)) {
            return;
        }

        settings.canFly = true;
        // The speeds come from the event after listeners have adjusted them, not from the
        // arguments.
        settings.horizontalFlySpeed = preStart.horizontalSpeed();
        settings.verticalFlySpeed = preStart.verticalSpeed();

        // If the player ref is no longer valid, the client is not synced, but the component and
        // events still update below.
        if (playerRef.isValid()) {
            mm.update(playerRef.getPacketHandler());
        }

        // The component is marked flying before the start event fires, so listeners already see
        // isFlying as true.
        getOrCreate(accessor, ref).setFlying(true);
        TechniqueEvents.fireSwordFlightStart(new TechniqueEvents.SwordFlightStartEvent(ref, playerRef, preStart.horizontalSpeed(), preStart.verticalSpeed()));
    }

    /**
     * Revoke true flight. Keeps {@code canFly} only for players in
     * {@link GameMode#Creative}, restores fly speeds from
     * {@link MovementManager#getDefaultSettings()}, syncs to the client,
     * marks the flight component as not flying and despawns its mount.
     */
    public static void stopFlight(@Nonnull ComponentAccessor<EntityStore> accessor,
                                  @Nonnull Ref<EntityStore> ref,
                                  @Nonnull PlayerRef playerRef,
                                  @Nonnull TechniqueEvents.FlightStopReason reason)
    {
        // A cancelled pre-stop leaves movement settings, the component and the mount untouched.
        if (!TechniqueEvents.firePreSwordFlightStop(new TechniqueEvents.PreSwordFlightStopEvent(ref, playerRef, reason))) {
            return;
        }
        MovementManager mm = accessor.getComponent(ref, MovementManager.getComponentType());
        Player player = accessor.getComponent(ref, Player.getComponentType());
        // Unlike startFlight, missing movement components do not stop the rest; the component and
        // mount are still cleaned up.
        if (mm != null && player != null) {
            MovementSettings settings = mm.getSettings();
            MovementSettings defaults = mm.getDefaultSettings();
            if (settings != null) {
                // Creative players keep their normal flight ability after sword flight ends.
                settings.canFly = player.getGameMode() == GameMode.Creative;
                // Without default settings the fly speeds stay at the sword-flight values.
                if (defaults != null) {
                    settings.horizontalFlySpeed = defaults.horizontalFlySpeed;
                    settings.verticalFlySpeed = defaults.verticalFlySpeed;
                }
                if (playerRef.isValid()) {
                    mm.update(playerRef.getPacketHandler());
                }
            }
        }

        SwordFlightComponent comp = accessor.getComponent(
            ref,
            SwordFlightComponent.getComponentType()
        );
        if (comp != null) {
            comp.setFlying(false);
            SwordMountManager.despawn(accessor, comp.getMountRef());
            // The ref is cleared after despawning, so a later stop does not try to remove the
            // mount again.
            comp.setMountRef(null);
        }
        // The stop event fires even when the player never had a flight component.
        TechniqueEvents.fireSwordFlightStop(new TechniqueEvents.SwordFlightStopEvent(ref, playerRef, reason));
    }

    /**
     * Returns and ensures the player's {@link SwordFlightComponent}.
     * Convenience for callers that need to mutate the component without
     * also touching movement settings.
     */
    @Nonnull
    public static SwordFlightComponent getOrCreate(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                   @Nonnull Ref<EntityStore> ref)
    {
        SwordFlightComponent comp = accessor.getComponent(
            ref,
            SwordFlightComponent.getComponentType()
        );
        if (comp == null) {
            comp = new SwordFlightComponent();
            accessor.putComponent(ref, SwordFlightComponent.getComponentType(), comp);
        }
        return comp;
    }
}
