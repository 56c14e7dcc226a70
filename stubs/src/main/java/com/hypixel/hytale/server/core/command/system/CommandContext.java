// Stand-in for the Hytale server class CommandContext, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.HashMap;
import java.util.Map;

/** One run of a command: who sent it and the argument values read from the line. */
public class CommandContext {
    private final PlayerRef sender;
    private final Map<Object, Object> values = new HashMap<>();

    CommandContext(PlayerRef sender) {
        this.sender = sender;
    }

    public boolean isPlayer() {
        return sender != null;
    }

    public <T> T senderAs(Class<T> type) {
        return type.cast(sender);
    }

    public void sendMessage(Message message) {
        sender.sendMessage(message);
    }

    void put(Object arg, Object value) {
        values.put(arg, value);
    }

    /** The value read for an argument, or null when the line did not give it. */
    @SuppressWarnings("unchecked")
    public <T> T getArg(Object arg) {
        return (T) values.get(arg);
    }

    public boolean hasArg(Object arg) {
        return values.containsKey(arg);
    }
}
