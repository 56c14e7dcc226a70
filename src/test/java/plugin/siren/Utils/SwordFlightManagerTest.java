/*
 * Tests sword flight, turned on and off by the sword_flying technique. Cooldowns are set to zero
 * and the host restarted before each test, so back-to-back casts are not refused. The mount's id
 * is found by spawning a Marker and adding one, since the next spawned entity is the mount. "hit
 * id 0" is used as a probe: it prints the entity's health while the mount exists and "Error: no
 * entity" once it is removed.
 */
package plugin.siren.Utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J15: sword flight, toggled by the sword_flying technique. */
class SwordFlightManagerTest extends HostTest {
    @BeforeEach
    void noCooldowns() throws IOException {
        set("Arts/TechniqueConfig.json", "Cooldown-Seconds", 0.0);
        restart();
    }

    /** Golden Core launches with a mount, casting again lands and removes it; Qi drains until the sword sets you down. */
    @Test
    void launchDrainAndLand() {
        String out = run("join Alice", "op Alice", "/cultivation admin setrealm FOUNDATION_ESTABLISHMENT", "/cultivation tech --name=sword_flying");
        assertTrue(out.contains("[Alice] Your realm is too low for Sword Flying."), out);
        run("/cultivation admin setrealm GOLDEN_CORE_FORMATION", "/cultivation admin setqi 20");
        String mount = String.valueOf(Integer.parseInt(run("spawn Marker").trim()) + 1);
        out = run("/cultivation tech --name=sword_flying", "hit " + mount + " 0", "tick 2", "/cultivation info");
        assertTrue(out.contains("[Alice] You rise on your flying sword.\n" + mount + " health"), out);
        // From 20 Qi, the launch and two seconds of flight leave 9.
        assertTrue(out.contains("[Alice] Qi: 9 / "), out);
        out = run("tick 2", "hit " + mount + " 0");
        // Two more seconds use up the rest, and the mount is gone when the flight ends.
        assertTrue(out.contains("[Alice] Out of Qi, your sword sets you down.\nError: no entity " + mount), out);
        // Each launch spawns a new mount, which takes the next id.
        mount = String.valueOf(Integer.parseInt(mount) + 1);
        out = run("/cultivation admin setqi 100", "use Cultivation_Technique_SwordFlying", "hit " + mount + " 0",
                "use Cultivation_Technique_SwordFlying", "hit " + mount + " 0", "tick 3", "/cultivation info");
        assertTrue(out.contains("[Alice] You rise on your flying sword.\n" + mount + " health"), out);
        assertTrue(out.contains("[Alice] You land.\nError: no entity " + mount), out);
        // Casting by item use works the same way, and no Qi is drained after landing: 100 stays
        // 100 over three ticks.
        assertTrue(out.contains("[Alice] Qi: 100 / "), out);
    }

    /** Death ends the flight: no more drain, and the next cast launches again. */
    @Test
    void deathLands() {
        // The 1000-point hit kills Alice; Qi stays at 100 over the next three ticks, and the final
        // cast prints the rise message again.
        String out = run("join Alice", "op Alice", "/cultivation admin setrealm GOLDEN_CORE_FORMATION", "/cultivation admin setqi 100",
                "/cultivation tech --name=sword_flying", "hit Alice 1000", "tick 3", "/cultivation info", "/cultivation tech --name=sword_flying");
        assertTrue(out.contains("[Alice] Qi: 100 / "), out);
        assertTrue(out.endsWith("[Alice] You rise on your flying sword.\n"), out);
    }
}
