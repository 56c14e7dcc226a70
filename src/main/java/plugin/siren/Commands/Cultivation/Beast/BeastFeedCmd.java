/*
 * Handles the feed command. It checks that beasts are enabled and that the player has one, then
 * finds the held stack and looks up its qi value per item. It refuses items that are not food and
 * beasts already at their owner's cap. Otherwise it removes the whole stack from its slot and
 * passes qi per item × quantity × the configured factor to BeastManager.addXp. Finally it reports
 * the item count and the XP rounded to a whole number.
 */
package plugin.siren.Commands.Cultivation.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Config.BeastConfig;
import plugin.siren.Utils.LifeBound.LifeBoundManager;

/**
 * Feeds qi-bearing items to the player's beast. The held stack, found via
 * {@link LifeBoundManager#locateHeldItem}, is consumed whole and added to the
 * beast's growth XP at {@link BeastConfig#getBeastXpPerQiItemPoint()} per qi
 * point.
 *
 * Beasts cap at the owner's realm; once at the ceiling, the cmd refuses to eat
 * more.
 */
public class BeastFeedCmd extends AbstractPlayerCommand {

    public BeastFeedCmd() {
        super("feed", "server.commands.cultivation.beast.feed.desc");
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(
            @Nonnull CommandContext commandContext,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef,
            @Nonnull World world) {
        // ── Gate ────────────────────────────────────────────────────────────
        if (!BeastManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.disabled"));
            return;
        }
        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);
        if (!beast.hasBeast()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.none"));
            return;
        }

        // ── Source ──────────────────────────────────────────────────────────
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        // A null location means no held stack was found, so the command stops before reading any
        // item id.
        if (held == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.nothingHeld"));
            return;
        }
        float qiPerItem = getQiValue(held.stack().getItemId());
        // Any item id not listed in getQiValue maps to 0 and is refused here. A configured core
        // value of 0 or below is refused the same way.
        if (qiPerItem <= 0f) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.notFood"));
            return;
        }

        // ── Eligibility ─────────────────────────────────────────────────────
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        // The cap check runs before anything is removed, so a refused feed leaves the player's
        // items untouched. It is checked once for the whole stack, not per item.
        if (BeastManager.isAtOwnerCap(beast, cultivation)) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.atOwnerCap")
                    .param("beast", BeastManager.nameOf(beast)));
            return;
        }

        // ── Apply ───────────────────────────────────────────────────────────
        // Feed the whole stack - the player runs one command per batch of food.
        int quantity = held.stack().getQuantity();
        float factor = Cultivation.getBeastConfig().get().getBeastXpPerQiItemPoint();

        // Example: 10 spirit stones at 40 qi each with a factor of 0.5 give 40 × 10 × 0.5 = 200
        // XP.
        float xp = qiPerItem * quantity * factor;

        // The slot is emptied before the XP is added, and the entire stack goes regardless of how
        // much XP the beast ends up absorbing.
        held.container().removeItemStackFromSlot(held.slot());
        BeastManager.addXp(store, ref, beast, xp, playerRef);

        // The XP shown is rounded with Math.round, while addXp received the unrounded float.
        playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.fed")
                .param("beast", BeastManager.nameOf(beast))
                .param("count", String.valueOf(quantity))
                .param("xp", String.valueOf(Math.round(xp))));
    }

    /**
     * Qi-point value per item of each consumable. Cores read their value from
     * the spirit core config; spirit stones and pills use fixed values.
     */
    private static float getQiValue(@Nonnull String itemId) {
        // Cases match exact item ids through String equality, so matching is case-sensitive. The
        // four pills share a single value.
        return switch (itemId) {
            // Core values are read from the spirit core config each time the command runs, while
            // stones and pills use the literals below.
            case "Cultivation_SpiritCore" ->
                Cultivation.getSpiritCoreConfig().get().getSpiritCoreQiValue();
            case "Cultivation_ProfoundCore" ->
                Cultivation.getSpiritCoreConfig().get().getProfoundCoreQiValue();
            case "Cultivation_DivineCore" ->
                Cultivation.getSpiritCoreConfig().get().getDivineCoreQiValue();
            case "Cultivation_SpiritStone" ->
                40f;
            case "Cultivation_QiGatheringPill", "Cultivation_ClarityPill",
                    "Cultivation_TribulationWardPill", "Cultivation_ClearMindPill" ->
                25f;
            default -> 0f;
        };
    }
}
