// Stand-in for the Hytale server class AbstractCommandCollection, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

/** A command that only groups subcommands; called bare, it prints its usage. */
public abstract class AbstractCommandCollection extends AbstractCommand {
    protected AbstractCommandCollection(String name, String descriptionKey) {
        super(name, descriptionKey);
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        context.sendMessage(Message.raw("Usage: " + getUsage()));
        return CompletableFuture.completedFuture(null);
    }
}
