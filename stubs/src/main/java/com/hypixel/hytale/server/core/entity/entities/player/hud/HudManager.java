// Stand-in for the Hytale server's HUD manager (Player.getHudManager()), written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** The custom HUD parts a player has, by key. */
public class HudManager {
    private final Map<String, CustomUIHud> huds = new HashMap<>();

    public HudManager(PlayerRef playerRef) {
    }

    @Nullable
    public CustomUIHud getCustomHud(String key) {
        return huds.get(key);
    }

    /** Builds the HUD and shows it; one whose documents or ids do not check out is not added. */
    public void addCustomHud(PlayerRef playerRef, CustomUIHud hud) {
        UICommandBuilder commands = new UICommandBuilder();
        hud.build(commands);
        if (commands.show(hud.prefix(), hud.ids, null)) {
            huds.put(hud.key, hud);
        }
    }

    public void removeCustomHud(PlayerRef playerRef, String key) {
        CustomUIHud hud = huds.remove(key);
        if (hud != null) {
            System.out.println(hud.prefix() + "removed");
        }
    }
}
