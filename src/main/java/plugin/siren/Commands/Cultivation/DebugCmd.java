/*
 * Groups debugging subcommands under "debug", with alias "d". The vein subcommand is the only one
 * registered, and the group requires the cultivation.debug permission.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

import plugin.siren.Commands.Cultivation.Debug.VeinCmd;

public class DebugCmd
extends AbstractCommandCollection {
    public DebugCmd() {
        super("debug", "server.commands.cultivation.debug.desc");
        this.addAliases(new String[]{"d"});
        this.addSubCommand(new VeinCmd());
        this.requirePermission("cultivation.debug");
        this.setPermissionGroups(new String[0]);
    }
}
