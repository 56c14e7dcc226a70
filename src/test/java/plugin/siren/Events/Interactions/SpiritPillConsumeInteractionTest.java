/*
 * Uses each alchemy pill and checks its chat message, the resulting Qi or ritual outcome, and how
 * many pills remain held. The first test stacks effects in one session, so the Qi Gathering boost
 * is active for the spirit core and the Clarity boost for the advancement. The second test fills
 * the two charge counters to their cap.
 */
package plugin.siren.Events.Interactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.Held;
import plugin.siren.HostTest;

/** J11: consuming alchemy pills. */
class SpiritPillConsumeInteractionTest extends HostTest {
    /** Each Effect applies and says so: Qi gain multiplies Qi, ritual speed shortens an advancement, charges bank. */
    @Test
    void eachPillAppliesItsEffect() {
        String out = run("join Alice", "op Alice", "give Cultivation_QiGatheringPill", "use Cultivation_QiGatheringPill",
                "use Cultivation_SpiritCore", "/cultivation info");
        assertTrue(out.contains("[Alice] Your Qi gain is boosted for 5 min."), out);
        assertTrue(out.contains("[Alice] Qi: 49 / 175"), out);
        // The single pill given was consumed.
        assertEquals(0, Held.count("Alice", "Cultivation_QiGatheringPill"));
        // setqi 175 meets the requirement, and 15.5 ticks under Clarity are enough to finish an
        // advancement.
        out = run("use Cultivation_ClarityPill", "/cultivation admin setqi 175", "/cultivation meditate", "tick 15.5");
        assertTrue(out.contains("[Alice] Your rituals are faster for 5 min."), out);
        assertTrue(out.contains("[Alice] You advanced to Body Refinement (Middle Stage)."), out);
        assertTrue(run("use Cultivation_TribulationWardPill").contains("[Alice] Tribulation ward charges: 1."));
        assertTrue(run("use Cultivation_ClearMindPill").contains("[Alice] Clear-mind charges: 1."));
    }

    /** Charges stop at the stored maximum, and a pill that adds none is not consumed. */
    @Test
    void fullChargesKeepThePill() {
        // Gives four of each pill, and the loop below uses them one pair at a time.
        String out = run("join Alice", "give Cultivation_TribulationWardPill 4", "give Cultivation_ClearMindPill 4");
        for (int i = 0; i < 4; i++) {
            // Only the fourth pass's output is kept, so the refusals checked below come from the
            // last use.
            out = run("use Cultivation_TribulationWardPill", "use Cultivation_ClearMindPill");
        }
        assertTrue(out.contains("[Alice] You cannot hold more ward charges."), out);
        assertTrue(out.contains("[Alice] You cannot hold more clear-mind charges."), out);
        // Three pills were consumed and the fourth kept, so the stored maximum is three charges of
        // each kind.
        assertEquals(1, Held.count("Alice", "Cultivation_TribulationWardPill"));
        assertEquals(1, Held.count("Alice", "Cultivation_ClearMindPill"));
    }
}
