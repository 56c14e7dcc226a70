// Stand-in for the Hytale server class AbstractCommand, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** A chat command: its name and aliases, permission, arguments and subcommands. */
public abstract class AbstractCommand {
    private final String name;
    private final List<String> aliases = new ArrayList<>();
    final List<AbstractCommand> subCommands = new ArrayList<>();
    private final List<RequiredArg<?>> requiredArgs = new ArrayList<>();
    private final List<OptionalArg<?>> optionalArgs = new ArrayList<>();
    private String permission;
    private boolean openToAll;
    private AbstractCommand parent;

    protected AbstractCommand(String name, String descriptionKey) {
        this.name = name;
    }

    @Nonnull
    protected abstract CompletableFuture<Void> execute(@Nonnull CommandContext context);

    public void addAliases(String... aliases) {
        this.aliases.addAll(Arrays.asList(aliases));
    }

    public void requirePermission(String permission) {
        this.permission = permission;
    }

    /** Group {@code hytale:None} opens the command to every player; otherwise only operators may run it. */
    public void setPermissionGroups(String... groups) {
        this.openToAll = Arrays.asList(groups).contains("hytale:None");
    }

    public void addSubCommand(AbstractCommand command) {
        command.parent = this;
        subCommands.add(command);
    }

    public <T> RequiredArg<T> withRequiredArg(String name, String descriptionKey, ArgTypes.Type<T> type) {
        RequiredArg<T> arg = new RequiredArg<>(name, type);
        requiredArgs.add(arg);
        return arg;
    }

    public <T> OptionalArg<T> withOptionalArg(String name, String descriptionKey, ArgTypes.Type<T> type) {
        OptionalArg<T> arg = new OptionalArg<>(name, type);
        optionalArgs.add(arg);
        return arg;
    }

    /** How to call this command, e.g. {@code /cultivation admin setqi <qi> [--player=player]}. */
    protected String getUsage() {
        StringBuilder usage = new StringBuilder(path());
        if (!subCommands.isEmpty()) {
            usage.append(" <").append(String.join("|", subCommands.stream().map(c -> c.name).toList())).append('>');
        }
        requiredArgs.forEach(arg -> usage.append(" <").append(arg.getName()).append('>'));
        optionalArgs.forEach(arg -> usage.append(" [--").append(arg.getName()).append('=').append(arg.getName()).append(']'));
        return usage.toString();
    }

    String path() {
        return parent == null ? "/" + name : parent.path() + " " + name;
    }

    boolean matches(String word) {
        return name.equalsIgnoreCase(word) || aliases.stream().anyMatch(word::equalsIgnoreCase);
    }

    boolean allows(PlayerRef sender) {
        return permission == null || openToAll || sender.hasPermission(permission);
    }

    /** Reads the words after the command into the context; returns an error text, or null when all is well. */
    @Nullable
    String parse(CommandContext context, List<String> words) {
        int next = 0;
        for (String word : words) {
            try {
                if (word.startsWith("--")) {
                    int eq = word.indexOf('=');
                    String key = word.substring(2, eq < 0 ? word.length() : eq);
                    OptionalArg<?> arg = optionalArgs.stream().filter(a -> a.getName().equalsIgnoreCase(key)).findFirst().orElse(null);
                    if (arg == null || eq < 0) {
                        return "Unknown option " + word + " (options are --name=value).";
                    }
                    context.put(arg, arg.parse(word.substring(eq + 1)));
                } else if (next < requiredArgs.size()) {
                    RequiredArg<?> arg = requiredArgs.get(next++);
                    context.put(arg, arg.parse(word));
                } else {
                    return "Unexpected argument '" + word + "'.";
                }
            } catch (IllegalArgumentException e) {
                return e.getMessage();
            }
        }
        return next < requiredArgs.size() ? "Missing argument <" + requiredArgs.get(next).getName() + ">." : null;
    }
}
