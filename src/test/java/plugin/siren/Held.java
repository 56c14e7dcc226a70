package plugin.siren;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.asset.type.item.config.metadata.ItemDisplayMetadata;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** A player's hotbar as the host keeps it: no line prints it, so job tests read it here. */
public final class Held {
    /**
     * Only static helpers, never instantiated.
     */
    private Held() {
    }

    /**
     * The player is looked up again on every call, including each slot in count.
     */
    private static InventoryComponent.Hotbar hotbar(String player) {
        Ref<EntityStore> ref = Universe.get().getPlayerByUsername(player, NameMatching.EXACT_IGNORE_CASE).getReference();
        return ref.getStore().getComponent(ref, InventoryComponent.Hotbar.getComponentType());
    }

    /** How many of the item the player's hotbar holds. */
    public static int count(String player, String itemId) {
        int n = 0;
        // The nine hotbar slots, 0 to 8.
        for (short i = 0; i < 9; i++) {
            ItemStack stack = hotbar(player).getInventory().getItemStack(i);
            // Empty slots are null and add nothing. Matching stacks in several slots are summed.
            n += stack != null && stack.getItemId().equals(itemId) ? stack.getQuantity() : 0;
        }
        return n;
    }

    /** The name and description the held stack shows (its ItemDisplay metadata as JSON), or "" when it has none. */
    public static String shown(String player) {
        // With nothing held the result is "".
        ItemStack stack = hotbar(player).getActiveItem();
        ItemDisplayMetadata display = stack == null ? null
                : stack.getFromMetadataOrNull(new KeyedCodec<>("ItemDisplay", ItemDisplayMetadata.CODEC));
        return display == null ? "" : ItemDisplayMetadata.CODEC.encodeJson(display);
    }
}
