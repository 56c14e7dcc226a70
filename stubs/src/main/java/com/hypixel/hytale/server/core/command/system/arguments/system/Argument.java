// Stand-in helper shared by the Hytale server classes RequiredArg and OptionalArg, written from how the Cultivation plug-in calls them.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;

/** A named command argument of one type. */
abstract class Argument<T> {
    private final String name;
    private final ArgTypes.Type<T> type;

    Argument(String name, ArgTypes.Type<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** Reads the argument's text; a bad value throws with a message naming the argument. */
    public T parse(String text) {
        try {
            return type.parse(text);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Bad value for " + name + ": " + e.getMessage());
        }
    }

    public T get(CommandContext context) {
        return context.getArg(this);
    }
}
