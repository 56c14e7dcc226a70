/*
 * Checks `/cultivation info` at the starting realm and at the final peak.
 */
package plugin.siren.Commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

class InfoCmdTest extends HostTest {
    @Test
    void infoShowsRealmStageAndQi() {
        String out = run("join Alice", "/cultivation info");
        assertTrue(out.contains("[Alice] Realm: Body Refinement (Early Stage)"), out);
        assertTrue(out.contains("[Alice] Qi: 0 / 175"), out);
    }

    /** J04: at Nascent Soul Peak the Qi line gives way to the peak message. */
    @Test
    void infoAtPeakSaysMaxed() {
        // setrealm accepts the number 5, which resolves to Nascent Soul, and "i" works as an
        // alias.
        String out = run("join Alice", "op Alice", "/cultivation admin setrealm 5", "/cultivation admin setstage PEAK", "/cultivation i");
        assertTrue(out.contains("[Alice] Realm: Nascent Soul (Peak Stage)\n[Alice] You have reached the peak of cultivation."), out);
    }
}
