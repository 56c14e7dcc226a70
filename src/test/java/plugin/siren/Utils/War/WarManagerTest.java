/*
 * Tests sect sieges, whose hold, window and grace timers run on wall-clock time, so the tests
 * sleep between ticks. warConfig writes the three timings and restarts before any players join,
 * and hall founds a sect for the current player and claims its hall at a given position.
 */
package plugin.siren.Utils.War;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J40: sect wars, a siege on the hall chunk held on the wall clock. */
class WarManagerTest extends HostTest {
    /**
     * The timings are written as strings, and the restart is needed for the new values to load.
     */
    private void warConfig(String hold, String window, String grace) throws IOException {
        set("Society/WarConfig.json", "War-Required-Hold-Seconds", hold);
        set("Society/WarConfig.json", "War-Window-Seconds", window);
        set("Society/WarConfig.json", "War-Defender-Grace-Seconds", grace);
        restart();
    }

    /**
     * Acts for whichever player 'as' last selected; the move places that player where the hall is
     * claimed.
     */
    private String hall(String sect, String x, String z) {
        return run("/sect create " + sect, "move " + x + " 64 " + z, "/sect", "ui Action=claimhall");
    }

    /** Declare; a defender on the hall contests it and stops the hold; alone the attackers capture it; the defender is immune. */
    @Test
    void siegeCapturesHall() throws Exception {
        // Hold 0.2 s, window 600 s, grace 1.0 s: the short hold and grace let a capture finish
        // within about a second of sleeping, while the long window keeps the siege open.
        warConfig("0.2", "600.0", "1.0");
        run("join A", "join B", "as A");
        hall("Azure", "10", "100");
        // B moves to 12, 64, 100, onto Azure's hall at 10, 100, where A is still standing from the
        // claim.
        String out = run("as B", "/sect create Crimson", "/sect war --sect=Azure", "tick 2", "move 12 64 100");
        assertTrue(out.contains("[B] Your sect besieges Azure!") && out.contains("[A] Crimson besieges your sect hall!"), out);
        // The sleep outlasts the 0.2 s hold, but with A still present the hall is contested and
        // the hold shows 0/0s.
        Thread.sleep(300);
        out = run("tick 2", "/sect war");
        assertTrue(out.contains("[B] Besieging Azure: held 0/0s") && out.contains("[B] The hall is contested."), out);
        // A steps off the hall; the 1.1 s sleep that follows is longer than both the 1.0 s grace
        // and the 0.2 s hold.
        out = run("as A", "move 0 64 0");
        Thread.sleep(1100);
        out = run("tick 2", "/sect war", "as B", "/sect info");
        assertTrue(out.contains("[B] Your sect took the hall of Azure!") && out.contains("[A] Crimson took your sect hall."), out);
        // After the capture the war ends and Azure gets a besiege cooldown, shown as 23h 59m.
        assertTrue(out.contains("[A] Your sect is not at war.") && out.contains("[A] Your sect cannot be besieged again for 23h 59m."), out);
        assertTrue(out.contains("[B] Hall in default at chunk 0, 3"), out);
        // The saved war data records the defending sect by its lower-cased name.
        assertTrue(Files.readString(dir.resolve("Data/WarsData.json")).contains("\"SectName\": \"azure\""));
    }

    /** Refusals (self, unknown, no hall, not leader, besieged, attacking, defender offline); a lapsed window fails and cools down. */
    @Test
    void refusalsAndLapse() throws Exception {
        // A 120 s hold cannot be met inside the 0.3 s window, so this test exercises the lapse
        // path.
        warConfig("120.0", "0.3", "8.0");
        run("join A", "join B", "join C", "join D", "as A");
        hall("Azure", "10", "100");
        run("as C");
        hall("Jade", "70", "70");
        // In order: B has no sect yet; D is not the leader; Crimson is B's own sect; Nowhere does
        // not exist; Crimson has no hall; B's siege of Azure starts; B is then already attacking;
        // and Azure is already besieged when C declares.
        String out = run("as B", "/sect war --sect=Azure", "/sect create Crimson", "/sect invite D", "as D", "/sect join Crimson",
                "/sect war --sect=Azure", "as B", "/sect war --sect=Crimson", "/sect war --sect=Nowhere", "as A",
                "/sect war --sect=Crimson", "as B", "/sect war --sect=Azure", "/sect war --sect=Jade", "as C", "/sect war --sect=Azure");
        assertTrue(out.contains("[B] You are not in a sect.") && out.contains("[D] Only the sect leader can do that."), out);
        assertTrue(out.contains("[B] You cannot war on your own sect.") && out.contains("[B] No such sect."), out);
        assertTrue(out.contains("[A] That sect has no hall.") && out.contains("[B] Your sect is already attacking."), out);
        assertTrue(out.contains("[C] That sect is already besieged."), out);
        // The 0.4 s sleep passes the 0.3 s window, so the next check ends the siege as failed and
        // puts Azure on cooldown.
        Thread.sleep(400);
        out = run("as B", "/sect war", "/sect war --sect=Azure");
        assertTrue(out.contains("[B] The siege of Azure failed.") && out.contains("[A] Your sect held off Crimson."), out);
        assertTrue(out.contains("[B] That sect cannot be besieged again yet."), out);
        // C is Jade's only member, so with C gone the declaration on Jade is refused before any
        // siege starts.
        out = run("leave C", "as B", "/sect war --sect=Jade");
        assertTrue(out.contains("[B] No member of that sect is online."), out);
        assertFalse(out.contains("besieges"), out);
    }
}
