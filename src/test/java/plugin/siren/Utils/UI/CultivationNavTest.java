package plugin.siren.Utils.UI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J21: bare {@code /cultivation} opens the overview page; its nav bar switches pages; the admin tab needs the permission. */
class CultivationNavTest extends HostTest {
    /** Overview shows realm, Qi, level, bonuses and meditation; {@code ui Nav=…} opens each page. */
    @Test
    void overviewOpensAndNavSwitchesPages() {
        String out = run("join Alice", "/cultivation");
        String page = "[Alice page CultivationStatsUIPage] ";
        assertTrue(out.contains(page + "append Pages/Cultivation/CultivationStatsPage.ui"), out);
        assertTrue(out.contains(page + "append #NavBar Pages/Cultivation/CultivationNavBar.ui"), out);
        assertTrue(out.contains(page + "set #RealmLabel.TextSpans = Body Refinement (Early Stage)"), out);
        // 175 is the default Base Qi Requirement, so a new player shows 0 / 175 and 0%.
        assertTrue(out.contains(page + "set #QiLabel.TextSpans = Qi: 0 / 175 (0%)"), out);
        assertTrue(out.contains(page + "set #LevelLabel.TextSpans = Level 0"), out);
        assertTrue(out.contains(page + "set #MeditatingLabel.Text = Not meditating"), out);
        assertTrue(out.contains(page + "bind Activating #NavRankingsButton {Nav=rankings}"), out);
        // Each pair is a nav key and the page it must open. Overview comes last so the loop ends
        // where it began.
        String[][] pages = {{"settings", "CultivationSettingsUIPage"}, {"race", "RaceSelectionUIPage"},
                {"skilltree", "SkillTreeUIPage"}, {"bonuses", "ActiveBonusesUIPage"}, {"dao", "DaoUIPage"},
                {"rankings", "CultivationRankingsUIPage"}, {"overview", "CultivationStatsUIPage"}};
        for (String[] p : pages) {
            out = run("ui Nav=" + p[0]);
            // Every page re-appends the nav bar, which proves the switch took place.
            assertTrue(out.contains("[Alice page " + p[1] + "] append #NavBar"), out);
        }
    }

    /** The admin tab is hidden and refused without the permission, shown and opened for an operator. */
    @Test
    void adminTabNeedsPermission() {
        String out = run("join Alice", "/cultivation", "ui Nav=admin");
        assertTrue(out.contains("set #NavAdminButton.Visible = false"), out);
        assertFalse(out.contains("CultivationAdminUIPage"), out);
        // /cultivation is run again after op because visibility is set when the page is built.
        out = run("op Alice", "/cultivation", "ui Nav=admin");
        assertFalse(out.contains("#NavAdminButton.Visible = false"), out);
        assertTrue(out.contains("bind Activating #NavAdminButton {Nav=admin}"), out);
        assertTrue(out.contains("[Alice page CultivationAdminUIPage] append Pages/Cultivation/CultivationAdminPage.ui"), out);
    }

    /** The ritual line: ready to advance with enough Qi, then the advancement's progress while meditating. */
    @Test
    void overviewShowsReadyThenRitualProgress() {
        // 175 Qi meets the Body Refinement requirement, so the page says ready.
        String out = run("join Alice", "op Alice", "/cultivation admin setqi 175", "/cultivation");
        assertTrue(out.contains("set #BreakthroughLabel.Text = Ready to advance: meditate."), out);
        out = run("/cultivation meditate", "tick 1", "/cultivation");
        assertTrue(out.contains("set #MeditatingLabel.Text = Meditating"), out);
        // One tick of meditation gives 5% of the advancement.
        assertTrue(out.contains("set #BreakthroughLabel.TextSpans = Advancement 5% (needs 50 chunk Qi)"), out);
    }
}
