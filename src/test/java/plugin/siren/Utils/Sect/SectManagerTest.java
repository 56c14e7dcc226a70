/*
 * Tests the /sect commands with three players, switching the active one with "as", and checks the
 * chat lines they print. The membership test also reads Data/SectsData.json before and after a
 * restart, so the sect and its members must survive a stop and start. The refusal test lowers
 * Sect-Max-Members to 2 and restarts, so a single invited member fills the sect.
 */
package plugin.siren.Utils.Sect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J36: founding a sect and managing its members by command. */
class SectManagerTest extends HostTest {
    /** Create, invite, join, kick, leave and disband, kept in Data/SectsData. */
    @Test
    void membershipByCommand() throws IOException {
        // B joins with a lowercase "azure cloud", so sect names are matched without regard to
        // case, and the reply echoes the name as typed.
        String out = run("join A", "join B", "join C", "as A", "/sect create \"Azure Cloud\"", "/sect invite B", "/sect invite C",
                "as B", "/sect join \"azure cloud\"", "as C", "/sect join \"Azure Cloud\"");
        assertTrue(out.contains("[A] Sect Azure Cloud founded."), out);
        assertTrue(out.contains("[A] Invited B.") && out.contains("[B] A invites you to join Azure Cloud."), out);
        assertTrue(out.contains("[B] You joined azure cloud.") && out.contains("[C] You joined Azure Cloud."), out);
        Path data = dir.resolve("Data/SectsData.json");
        assertTrue(Files.readString(data).contains("\"Name\": \"Azure Cloud\""));
        restart();
        // The players join again after the restart, and the kick of C works, so membership was
        // loaded back from the file.
        out = run("join A", "join B", "join C", "as A", "/sect kick C", "as B", "/sect leave", "/sect info", "as A", "/sect disband");
        assertTrue(out.contains("[A] Kicked C.") && out.contains("[C] You were kicked from your sect."), out);
        assertTrue(out.contains("[B] You left your sect.") && out.contains("[B] You are not in a sect."), out);
        assertTrue(out.contains("[A] Sect Azure Cloud disbanded."), out);
        // Disbanding removes the sect from the data file, not just from memory.
        assertFalse(Files.readString(data).contains("Azure"));
    }

    /** Refusals: bad or taken name, no invite, plain member managing, leader leaving, ranks, a full sect. */
    @Test
    void refusals() throws IOException {
        set("Society/SectConfig.json", "Sect-Max-Members", 2);
        restart();
        // The steps give, in order: a rejected name, the leader trying to leave, a taken name in
        // other case, an unknown sect, a join without an invite, a plain member inviting and
        // kicking, creating while in a sect, an invite into the full sect and kicking a
        // non-member.
        String out = run("join A", "join B", "join C", "as A", "/sect create ab", "/sect create Jade", "/sect leave",
                "as B", "/sect create jade", "/sect join Nowhere", "/sect join Jade", "as A", "/sect invite B",
                "as B", "/sect join Jade", "/sect invite C", "/sect kick A", "/sect create Other", "as A", "/sect invite C",
                "/sect kick C");
        assertTrue(out.contains("[A] That sect name is not allowed."), out);
        assertTrue(out.contains("[A] The leader must disband the sect instead."), out);
        assertTrue(out.contains("[B] That sect name is taken.") && out.contains("[B] No such sect."), out);
        assertTrue(out.contains("[B] You have not been invited."), out);
        assertTrue(out.contains("[B] Only the leader or an elder can do that."), out);
        assertTrue(out.contains("[B] You are already in a sect."), out);
        assertTrue(out.contains("[A] That sect is full."), out);
        assertTrue(out.contains("[A] That player is not in your sect."), out);
    }
}
