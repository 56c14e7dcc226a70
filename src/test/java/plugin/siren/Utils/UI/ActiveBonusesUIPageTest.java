package plugin.siren.Utils.UI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J22: the active bonuses page lists realm, race and skill-tree bonuses, or says there are none. */
class ActiveBonusesUIPageTest extends HostTest {
    /** Realm level, Demon race and an unlocked HP node each give their rows. */
    @Test
    void listsRealmRaceAndSkillTreeBonuses() {
        // LATE stage gives a realm level, Demon gives race rows, and the one granted point unlocks
        // VITALITY_1.
        String out = run("join Alice", "op Alice", "/cultivation admin setstage LATE", "/cultivation admin setrace Demon",
                "/cultivation admin grantskillpoints --amount=1", "/cultivation", "ui Nav=skilltree", "ui Node=VITALITY_1",
                "ui Nav=bonuses");
        // Rows come in order: realm, then race, then skill tree. Each index is the row's position.
        String row = "[Alice page ActiveBonusesUIPage] set #BonusList[";
        assertTrue(out.contains(row + "0].TextSpans = Realm: Health +8"), out);
        assertTrue(out.contains(row + "1].TextSpans = Realm: Damage +4%"), out);
        assertTrue(out.contains(row + "2].TextSpans = Race: Health -10%"), out);
        assertTrue(out.contains(row + "3].TextSpans = Race: Damage +25%"), out);
        assertTrue(out.contains(row + "4].TextSpans = Race: Qi Gain -10%"), out);
        assertTrue(out.contains(row + "5].TextSpans = Skill Tree: Health +10"), out);
    }

    /** With no realm level and a race config without bonuses, the page shows the empty row. */
    @Test
    void emptyWithoutBonuses() throws Exception {
        set("Race/Human.json", "Qi-Gain-Rate-Percent-Bonus", 0.0);
        // Restart reloads the race config. A fresh Human then has no realm level, no nodes and no
        // race bonus.
        restart();
        String out = run("join Alice", "/cultivation", "ui Nav=bonuses");
        assertTrue(out.contains("[Alice page ActiveBonusesUIPage] set #BonusList[0].TextSpans = No active bonuses."), out);
    }
}
