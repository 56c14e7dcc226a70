// Stand-in for the Hytale server class RequiredArg, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;

/** A positional argument, given in declaration order. */
public class RequiredArg<T> extends Argument<T> {
    public RequiredArg(String name, ArgTypes.Type<T> type) {
        super(name, type);
    }
}
