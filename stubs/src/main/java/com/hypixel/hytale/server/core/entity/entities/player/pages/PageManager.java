// Stand-in for the Hytale server's page manager (Player.getPageManager()), written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/** The page a player has open. */
public class PageManager {
    private InteractiveCustomUIPage<?> openPage;

    public PageManager(PlayerRef playerRef) {
    }

    /** Builds the page and shows it; a page whose documents or ids do not check out does not open. */
    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        page.build(ref, commands, events, store);
        openPage = commands.show(page.prefix(), page.ids, events) ? page : null;
    }

    @Nullable
    public InteractiveCustomUIPage<?> getOpenPage() {
        return openPage;
    }
}
