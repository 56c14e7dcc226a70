/*
 * Checks how each Dao element and the Yin-Yang lean shift damage by reading health lines after
 * scripted hits. Players are set up through walk, which needs an op'd Admin already joined. Leans
 * are written into saved player files between sessions. assertHealth then matches every printed
 * health value in order and allows no extras.
 */
package plugin.siren.ECS.Systems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J20: Dao elements in combat. */
class DaoCombatSystemTest extends HostTest {
    /**
     * Admin sets the realm by name, then the player opens the cultivation page and picks the
     * element on the dao tab.
     */
    private void walk(String name, String realm, String element) {
        run("join " + name, "as Admin", "/cultivation admin setrealm " + realm + " --player=" + name, "as " + name, "/cultivation",
                "ui Nav=dao", "ui Element=" + element);
    }

    private void lean(String name, float yin, float yang) throws IOException {
        // Leaving first writes the saved file before Yin and Yang are set in it, and the rejoin
        // loads them.
        run("leave " + name);
        String saved = "players/" + UUID.nameUUIDFromBytes(name.getBytes()) + ".json";
        set(saved, "Yin", yin);
        set(saved, "Yang", yang);
        run("join " + name);
    }

    private static void assertHealth(String out, float... expected) {
        // Captures the number between "health " and "/", the current health on each printed line.
        Matcher m = Pattern.compile("health ([0-9.]+)/").matcher(out);
        for (float value : expected) {
            assertTrue(m.find(), out);
            assertEquals(value, Float.parseFloat(m.group(1)), 0.01f, out);
        }
        // Any health line beyond the expected ones fails the test.
        assertFalse(m.find(), out);
    }

    /** The chosen element adds 10%, 15% more on the element it overcomes, 10% less on the one that overcomes it. */
    @Test
    void elementBonusAndCounters() {
        run("join Admin", "op Admin");
        walk("Bob", "QI_CONDENSATION", "METAL");
        walk("Carol", "QI_CONDENSATION", "WATER");
        walk("Alice", "QI_CONDENSATION", "FIRE");
        String wolf = run("spawn Wolf").trim();
        String out = run("hit " + wolf + " 10", "hit Bob 10", "hit Carol 10", "as Carol", "hit Alice 50");
        // The wolf's 11.88 loss from a hit of 10 includes Fire's 10% bonus. The next three values
        // add the counter rules for Fire against Metal and Water, and for Water against Fire.
        assertHealth(out, 88.12f, 102.5f, 105.2f, 48.5f);
    }

    /** Wood drains life without the element bonus; Yin lean adds damage and drain, Yang lean and the Righteous path defend. */
    @Test
    void lifedrainAndLeans() throws IOException {
        run("join Admin", "op Admin");
        walk("Dave", "QI_CONDENSATION", "WOOD");
        String wolf = run("spawn Wolf").trim();
        String out = run("as Admin", "hit Dave 20", "as Dave", "hit " + wolf + " 50", "hit Dave 0");
        // 96 comes from the Admin's hit. The wolf then loses 54 from a hit of 50, with no Wood
        // bonus. Dave heals from 96 to 100.32, which is 4.32, or 8% of the 54 dealt.
        assertHealth(out, 96f, 46f, 100.32f);
        walk("Alice", "GOLDEN_CORE_FORMATION", "FIRE");
        walk("Bob", "GOLDEN_CORE_FORMATION", "EARTH");
        lean("Alice", 100f, 0f);
        lean("Bob", 0f, 100f);
        out = run("as Bob", "hit Alice 20", "as Alice", "hit Bob 10", "hit Alice 0");
        // Alice's Yin lean raises her damage and drain, while Bob's Yang lean lowers what he
        // takes.
        assertHealth(out, 117.99f, 134.96f, 119.3f);
    }
}
