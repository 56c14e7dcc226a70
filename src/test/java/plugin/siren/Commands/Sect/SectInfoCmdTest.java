/*
 * Checks sect info (roster, hall, score) and sect ranking. Three players act in one session, and
 * the sender is switched with `as`.
 */
package plugin.siren.Commands.Sect;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J37: sect information and the sect leaderboard. */
class SectInfoCmdTest extends HostTest {
    /** Info shows roster with the leader starred, hall and its rich/dragon bonus, score; top ranks sects by score. */
    @Test
    void infoAndTop() {
        // The first hall claim is at z 100 and the second at z 170. Those map to chunks 3 and 5 in
        // the output, which fits 32-block chunks.
        String out = run("join A", "join B", "join C", "as A", "/sect top", "/sect create Azure", "/sect i", "move 10 64 100",
                "/sect", "ui Action=claimhall", "as B", "/sect create Crimson", "/sect invite C", "as C", "/sect join Crimson",
                "/sect info", "op A", "as A", "/cultivation admin setrealm QI_CONDENSATION", "/sect info", "/sect leaderboard",
                "move 10 64 170", "ui Action=claimhall", "/sect info");
        assertTrue(out.contains("[A] No sects yet."), out);
        assertTrue(out.contains("[A] No sect hall."), out);
        // The star marks B, the sect's creator.
        assertTrue(out.contains("[C] Members (2/12): B ★, C") && out.contains("[C] Score: 2"), out);
        assertTrue(out.contains("[A] Hall in default at chunk 0, 3 (+5% Qi)") && out.contains("[A] Score: 5"), out);
        // Claiming again at a new place moves the hall, and the new spot carries +8% Qi.
        assertTrue(out.contains("[A] Hall in default at chunk 0, 5 (+8% Qi)"), out);
        // Azure ranks first by score, though it has fewer members.
        assertTrue(out.contains("[A] Top Sects\n[A] #1 Azure: score 5, 1 members\n[A] #2 Crimson: score 2, 2 members"), out);
    }
}
