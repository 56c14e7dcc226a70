package plugin.siren;

import example.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Base of the job tests: the plug-in started in {@link Host} with a fresh data folder, lines run as a user types them. */
public abstract class HostTest {
    @TempDir
    protected Path dir;
    protected Host host;

    @BeforeEach
    void startHost() {
        host = Host.start(dir);
    }

    @AfterEach
    void stopHost() {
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
        host.stop();
        host = Host.start(dir);
    }
}
