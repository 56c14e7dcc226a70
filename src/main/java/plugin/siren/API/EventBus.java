package plugin.siren.API;

import plugin.siren.Cultivation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Listener lists per event class; each event hub holds one. */
public final class EventBus {

    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    /** Adds a listener for events of exactly {@code type}; listeners run in registration order. */
    @SuppressWarnings("unchecked")
    public <E> void register(Class<E> type, Consumer<? super E> listener) {
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
    }

    /** Hands the event to its listeners; one that throws is logged and the rest still run. */
    public void post(Object event) {
        for (Consumer<Object> listener : listeners.getOrDefault(event.getClass(), List.of())) {
            try {
                listener.accept(event);
            } catch (RuntimeException e) {
                Cultivation.LOGGER.atWarning().withCause(e)
                        .log("Listener of %s failed", event.getClass().getSimpleName());
            }
        }
    }

    /** Posts a {@code Pre…Event}; returns true when the action may go on (not cancelled). */
    public boolean pre(Cancellable event) {
        post(event);
        return !event.isCancelled();
    }
}
