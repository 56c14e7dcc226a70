package plugin.siren.Commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

class InfoCmdTest extends HostTest {
    @Test
    void infoShowsRealmStageAndQi() {
        String out = run("join Alice", "/cultivation info");
        assertTrue(out.contains("[Alice] Realm: Body Refinement (Early Stage)"), out);
        assertTrue(out.contains("[Alice] Qi: 0 / 175"), out);
    }
}
