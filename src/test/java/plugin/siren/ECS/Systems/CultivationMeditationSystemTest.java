/*
 * Runs timed meditation sessions on spirit veins and breakthrough rituals, checking chat, titles,
 * health lines and saved player data. Tests change config through the config helper, which saves
 * the JSON and restarts the host. Values set partway through a test therefore reach only players
 * who join after that call. Time advances through tick commands. Ritual lengths of a few seconds
 * decide how many ticks finish an advancement, breakthrough or tribulation.
 */
package plugin.siren.ECS.Systems;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J06–J08: Qi gathering from spirit veins, advancement/breakthrough rituals, tribulation and heart-devil trials. */
class CultivationMeditationSystemTest extends HostTest {
    /** J06: vein Qi drawn per second, scaled by race, held Spirit Stone and weather; a drained vein gives no more. */
    @Test
    void meditationDrawsVeinQiWithMultipliers() throws IOException {
        // Alice meditates with no extras, Bob while holding a Spirit Stone, and Carl under a
        // thunderstorm. Each gets ten ticks, so each total compares one multiplier against the
        // baseline.
        String out = run("join Alice", "/cultivation meditate", "tick 10", "/cultivation info", "/cultivation med",
                "join Bob", "give Cultivation_SpiritStone", "/cultivation meditate", "tick 10", "/cultivation info",
                "/cultivation med", "join Carl", "weather Zone1_Thunderstorm", "/cultivation meditate", "tick 10",
                "/cultivation info");
        // 22, 27 and 24 are the baseline, Spirit Stone and thunderstorm totals for the same ten
        // seconds.
        assertTrue(out.contains("[Alice] Qi: 22 / 175"), out);
        assertTrue(out.contains("[Bob] Qi: 27 / 175"), out);
        assertTrue(out.contains("[Carl] Qi: 24 / 175"), out);
        // Setting min and max both to 5 fixes the dragon vein at exactly 5 Qi, and zero regen
        // keeps it from refilling while Dana draws.
        config("Cultivation/SpiritVeinConfig", "Spirit-Vein-Dragon-Chance", 1.0, "Spirit-Vein-Dragon-Min-Qi", 5.0,
                "Spirit-Vein-Dragon-Max-Qi", 5.0, "Spirit-Vein-Regen-Per-Second", 0.0, "Spirit-Vein-Drain-Radius-Chunks", 0);
        out = run("join Dana", "/cultivation meditate", "tick 10", "/cultivation info");
        assertTrue(out.contains("[Dana] You sense a dragon vein here!"), out);
        // Ten seconds of drawing stop at the vein's 5 Qi, well below the 22 Alice drew from an
        // ordinary vein.
        assertTrue(out.contains("[Dana] Qi: 5 / 175"), out);
    }

    /** J07: enough Qi starts a ritual that advances the stage, then breaks through from Peak with skill points; too thin a vein stalls it. */
    @Test
    void ritualsAdvanceStageAndRealm() throws IOException {
        // With lengths of two and three seconds, tick 3 finishes the advancement and tick 4 the
        // breakthrough.
        config("Cultivation/BreakthroughConfig", "Advancement-Base-Seconds", 2.0, "Breakthrough-Base-Seconds", 3.0);
        // setqi 200 passes the 175 requirement to start advancing. setstage PEAK with 10000 Qi
        // makes the next ritual a breakthrough. leave saves the player file read below.
        String out = run("join Alice", "op Alice", "/cultivation admin setqi 200", "/cultivation meditate", "tick 3",
                "/cultivation info", "/cultivation admin setstage PEAK", "/cultivation admin setqi 10000", "tick 4", "leave");
        assertTrue(out.contains("[Alice] Your advancement begins. Keep meditating.\n"
                + "[Alice] You advanced to Body Refinement (Middle Stage)."), out);
        assertTrue(out.contains("[Alice] Realm: Body Refinement (Middle Stage)"), out);
        assertTrue(out.contains("[Alice] Your breakthrough begins. Keep meditating."), out);
        assertTrue(out.contains("[Alice] Breakthrough! You entered Qi Condensation."), out);
        // The saved file shows four skill points after the breakthrough.
        assertTrue(Files.readString(player("Alice")).contains("\"AvailablePoints\": 4"));
        // A chunk Qi threshold this high stalls the ritual, so it begins but five ticks bring no
        // advance.
        config("Cultivation/BreakthroughConfig", "Advancement-Min-Chunk-Qi", 100000.0);
        out = run("join Alice", "/cultivation meditate", "tick 5", "/cultivation info");
        assertTrue(out.contains("[Alice] Your advancement begins."), out);
        assertFalse(out.contains("You advanced"), out);
        // The realm stays at Qi Condensation Early, the state saved after the earlier
        // breakthrough.
        assertTrue(out.contains("[Alice] Realm: Qi Condensation (Early Stage)"), out);
    }

    /** J08: strikes leave a non-lethal 1 health, a ward pill absorbs one; a strong Yang lean meets a heart devil and deviates. */
    @Test
    void tribulationAndHeartDevil() throws IOException {
        // Strikes at 100% of max health would each be lethal, so the 1.0 health read later shows
        // the non-lethal floor. One strike per second fits several strikes inside the four-second
        // breakthrough.
        config("Cultivation/BreakthroughConfig", "Breakthrough-Base-Seconds", 4.0, "Tribulation-Strike-Interval-Seconds", 1.0,
                "Tribulation-Damage-Percent-Of-Max-Health", 100.0);
        // Lets the Yin-Yang lean act at Body Refinement, where Bob meets his heart devil.
        config("Arts/DaoConfig", "Yin-Yang-Endgame-Only", false);
        // The ward pill is used before meditating so it holds a charge when tribulation begins.
        // Each "hit Alice 0" only prints her health after one tick.
        String out = run("join Alice", "op Alice", "/cultivation admin setstage PEAK", "/cultivation admin setqi 10000",
                "use Cultivation_TribulationWardPill", "/cultivation meditate", "tick 1", "hit Alice 0", "tick 1", "hit Alice 0");
        // The ward absorbs the first strike, leaving 112 of 112, and the second, unwarded strike
        // drops her to 1.
        assertTrue(out.contains("[Alice] Heavenly tribulation descends!\n[Alice] Your ward absorbed a strike (0 left).\n"
                + "Alice health 112.0/112.0\nAlice health 1.0/112.0"), out);
        // Alice keeps meditating through Bob's ticks, which finishes her breakthrough. Bob's first
        // two ticks pass before his stage and Qi are set.
        out = run("join Bob", "op Bob", "/cultivation meditate", "tick 2", "/cultivation admin setstage PEAK",
                "/cultivation admin setqi 10000", "tick 4", "/cultivation info");
        assertTrue(out.contains("[Alice] Breakthrough! You entered Qi Condensation."), out);
        assertTrue(out.contains("[Bob] A heart devil stirs within you."), out);
        assertTrue(out.contains("[Bob title] Heart Devil / You will never be strong enough.\n"
                + "[Bob title] Qi Deviation / Your heart devil has won this time\n[Bob] Qi deviation! You lost 2500 Qi."), out);
        // Losing to the heart devil costs 2500 Qi and leaves Bob at Peak without breaking through.
        assertTrue(out.contains("[Bob] Realm: Body Refinement (Peak Stage)"), out);
    }

    private Path player(String name) {
        // Saved player files are named by the name-based UUID of the UTF-8 player name.
        return dir.resolve("players").resolve(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)) + ".json");
    }

    /**
     * Applies alternating key and value arguments to a config file, then restarts. Boolean,
     * Integer and Double values map to their BSON types. Any other value fails the Double cast,
     * and an odd argument count fails on the missing last value.
     */
    private void config(String name, Object... pairs) throws IOException {
        Path file = dir.resolve(name + ".json");
        // Parsing into a BSON document means put adds keys absent from the file and replaces
        // present ones.
        BsonDocument doc = BsonDocument.parse(Files.readString(file));
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            doc.put((String) pairs[i], value instanceof Boolean b ? BsonBoolean.valueOf(b)
                    : value instanceof Integer n ? new BsonInt32(n) : new BsonDouble((Double) value));
        }
        // The file is rewritten whole from the document, without its original formatting.
        Files.writeString(file, doc.toJson());
        // The restart makes the new values take effect, so callers must join players afterwards.
        restart();
    }
}
