package plugin.siren.Events;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J02: a joining player gets the default state and, 2 s later, the HUD; the state is kept across starts. */
class PlayerReadyEventMTest extends HostTest {
    /** New player: no page, HUD 2 s later at the top right; Body Refinement Early, Human with one race change; a second start keeps her realm. */
    @Test
    void joinAttachesStateShowsHudAndKeepsStateAcrossStarts() throws Exception {
        // Joining prints nothing at first, because the HUD is not sent yet.
        assertEquals("", run("join Alice", "tick 0"));
        // Waiting past the 2 s delay lets the next tick send the HUD.
        Thread.sleep(2100);
        String out = run("tick 0");
        assertTrue(out.contains("[Alice hud CultivationHud] append Hud/Cultivation/CultivationHud.ui"), out);
        assertTrue(out.contains("Anchor{Width=380, Height=100, Top=20, Right=20}"), out);
        assertTrue(out.contains("#RealmLabel.TextSpans = Body Refinement (Early Stage)"), out);
        // Leaving writes the player file that is read next.
        run("op Alice", "/cultivation admin setrealm QI_CONDENSATION", "leave");
        String saved = Files.readString(dir.resolve("players/" + UUID.nameUUIDFromBytes("Alice".getBytes(UTF_8)) + ".json"));
        assertTrue(saved.contains("\"Race\": \"Human\"") && saved.contains("\"RaceChangesAvailable\": 1")
                && saved.contains("\"Hud-Enabled\": true") && saved.contains("\"Realm\": 1"), saved);
        // The new host uses the same folder, so the realm set before the restart must come back.
        restart();
        out = run("join Alice", "/cultivation info");
        assertTrue(out.contains("[Alice] Realm: Qi Condensation (Early Stage)"), out);
    }
}
