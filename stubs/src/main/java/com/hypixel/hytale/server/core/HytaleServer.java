// Stand-in for the Hytale server class HytaleServer, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The server; here only its shared scheduler. */
public final class HytaleServer {
    /** A real scheduler running delayed tasks on a daemon thread. */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "HytaleServer-Scheduler");
        thread.setDaemon(true);
        return thread;
    });

    private HytaleServer() {
    }
}
