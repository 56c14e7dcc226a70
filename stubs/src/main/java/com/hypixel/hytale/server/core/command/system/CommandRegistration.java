// Stand-in for the Hytale server class CommandRegistration, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system;

/** The result of registering a root command. */
public class CommandRegistration {
    CommandRegistration() {
    }

    public boolean isRegistered() {
        return true;
    }
}
