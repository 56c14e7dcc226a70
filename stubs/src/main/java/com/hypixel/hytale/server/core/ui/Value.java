// Stand-in for the Hytale server class Value, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui;

/** A value of a UI property. */
public class Value<T> {
    private final T value;

    private Value(T value) {
        this.value = value;
    }

    public static <T> Value<T> of(T value) {
        return new Value<>(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
