/*
 * Covers listing and casting techniques by command, including the realm, Qi, cooldown and config
 * gates. Each list line ends in a status, such as realm too low, not enough Qi, ready, on
 * cooldown, unavailable or wrong Dao, and the cast gives a matching refusal. configGates rewrites
 * the technique config text with regex edits and restarts before checking.
 */
package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import org.junit.jupiter.api.Test;
import plugin.siren.API.TechniqueEvents;
import plugin.siren.HostTest;

/** J13: list techniques and cast one by command. */
class TechniqueCmdTest extends HostTest {
    /** The list shows each technique's realm, cost and status; casting spends Qi and starts the cooldown. */
    @Test
    void listAndCast() {
        // At the starting realm, iron_body is refused for realm, and an unknown id gets its own
        // message.
        String out = run("join Alice", "/cultivation technique", "/cultivation technique --name=iron_body", "/cultivation tech --name=nope");
        assertTrue(out.contains("[Alice] Techniques"), out);
        assertTrue(out.contains("[Alice] Cloud Step: Qi Condensation, 15 Qi, realm too low"), out);
        assertTrue(out.contains("[Alice] Your realm is too low for Iron Body."), out);
        assertTrue(out.contains("[Alice] Unknown technique."), out);
        // At Qi Condensation Alice has 0 Qi, below Cloud Step's 15.
        out = run("op Alice", "/cultivation admin setrealm QI_CONDENSATION", "/cultivation tech", "/cultivation tech --name=cloud_step");
        assertTrue(out.contains("[Alice] Cloud Step: Qi Condensation, 15 Qi, not enough Qi"), out);
        assertTrue(out.contains("[Alice] Cloud Step needs 15 Qi."), out);
        // Casting spends 15 of 100 Qi, leaving 85, and starts a 15 s cooldown that refuses the
        // repeat cast.
        out = run("/cultivation admin setqi 100", "/cultivation tech", "/cultivation tech --name=cloud_step", "/cultivation info",
                "/cultivation tech --name=cloud_step", "/cultivation tech");
        assertTrue(out.contains("[Alice] Cloud Step: Qi Condensation, 15 Qi, ready"), out);
        assertTrue(out.contains("[Alice] Cloud Step for 12s."), out);
        assertTrue(out.contains("[Alice] Qi: 85 / 743"), out);
        assertTrue(out.contains("[Alice] Cloud Step is ready in 15s."), out);
        assertTrue(out.contains("[Alice] Cloud Step: Qi Condensation, 15 Qi, on cooldown"), out);
        // A listener's changed cooldown is the one that runs.
        TechniqueEvents.register(TechniqueEvents.PreTechniquePerformEvent.class, e -> e.setCooldownSeconds(40f));
        out = run("/cultivation tech --name=healing_pulse", "/cultivation tech --name=healing_pulse");
        assertTrue(out.contains("[Alice] Healing Pulse is ready in 40s."), out);
    }

    /** Config gates: a disabled technique, Requires-Manual, a Dao lock, and the master switch. */
    @Test
    void configGates() throws IOException {
        String file = "Arts/TechniqueConfig.json";
        // Each edit keeps the captured prefix in $1 and swaps only the value, so the regexes
        // depend on key order in the file.
        edit(file, "(\"cloud_step\",\\s*\"Enabled\": )true", "$1false");
        // The lazy [^}]*? keeps the match inside healing_pulse's own object.
        edit(file, "(\"healing_pulse\",(?:[^}]*?)\"Requires-Manual\": )false", "$1true");
        // Makes qi_infusion Dao-specific with FIRE as its required element.
        edit(file, "(\"qi_infusion\",\\s*\"Enabled\": true,\\s*\"Dao-Specific\": )false(,\\s*\"Required-Element\": )\"\"", "$1true$2\"FIRE\"");
        restart();
        String out = run("join Alice", "op Alice", "/cultivation admin setrealm QI_CONDENSATION", "/cultivation admin setqi 100",
                "/cultivation tech", "/cultivation tech --name=cloud_step", "/cultivation tech --name=healing_pulse",
                "/cultivation tech --name=qi_infusion");
        // A disabled technique is left out of the list and is unknown by name, unlike the
        // manual-gated one.
        assertFalse(out.contains("Cloud Step:"), out);
        assertTrue(out.contains("[Alice] Unknown technique."), out);
        assertTrue(out.contains("[Alice] Healing Pulse: Qi Condensation, 40 Qi, unavailable"), out);
        assertTrue(out.contains("[Alice] You have not learned Healing Pulse."), out);
        assertTrue(out.contains("[Alice] Qi Infusion: Qi Condensation, 20 Qi, wrong Dao"), out);
        assertTrue(out.contains("[Alice] Qi Infusion needs the Dao of Fire."), out);
        // Choosing Fire on the Dao page lifts the Dao lock.
        out = run("/cultivation", "ui Nav=dao", "ui Element=FIRE", "/cultivation tech --name=qi_infusion");
        assertTrue(out.contains("[Alice] Qi Infusion: +33% damage for 10s."), out);
        set(file, "Techniques-Enabled", false);
        restart();
        out = run("join Alice", "/cultivation tech", "/cultivation tech --name=qi_infusion");
        assertTrue(out.contains("[Alice] Techniques are disabled.\n[Alice] Techniques are disabled."), out);
    }
}
