/*
 * Checks skill-tree refunds: nodes bought with points are cleared and refunded, a node granted by
 * a manual stays, and a config switch turns respec off. `hit Alice 0` reads her health to show
 * which vitality nodes are active.
 */
package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J17: /cultivation respec refunds purchased skill-tree nodes. */
class RespecCmdTest extends HostTest {
    /** Bought nodes are cleared and refunded, a manual-granted node stays; nothing left refunds nothing. */
    @Test
    void refundsPurchasedNodes() throws IOException {
        // The first respec has nothing to refund. The manual grants one node and a granted point
        // buys VITALITY_2, giving 130 health with both.
        String out = run("join Alice", "op Alice", "/cultivation respec", "use Cultivation_Manual_IronSinew",
                "/cultivation admin grantskillpoints --amount=1", "/cultivation", "ui Nav=skilltree", "ui Node=VITALITY_2", "hit Alice 0");
        assertTrue(out.startsWith("[Alice] You have no skill points to refund.\n"), out);
        assertTrue(out.contains("Alice health 130.0/130.0"), out);
        // resetskills refunds the one bought point, leaving 110 health from the manual's node.
        out = run("/cultivation resetskills", "hit Alice 0", "/cultivation respec", "leave");
        assertTrue(out.equals("[Alice] Skill tree reset: 1 points refunded.\nAlice health 110.0/110.0\n"
                + "[Alice] You have no skill points to refund.\n"), out);
        // Plain getBytes() uses the default charset, which matches UTF-8 for an ASCII name.
        String saved = Files.readString(dir.resolve("players/" + UUID.nameUUIDFromBytes("Alice".getBytes()) + ".json"));
        assertTrue(saved.contains("\"AvailablePoints\": 1,"), saved);
        assertTrue(saved.contains("\"UnlockedNodes\": \"VITALITY_1\""), saved);
    }

    /** Respec-Enabled false refuses. */
    @Test
    void disabled() throws IOException {
        set("Cultivation/SkillTreeConfig.json", "Respec-Enabled", false);
        restart();
        assertTrue(run("join Alice", "/cultivation respec").equals("[Alice] Skill-tree respec is disabled.\n"));
    }
}
