/*
 * Casts technique items as a Nascent Soul player with 1000 Qi and reads the chat and health lines
 * they produce. Setup removes cooldowns and cuts every buff duration to 0.3 s. That lets the same
 * item be cast back to back and lets the second test wait past expiry.
 */
package plugin.siren.Events.Interactions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J14: techniques cast from items, their damage and their buffs. */
class TechniqueActivateInteractionTest extends HostTest {
    @BeforeEach
    void noCooldowns() throws IOException {
        set("Arts/TechniqueConfig.json", "Cooldown-Seconds", 0.0);
        // Group 1 keeps each DurationSeconds key, so only its numeric value becomes 0.3.
        edit("Arts/TechniqueConfig.json", "(\"Key\": \"DurationSeconds\",\\s*\"Value\": )[0-9.]+", "$10.3");
        restart();
        run("join Alice", "op Alice", "/cultivation admin setrealm NASCENT_SOUL", "/cultivation admin setqi 1000");
    }

    /** One Step moves the caster forward; Sword Qi Slash hits the cone ahead, Thunder Palm all around. */
    @Test
    void stepAndStrike() {
        // The wolf stands 12 blocks on one side and the bear 4 on the other. The first slash
        // reaches nothing until the 12-block step closes the gap to the wolf.
        String wolf = run("spawn Wolf 0 64 -12").trim();
        String bear = run("spawn Bear 0 64 4").trim();
        String out = run("use Cultivation_Technique_SwordQiSlash", "use Cultivation_Technique_OneStepThousandLi",
                "use Cultivation_Technique_SwordQiSlash", "hit " + wolf + " 0", "hit " + bear + " 0");
        assertTrue(out.equals("[Alice] Your sword Qi struck nothing.\n[Alice] You step 12 blocks in an instant.\n"
                + "[Alice] Your sword Qi struck 1 target(s).\n" + wolf + " health 59.08/100.0\n" + bear + " health 100.0/100.0\n"), out);
        // The fox sits 2 blocks past the wolf's spot, close to where Alice stands after her step.
        String fox = run("spawn Fox 0 64 -14").trim();
        out = run("use Cultivation_Technique_NineHeavensThunderPalm", "hit " + fox + " 0", "hit " + bear + " 0", "/cultivation info");
        assertTrue(out.startsWith("[Alice] Thunder struck 2 target(s).\n"), out);
        assertTrue(out.contains(fox + " health 35.32"), out);
        assertTrue(out.contains(bear + " health 100.0/100.0"), out);
        // The four casts left 830 of the 1000 Qi.
        assertTrue(out.contains("[Alice] Qi: 830 / "), out);
    }

    /** Iron Body and Qi Barrier cut incoming damage, Qi Infusion raises outgoing, Healing Pulse heals; all wear off. */
    @Test
    void buffsApplyAndExpire() throws InterruptedException {
        String wolf = run("spawn Wolf").trim();
        String out = run("use Cultivation_Technique_IronBody", "hit Alice 50", "use Cultivation_Technique_QiBarrier",
                "hit Alice 50", "use Cultivation_Technique_QiInfusion", "hit " + wolf + " 10", "use Cultivation_Technique_HealingPulse",
                "hit Alice 0");
        // The 0.3 s durations print as 0s. Alice fell from 164 to 129.68, a loss of 34.32. The
        // unbuffed hit of 50 later costs 66, and 34.32 is 52% of 66.
        assertTrue(out.contains("[Alice] Iron Body: 48% less damage for 0s.\nAlice health 129.68/164.0"), out);
        // The barrier takes the whole hit, so health is unchanged.
        assertTrue(out.contains("[Alice] Qi Barrier absorbs 120 damage for 0s.\nAlice health 129.68/164.0"), out);
        assertTrue(out.contains("[Alice] Qi Infusion: +42% damage for 0s.\n" + wolf + " health 81.256"), out);
        // The 80 healed is capped at the 164 maximum.
        assertTrue(out.contains("[Alice] You healed 80 health.\nAlice health 164.0/164.0"), out);
        // Sleeping past the 0.3 s durations, then ticking, lets every buff lapse before the
        // unbuffed hits.
        Thread.sleep(400);
        out = run("tick 1", "hit Alice 50", "hit " + wolf + " 10");
        // Unbuffed, the hit of 10 costs the wolf 13.206, against 18.744 under Qi Infusion, about
        // 42% more.
        assertTrue(out.contains("Alice health 98.0/164.0\n" + wolf + " health 68.05"), out);
    }
}
