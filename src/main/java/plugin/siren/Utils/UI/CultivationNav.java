/*
 * Builds the shared row of navigation buttons on each cultivation page and turns a chosen button
 * back into the matching page. build appends the bar and disables the button of the current page.
 * It hides the admin button from players without the admin permission and binds every other button
 * to send its page key under KEY_NAV. A page's event handler then maps that key through
 * NavPage.fromKey and calls open, which creates and opens a new page instance for the player.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Shared navigation bar for the cultivation pages. */
public final class CultivationNav {
    private static final String NAV_BAR_PATH = "Pages/Cultivation/CultivationNavBar.ui";

    /**
     * Event field name carrying the target page key; page event codecs must read a field with the
     * same name, as the rankings page does with "Nav".
     */
    public static final String KEY_NAV = "Nav";
    public static final String ADMIN_PERMISSION = "cultivation.admin";

    private CultivationNav() {
    }

    /**
     * Each constant pairs the key sent in event data with the selector of its button in the nav
     * bar document.
     */
    public enum NavPage {
        OVERVIEW("overview", "#NavOverviewButton"),
        SETTINGS("settings", "#NavSettingsButton"),
        RACE("race", "#NavRaceButton"),
        SKILLTREE("skilltree", "#NavSkillTreeButton"),
        BONUSES("bonuses", "#NavBonusesButton"),
        DAO("dao", "#NavDaoButton"),
        RANKINGS("rankings", "#NavRankingsButton"),
        ADMIN("admin", "#NavAdminButton");

        private final String key;
        private final String buttonSelector;

        NavPage(String key, String buttonSelector) {
            this.key = key;
            this.buttonSelector = buttonSelector;
        }

        /**
         * Matches keys case-insensitively and returns null for null or unknown keys, which open
         * treats as a no-op.
         */
        @Nullable
        public static NavPage fromKey(@Nullable String key) {
            if (key == null) {
                return null;
            }
            for (NavPage page : values()) {
                if (page.key.equalsIgnoreCase(key)) {
                    return page;
                }
            }
            return null;
        }
    }

    /** Appends the nav bar to the page's "#NavBar" group and wires its events. */
    public static void build(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
            @Nonnull PlayerRef playerRef, @Nonnull NavPage current) {
        commandBuilder.append("#NavBar", NAV_BAR_PATH);

        // The permission is read once, so hiding the admin button and skipping its binding below
        // always agree.
        boolean isAdmin = playerRef.hasPermission(ADMIN_PERMISSION);
        if (!isAdmin) {
            commandBuilder.set(NavPage.ADMIN.buttonSelector + ".Visible", false);
        }

        for (NavPage page : NavPage.values()) {
            if (page == NavPage.ADMIN && !isAdmin) {
                continue;
            }
            // The current page's button is disabled and gets no binding, so clicking it cannot
            // reopen the same page.
            if (page == current) {
                commandBuilder.set(page.buttonSelector + ".Disabled", true);
                continue;
            }
            eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, page.buttonSelector,
                    EventData.of(KEY_NAV, page.key));
        }
    }

    /**
     * Opens the target page for the player; the admin page also requires the
     * admin permission.
     */
    public static void open(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef, @Nullable NavPage target) {
        // Returns without effect for a missing target, an invalid player reference or an entity
        // lacking the Player component.
        if (target == null || !playerRef.isValid()) {
            return;
        }
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) {
            return;
        }
        switch (target) {
            case OVERVIEW -> player.getPageManager().openCustomPage(ref, store, new CultivationStatsUIPage(playerRef));
            case SETTINGS -> player.getPageManager().openCustomPage(ref, store, new CultivationSettingsUIPage(playerRef));
            case RACE -> player.getPageManager().openCustomPage(ref, store, new RaceSelectionUIPage(playerRef));
            case SKILLTREE -> player.getPageManager().openCustomPage(ref, store, new SkillTreeUIPage(playerRef));
            case BONUSES -> player.getPageManager().openCustomPage(ref, store, new ActiveBonusesUIPage(playerRef));
            case DAO -> player.getPageManager().openCustomPage(ref, store, new DaoUIPage(playerRef));
            case RANKINGS -> player.getPageManager().openCustomPage(ref, store, new CultivationRankingsUIPage(playerRef));
            // The admin permission is checked again here because open accepts any NavPage,
            // whatever built the request.
            case ADMIN -> {
                if (playerRef.hasPermission(ADMIN_PERMISSION)) {
                    player.getPageManager().openCustomPage(ref, store, new CultivationAdminUIPage(playerRef));
                }
            }
        }
    }
}
