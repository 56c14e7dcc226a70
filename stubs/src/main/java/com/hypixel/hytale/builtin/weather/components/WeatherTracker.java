// Stand-in for the Hytale server class WeatherTracker, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.builtin.weather.components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** The weather around an entity, as an index into the weather asset map (0 = none). */
public class WeatherTracker implements Component<EntityStore> {
    private static final ComponentType<EntityStore, WeatherTracker> TYPE = new ComponentType<>(WeatherTracker.class, null, null);

    private int weatherIndex;

    public static ComponentType<EntityStore, WeatherTracker> getComponentType() {
        return TYPE;
    }

    public int getWeatherIndex() {
        return weatherIndex;
    }

    /** Sets the tracked weather. */
    public void setWeatherIndex(int weatherIndex) {
        this.weatherIndex = weatherIndex;
    }
}
