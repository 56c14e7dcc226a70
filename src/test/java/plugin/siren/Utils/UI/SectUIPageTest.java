/*
 * Runs scripted multi-player sessions against the sect page and the /sect commands, using 'as' to
 * switch the acting player, and checks the log lines each player receives. Page inputs are set as
 * '@Field=value' before the Action that reads them, so the order of those pairs matters.
 */
package plugin.siren.Utils.UI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J38: the sect management page opened by a bare /sect. */
class SectUIPageTest extends HostTest {
    /**
     * Invite, approve, deny and promote name their target by this name-based UUID rather than by
     * the player name.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Create, motto, rename, policy, claim hall, invite, join from Browse, rankings, leave, disband with confirm. */
    @Test
    void manageSectOnPage() {
        // The first claimhall is refused at the starting position; after the move to 10, 64, 100
        // the claim succeeds, and the hall is reported at chunk 0, 3.
        String out = run("join A", "join B", "join C", "as A", "/sect", "ui @SectCreateName=Azure", "ui Action=create",
                "ui \"@SectMotto=Reach the sky\"", "ui Action=setmotto", "ui @SectRename=Jade", "ui Action=rename",
                "ui @SectPolicy=OPEN", "ui Action=setpolicy", "ui Action=claimhall", "move 10 64 100", "ui Action=claimhall",
                "ui @SectInvite=" + uuid("C"), "ui Action=invite");
        assertTrue(out.contains("[A page SectUIPage] append Pages/Cultivation/SectPage.ui"), out);
        assertTrue(out.contains("[A] Sect Azure founded.") && out.contains("[A] Motto set.") && out.contains("[A] Sect renamed to Jade."), out);
        assertTrue(out.contains("[A] The spirit vein here is too weak for a hall.") && out.contains("[A] Sect hall claimed at chunk 0, 3."), out);
        // The stats line reflects the Open policy and the claimed hall set above, with A as the
        // single member of 12.
        assertTrue(out.contains("#MottoLabel.Text = Reach the sky") && out.contains("#StatsLabel.TextSpans = Members 1/12, Open, hall [0, 3], score 1"), out);
        assertTrue(out.contains("[A] Invited C.") && out.contains("[C] A invites you to join Jade."), out);
        // Because the policy is Open, the Browse tab offers B a Join button and joining needs no
        // approval.
        out = run("as B", "/sect", "ui Tab=BROWSE", "ui Action=joinsect Target=Jade", "ui Tab=RANKINGS", "ui Tab=MINE", "ui Action=leave");
        assertTrue(out.contains("[B page SectUIPage] set #SectList[0] #ActionButton.Text = Join"), out);
        assertTrue(out.contains("[B] You joined Jade.") && out.contains("#SectList[0] #Name.Text = #1  Jade"), out);
        assertTrue(out.contains("[B] You left your sect."), out);
        // The first disband only shows the confirm button; nothing is disbanded until
        // confirmdisband is sent.
        out = run("as A", "ui Action=disband");
        assertTrue(out.contains("#ConfirmDisbandButton.Visible = true"), out);
        assertFalse(out.contains("disbanded"), out);
        out = run("ui Action=confirmdisband", "/sect info");
        assertTrue(out.contains("[A] Sect Jade disbanded.") && out.contains("[A] You are not in a sect."), out);
    }

    /** By-request policy: request, approve and deny; elders manage but may not kick the leader or another elder. */
    @Test
    void requestsAndRanks() {
        // B asks twice so that the duplicate request is refused; then B and D are approved, C is
        // denied, and B and D are both promoted to elder.
        String out = run("join A", "join B", "join C", "join D", "as A", "/sect create Azure", "/sect", "ui @SectPolicy=REQUEST",
                "ui Action=setpolicy", "as B", "/sect", "ui Tab=BROWSE", "ui Action=joinsect Target=Azure",
                "ui Action=joinsect Target=Azure", "as C", "/sect", "ui Tab=BROWSE", "ui Action=joinsect Target=Azure",
                "as D", "/sect", "ui Tab=BROWSE", "ui Action=joinsect Target=Azure",
                "as A", "ui Tab=MINE", "ui Action=approve Target=" + uuid("B"), "ui Action=approve Target=" + uuid("D"),
                "ui Action=deny Target=" + uuid("C"), "ui Action=promote Target=" + uuid("B"), "ui Action=promote Target=" + uuid("D"),
                "as D", "/sect kick B", "as B", "/sect kick A", "/sect kick D", "as A", "ui Action=demote Target=" + uuid("B"));
        assertTrue(out.contains("[B] You asked to join Azure.") && out.contains("[B] You already asked to join."), out);
        assertTrue(out.contains("[A] B joined the sect.") && out.contains("[B] You joined Azure."), out);
        assertTrue(out.contains("[A] Denied C's request."), out);
        assertTrue(out.contains("[A] B is now an elder."), out);
        // D and B are both elders, so each is refused when kicking the other, and B is refused
        // against the leader A.
        assertTrue(out.contains("[D] That member outranks you.") && out.contains("[B] You cannot do that to the leader."), out);
        assertTrue(out.contains("[B] That member outranks you."), out);
        assertTrue(out.contains("[A] B is no longer an elder."), out);
    }
}
