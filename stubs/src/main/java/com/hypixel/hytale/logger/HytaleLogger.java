// Stand-in for the Hytale server class HytaleLogger, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.logger;

/** A named logger writing {@code [LEVEL] [name] text} lines to standard error. */
public class HytaleLogger {
    private final String name;

    private HytaleLogger(String name) {
        this.name = name;
    }

    /** The logger named after the calling class. */
    public static HytaleLogger forEnclosingClass() {
        return new HytaleLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getSimpleName());
    }

    public static HytaleLogger get(String name) {
        return new HytaleLogger(name);
    }

    public Api atInfo() {
        return new Api("INFO", true, null);
    }

    public Api atFine() {
        return new Api("FINE", Boolean.getBoolean("hytale.log.fine"), null);
    }

    public Api atWarning() {
        return new Api("WARNING", true, null);
    }

    public Api atSevere() {
        return new Api("SEVERE", true, null);
    }

    /** One log call at a level. */
    public class Api {
        private final String level;
        private final boolean enabled;
        private final Throwable cause;

        private Api(String level, boolean enabled, Throwable cause) {
            this.level = level;
            this.enabled = enabled;
            this.cause = cause;
        }

        public Api withCause(Throwable cause) {
            return new Api(level, enabled, cause);
        }

        public void log(String message) {
            if (!enabled) return;
            System.err.println("[" + level + "] [" + name + "] " + message);
            if (cause != null) cause.printStackTrace();
        }

        public void log(String format, Object... args) {
            log(String.format(format, args));
        }
    }
}
