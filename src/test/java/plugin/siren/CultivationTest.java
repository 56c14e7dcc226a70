package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** J01: boot writes the config, data and race files; shutdown flushes the leaderboard; files are read on the next start. */
class CultivationTest extends HostTest {
    /** Every file of §6 is written with defaults; a value changed in a file is used after a restart. */
    @Test
    void bootWritesFilesAndNextStartReadsChangedValue() throws IOException {
        // Files.walk holds open directory handles until the stream is closed.
        try (Stream<Path> files = Files.walk(dir)) {
            // Using >= means adding more files never fails the check.
            assertTrue(files.filter(f -> f.toString().endsWith(".json")).count() >= 26, "18 configs, 5 data, 3 races");
        }
        assertTrue(Files.readString(dir.resolve("Race/Deity.json")).contains("\"Unlock-Realm\": \"GoldenCoreFormation\""));
        run("join Alice");
        restart();
        // Only a shutdown writes the leaderboard, so Alice is on file only after the restart.
        assertTrue(Files.readString(dir.resolve("Data/LeaderboardData.json")).contains("\"Username\": \"Alice\""));
        // edit takes a regex, so the dot is escaped.
        edit("Config.json", "\"Base-Qi-Requirement\": 175\\.0", "\"Base-Qi-Requirement\": 100.0");
        restart();
        String out = run("join Alice", "/cultivation info");
        assertTrue(out.contains("[Alice] Qi: 0 / 100"), out);
    }

    /** An outdated config version is migrated and saved back, its descriptions restored. */
    @Test
    void outdatedConfigIsMigratedAndSaved() throws IOException {
        // Lowering the version to 3 forces a migration on the next start.
        edit("Config.json", "\"ConfigVersion\": 4", "\"ConfigVersion\": 3");
        // Migration resets this value to 5.5, so the 9.0 must be gone afterwards.
        edit("Config.json", "\"Realm-Breakthrough-Multiplier\": 5\\.5", "\"Realm-Breakthrough-Multiplier\": 9.0");
        // Changed description text must be restored by the save.
        edit("Config.json", "\"Description-Base-Qi-Requirement\": \"The", "\"Description-Base-Qi-Requirement\": \"Old");
        restart();
        String saved = Files.readString(dir.resolve("Config.json"));
        assertTrue(saved.contains("\"ConfigVersion\": 4") && saved.contains("\"Realm-Breakthrough-Multiplier\": 5.5")
                && saved.contains("\"Description-Base-Qi-Requirement\": \"The"), saved);
    }
}
