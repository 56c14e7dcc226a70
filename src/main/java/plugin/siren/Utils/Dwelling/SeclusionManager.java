package plugin.siren.Utils.Dwelling;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.API.DwellingEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.Config.DwellingConfig;
import plugin.siren.Utils.CultivationManager;

/**
 * Seclusion: disconnect while meditating on your own sustained dwelling and
 * on your next join you emerge having gathered the qi that accrued meanwhile.
 *
 * <p>The start of the absence is stored on the {@link CultivationComponent}
 * ({@code seclusionStartMillis}) and paid out by {@link #settleOnJoin}.
 */
public final class SeclusionManager {

    private SeclusionManager() {}

    /**
     * <em>True</em> when the seclusion subsystem may act: the dwelling gate
     * ({@link DwellingManager#isEnabled}) plus the {@code SeclusionEnabled} sub-toggle.
     */
    public static boolean isEnabled() {
        return DwellingManager.isEnabled()
            && Cultivation.getDwellingConfig().get().isSeclusionEnabled();
    }

    /**
     * Disconnect hook. If the player is meditating on their own sustained dwelling this
     * moment, mark the moment they went offline; {@link #settleOnJoin} pays it out when
     * they return.
     */
    public static void enterOnDisconnect(@Nonnull ComponentAccessor<EntityStore> accessor,
                                         @Nonnull Ref<EntityStore> entRef,
                                         @Nonnull UUID uuid,
                                         @Nonnull String worldName) {
        if (!isEnabled()) {
            return;
        }
        CultivationComponent comp = accessor.getComponent(entRef, CultivationComponent.getComponentType());
        CultivationStateComponent state = accessor.getComponent(entRef, CultivationStateComponent.getComponentType());
        if (comp == null || state == null || !state.isMeditating()) {
            return;
        }
        Dwelling dwelling = dwellingUnder(accessor, entRef, worldName, uuid);
        if (dwelling == null || !DwellingManager.isSustained(dwelling, System.currentTimeMillis())) {
            return; // seclusion requires meditating on your own *sustained* dwelling
        }
        // This is set only when every condition above holds; otherwise the stored value is left as
        // it was.
        comp.setSeclusionStartMillis(System.currentTimeMillis());
    }

    /**
     * Join hook: if the player disconnected in seclusion, validate the dwelling
     * at rejoin, enforce the absence cap, grant the earned qi and message {@code playerRef}.
     * Always clears the marker.
     *
     * @return the qi actually granted (0 when nothing settled)
     */
    public static float settleOnJoin(@Nonnull ComponentAccessor<EntityStore> store,
                                     @Nonnull Ref<EntityStore> entRef,
                                     @Nonnull CultivationComponent comp,
                                     @Nullable PlayerRef playerRef,
                                     @Nonnull UUID uuid,
                                     @Nonnull String worldName) {
        if (!comp.isSecluded()) {
            return 0F;
        }
        long startMillis = comp.getSeclusionStartMillis();
        // The marker is cleared before any check, so a disabled feature, a broken dwelling or a
        // dry spring still ends this absence.
        comp.setSeclusionStartMillis(0L); // always clear; one settle per absence
        if (!isEnabled()) {
            return 0F; // never grant with the feature off — just clear the marker
        }

        DwellingConfig cfg = Cultivation.getDwellingConfig().get();
        long now = System.currentTimeMillis();
        // Elapsed offline time in hours, capped at SeclusionMaxHours; for example, 5,400,000 ms
        // gives 1.5 hours, and 10 hours away with a cap of 8 pays 8.
        float hours = Math.min((now - startMillis) / 3_600_000F, cfg.getSeclusionMaxHours());
        // A start time at or after now gives zero or negative hours, which grants nothing.
        if (hours <= 0F) {
            return 0F;
        }

        Dwelling dwelling = dwellingUnder(store, entRef, worldName, uuid);
        // The dwelling is checked again where the player stands on rejoin, so it must still be
        // theirs and sustained at this moment.
        if (dwelling == null || !DwellingManager.isSustained(dwelling, now)) {
            if (playerRef != null && playerRef.isValid()) {
                playerRef.sendMessage(Message.translation("server.cultivation.seclusion.playerMsg.broken"));
            }
            return 0F;
        }

        float qi = hours * cfg.getSeclusionQiPerHour();

        // PreSeclusionSettle may cancel/adjust; the spring is drawn only for what it
        // leaves, and the SeclusionSettle notification follows a successful grant,
        // carrying the final amount.
        DwellingEvents.PreSeclusionSettleEvent preEvent =
            new DwellingEvents.PreSeclusionSettleEvent(entRef, playerRef, dwelling, hours, qi);
        // A cancelled event grants nothing, and a negative adjusted amount is floored at zero.
        qi = DwellingEvents.firePreSeclusionSettle(preEvent) ? Math.max(0F, preEvent.qi()) : 0F;
        if (qi > 0F && cfg.isSeclusionDrainsSpring()) {
            // This uses the same now as the hours and sustain checks, before the spring is drawn.
            DwellingManager.sweep(now);
            // The result replaces qi, so the grant never exceeds what the spring gives up.
            qi = DwellingManager.drawFromSpring(dwelling, qi); // may come up short (dry)
        }
        if (qi <= 0F) {
            if (playerRef != null && playerRef.isValid()) {
                playerRef.sendMessage(Message.translation("server.cultivation.seclusion.playerMsg.dry"));
            }
            return 0F;
        }

        CultivationManager.addQi(store, entRef, comp, qi, playerRef);
        if (playerRef != null && playerRef.isValid()) {
            // Both values are rounded only for the message; the grant keeps the exact qi.
            playerRef.sendMessage(Message.translation("server.cultivation.seclusion.playerMsg.emerged")
                .param("hours", String.valueOf(Math.round(hours)))
                .param("qi", String.valueOf(Math.round(qi))));
        }
        // This fires only after qi was added, and it carries the final amount.
        DwellingEvents.fireSeclusionSettle(
            new DwellingEvents.SeclusionSettleEvent(entRef, playerRef, dwelling, hours, qi));
        return qi;
    }

    /** The player's own dwelling at their current chunk, or null. */
    @Nullable
    private static Dwelling dwellingUnder(ComponentAccessor<EntityStore> store,
                                          Ref<EntityStore> entRef, String worldName, UUID uuid) {
        // Without a transform no dwelling is found, so on join this counts as a broken seclusion.
        TransformComponent tf = store.getComponent(entRef, TransformComponent.getComponentType());
        if (tf == null) {
            return null;
        }
        Vector3d pos = tf.getPosition();
        // Floor before the int cast so negative positions map to the right block; for example,
        // -0.5 floors to -1, while a plain cast gives 0.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));
        return DwellingManager.getOwnDwellingAt(worldName, chunkX, chunkZ, uuid);
    }
}
