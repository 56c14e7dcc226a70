package plugin.siren.API;

/** Base of every {@code Pre…Event}: a listener may cancel the action it announces. */
public abstract class Cancellable {

    private boolean cancelled;

    /** Whether a listener has cancelled the action. */
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels ({@code true}) or re-allows ({@code false}) the action. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
