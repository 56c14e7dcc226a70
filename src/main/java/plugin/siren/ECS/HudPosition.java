package plugin.siren.ECS;

import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;

import javax.annotation.Nullable;

/**
 * Selectable screen positions for the cultivation HUD.
 */
public enum HudPosition {
    TOP_LEFT("Top-Left"),
    TOP_RIGHT("Top-Right"),
    BOTTOM_LEFT("Bottom-Left"),
    BOTTOM_RIGHT("Bottom-Right");

    /** Distance from the chosen screen edges. */
    private static final int MARGIN = 20;
    private static final int WIDTH = 380;
    private static final int HEIGHT = 100;

    private final String displayName;

    HudPosition(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Builds the {@link Anchor} that places the HUD at this corner. */
    public Anchor toAnchor() {
        Anchor anchor = new Anchor();
        anchor.setWidth(Value.of(WIDTH));
        anchor.setHeight(Value.of(HEIGHT));
        switch (this) {
            case TOP_LEFT -> {
                anchor.setTop(Value.of(MARGIN));
                anchor.setLeft(Value.of(MARGIN));
            }
            case TOP_RIGHT -> {
                anchor.setTop(Value.of(MARGIN));
                anchor.setRight(Value.of(MARGIN));
            }
            case BOTTOM_LEFT -> {
                anchor.setBottom(Value.of(MARGIN));
                anchor.setLeft(Value.of(MARGIN));
            }
            case BOTTOM_RIGHT -> {
                anchor.setBottom(Value.of(MARGIN));
                anchor.setRight(Value.of(MARGIN));
            }
        }
        return anchor;
    }

    /** Returns the position whose constant name matches {@code name} ignoring case, or {@code null}. */
    @Nullable
    public static HudPosition fromName(@Nullable String name) {
        if (name == null) return null;
        for (HudPosition position : values()) {
            if (position.name().equalsIgnoreCase(name)) return position;
        }
        return null;
    }
}
