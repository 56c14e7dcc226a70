/*
 * Drives the sect hall inscription command through scripted two-player sessions and checks the
 * chat lines they print. Setup turns one manual into a technique manual and makes that technique
 * need reading. That lets each test tell a technique the hall teaches from one already known. The
 * first test walks from sect creation through hall claim, inscription, teaching, rejoin and
 * clearing. The second test meets each refusal in turn, then restarts with the feature switched
 * off.
 */
package plugin.siren.Commands.Sect;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J39: a technique inscribed in the sect hall and taught to the members. */
class SectInscribeCmdTest extends HostTest {
    @BeforeEach
    void techniqueManual() throws IOException {
        // Swaps the manual entry that grants VITALITY_1 into one that teaches cloud_step, so the
        // Iron Sinew manual given later carries the technique.
        edit("Arts/ManualConfig.json", "\"TechniqueId\": \"\",\n      \"SkillNodeId\": \"VITALITY_1\"",
                "\"TechniqueId\": \"cloud_step\",\n      \"SkillNodeId\": \"\"");
        // Group 1 keeps the cloud_step entry's text up to its Requires-Manual key, so only that
        // flag flips to true and B cannot cast the technique before the hall teaches it.
        edit("Arts/TechniqueConfig.json", "(\"cloud_step\",[^}]*?\"Requires-Manual\": )false", "$1true");
        restart();
    }

    /** The leader in the hall inscribes the held manual (consumed); members know it, are told on join; empty hand clears. */
    @Test
    void inscribeTeachesMembers() {
        // B's first cast comes before the inscription. "move 10 64 100" puts A where the hall is
        // claimed. B leaving and rejoining triggers the join notice. The last two inscribes, made
        // with an empty hand, first clear the inscription and then find nothing.
        String out = run("join A", "join B", "as A", "/sect create Azure", "/sect invite B", "as B", "/sect join Azure",
                "/cultivation technique --name=cloud_step", "as A", "move 10 64 100", "/sect", "ui Action=claimhall",
                "give Cultivation_Manual_IronSinew", "/sect inscribe", "as B", "/cultivation technique --name=cloud_step",
                "leave B", "join B", "as A", "/sect info", "/sect inscribe", "/sect inscribe");
        assertTrue(out.contains("[B] You have not learned Cloud Step."), out);
        assertTrue(out.contains("[A] The sect hall now teaches Cloud Step.") && out.contains("[B] The sect hall now teaches Cloud Step."), out);
        // Knowing the technique does not skip the realm check, so B is refused for realm rather
        // than for not knowing it.
        assertTrue(out.contains("[B] Your realm is too low for Cloud Step."), out);
        assertTrue(out.contains("[B] Your sect teaches you Cloud Step."), out);
        assertTrue(out.contains("[A] Inscribed technique: Cloud Step"), out);
        assertTrue(out.contains("[B] The sect hall inscription was cleared.") && out.contains("[A] Nothing is inscribed."), out);
    }

    /** Refusals leave the manual in hand: not in sect, not leader, no hall, away from the hall, not a technique manual, disabled. */
    @Test
    void refusals() throws IOException {
        // Each inscribe is placed after one more condition is met. "move 10 64 10" steps out of
        // the hall before the manual is tried, and "move 10 64 100" returns to it.
        String out = run("join A", "join B", "as A", "/sect inscribe", "/sect create Azure", "/sect inscribe", "/sect invite B",
                "as B", "/sect join Azure", "/sect inscribe", "as A", "move 10 64 100", "/sect", "ui Action=claimhall",
                "move 10 64 10", "give Cultivation_Manual_IronSinew", "/sect inscribe", "move 10 64 100", "/sect inscribe",
                "give Cultivation_Manual_ClearSpring", "/sect inscribe");
        assertTrue(out.contains("[A] You are not in a sect.") && out.contains("[B] Only the sect leader can do that."), out);
        assertTrue(out.contains("[A] That sect has no hall.") && out.contains("[A] Stand in your sect hall to do that."), out);
        // The later success shows that the refused out-of-hall attempt kept the Iron Sinew manual.
        // Clear Spring teaches no technique, so it is refused.
        assertTrue(out.contains("[A] The sect hall now teaches Cloud Step.") && out.contains("[A] Hold a technique manual."), out);
        set("Society/SectConfig.json", "Sect-Inscription-Enabled", false);
        restart();
        // The restart applies the disabled switch, and A only rejoins before trying, so the reply
        // must be the disabled message.
        out = run("join A", "/sect inscribe");
        assertTrue(out.contains("[A] Hall inscriptions are disabled."), out);
    }
}
