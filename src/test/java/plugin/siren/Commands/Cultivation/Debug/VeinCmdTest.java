package plugin.siren.Commands.Cultivation.Debug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J09: /cultivation debug vein shows the chunk's spirit vein, for operators only. */
class VeinCmdTest extends HostTest {
    /** Refused without op; an operator sees the seed-rolled vein, then the Qi meditation drained from it. */
    @Test
    void veinNeedsOpAndShowsChunkQi() {
        // "d" is an alias of debug. The first try, before op, is refused.
        String out = run("join Alice", "/cultivation debug vein", "op Alice", "/cultivation d vein");
        assertTrue(out.contains("[Alice] You do not have permission to use /cultivation debug."), out);
        assertTrue(out.contains("[Alice] Chunk 0, 0: Normal vein, Qi 210 / 210 (100%)"), out);
        out = run("/cultivation meditate", "tick 5", "/cultivation debug vein");
        // Five ticks of meditation drain 10 Qi from the vein: 200 / 210 shows as 95%.
        assertTrue(out.contains("[Alice] Chunk 0, 0: Normal vein, Qi 200 / 210 (95%)"), out);
    }
}
