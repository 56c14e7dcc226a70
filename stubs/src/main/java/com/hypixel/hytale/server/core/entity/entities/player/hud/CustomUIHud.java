// Stand-in for the Hytale server class CustomUIHud, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/** A HUD part the player sees, under a key. */
public abstract class CustomUIHud {
    private final PlayerRef playerRef;
    final String key;
    final Set<String> ids = new HashSet<>();

    public CustomUIHud(PlayerRef playerRef, String key) {
        this.playerRef = playerRef;
        this.key = key;
    }

    protected abstract void build(@Nonnull UICommandBuilder commandBuilder);

    public void update(boolean clear, UICommandBuilder commandBuilder) {
        commandBuilder.show(prefix(), ids, null);
    }

    String prefix() {
        return "[" + playerRef.getUsername() + " hud " + getClass().getSimpleName() + "] ";
    }
}
