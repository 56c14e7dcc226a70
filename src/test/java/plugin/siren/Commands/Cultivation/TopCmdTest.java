package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J24: {@code /cultivation top} and the rankings page rank players by realm, stage and Qi, offline ones too. */
class TopCmdTest extends HostTest {
    /** Realm beats stage, stage beats Qi; after a restart the offline players are still ranked. */
    @Test
    void ranksByRealmStageQiAndKeepsOfflinePlayers() {
        // Bob gets the higher realm; Carol and Dave share Peak stage, and only Dave gets Qi (100),
        // so Qi alone must order them.
        run("join Alice", "op Alice", "join Bob", "join Carol", "join Dave", "as Alice",
                "/cultivation admin setrealm QI_CONDENSATION --player=Bob", "/cultivation admin setstage PEAK --player=Carol",
                "/cultivation admin setstage PEAK --player=Dave", "/cultivation admin setqi 100 --player=Dave");
        // Realm puts Bob first, Qi puts Dave before Carol at equal stage, and Alice stays last at
        // defaults.
        String ranked = "[Alice] Top Cultivators\n[Alice] #1 Bob: Qi Condensation (Early Stage)\n"
                + "[Alice] #2 Dave: Body Refinement (Peak Stage)\n[Alice] #3 Carol: Body Refinement (Peak Stage)\n"
                + "[Alice] #4 Alice: Body Refinement (Early Stage)\n";
        assertEquals(ranked, run("/cultivation top"));
        // Bob, Carol and Dave do not join again after the restart, so their ranks can come only
        // from saved data.
        restart();
        String out = run("join Eve", "/cultivation leaderboard", "/cultivation", "ui Nav=rankings");
        assertTrue(out.contains("[Eve] #1 Bob: Qi Condensation (Early Stage)") && out.contains("[Eve] #5 Eve"), out);
        // The page list is 0-based: index 1 holds second place.
        assertTrue(out.contains("[Eve page CultivationRankingsUIPage] set #RankList[1] #Name.Text = Dave"), out);
        assertTrue(out.contains("set #RankList[1] #Realm.TextSpans = Body Refinement (Peak Stage)"), out);
    }

    /** The chat lists the top 10, the page the top 15. */
    @Test
    void chatShowsTenPageShowsFifteen() {
        for (int i = 1; i <= 16; i++) {
            run("join P" + i);
        }
        String out = run("/cultivation top", "/cultivation", "ui Nav=rankings");
        // Sixteen players joined, so the chat must stop at #10 even with more to show.
        assertTrue(out.contains("] #10 ") && !out.contains("] #11 "), out);
        // Index 14 is #15, and no index 15 exists although a sixteenth player does.
        assertTrue(out.contains("set #RankList[14] #Rank.Text = #15") && !out.contains("#RankList[15]"), out);
    }
}
