/*
 * Gathers the admin subcommands under one "admin" node: set realm, stage, Qi, race and life bound,
 * reset, and grant race choices or skill points.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

import plugin.siren.Commands.Cultivation.Admin.GrantRaceChoiceCmd;
import plugin.siren.Commands.Cultivation.Admin.GrantSkillPointsCmd;
import plugin.siren.Commands.Cultivation.Admin.ResetCmd;
import plugin.siren.Commands.Cultivation.Admin.SetLifeBoundCmd;
import plugin.siren.Commands.Cultivation.Admin.SetQiCmd;
import plugin.siren.Commands.Cultivation.Admin.SetRaceCmd;
import plugin.siren.Commands.Cultivation.Admin.SetRealmCmd;
import plugin.siren.Commands.Cultivation.Admin.SetStageCmd;

public class AdminCmd
extends AbstractCommandCollection {
    public AdminCmd() {
        super("admin", "server.commands.cultivation.admin.desc");
        this.addSubCommand(new SetRealmCmd());
        this.addSubCommand(new SetStageCmd());
        this.addSubCommand(new SetQiCmd());
        this.addSubCommand(new ResetCmd());
        this.addSubCommand(new SetRaceCmd());
        this.addSubCommand(new GrantRaceChoiceCmd());
        this.addSubCommand(new GrantSkillPointsCmd());
        this.addSubCommand(new SetLifeBoundCmd());
        // The collection requires "cultivation.admin", which is a separate permission node from
        // the "cultivation" one its parent collection requires.
        this.requirePermission("cultivation.admin");
    }
}
