package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J05: /cultivation meditate toggles meditation; moving away disturbs it; stopping a ritual demotes. */
class MeditateCmdTest extends HostTest {
    /** Toggle by command and aliases; a step within the threshold is allowed, a walk away disturbs. */
    @Test
    void meditateTogglesAndMovingAwayDisturbs() {
        // A 1-block step stays within the disturb threshold; the later 5-block move does not.
        String out = run("join Alice", "/cultivation meditate", "move 1 64 0", "tick 1");
        assertTrue(out.contains("[Alice] You sit down and begin to meditate."), out);
        assertFalse(out.contains("disturbed"), out);
        // med restarts meditation after the disturbance, and cultivate, another alias, stops it.
        out = run("move 5 64 0", "tick 1", "/cultivation med", "/cultivation cultivate");
        assertTrue(out.contains("[Alice] Your meditation was disturbed.\n[Alice] You sit down and begin to meditate.\n"
                + "[Alice] You stop meditating."), out);
    }

    /** During a ritual movement does not disturb, and stopping fails the ritual: one stage down, Qi 0, points revoked. */
    @Test
    void stoppingDuringRitualDemotes() throws Exception {
        // Middle Stage with 1000 Qi starts an advancement ritual after two ticks. The 10-block
        // move during it does not disturb.
        String out = run("join Alice", "op Alice", "/cultivation admin setstage MIDDLE", "/cultivation admin setqi 1000",
                "/cultivation meditate", "tick 2", "move 10 64 10", "tick 1", "/cultivation meditate", "/cultivation info");
        assertTrue(out.contains("[Alice] Your advancement begins."), out);
        assertFalse(out.contains("disturbed"), out);
        // Stopping during the ritual fails it: Middle falls back to Early Stage, and Qi goes to 0.
        assertTrue(out.contains("[Alice] Your advancement failed. You fall back to Body Refinement (Early Stage).\n"
                + "[Alice] You stop meditating."), out);
        assertTrue(out.contains("[Alice] Qi: 0 / 175"), out);
        // At Peak the ritual is a breakthrough; stopping it drops Peak to Late Stage.
        out = run("/cultivation admin setstage PEAK", "/cultivation admin setqi 10000", "/cultivation meditate", "tick 2",
                "/cultivation meditate", "leave");
        assertTrue(out.contains("[Alice] Your breakthrough failed. You fall back to Body Refinement (Late Stage)."), out);
        // leave writes the file. After the two failed rituals the saved PointDebt is 2.
        String saved = Files.readString(dir.resolve("players")
                .resolve(UUID.nameUUIDFromBytes("Alice".getBytes(StandardCharsets.UTF_8)) + ".json"));
        assertTrue(saved.contains("\"PointDebt\": 2"), saved);
    }
}
