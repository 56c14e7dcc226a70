/*
 * Handles the player command "technique" (alias "tech"), which either lists techniques or
 * activates one, depending on whether a name argument was given. With no name, listTechniques
 * checks that the technique system is enabled, then walks every technique, skips those whose rule
 * is disabled, and builds one row per technique using realmName and statusMessage. With a name,
 * the id is resolved through Technique.fromId and the actual activation is left to
 * TechniqueManager.activate.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.Config.TechniqueRule;
import plugin.siren.Utils.TechniqueManager;

public class TechniqueCmd extends AbstractPlayerCommand {

    /**
     * The argument is optional so that one command covers both the listing and the activation
     * paths; execute branches on whether it was supplied.
     */
    private final OptionalArg<String> nameArg = withOptionalArg("name",
            "server.commands.cultivation.technique.arg.name.desc", ArgTypes.STRING);

    public TechniqueCmd() {
        super("technique", "server.commands.cultivation.technique.desc");
        addAliases("tech");
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // No argument -- list the techniques and their current status.
        // Otherwise -- attempt to activate the named technique.
        if (!nameArg.provided(commandContext)) {
            listTechniques(store, ref, playerRef);
            return;
        }

        Technique technique = Technique.fromId(nameArg.get(commandContext));
        // An id that fromId does not recognise gets only the "unknown" message, and
        // TechniqueManager.activate is never reached.
        if (technique == null) {
            playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.unknown"));
            return;
        }

        TechniqueManager.activate(store, ref, playerRef, technique);
    }

    /**
     * Render the technique list with each technique's name, unlock realm, cost,
     * and current availability. Disabled techniques are skipped.
     */
    private void listTechniques(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                                @Nonnull PlayerRef playerRef) {
        // When the whole system is off, the player gets only the disabled message, with no header
        // and no rows.
        if (!TechniqueManager.isSystemEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.disabled"));
            return;
        }
        playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.listHeader"));
        for (Technique technique : Technique.all()) {
            TechniqueRule rule = TechniqueManager.getRule(technique);
            // A disabled rule hides its technique from the list entirely rather than showing it as
            // unavailable.
            if (!rule.isEnabled()) {
                continue;
            }
            // The status is worked out for the calling player's own entity ref, so each row shows
            // that player's availability and not a global one.
            TechniqueManager.ActivateResult status = TechniqueManager.canActivate(store, ref, technique);
            // The qi cost is rounded half up for display, so a cost of 12.5 shows as 13 and 12.4
            // shows as 12.
            playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.listEntry")
                    .param("name", technique.toNameMessage())
                    .param("realm", realmName(rule))
                    .param("cost", String.valueOf(Math.round(rule.getQiCost())))
                    .param("status", statusMessage(status)));
        }
    }

    /**
     * Resolve a rule's {@code unlockRealm} to a localized realm name,
     * falling back to the raw config string if it does not match a known realm.
     */
    private static Message realmName(@Nonnull TechniqueRule rule) {
        // An unlockRealm string that fromName cannot match is still shown, as raw untranslated
        // text, instead of failing the whole list.
        CultivationRealm realm = CultivationRealm.fromName(rule.getUnlockRealm());
        return realm == null
                ? Message.raw(rule.getUnlockRealm())
                : Message.translation(realm.getTranslationKey());
    }

    /**
     * Map a gate result to a short, player-facing status line. Any other result
     * falls back to the generic "unavailable" text.
     */
    private static Message statusMessage(@Nonnull TechniqueManager.ActivateResult status) {
        // The default branch catches any result not named here, so a new gate result still gets
        // the generic "unavailable" text.
        return Message.translation(switch (status) {
            case SUCCESS -> "server.cultivation.technique.status.ready";
            case NO_CULTIVATION -> "server.cultivation.technique.status.noCultivation";
            case REALM_TOO_LOW -> "server.cultivation.technique.status.realmLocked";
            case WRONG_DAO -> "server.cultivation.technique.status.daoLocked";
            case NOT_ENOUGH_QI -> "server.cultivation.technique.status.notEnoughQi";
            case ON_COOLDOWN -> "server.cultivation.technique.status.onCooldown";
            default -> "server.cultivation.technique.status.unavailable";
        });
    }
}
