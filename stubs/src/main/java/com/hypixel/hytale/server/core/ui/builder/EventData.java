// Stand-in for the Hytale server class EventData, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui.builder;

import java.util.LinkedHashMap;
import java.util.Map;

/** The data an event binding sends: fixed values, or selectors whose value the client reads. */
public class EventData {
    final Map<String, String> values = new LinkedHashMap<>();

    public static EventData of(String key, String value) {
        return new EventData().append(key, value);
    }

    public EventData append(String key, String valueOrSelector) {
        values.put(key, valueOrSelector);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
