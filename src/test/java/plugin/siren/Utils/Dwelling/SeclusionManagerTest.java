package plugin.siren.Utils.Dwelling;

import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J32: seclusion, offline cultivation in the own sustained abode (time moved back in the saved files). */
class SeclusionManagerTest extends HostTest {
    /**
     * Milliseconds in an hour.
     */
    private static final long HOUR = 3_600_000L;
    private static final String ALICE = "players/" + UUID.nameUUIDFromBytes("Alice".getBytes(StandardCharsets.UTF_8)) + ".json";

    /** Stops, shifts the millis of {@code key} in {@code file} by {@code value} hours when negative, else sets it; starts. */
    private void rewrite(String file, String key, String value) throws IOException {
        // The host is stopped so it cannot write over the edit, and starting it again reads the
        // edit.
        host.stop();
        Path p = dir.resolve(file);
        // "-3" adds -3 × HOUR = -10,800,000 ms to every stored value of the key. A value like
        // "false" is written as is.
        Files.writeString(p, Pattern.compile("\"" + key + "\": ([^,\\n]+)").matcher(Files.readString(p)).replaceAll(m -> "\"" + key + "\": "
                + (value.startsWith("-") ? String.valueOf(Long.parseLong(m.group(1)) + Long.parseLong(value) * HOUR) : value)));
        host = Host.start(dir);
    }

    private String secludeFor(String hours) throws IOException {
        // Leaving while meditating starts seclusion.
        run("join Alice", "/cultivation meditate", "leave");
        rewrite(ALICE, "SeclusionStartMillis", hours);
        return run("join Alice", "/cultivation info");
    }

    /** Leave meditating in the sustained abode, come back there 3 h later: 3 × 60 Qi drawn from the spring. */
    @Test
    void emergeWithQi() throws IOException {
        run("join Alice", "move 100 64 100", "/cultivation abode claim", "give Cultivation_SpiritStone 2", "/cultivation abode deposit");
        // Moving accrual 10 h back lets the spring fill before seclusion draws on it.
        rewrite("Data/DwellingsData.json", "LastAccrualMillis", "-10");
        String out = secludeFor("-3");
        // Three hours at 60 Qi each is 180. The Qi shown, 198, may exceed the 175 maximum.
        assertTrue(out.startsWith("[Alice] You emerge from 3h of seclusion with 180 Qi.\n"), out);
        assertTrue(out.contains("[Alice] Qi: 198 / 175"), out);
        // The 180 Qi drawn leaves 20 in the spring.
        assertTrue(run("/cultivation abode").contains("[Alice] Spring: 20 / 200 Qi"));
    }

    /** Dry spring, the hours cap, no seclusion without meditating, broken by lapsed upkeep. */
    @Test
    void seclusionRules() throws IOException {
        run("join Alice", "/cultivation abode claim", "give Cultivation_SpiritStone 2", "/cultivation abode deposit");
        // Without moving accrual back the spring is empty.
        assertTrue(secludeFor("-3").startsWith("[Alice] The spring ran dry; seclusion gave no Qi.\n"));
        // With draining off, the spring no longer limits the Qi, so only the length of seclusion
        // counts.
        rewrite("Society/DwellingConfig.json", "Seclusion-Drains-Spring", "false");
        // Twenty hours are capped at 12, and 12 × 60 gives 720.
        assertTrue(secludeFor("-20").startsWith("[Alice] You emerge from 12h of seclusion with 720 Qi.\n"));
        run("leave");
        // Alice left without meditating, so rejoining reports nothing.
        rewrite(ALICE, "SeclusionStartMillis", "-5");
        assertTrue(run("join Alice").isEmpty());
        run("/cultivation meditate", "leave");
        // Upkeep moved 48 h back has lapsed.
        rewrite("Data/DwellingsData.json", "UpkeepUntilMillis", "-48");
        rewrite(ALICE, "SeclusionStartMillis", "-3");
        assertTrue(run("join Alice").startsWith("[Alice] Your seclusion was broken: the abode is not sustained.\n"));
    }
}
