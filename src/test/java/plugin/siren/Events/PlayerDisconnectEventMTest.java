/*
 * Sets Alice up in a duel, with a summoned beast and a meditation on her abode, then checks what
 * her leaving undoes. The checks run from Bob's side and from her saved file.
 */
package plugin.siren.Events;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J03: a leaving player's duel is voided, summoned beast despawned, and seclusion started on a sustained abode. */
class PlayerDisconnectEventMTest extends HostTest {
    /** Alice leaves mid-duel, with her beast out, meditating on her abode with upkeep paid. */
    @Test
    void leaveVoidsDuelDespawnsBeastAndStartsSeclusion() throws Exception {
        run("join Alice", "join Bob", "as Alice");
        // The summoned beast is taken as the entity spawned right after the Fox, so its id is the
        // Fox's plus one.
        String beast = String.valueOf(Integer.parseInt(run("spawn Fox").trim()) + 1);
        run("use Cultivation_SpiritBeastEgg", "/cultivation beast summon", "/cultivation duel challenge --player=Bob",
                "as Bob", "/cultivation duel accept --player=Alice", "as Alice", "/cultivation abode claim",
                "give Cultivation_SpiritCore", "/cultivation abode deposit", "/cultivation meditate", "as Bob");
        // Before Alice leaves, the beast exists and reports its health.
        assertTrue(run("hit " + beast + " 1").contains(beast + " health"));
        String out = run("leave Alice", "hit " + beast + " 1", "/cultivation duel yield");
        assertTrue(out.contains("[Bob] The duel was called off."), out);
        // After she leaves, the same id names no entity, and Bob has no duel left to yield.
        assertTrue(out.contains("no entity " + beast), out);
        assertTrue(out.contains("[Bob] You are not in a duel."), out);
        String saved = Files.readString(dir.resolve("players/" + UUID.nameUUIDFromBytes("Alice".getBytes(UTF_8)) + ".json"));
        // A zero SeclusionStartMillis would mean seclusion never began. The deposit and meditation
        // on the claimed abode make it start when she leaves.
        assertFalse(saved.contains("\"SeclusionStartMillis\": 0"), saved);
    }
}
