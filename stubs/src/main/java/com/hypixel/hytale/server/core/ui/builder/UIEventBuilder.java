// Stand-in for the Hytale server class UIEventBuilder, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.ArrayList;
import java.util.List;

/** The event bindings of a page build or update. */
public class UIEventBuilder {
    final List<String> lines = new ArrayList<>();
    final List<String> selectors = new ArrayList<>();

    public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data) {
        addEventBinding(type, selector, data, true);
    }

    public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) {
        selectors.add(selector);
        data.values.values().stream().filter(value -> value.startsWith("#")).forEach(selectors::add);
        lines.add("bind " + type + " " + selector + " " + data);
    }
}
