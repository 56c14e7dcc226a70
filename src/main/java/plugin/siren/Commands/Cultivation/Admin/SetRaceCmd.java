package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.Utils.Config.RaceSystemConfig;
import plugin.siren.Utils.RaceManager;

/**
 * Directly assigns a specific race to a player via
 * {@link RaceManager#adminSetRace}.
 *
 * <p>
 * Admin bypass behavior:
 * <ul>
 * <li>If {@link RaceSystemConfig#isRaceAdminBypassesRealmGate()} is
 * {@code true},
 * the realm gate is ignored.</li>
 * <li>If it is {@code false}, the target player's current cultivation is
 * checked against the race's eligibility requirements, the same gate that
 * applies to player-initiated selection.</li>
 * </ul>
 *
 * <p>
 * If no player argument is given, the command targets the invoking player.
 * Console invocations must specify a target explicitly.
 *
 * <p>
 * Command usage:
 *
 * <pre>
 *   /cultivation admin setrace &lt;race&gt;
 *   /cultivation admin setrace &lt;player&gt; &lt;race&gt;
 * </pre>
 *
 * <p>
 * Required permission: {@code cultivation.admin}.
 *
 * @see RaceManager#adminSetRace
 */
public class SetRaceCmd extends AbstractCommand {

    private final OptionalArg<PlayerRef> playerArg = withOptionalArg("player",
            "server.commands.cultivation.admin.setrace.arg.player.desc", ArgTypes.PLAYER_REF);
    private final RequiredArg<String> raceArg = withRequiredArg("race",
            "server.commands.cultivation.admin.setrace.arg.race.desc", ArgTypes.STRING);

    /**
     * Constructs the command with its arguments and required permission.
     */
    public SetRaceCmd() {
        super("setrace", "server.commands.cultivation.admin.setrace.desc");
        requirePermission("cultivation.admin");
    }

    /**
     * Resolves the target, validates the race, checks the realm gate if admin
     * bypass is disabled, then assigns the race on the world thread.
     *
     * @param context the command execution context
     */
    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        boolean targetingSelf = !playerArg.provided(context);

        PlayerRef targetPlayerRef;
        if (!targetingSelf) {
            // Explicit target
            targetPlayerRef = playerArg.get(context);
        } else {
            // Targeting self
            if (!context.isPlayer()) {
                context.sendMessage(Message.translation("server.commands.errors.playerOrArg").param("option", "player"));
                return CompletableFuture.completedFuture(null);
            }
            targetPlayerRef = context.senderAs(PlayerRef.class);
        }

        PlayerRace race = PlayerRace.fromName(raceArg.get(context));
        if (race == null) {
            context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidRace"));
            return CompletableFuture.completedFuture(null);
        }

        // --- Resolve component store ---

        Ref<EntityStore> targetRef = targetPlayerRef.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return CompletableFuture.completedFuture(null);
        }

        Store<EntityStore> store = targetRef.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            CultivationComponent cultivation = store.getComponent(targetRef, CultivationComponent.getComponentType());
            RaceComponent raceComponent = store.getComponent(targetRef, RaceComponent.getComponentType());

            if (cultivation == null || raceComponent == null)
                return;

            // --- Admin realm gate check ---
            // Skipped only when bypass is enabled; otherwise enforced as usual

            RaceSystemConfig config = Cultivation.getRaceSystemConfig().get();
            if (!config.isRaceAdminBypassesRealmGate()
                    && !RaceManager.isEligibleForRaceSelection(cultivation, race)) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceGateBlocked")
                        .param("player", targetPlayerRef.getUsername()));
                return;
            }

            // --- Assign race ---

            RaceManager.adminSetRace(store, targetRef, raceComponent, cultivation, race);

            // --- Notify player ---

            targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceSetByAdmin")
                    .param("race", race.toMessage()));

            if (!targetingSelf) {
                context.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceSetConfirm")
                        .param("player", targetPlayerRef.getUsername())
                        .param("race", race.toMessage()));
            }
        }, world);
    }
}
