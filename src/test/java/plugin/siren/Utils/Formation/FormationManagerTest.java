package plugin.siren.Utils.Formation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J28 place, remove and list formations; J29 their gathering, warding and trapping effects. */
class FormationManagerTest extends HostTest {
    /** J28: a flag places a formation on the chunk (flag used up), it is listed, kept on disk, and removed by a second use. */
    @Test
    void placeListPersistAndRemove() throws Exception {
        // The flag is used up by placing, so bind finds nothing held.
        String out = run("join Alice", "give Cultivation_Flag_QiGathering 1", "use Cultivation_Flag_QiGathering", "/cultivation bind", "/cultivation formations");
        assertTrue(out.contains("[Alice] Qi Gathering Formation placed at chunk 0, 0."), out);
        assertTrue(out.contains("[Alice] Hold an item to bind it."), out);
        assertTrue(out.contains("[Alice] Your formations (1)\n[Alice] Qi Gathering Formation in default at chunk 0, 0 (radius 2)"), out);
        assertTrue(Files.readString(dir.resolve("Data/FormationsData.json")).contains("QI_GATHERING"));
        restart();
        // "arrays" and "formation" are other names for the list. Using the flag again on that
        // chunk removes the formation.
        out = run("join Alice", "/cultivation arrays", "use Cultivation_Flag_QiGathering", "/cultivation formation");
        assertTrue(out.contains("(radius 2)"), out);
        assertTrue(out.contains("[Alice] Qi Gathering Formation removed.\n[Alice] You control no formations."), out);
    }

    /** J28: another's formation of that type, a ward against the placer and the per-controller cap refuse placing. */
    @Test
    void placementRefused() {
        // Alice's fourth placement at x 200 hits the cap of 3. Bob is refused a second Trapping at
        // the origin, then at x 40, which is still inside Alice's ward.
        String out = run("join Alice", "use Cultivation_Flag_Warding", "use Cultivation_Flag_Trapping", "use Cultivation_Flag_QiGathering",
                "move 200 64 0", "use Cultivation_Flag_Trapping", "join Bob", "use Cultivation_Flag_Trapping", "move 40 64 0", "use Cultivation_Flag_QiGathering");
        assertTrue(out.contains("[Alice] You already control 3 formations."), out);
        assertTrue(out.contains("[Bob] A Trapping Formation already stands here."), out);
        assertTrue(out.contains("[Bob] This ground is warded."), out);
        assertTrue(run("/cultivation formations").contains("[Bob] You control no formations."));
    }

    /** J29: inside Qi-Gathering + Warding the controller meditates at x1.4, an outsider at x0.25 (22 Qi in 10 s alone). */
    @Test
    void gatheringAndWardingScaleMeditation() {
        run("join Alice", "use Cultivation_Flag_QiGathering", "use Cultivation_Flag_Warding", "/cultivation meditate", "join Bob", "/cultivation meditate", "tick 10");
        // Meditating alone gives about 22 Qi in 10 s. As an outsider Bob gets 22 × 0.25 = 5.5,
        // shown as 5, and Alice 22 × 1.4 = 30.8, shown as 30.
        assertTrue(run("/cultivation info").contains("[Bob] Qi: 5 / 175"));
        assertTrue(run("as Alice", "/cultivation info").contains("[Alice] Qi: 30 / 175"));
    }

    /** J29: a trap strikes intruders (not its controller) every 3 s for %max health, never lethally by default, and not outside. */
    @Test
    void trappingStrikesIntrudersNonLethally() throws Exception {
        set("Society/FormationConfig.json", "Trapping-Damage-Percent-Of-Max-Health", 70.0);
        // The restart loads the 70% trap damage.
        restart();
        // The first tick of 3.1 s passes the first 3 s strike. Each "tick 3" after it brings the
        // next strike.
        String out = run("join Alice", "use Cultivation_Flag_Trapping", "join Bob", "tick 3.1", "hit Bob 0", "tick 3", "hit Bob 0", "tick 3", "hit Bob 0", "hit Alice 0");
        // Seventy percent of 100 max health leaves 30.
        assertTrue(out.contains("[Bob] You are caught in a trapping formation!\nBob health 30.0/100.0"), out);
        // The next 70 would be lethal, so Bob is held at 1.0, and again after the third strike.
        // Alice, the controller, is never struck.
        assertTrue(out.contains("Bob health 1.0/100.0\n[Bob] You are caught in a trapping formation!\nBob health 1.0/100.0\nAlice health 100.0/100.0"), out);
        assertFalse(out.contains("[Alice] You are caught"), out);
        // At x 100 Bob is outside the trap, so 6 s bring no strike.
        out = run("as Bob", "move 100 64 0", "tick 6");
        assertFalse(out.contains("caught"), out);
    }
}
