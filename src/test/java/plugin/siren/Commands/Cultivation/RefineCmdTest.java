package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import plugin.siren.Held;
import plugin.siren.HostTest;

/** J26: refining the held weapon with a Dao element (5 s rituals; tier I always succeeds, tier II always fails and demotes). */
class RefineCmdTest extends HostTest {
    /**
     * Runs before each test. The restart loads the edited config, and only then is Alice set up.
     */
    @BeforeEach
    void sureOdds() throws Exception {
        String config = "Arts/RefinementConfig.json";
        set(config, "Refinement-Base-Duration-Seconds", 5.0);
        set(config, "Refinement-Duration-Seconds-Per-Tier", 0.0);
        set(config, "Refinement-Base-Success-Chance", 1.0);
        set(config, "Refinement-Success-Chance-Loss-Per-Tier", 1.0);
        set(config, "Refinement-Min-Success-Chance", 0.0);
        set(config, "Refinement-Demote-On-Fail-From-Tier", 2);
        restart();
        run("join Alice", "op Alice", "/cultivation admin setrealm QI_CONDENSATION", "/cultivation admin setqi 600");
    }

    /** Status, then a paid ritual kept by meditating that tiers the weapon up; a failed step strips it again. */
    @Test
    void refineHeldWeapon() {
        // Refining with no element shows status. With FIRE, the 200 Qi cost is taken when the
        // ritual starts: 600 - 200 = 400.
        String out = run("give Weapon_Sword_Iron", "/cultivation refine", "/cultivation refine --element=FIRE", "/cultivation info");
        assertTrue(out.contains("[Alice] This item is not refined.\n[Alice] Next: tier I, 200 Qi, 100% chance, 5s."), out);
        assertTrue(out.contains("[Alice] Refining with Fire to tier I: 100% chance, 5s. Keep meditating."), out);
        assertTrue(out.contains("[Alice] Qi: 400 / 743"), out);
        // 5.5 s of ticks passes the 5 s ritual.
        out = run("tick 5.5", "/cultivation refine");
        assertTrue(out.contains("[Alice] Refinement succeeded: Fire tier I."), out);
        assertTrue(out.contains("[Alice] Refinement: Fire tier I (+4% damage).\n[Alice] Next: tier II, 320 Qi, 0% chance, 5s.\n"
                + "[Alice] A failure may lower the tier."), out);
        assertTrue(Held.shown("Alice").contains("Fire-Refined Weapon_Sword_Iron"), Held.shown("Alice"));
        // 400 Qi covers the 320 cost. The 0% chance fails, and since tier II is at the demote tier
        // 2, the refinement is stripped.
        out = run("/cultivation refine --element=FIRE", "tick 5.5", "/cultivation refine");
        assertTrue(out.contains("[Alice] Refinement failed; the item lost its refinement."), out);
        assertTrue(out.contains("[Alice] This item is not refined."), out);
    }

    /** The gates (empty hand, unknown element, realm, Qi, one ritual at a time) and the hand emptied mid-ritual. */
    @Test
    void gatesAndEmptiedHand() {
        assertTrue(run("/cultivation refine").contains("[Alice] Hold the item to refine."));
        // PLASMA is unknown, Body Refinement is too low, and 100 Qi is below the 200 cost, so no
        // ritual starts.
        String out = run("give Weapon_Sword_Iron", "/cultivation refine --element=PLASMA", "/cultivation admin setrealm BODY_REFINEMENT",
                "/cultivation refine --element=FIRE", "/cultivation admin setrealm QI_CONDENSATION", "/cultivation admin setqi 100",
                "/cultivation refine --element=FIRE");
        assertTrue(out.contains("[Alice] Unknown element."), out);
        assertTrue(out.contains("[Alice] Your realm is too low to refine."), out);
        assertTrue(out.contains("[Alice] Refining costs 200 Qi."), out);
        // The second refine is refused while the first runs. Using the held spirit core empties
        // the hand, which stops the ritual.
        out = run("/cultivation admin setqi 600", "give Cultivation_SpiritCore", "/cultivation refine --element=WATER",
                "/cultivation refine --element=WATER", "use Cultivation_SpiritCore", "tick 5.5");
        assertTrue(out.contains("[Alice] You are already in a ritual."), out);
        assertTrue(out.contains("[Alice] The refined item left your hand; refinement stopped."), out);
    }
}
