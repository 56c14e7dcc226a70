// Stand-in for the Hytale server's event registry, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The listeners a plug-in registers; the host fires events to them. */
public class EventRegistry {
    private final List<Registration> registrations = new ArrayList<>();

    public <E> Registration registerGlobal(Class<E> type, Consumer<E> listener) {
        return register(type, listener);
    }

    public <E> Registration register(Class<E> type, Consumer<E> listener) {
        Registration registration = new Registration(type, event -> listener.accept(type.cast(event)));
        registrations.add(registration);
        return registration;
    }

    /** Hands the event to every listener registered for its class. */
    public void dispatch(Object event) {
        for (Registration registration : List.copyOf(registrations)) {
            if (registration.type.isInstance(event)) {
                registration.listener.accept(event);
            }
        }
    }

    /** One registered listener. */
    public static class Registration {
        private final Class<?> type;
        private final Consumer<Object> listener;

        Registration(Class<?> type, Consumer<Object> listener) {
            this.type = type;
            this.listener = listener;
        }

        public boolean isRegistered() {
            return true;
        }
    }
}
