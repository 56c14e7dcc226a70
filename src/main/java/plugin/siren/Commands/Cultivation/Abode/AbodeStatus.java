/*
 * Sends the abode status report for a player. After the enabled check it sweeps dwelling state
 * once, then reports the personal abode, and also the sect's spring when the player's sect has
 * one. Both blocks are computed from the same timestamp.
 */
package plugin.siren.Commands.Cultivation.Abode;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/** The abode status report: the personal abode, then the sect spring if in a sect. */
public final class AbodeStatus {

    private AbodeStatus() {
    }

    public static void send(@Nonnull Store<EntityStore> store,
                            @Nonnull Ref<EntityStore> ref,
                            @Nonnull PlayerRef playerRef) {
        if (!DwellingManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.disabled"));
            return;
        }

        long now = System.currentTimeMillis();
        DwellingManager.sweep(now);

        Dwelling personal = DwellingManager.getPersonal(playerRef.getUuid());
        // A missing personal abode only sends the no-abode line, and the sect spring is still
        // checked below.
        if (personal == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.dwelling.playerMsg.noAbode"));
        } else {
            // Record the player's current realm on the abode before reporting it.
            CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
            // If the cultivation component is absent the realm is not recorded, but the status is
            // still sent.
            if (cultivation != null) {
                DwellingManager.touchRealm(personal, cultivation.getRealm().ordinal());
            }
            AbodeMessages.sendStatus(playerRef, personal, now);
        }

        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        // No sect, or a sect without a spring, gives null, and nothing more is sent.
        Dwelling springAbode = sect == null ? null : DwellingManager.getSectSpring(sect.getName());
        if (springAbode != null) AbodeMessages.sendStatus(playerRef, springAbode, now);
    }
}
