/*
 * Builds the /cultivation command tree and provides runAsPlayer, which this root and its
 * collections use to run work for the sending player. A bare call opens the overview page.
 * runAsPlayer rejects non-player senders with a translated error. Otherwise it resolves the
 * player's entity ref, store and world on the calling thread, schedules the action on that world's
 * executor and returns the resulting future.
 */
package plugin.siren.Commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Commands.Cultivation.AbodeCmd;
import plugin.siren.Commands.Cultivation.AdminCmd;
import plugin.siren.Commands.Cultivation.BeastCmd;
import plugin.siren.Commands.Cultivation.BindCmd;
import plugin.siren.Commands.Cultivation.DebugCmd;
import plugin.siren.Commands.Cultivation.DuelCmd;
import plugin.siren.Commands.Cultivation.FormationsCmd;
import plugin.siren.Commands.Cultivation.HudCmd;
import plugin.siren.Commands.Cultivation.InfoCmd;
import plugin.siren.Commands.Cultivation.MeditateCmd;
import plugin.siren.Commands.Cultivation.RefineCmd;
import plugin.siren.Commands.Cultivation.RespecCmd;
import plugin.siren.Commands.Cultivation.TechniqueCmd;
import plugin.siren.Commands.Cultivation.TopCmd;
import plugin.siren.Utils.UI.CultivationNav;

/**
 * /cultivation — the root of the cultivation commands; bare, it opens the
 * overview page.
 */
public class CultivationCmd
extends AbstractCommandCollection {

    /** An action run for the sending player on their world thread. */
    @FunctionalInterface
    public interface PlayerAction {
        /**
         * Receives the entity store, the player's entity ref within it and the sender's PlayerRef,
         * all resolved by runAsPlayer before the call.
         */
        void run(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef);
    }

    public CultivationCmd() {
        super("cultivation", "server.commands.cultivation.desc");
        this.addSubCommand(new InfoCmd());
        this.addSubCommand(new MeditateCmd());
        this.addSubCommand(new HudCmd());
        this.addSubCommand(new TopCmd());
        this.addSubCommand(new RespecCmd());
        this.addSubCommand(new TechniqueCmd());
        this.addSubCommand(new RefineCmd());
        this.addSubCommand(new BindCmd());
        this.addSubCommand(new FormationsCmd());
        this.addSubCommand(new DuelCmd());
        this.addSubCommand(new DebugCmd());
        this.addSubCommand(new AdminCmd());
        this.addSubCommand(new AbodeCmd());
        this.addSubCommand(new BeastCmd());
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // The overview page is opened from the world thread, because runAsPlayer schedules this
        // lambda there rather than on the thread that dispatched the command.
        return runAsPlayer(context, (store, ref, playerRef) ->
                CultivationNav.open(store, ref, playerRef, CultivationNav.NavPage.OVERVIEW));
    }

    /**
     * Runs the action for the sending player on their world thread; other
     * senders are told the command needs a player.
     */
    @Nonnull
    public static CompletableFuture<Void> runAsPlayer(@Nonnull CommandContext context, @Nonnull PlayerAction action) {
        if (!context.isPlayer()) {
            context.sendMessage(Message.translation("server.commands.errors.playerOnly"));
            // Returns an already completed future, so the caller sees the command as finished
            // without anything being scheduled.
            return CompletableFuture.completedFuture(null);
        }
        PlayerRef playerRef = context.senderAs(PlayerRef.class);
        Ref<EntityStore> ref = playerRef.getReference();
        Store<EntityStore> store = ref.getStore();
        // The world comes from the store's external data. It is passed to runAsync as the
        // Executor, so the action runs on that world's thread.
        World world = store.getExternalData().getWorld();
        // The returned future completes when the action returns, or completes exceptionally if the
        // action throws.
        return CompletableFuture.runAsync(() -> action.run(store, ref, playerRef), world);
    }
}
