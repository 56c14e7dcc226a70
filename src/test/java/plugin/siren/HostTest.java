package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Base of the job tests: the plug-in started in {@link Host} with a fresh data folder, lines run as a user types them. */
public abstract class HostTest {
    /**
     * JUnit gives each test its own empty folder, so no data carries over between tests.
     */
    @TempDir
    protected Path dir;
    protected Host host;

    @BeforeEach
    void startHost() {
        host = Host.start(dir);
    }

    @AfterEach
    void stopHost() {
        // The host is null if Host.start failed, and then there is nothing to stop.
        if (host != null) {
            host.stop();
        }
    }

    /** Runs the lines in order and returns all they printed. */
    protected String run(String... lines) {
        StringBuilder printed = new StringBuilder();
        for (String line : lines) {
            printed.append(host.run(line));
        }
        return printed.toString();
    }

    /** Stops and starts again on the same data folder. */
    protected void restart() {
        // The old host stops first. The new one starts from whatever it left in dir.
        host.stop();
        host = Host.start(dir);
    }

    /** Rewrites a file of the data folder: every match of {@code regex} replaced ({@code $1} is a group); fails if none matches. */
    protected void edit(String file, String regex, String replacement) throws IOException {
        Path p = dir.resolve(file);
        Matcher m = Pattern.compile(regex).matcher(Files.readString(p));
        // Failing on no match keeps a renamed key from leaving the config unchanged without
        // notice.
        assertTrue(m.find(), file + " has no match for " + regex);
        Files.writeString(p, m.replaceAll(replacement));
    }

    /** Sets every {@code "key": <value>} of a file of the data folder to {@code value}, written as is (a string brings its quotes). */
    protected void set(String file, String key, Object value) throws IOException {
        // The value runs up to the next comma or line end. It is quoted as a replacement, so "$"
        // or "\" in it stays literal. Example: ("Cooldown-Seconds", 0.0) writes
        // "Cooldown-Seconds": 0.0.
        edit(file, Pattern.quote("\"" + key + "\": ") + "[^,\\n]+", Matcher.quoteReplacement("\"" + key + "\": " + value));
    }
}
