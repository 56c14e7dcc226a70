package plugin.siren.Events.Interactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import plugin.siren.Held;
import plugin.siren.HostTest;

/** J12: reading cultivation manuals (the two Test manuals are test assets: a technique, a tier-2 node). */
class ManualConsumeInteractionTest extends HostTest {
    /** A skill manual grants its node free and is consumed; a known one is refused and kept; a technique manual teaches it. */
    @Test
    void manualTeachesAndIsConsumed() throws Exception {
        // Two are given so one must remain after a consuming read.
        String out = run("join Alice", "give Cultivation_Manual_IronSinew 2", "use Cultivation_Manual_IronSinew");
        assertTrue(out.contains("[Alice] You learned Health tier 1."), out);
        assertEquals(1, Held.count("Alice", "Cultivation_Manual_IronSinew"));
        // A known node is refused and the manual kept, so the count stays 1.
        assertTrue(run("use Cultivation_Manual_IronSinew").contains("[Alice] You already know this."));
        assertEquals(1, Held.count("Alice", "Cultivation_Manual_IronSinew"));
        assertTrue(run("use Cultivation_Manual_TestCloudStep").contains("[Alice] You learned Cloud Step."));
        run("leave");
        // Alice's is the only player file here.
        String saved = Files.readString(Files.list(dir.resolve("players")).findFirst().orElseThrow());
        // The skill node is saved under GrantedNodes and the technique id also appears.
        assertTrue(saved.contains("\"GrantedNodes\": \"VITALITY_1\"") && saved.contains("cloud_step"), saved);
    }

    /** A missing prerequisite refuses; Manuals-Enabled=false refuses; Manual-Consumed-On-Use=false keeps the manual. */
    @Test
    void refusalsAndConfig() throws Exception {
        // TestVitality2 is a tier-2 node whose tier 1 Alice lacks.
        assertTrue(run("join Alice", "use Cultivation_Manual_TestVitality2")
                .contains("[Alice] You lack the prerequisite for this manual."));
        set("Arts/ManualConfig.json", "Manual-Consumed-On-Use", false);
        restart();
        String out = run("join Alice", "give Cultivation_Manual_HiddenEdge", "use Cultivation_Manual_HiddenEdge");
        assertTrue(out.contains("[Alice] You learned Damage tier 1."), out);
        // With consumption off, the single manual stays after use.
        assertEquals(1, Held.count("Alice", "Cultivation_Manual_HiddenEdge"));
        set("Arts/ManualConfig.json", "Manuals-Enabled", false);
        restart();
        // ClearSpring is never given, so the disabled check comes before any held-item check.
        assertTrue(run("join Alice", "use Cultivation_Manual_ClearSpring").contains("[Alice] Manuals are disabled."));
    }
}
