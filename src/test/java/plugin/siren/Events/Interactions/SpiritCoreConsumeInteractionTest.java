package plugin.siren.Events.Interactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.Held;
import plugin.siren.HostTest;

/** J10: absorbing a spirit core. */
class SpiritCoreConsumeInteractionTest extends HostTest {
    /** A core grants its Qi (then the Human +10%) and one is consumed; an asset QiValue overrides the config's. */
    @Test
    void coreAddsQiAndIsConsumed() {
        String out = run("join Alice", "give Cultivation_SpiritCore 2", "use Cultivation_SpiritCore", "/cultivation info");
        // The message shows the core's 30 Qi; the Human +10% is applied after it, so Qi is 33.
        assertTrue(out.contains("[Alice] You absorbed 30 Qi."), out);
        assertTrue(out.contains("[Alice] Qi: 33 / 175"), out);
        assertEquals(1, Held.count("Alice", "Cultivation_SpiritCore"));
        // ProfoundCore's asset QiValue gives 80, not the config value.
        assertTrue(run("use Cultivation_ProfoundCore").contains("[Alice] You absorbed 80 Qi."));
    }

    /** Meditating multiplies the core's Qi; during a ritual a core is refused and kept. */
    @Test
    void meditationBonusAndRitualBlock() {
        String out = run("join Alice", "op Alice", "give Cultivation_SpiritCore 2", "/cultivation meditate", "use Cultivation_SpiritCore");
        // Meditating lifts the same core's 30 to 33.
        assertTrue(out.contains("[Alice] You absorbed 33 Qi."), out);
        // 175 is the requirement, so one meditating tick starts the advancement ritual that blocks
        // cores.
        out = run("/cultivation admin setqi 175", "tick 1", "use Cultivation_SpiritCore", "/cultivation info");
        assertTrue(out.contains("[Alice] You cannot absorb a core during a ritual."), out);
        // The refused core adds nothing, so Qi stays 175.
        assertTrue(out.contains("[Alice] Qi: 175 / 175"), out);
        assertEquals(1, Held.count("Alice", "Cultivation_SpiritCore"));
    }
}
