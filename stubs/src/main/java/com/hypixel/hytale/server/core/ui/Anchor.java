// Stand-in for the Hytale server class Anchor, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/** Where a UI element sits: the sides and sizes that are set. */
public class Anchor {
    private final Map<String, Value<Integer>> sides = new LinkedHashMap<>();

    public void setWidth(Value<Integer> width) {
        sides.put("Width", width);
    }

    public void setHeight(Value<Integer> height) {
        sides.put("Height", height);
    }

    public void setTop(Value<Integer> top) {
        sides.put("Top", top);
    }

    public void setLeft(Value<Integer> left) {
        sides.put("Left", left);
    }

    public void setRight(Value<Integer> right) {
        sides.put("Right", right);
    }

    public void setBottom(Value<Integer> bottom) {
        sides.put("Bottom", bottom);
    }

    @Override
    public String toString() {
        return "Anchor" + sides;
    }
}
