package plugin.siren.Events;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Duel.DuelManager;
import plugin.siren.Utils.Dwelling.SeclusionManager;

/**
 * Handles a player leaving. Their duel is voided at once by UUID, even when the entity is already
 * gone. Seclusion and beast dismissal need a live entity reference, so they are queued on the
 * player's world.
 */
public class PlayerDisconnectEventM {
    /** Voids the leaving player's duel, starts their seclusion and despawns their summoned beast. */
    public static void onPlayerDisconnectEvent(PlayerDisconnectEvent event) {
        PlayerRef playerRef = event.getPlayerRef();
        DuelManager.onDisconnect(playerRef.getUuid());

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return;
        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        // The task runs later on the world, so the reference is checked again inside because the
        // entity may have been removed by then.
        world.execute(() -> {
            if (!ref.isValid()) return;
            SeclusionManager.enterOnDisconnect(store, ref, playerRef.getUuid(), world.getName());
            BeastManager.dismiss(store.getComponent(ref, SpiritBeastComponent.getComponentType()));
        });
    }
}
