/*
 * Lists the formations the executing player controls, after checking that the formation feature is
 * enabled. The player's sect name, or an empty string when they have no sect, is passed with their
 * UUID to FormationManager. The command then prints a coloured header with the count, followed by
 * one line per formation giving its type, world, chunk coordinates and radius in chunks.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Formation.FormationType;
import plugin.siren.Utils.Formation.Formation;
import plugin.siren.Utils.Formation.FormationManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

public class FormationsCmd
extends AbstractPlayerCommand {

    public FormationsCmd() {
        super("formations", "server.commands.cultivation.formations.desc");
        // Each addAliases call registers one extra name, so "formation" and "arrays" also run this
        // command.
        this.addAliases(new String[]{"formation"});
        this.addAliases(new String[]{"arrays"});
        this.requirePermission("cultivation");
        this.setPermissionGroups(new String[]{"hytale:None"});
    }

    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        if (!FormationManager.isEnabled()) {
            playerRef.sendMessage(Message.translation("server.cultivation.formation.playerMsg.disabled"));
            return;
        }
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        // A player without a sect is looked up with an empty sect name rather than null.
        String sectName = sect != null ? sect.getName() : "";
        List<Formation> controlled = FormationManager.getFormationsControlledBy(playerRef.getUuid(), sectName);
        // An empty list gets its own message instead of a header that reports zero formations.
        if (controlled.isEmpty()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.formations.playerMsg.empty"));
            return;
        }
        Message header = Message.translation("server.commands.cultivation.formations.playerMsg.header").param("count", String.valueOf(controlled.size())).color("#F6D77B").bold(true);
        playerRef.sendMessage(header);
        for (Formation formation : controlled) {
            FormationType type = formation.getType();
            // A formation with no type is shown as "?" rather than causing a failed translation
            // lookup.
            Message typeName = type != null ? Message.translation(type.getTranslationKey()) : Message.raw("?");
            // Chunk coordinates and radius are sent as plain strings, while the type is passed as
            // a nested translated message so it is localised for the reader.
            playerRef.sendMessage(Message.translation("server.commands.cultivation.formations.playerMsg.entry").param("type", typeName).param("world", formation.getWorld()).param("chunkX", String.valueOf(formation.getChunkX())).param("chunkZ", String.valueOf(formation.getChunkZ())).param("radius", String.valueOf(formation.getRadiusChunks())).color("#E4D6B0"));
        }
    }
}
