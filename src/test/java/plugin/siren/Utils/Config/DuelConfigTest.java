package plugin.siren.Utils.Config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.hypixel.hytale.server.core.util.Config;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A plug-in config written by {@code Config.save()} reads back with its changed values. */
class DuelConfigTest {
    /** Changed boolean, int and float fields survive save and a fresh load; untouched ones keep their defaults. */
    @Test
    void savedChangesReadBack(@TempDir Path dir) {
        Path file = dir.resolve("Society/DuelConfig.json");
        Config<DuelConfig> config = new Config<>(file, DuelConfig.CODEC);
        // The default is read before any change, to check that an untouched field survives the
        // save.
        float expiry = config.get().getDuelChallengeExpirySeconds();
        config.get().setDuelsEnabled(false);
        config.get().setDuelMaxWager(7);
        config.get().setDuelMaxDurationSeconds(42.5f);
        config.save();
        // A new Config reads the file from disk instead of reusing the changed object.
        DuelConfig read = new Config<>(file, DuelConfig.CODEC).get();
        assertFalse(read.isDuelsEnabled());
        assertEquals(7, read.getDuelMaxWager());
        assertEquals(42.5f, read.getDuelMaxDurationSeconds());
        assertEquals(expiry, read.getDuelChallengeExpirySeconds());
    }
}
