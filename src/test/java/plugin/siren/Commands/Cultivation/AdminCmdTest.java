/*
 * Drives the `/cultivation admin` subcommands through scripted host commands and checks the chat
 * transcript and the saved player JSON. Each `run` call continues the same session, so an earlier
 * `op` or `as` still holds in later calls. Cases that depend on config change a value with `set`
 * and then call `restart`. The `player` helper reads the file written when a player leaves, so
 * grants and resets can be checked after they are stored.
 */
package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J41: the admin player commands under {@code /cultivation admin}. */
class AdminCmdTest extends HostTest {
    /**
     * Finds a player's saved file by the name-based UUID of the name's UTF-8 bytes plus ".json",
     * so it finds the file only if saves are keyed the same way. Stripping all whitespace lets
     * assertions match "\"Key\":value" whatever the indentation.
     */
    private String player(String name) throws IOException {
        Path file = dir.resolve("players").resolve(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)) + ".json");
        return Files.readString(file).replaceAll("\\s", "");
    }

    /** An operator sets realm, stage and Qi on self and on another player by --player. */
    @Test
    void operatorSetsRealmStageAndQi() {
        // With no --player the three setters act on the sender, which the "[Alice]" lines show is
        // Alice here.
        String out = run("join Bob", "join Alice", "op Alice", "/cultivation admin setrealm QI_CONDENSATION",
                "/cultivation admin setstage MIDDLE", "/cultivation admin setqi 123.5", "/cultivation info");
        assertTrue(out.contains("[Alice] An admin set your realm to Qi Condensation."), out);
        assertTrue(out.contains("[Alice] An admin set your stage to Middle Stage."), out);
        // The 123.5 set is shown as 123, so the display drops the fraction; 1152 is the Qi cap at
        // Qi Condensation Middle Stage.
        assertTrue(out.contains("[Alice] Qi: 123 / 1152"), out);
        // Lower-case golden_core_formation still resolves, so realm names match regardless of
        // case; `as Bob` only switches the sender for the following info.
        out = run("/cultivation admin setrealm golden_core_formation --player=Bob", "as Bob", "/cultivation info");
        assertTrue(out.contains("[Bob] An admin set your realm to Golden Core Formation."), out);
        // The operator gets a confirmation naming the target, and the target gets its own notice.
        assertTrue(out.contains("[Alice] Set Bob's realm to Golden Core Formation."), out);
        // Setting Bob's realm leaves his stage at Early.
        assertTrue(out.contains("[Bob] Realm: Golden Core Formation (Early Stage)"), out);
    }

    /** Refused for non-operators; unknown realm, stage, race, negative or non-numeric Qi and offline players change nothing. */
    @Test
    void refusalsAndBadValues() {
        // Alice is not an operator yet, so the command is refused and her realm stays at the
        // starting Body Refinement Early.
        String out = run("join Alice", "/cultivation admin setrealm NASCENT_SOUL", "/cultivation info");
        assertTrue(out.contains("[Alice] You do not have permission to use /cultivation admin."), out);
        assertTrue(out.contains("[Alice] Realm: Body Refinement (Early Stage)"), out);
        // Each bad input is rejected on its own. setqi -4 parses but fails the range check, while
        // abc fails to parse, and the two give different messages. setstage with no argument
        // reports the missing argument.
        out = run("op Alice", "/cultivation admin setrealm FOO", "/cultivation admin setstage XYZ", "/cultivation admin setrace Elf",
                "/cultivation admin setqi -4", "/cultivation admin setqi abc", "/cultivation admin reset --player=Nobody",
                "/cultivation admin setstage", "/cultivation info");
        assertTrue(out.contains("[Alice] Unknown realm."), out);
        assertTrue(out.contains("[Alice] Unknown stage."), out);
        assertTrue(out.contains("[Alice] Unknown race."), out);
        assertTrue(out.contains("[Alice] Qi must be a number of 0 or more."), out);
        assertTrue(out.contains("[Alice] Bad value for qi: 'abc' is not a number."), out);
        // The offline-player message is matched without a "[Alice]" prefix.
        assertTrue(out.contains("'Nobody' is not the name of an online player"), out);
        assertTrue(out.contains("[Alice] Missing argument <stage>."), out);
        // The final info proves no rejected command changed state: 0 / 175 is the Body Refinement
        // Early start.
        assertTrue(out.contains("[Alice] Realm: Body Refinement (Early Stage)") && out.contains("[Alice] Qi: 0 / 175"), out);
    }

    /** Grants, setrace and reset change the saved player state. */
    @Test
    void grantsRaceAndResetPersist() throws IOException {
        // Reset runs last, after the grants and the race change, and leave writes the file read
        // below.
        String out = run("join Alice", "op Alice", "/cultivation admin grantskillpoints --amount=4", "/cultivation admin grantracechoice",
                "/cultivation admin setrace Demon", "/cultivation admin setrealm NASCENT_SOUL", "/cultivation admin setqi 50",
                "/cultivation admin reset", "leave Alice");
        assertTrue(out.contains("[Alice] You were granted 4 skill point(s)."), out);
        assertTrue(out.contains("[Alice] You were granted 1 race choice(s)."), out);
        assertTrue(out.contains("[Alice] An admin set your race to Demon."), out);
        assertTrue(out.contains("[Alice] An admin reset your cultivation."), out);
        String saved = player("Alice");
        assertTrue(saved.contains("\"AvailablePoints\":4") && saved.contains("\"RaceChangesAvailable\":2"), saved);
        // After reset, realm and Qi are 0 but the 4 points and the Demon race remain, so reset
        // leaves grants and race alone.
        assertTrue(saved.contains("\"Race\":\"Demon\"") && saved.contains("\"Realm\":0") && saved.contains("\"Qi\":0.0"), saved);
    }

    /** With Race-Admin-Bypasses-Realm-Gate false, setrace is refused below the race's unlock realm. */
    @Test
    void raceGateWithoutBypass() throws IOException {
        set("Cultivation/RaceSystemConfig.json", "Race-Admin-Bypasses-Realm-Gate", false);
        // Restarting makes the changed gate setting take effect.
        restart();
        String out = run("join Alice", "op Alice", "/cultivation admin setrace Deity");
        // Deity needs a realm above Body Refinement, and the refusal names the target player.
        assertTrue(out.contains("[Alice] Alice has not reached the realm that race requires."), out);
        // The same setrace succeeds after reaching Golden Core Formation, so Deity unlocks at or
        // below that realm.
        out = run("/cultivation admin setrealm GOLDEN_CORE_FORMATION", "/cultivation admin setrace Deity");
        assertTrue(out.contains("[Alice] An admin set your race to Deity."), out);
    }

    /** setlifebound needs a held life-bound item; the level is clamped to the configured maximum. */
    @Test
    void setLifeBound() {
        // The first attempt has an empty hand and the second holds an unbound sword; both are
        // refused.
        String out = run("join Alice", "op Alice", "/cultivation admin setlifebound 3", "give Weapon_Sword_Iron",
                "/cultivation admin setlifebound 3");
        // indexOf before lastIndexOf proves the refusal appeared twice.
        assertTrue(out.indexOf("[Alice] The player holds no life-bound item.") < out.lastIndexOf("[Alice] The player holds no life-bound item."), out);
        assertFalse(out.contains("life-bound item to level"), out);
        // After binding, --xp is accepted with the level, and 999 is clamped to 100, the
        // configured maximum.
        out = run("/cultivation bind", "/cultivation admin setlifebound 3 --xp=12.5", "/cultivation admin setlifebound 999");
        assertTrue(out.contains("[Alice] An admin set your life-bound item to level 3."), out);
        assertTrue(out.contains("[Alice] An admin set your life-bound item to level 100."), out);
    }
}
