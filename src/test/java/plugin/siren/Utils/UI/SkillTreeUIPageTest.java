/*
 * Checks the skill tree page's unlock rules in one session: the need for points, the order
 * VITALITY_1 before VITALITY_2, the point spent, the health gain and the redrawn node, and finally
 * the list of unlocked nodes saved on leave.
 */
package plugin.siren.Utils.UI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J16: unlocking skill-tree nodes on the skill tree page. */
class SkillTreeUIPageTest extends HostTest {
    /** A node needs points and its prerequisite; unlocking spends a point, raises health and re-renders the tree. */
    @Test
    void unlockNodes() throws IOException {
        // A new player has 0 points, so even the first node is refused.
        String out = run("join Alice", "/cultivation", "ui Nav=skilltree", "ui Node=VITALITY_1");
        assertTrue(out.contains("[Alice page SkillTreeUIPage] set #PointsLabel.Text = Points: 0"), out);
        assertTrue(out.contains("[Alice] Not enough skill points."), out);
        // With 2 points, VITALITY_2 is still refused because VITALITY_1 is not yet unlocked.
        out = run("op Alice", "/cultivation admin grantskillpoints --amount=2", "/cultivation", "ui Nav=skilltree", "ui Node=VITALITY_2");
        assertTrue(out.contains("[Alice page SkillTreeUIPage] set #PointsLabel.Text = Points: 2"), out);
        assertTrue(out.contains("[Alice] Unlock the previous node first."), out);
        out = run("ui Node=VITALITY_1", "hit Alice 0");
        assertTrue(out.startsWith("[Alice] Node unlocked.\n"), out);
        assertTrue(out.contains("[Alice page SkillTreeUIPage] set #PointsLabel.Text = Points: 1"), out);
        assertTrue(out.contains("[Alice page SkillTreeUIPage] append #NodeLayer Pages/Cultivation/SkillTreeNodeUnlocked.ui\n"
                + "[Alice page SkillTreeUIPage] set #NodeLayer[0].Anchor"), out);
        // Health reads 110 after one Vitality node and 130 after two, each read through 'hit Alice
        // 0'.
        assertTrue(out.endsWith("Alice health 110.0/110.0\n"), out);
        // VITALITY_2 uses the last point, so VITALITY_3 is refused for lack of points.
        out = run("ui Node=VITALITY_2", "ui Node=VITALITY_3", "hit Alice 0", "leave");
        assertTrue(out.contains("[Alice] Not enough skill points."), out);
        assertTrue(out.contains("Alice health 130.0/130.0"), out);
        String saved = Files.readString(dir.resolve("players/" + UUID.nameUUIDFromBytes("Alice".getBytes()) + ".json"));
        assertTrue(saved.contains("\"UnlockedNodes\": \"VITALITY_1,VITALITY_2\""), saved);
    }
}
