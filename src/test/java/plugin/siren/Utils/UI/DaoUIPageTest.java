/*
 * Drives the plugin through scripted HostTest commands and checks the logged text: the Dao page's
 * labels, the chat replies to choosing or switching an element, and how config edits and
 * saved-player edits change them. Each run call continues the session left by the one before, so
 * later calls in a test act on the state built by earlier ones.
 */
package plugin.siren.Utils.UI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J19: choosing and switching the Dao element, and the Dao page's view of it. */
class DaoUIPageTest extends HostTest {
    /**
     * Prefix of each label the Dao page sets for Alice; assertions append the widget path and its
     * value.
     */
    private static final String PAGE = "[Alice page DaoUIPage] set ";

    /** Realm gate; the first choice is free and starts the switch cooldown. */
    @Test
    void chooseElement() {
        // Alice joins at the starting realm, so the FIRE choice is refused and the page shows no
        // Dao.
        String out = run("join Alice", "/cultivation", "ui Nav=dao", "ui Element=FIRE");
        assertTrue(out.contains(PAGE + "#CurrentDaoLabel.Text = No Dao chosen"), out);
        assertTrue(out.contains("[Alice] Your realm is too low to choose a Dao."), out);
        // Once the realm is raised, the first FIRE choice needs no Qi, but the WATER switch is
        // refused by the cooldown even with 500 Qi, because the first choice started it.
        out = run("op Alice", "/cultivation admin setrealm QI_CONDENSATION", "ui Element=FIRE", "/cultivation admin setqi 500", "ui Element=WATER");
        assertTrue(out.contains("[Alice] You follow the Dao of Fire.\n"), out);
        assertTrue(out.contains(PAGE + "#CurrentDaoLabel.TextSpans = Dao: Fire"), out);
        assertTrue(out.contains(PAGE + "#ClassicRow[3].Disabled = true"), out);
        assertTrue(out.contains("[Alice] You changed Dao too recently."), out);
    }

    /** Without a cooldown a switch costs base x 2.5^realm Qi; switching can be turned off. */
    @Test
    void switchCostsQi() throws IOException {
        set("Arts/DaoConfig.json", "Dao-Switch-Cooldown-Hours", 0.0);
        // restart reloads the plugin so that the edited cooldown of zero hours takes effect.
        restart();
        // 300 Qi is below the 375 cost, so the first WATER attempt gets only the cost message;
        // after Qi is set to 500 the second attempt goes through.
        String out = run("join Alice", "op Alice", "/cultivation admin setrealm QI_CONDENSATION", "/cultivation", "ui Nav=dao",
                "ui Element=FIRE", "/cultivation admin setqi 300", "ui Element=WATER", "/cultivation admin setqi 500", "ui Element=WATER",
                "/cultivation info");
        assertTrue(out.contains("[Alice] Switching Dao costs 375 Qi."), out);
        assertTrue(out.contains("[Alice] You follow the Dao of Water."), out);
        // 125 is what remains after the switch, since 500 - 375 = 125.
        assertTrue(out.contains("[Alice] Qi: 125 / 743"), out);
        set("Arts/DaoConfig.json", "Dao-Switch-Enabled", false);
        restart();
        // The refusal reports a switch rather than a realm gate, so Alice's earlier realm and Dao
        // are still in force after the restart.
        out = run("join Alice", "/cultivation", "ui Nav=dao", "ui Element=FIRE");
        assertTrue(out.contains("[Alice] Switching Dao is disabled."), out);
    }

    /** From Golden Core the page shows the Yin/Yang balance and the path; a strong Yin lean walks the Devil path. */
    @Test
    void showsBalanceAndPath() throws IOException {
        run("join Alice", "op Alice", "/cultivation admin setrealm GOLDEN_CORE_FORMATION", "/cultivation", "ui Nav=dao", "ui Element=FIRE",
                "hit Alice 0");
        String out = run("/cultivation", "ui Nav=dao");
        assertTrue(out.contains(PAGE + "#YinYangLabel.TextSpans = Yin 50% / Yang 50%"), out);
        assertTrue(out.contains(PAGE + "#PathLabel.TextSpans = Path: Unaligned"), out);
        assertTrue(out.contains(PAGE + "#AffinityLabel.TextSpans = Affinities: FIRE 1"), out);
        // Leaving writes the player file, which is edited here before the rejoin reads it back.
        run("leave");
        String saved = "players/" + UUID.nameUUIDFromBytes("Alice".getBytes()) + ".json";
        set(saved, "Yin", 90.0);
        set(saved, "Yang", 10.0);
        out = run("join Alice", "/cultivation", "ui Nav=dao");
        assertTrue(out.contains(PAGE + "#YinYangLabel.TextSpans = Yin 90% / Yang 10%"), out);
        // With Yin 90 and Yang 10 the path reads Devil, whereas the even 50/50 split above gave
        // Unaligned.
        assertTrue(out.contains(PAGE + "#PathLabel.TextSpans = Path: Devil"), out);
    }
}
