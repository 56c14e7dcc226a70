// Stand-in for the Hytale server class OptionalArg, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;

/** An argument given as {@code --name=value}. */
public class OptionalArg<T> extends Argument<T> {
    public OptionalArg(String name, ArgTypes.Type<T> type) {
        super(name, type);
    }

    public boolean provided(CommandContext context) {
        return context.hasArg(this);
    }
}
