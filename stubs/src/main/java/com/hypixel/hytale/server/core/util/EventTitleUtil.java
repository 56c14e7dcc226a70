// Stand-in for the Hytale server class EventTitleUtil, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

/** Big on-screen titles, printed as {@code [Name title] title / subtitle}. */
public final class EventTitleUtil {
    private EventTitleUtil() {
    }

    public static void showEventTitleToPlayer(PlayerRef playerRef, Message title, Message subtitle, boolean isMajor) {
        System.out.println("[" + playerRef.getUsername() + " title] " + title.render() + " / " + subtitle.render());
    }
}
