/*
 * Tests the admin page, opened from the overview with "ui Nav=admin". "ui" lines stand for page
 * events: "@Key=value" fills a field, and Action, Tab, Section and Field pick what the page acts
 * on. The config tab writes edited numbers to their config files, which are used after a restart.
 * The players tab applies each action to the player named in @PlayerName.
 */
package plugin.siren.Utils.UI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J42: the admin page reached from the overview's nav bar: config tab and players tab. */
class CultivationAdminUIPageTest extends HostTest {
    /** Only operators see and open "admin"; an edited number is saved to its config file and used after a restart. */
    @Test
    void configTabEditsAndSaves() throws IOException {
        String out = run("join Bob", "/cultivation", "ui Nav=admin");
        // For a non-operator the admin button is hidden, and the nav event opens no admin page.
        assertTrue(out.contains("[Bob page CultivationStatsUIPage] set #NavAdminButton.Visible = false"), out);
        assertFalse(out.contains("CultivationAdminUIPage"), out);
        out = run("join Alice", "op Alice", "/cultivation", "ui Nav=admin");
        assertTrue(out.contains("[Alice page CultivationStatsUIPage] bind Activating #NavAdminButton {Nav=admin}"), out);
        // The first config row holds the Base Qi Requirement, 175.0, the same max Qi shown by "Qi:
        // x / 175" elsewhere.
        assertTrue(out.contains("[Alice page CultivationAdminUIPage] set #ConfigList[0] #Input.Value = 175.0"), out);
        out = run("ui @BaseQiRequirement=200 Field=@BaseQiRequirement @FieldValue=200", "ui Section=spiritVeins",
                "ui @VeinRichChancePercent=50 Field=@VeinRichChancePercent @FieldValue=50", "ui Action=save");
        assertTrue(out.contains("[Alice] Configuration saved."), out);
        assertTrue(out.contains("[Alice page CultivationAdminUIPage] set #ConfigList[2] #Input.Value = 50.0"), out);
        assertTrue(Files.readString(dir.resolve("Config.json")).contains("\"Base-Qi-Requirement\": 200.0"));
        // The page's 50 percent is written to the file as the fraction 0.5.
        assertTrue(Files.readString(dir.resolve("Cultivation/SpiritVeinConfig.json")).contains("\"Spirit-Vein-Rich-Chance\": 0.5"));
        restart();
        // After the restart the new requirement sets Alice's max Qi to 200.
        assertTrue(run("join Alice", "/cultivation info").contains("[Alice] Qi: 0 / 200"));
        // A later save from the same page doesn't put its earlier, already saved edits back over another admin's.
        run("op Alice", "/cultivation", "ui Nav=admin", "ui @BaseQiRequirement=250 Field=@BaseQiRequirement @FieldValue=250", "ui Action=save",
                "join Bob", "op Bob", "/cultivation", "ui Nav=admin", "ui @BaseQiRequirement=300 Field=@BaseQiRequirement @FieldValue=300",
                "ui Action=save", "as Alice", "ui Action=save");
        // Alice saves 250, Bob saves 300, then Alice saves again with nothing new; the file keeps
        // 300, so a save writes only edits not yet saved.
        assertTrue(Files.readString(dir.resolve("Config.json")).contains("\"Base-Qi-Requirement\": 300.0"));
    }

    /** Players tab actions apply to the chosen player; reset waits for its confirm; an unknown player is reported. */
    @Test
    void playersTabActions() {
        // Every players-tab action below targets Bob.
        run("join Bob", "join Alice", "op Alice", "/cultivation", "ui Nav=admin", "ui Tab=PLAYERS", "ui @PlayerName=Bob");
        String out = run("ui @RealmInput=QI_CONDENSATION", "ui Action=setrealm", "ui @QiInput=50", "ui Action=setqi",
                "ui Action=grantskillpoints", "ui Action=reset", "as Bob", "/cultivation info");
        assertTrue(out.contains("[Alice] Set Bob's realm to Qi Condensation."), out);
        assertTrue(out.contains("[Bob] An admin set your Qi to 50."), out);
        assertTrue(out.contains("[Bob] You were granted 1 skill point(s)."), out);
        // Reset only shows its confirm button, and Bob's info afterwards still shows the new realm
        // and 50 Qi.
        assertTrue(out.contains("set #ConfirmResetButton.Visible = true"), out);
        assertTrue(out.contains("[Bob] Realm: Qi Condensation (Early Stage)") && out.contains("[Bob] Qi: 50 / "), out);
        out = run("as Alice", "ui Action=confirmreset", "ui Action=confirmreset", "ui @PlayerName=Nobody", "ui Action=setrealm", "as Bob", "/cultivation info");
        assertTrue(out.contains("[Alice] Reset Bob's cultivation."), out);
        // Two confirm clicks give Bob only one reset notice.
        assertTrue(out.indexOf("[Bob] An admin reset") == out.lastIndexOf("[Bob] An admin reset"), out);
        assertTrue(out.contains("[Alice] Player Nobody not found."), out);
        // After the reset Bob is back at the Early Stage of Body Refinement, even though the
        // request for Nobody failed.
        assertTrue(out.contains("[Bob] Realm: Body Refinement (Early Stage)"), out);
    }
}
