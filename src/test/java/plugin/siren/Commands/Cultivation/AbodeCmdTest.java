/*
 * Scripted players claim, move and abandon a cave abode, buy upkeep with tribute, collect spring
 * Qi and lose a lapsed abode, and each test checks the replies that run returns. Elapsed time is
 * faked by shift, which rewrites millisecond fields in the saved dwellings JSON between a stop and
 * a restart of the host.
 */
package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J30, J31: the personal abode, its spring and its upkeep. */
class AbodeCmdTest extends HostTest {
    /**
     * Same hour in milliseconds as the manager's HOUR_MILLIS, so shifted times line up with its
     * hourly rates and grace hours.
     */
    private static final long HOUR = 3_600_000L;

    /** Stops, moves every {@code key} millis in the dwellings file by {@code delta}, starts again. */
    private void shift(String key, long delta) throws IOException {
        // Stopping first means the restarted host loads the edited values rather than writing over
        // them.
        host.stop();
        Path p = dir.resolve("Data/DwellingsData.json");
        // The pattern matches every entry with that key, so every dwelling in the file is shifted;
        // only unsigned digit values match.
        Files.writeString(p, Pattern.compile("\"" + key + "\": (\\d+)").matcher(Files.readString(p))
                .replaceAll(m -> "\"" + key + "\": " + (Long.parseLong(m.group(1)) + delta)));
        host = Host.start(dir);
    }

    /** Claim, status, ground taken by another or warded, move, abandon. */
    @Test
    void claimMoveAbandon() {
        String out = run("join Alice", "/cultivation abode", "/cultivation abode claim", "/cultivation abode",
                "join Bob", "move 40 64 40", "/cultivation abode claim", "as Alice", "move 100 64 100", "/cultivation abode claim",
                "/cultivation abode abandon", "/cultivation abode", "/cultivation abode abandon");
        assertTrue(out.startsWith("[Alice] You have no cave abode.\n[Alice] Cave abode claimed at chunk 0, 0.\n[Alice] Your Cave Abode\n"
                + "[Alice] In default at chunk 0, 0 (radius 1)\n[Alice] Spring: 0 / 200 Qi (+20/h)\n"
                + "[Alice] Upkeep lapsed: 72h before the abode is lost.\n[Alice] Your Cave Abode\n"), out);
        assertTrue(out.contains("[Bob] Someone else's abode is here.\n[Alice] Cave abode moved to chunk 3, 3."), out);
        assertTrue(out.endsWith("[Alice] You abandoned your cave abode.\n[Alice] You have no cave abode.\n[Alice] You have no cave abode.\n"), out);
        out = run("move 200 64 0", "give Cultivation_Flag_Warding", "use Cultivation_Flag_Warding", "as Bob", "move 200 64 0", "/cultivation abode claim");
        assertTrue(out.endsWith("[Bob] This ground is warded.\n"), out);
    }

    /** Tribute buys upkeep; the sustained spring fills by the hour up to its cap and collect drains it. */
    @Test
    void depositThenCollect() throws IOException {
        String out = run("join Alice", "/cultivation abode claim", "give Cultivation_SpiritStone 2", "/cultivation abode deposit");
        assertTrue(out.endsWith("[Alice] Deposited 2 Spirit Stone: +48h upkeep.\n[Alice] Upkeep left: 48h\n"), out);
        // Upkeep of 48h still covers now, so accrual counts all three hours: 20/h × 3 = 60 Qi,
        // below the 200 cap.
        shift("LastAccrualMillis", -3 * HOUR);
        out = run("join Alice", "/cultivation abode", "/cultivation abode collect", "/cultivation abode drink", "/cultivation info");
        assertTrue(out.contains("[Alice] Spring: 60 / 200 Qi (+20/h)\n[Alice] Upkeep left: 48h"), out);
        assertTrue(out.contains("[Alice] You drew 60 Qi from the spring.\n[Alice] The spring is empty.\n"), out);
        assertTrue(out.contains("[Alice] Qi: 66 / 175"), out);
        // Thirty hours at 20/h would give 600 Qi, but accrual stops at the pool cap of 200.
        shift("LastAccrualMillis", -30 * HOUR);
        out = run("join Alice", "move 100 64 100", "/cultivation abode collect", "move 0 64 0", "/cultivation abode collect");
        assertTrue(out.contains("[Alice] Stand inside your abode.\n[Alice] You drew 200 Qi from the spring."), out);
    }

    /** Deposit refusals, the banked-hours limit, no filling while lapsed, release after the grace hours. */
    @Test
    void upkeepRules() throws IOException {
        String out = run("join Alice", "/cultivation abode claim", "/cultivation abode deposit", "give Cultivation_SpiritStone 9",
                "/cultivation abode offer", "give Cultivation_SpiritStone", "/cultivation abode offer", "join Bob", "give Weapon_Sword_Iron",
                "/cultivation abode offer", "move 1000 64 0", "/cultivation abode claim", "/cultivation abode offer");
        // Nine stones at 24h each would be 216h, but the deposit is cut to the whole free room
        // below the banked limit, 168h; with that room at 0, the tenth stone buys nothing.
        assertTrue(out.contains("[Alice] Hold the tribute to deposit.\n[Alice] Deposited 9 Spirit Stone: +168h upkeep.\n"
                + "[Alice] Upkeep left: 168h\n[Alice] Upkeep is already full.\n[Bob] Stand inside your abode.\n"), out);
        assertTrue(out.endsWith("[Bob] That is not a tribute item.\n"), out);
        // Upkeep now ended two hours ago, leaving 70 of the 72 grace hours. Accrual stops at the
        // upkeep end, which is before the last accrual, so the spring stays at 0.
        shift("UpkeepUntilMillis", -170 * HOUR);
        shift("LastAccrualMillis", -HOUR);
        out = run("join Alice", "/cultivation abode");
        assertTrue(out.contains("[Alice] Spring: 0 / 200 Qi (+20/h)\n[Alice] Upkeep lapsed: 70h before the abode is lost."), out);
        // The upkeep end is now 73 hours past, beyond the grace, so the sweep on restart releases
        // the abode.
        shift("UpkeepUntilMillis", -71 * HOUR);
        assertTrue(run("join Alice", "/cultivation abode").equals("[Alice] You have no cave abode.\n"));
    }
}
