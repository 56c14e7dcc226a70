/*
 * Runs the player-only summon command, which also answers to the alias call. It checks in turn
 * that beasts are enabled, that a beast is bonded, that its species resolves and that the beast is
 * not already out. Then it asks BeastManager.summon to spawn it. The result arrives through a
 * callback: a null ref reports failure, while a real ref is stored on the beast component,
 * announced to the player and published as a summon event. Each failed check sends one message and
 * returns.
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

import plugin.siren.API.BeastEvents;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Config.BeastSpecies;

/**
 * Summons the player's beast. Refuses with a message if the beast is already
 * summoned.
 *
 * <p>Also refuses if the beast's species can no longer be resolved or if
 * {@link BeastManager#summon} could not spawn the beast.
 */
public class BeastSummonCmd extends AbstractPlayerCommand {

    public BeastSummonCmd() {
        super("summon", "server.commands.cultivation.beast.summon.desc");
        addAliases("call");
		requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef,
            @Nonnull World world) {
        if (!BeastManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.disabled"));
            return;
        }
        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);
        if (!beast.hasBeast()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.none"));
            return;
        }
        BeastSpecies species = BeastManager.getSpecies(beast);
        if (species == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.speciesGone"));
            return;
        }
        // This check runs after the species check, so a beast whose species no longer resolves
        // reports speciesGone even when it is flagged as summoned.
        if (beast.isSummoned()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.alreadySummoned")
                    .param("beast", BeastManager.nameOf(beast)));
            return;
        }

        // Work that needs the spawned entity lives in this callback; code after the call cannot
        // assume the beast exists yet.
        BeastManager.summon(store, ref, species, beastRef -> {
            // A null ref means no beast was spawned; the component is left as it was and no event
            // fires.
            if (beastRef == null) {
                playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.summonFailed"));
                return;
            }
            // The ref is stored on the component before the message and the event go out, so the
            // component already holds it when listeners are notified.
            beast.setBeastRef(beastRef);
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.summoned")
                    .param("beast", BeastManager.nameOf(beast)));
            BeastEvents.fireBeastSummon(new BeastEvents.BeastSummonEvent(ref, playerRef, beastRef, species));
        });
    }
}
