/*
 * Walks one player through the race page in a single session: a pick refused at too low a realm, a
 * refused pick of the race already held, one accepted change, and the refusal once no changes are
 * left. It then reads the saved player file to check that the race and the remaining count
 * persist.
 */
package plugin.siren.Utils.UI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J18: choosing a race on the race page. */
class RaceSelectionUIPageTest extends HostTest {
    /** Realm gate, same race, one change consumed with stats re-applied, then no choices left; kept across a rejoin. */
    @Test
    void chooseRace() throws IOException {
        // At the starting realm Demon is locked and Human is already held, which produces the two
        // refusals checked below.
        String out = run("join Alice", "/cultivation", "ui Nav=race", "ui Action=select Race=Demon", "ui Action=select Race=Human");
        assertTrue(out.contains("[Alice page RaceSelectionUIPage] set #StatusLabel.TextSpans = Race: Human. Choices left: 1"), out);
        assertTrue(out.contains("[Alice page RaceSelectionUIPage] set #RaceList[1] #SelectButton.Text = Locked"), out);
        assertTrue(out.contains("[Alice] You cannot choose that race yet."), out);
        assertTrue(out.contains("[Alice] You are already of that race."), out);
        // Each 'hit Alice 0' prints her health, so the two calls bracket the change: 148 before it
        // and 133.2 once the Demon race's stats are applied.
        out = run("op Alice", "/cultivation admin setrealm GOLDEN_CORE_FORMATION", "hit Alice 0", "ui Action=select Race=Demon", "hit Alice 0");
        assertTrue(out.contains("Alice health 148.0/148.0\n[Alice] You are now a Demon.\n"
                + "[Alice page RaceSelectionUIPage] set #StatusLabel.TextSpans = Race: Demon. No choices left\n"), out);
        assertTrue(out.contains("[Alice page RaceSelectionUIPage] set #RaceList[1] #SelectButton.Text = Current"), out);
        assertTrue(out.endsWith("Alice health 133.2/133.2\n"), out);
        out = run("ui Action=select Race=Deity", "leave");
        assertTrue(out.startsWith("[Alice] You have no race choices left.\n"), out);
        // The JSON is matched as raw text, so this check depends on the key order and the
        // four-space indent of the saved file.
        String saved = Files.readString(dir.resolve("players/" + UUID.nameUUIDFromBytes("Alice".getBytes()) + ".json"));
        assertTrue(saved.contains("\"Race\": \"Demon\",\n    \"RaceChangesAvailable\": 0"), saved);
    }
}
