// Stand-in for the Hytale server's command registry, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The plug-in's root commands, and the running of a command line against them. */
public class CommandRegistry {
    private static final Pattern WORD = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+");
    private final List<AbstractCommand> commands = new ArrayList<>();

    public CommandRegistration registerCommand(AbstractCommand command) {
        commands.add(command);
        return new CommandRegistration();
    }

    /** Splits a line into words; double quotes keep spaces inside a word and are dropped. */
    public static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group().replace("\"", ""));
        }
        return words;
    }

    /**
     * Runs {@code root sub … args} (without the slash) as the sender, waiting for the command's future
     * while the world runs its queued tasks; returns false when no root command has that name.
     */
    public boolean execute(PlayerRef sender, String line) {
        List<String> words = words(line);
        AbstractCommand command = words.isEmpty() ? null
                : commands.stream().filter(c -> c.matches(words.get(0))).findFirst().orElse(null);
        if (command == null) {
            return false;
        }
        CommandContext context = new CommandContext(sender);
        int next = 1;
        while (true) {
            if (!command.allows(sender)) {
                context.sendMessage(Message.raw("You do not have permission to use " + command.path() + "."));
                return true;
            }
            String word = next < words.size() ? words.get(next) : "";
            AbstractCommand sub = command.subCommands.stream().filter(c -> c.matches(word)).findFirst().orElse(null);
            if (sub == null) {
                break;
            }
            command = sub;
            next++;
        }
        String error = command.parse(context, words.subList(next, words.size()));
        if (error != null) {
            context.sendMessage(Message.raw(error + " Usage: " + command.getUsage()));
            return true;
        }
        World world = Universe.get().getDefaultWorld();
        try {
            CompletableFuture<Void> future = command.execute(context);
            for (int i = 0; i < 1000 && !future.isDone(); i++) {
                world.runTasks();
                try {
                    future.get(10, TimeUnit.MILLISECONDS);
                } catch (TimeoutException ignored) {
                    // keep running the world's tasks
                }
            }
            if (!future.isDone()) {
                context.sendMessage(Message.raw("The command did not finish."));
            }
        } catch (ExecutionException e) {
            fail(context, e.getCause());
        } catch (RuntimeException | InterruptedException e) {
            fail(context, e);
        }
        return true;
    }

    private static void fail(CommandContext context, Throwable error) {
        error.printStackTrace();
        context.sendMessage(Message.raw("The command failed: " + error));
    }
}
