/*
 * Drives the spirit-beast commands as typed lines through HostTest and checks the chat lines they
 * print. Most tests first set both tame-chance keys of Arts/BeastConfig.json to 1.0 and restart,
 * so the new host reads the changed file and every taming roll succeeds. The tame helper spawns a
 * creature, weakens it and uses a talisman on it, returning the id that spawn printed. Later lines
 * reuse these ids in "hit" and "use … on" commands, and a hit on an id prints its health.
 */
package plugin.siren.Utils.Beast;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J33 acquire, J34 summon/dismiss and bonuses, J35 feed, release and inspect a spirit beast. */
class BeastManagerTest extends HostTest {
    private static final String CONFIG = "Arts/BeastConfig.json";

    /**
     * The id is the trimmed output of spawn; the 75-point hit brings the creature below the 30%
     * health that the first test shows the talisman requires.
     */
    private String tame(String role) {
        String id = run("spawn " + role).trim();
        run("hit " + id + " 75", "use Cultivation_TamingTalisman on " + id);
        return id;
    }

    /**
     * The restart matters: setting a key only rewrites the file, and the host reads it again only
     * when it starts.
     */
    private void sureTaming() throws Exception {
        set(CONFIG, "TameChance", 1.0);
        set(CONFIG, "Tame-Chance-Max", 1.0);
        restart();
    }

    /** J33: a talisman tames a registered NPC once weakened below 30%, is used up, and the bond is kept with the player. */
    @Test
    void tameWeakenedBeast() throws Exception {
        sureTaming();
        String id = run("join Alice", "give Cultivation_TamingTalisman 1", "spawn Tortoise").trim();
        // The first use comes before the hit to get the weaken refusal; the bare bind afterwards
        // checks that the successful use consumed the talisman.
        String out = run("use Cultivation_TamingTalisman on " + id, "hit " + id + " 75", "use Cultivation_TamingTalisman on " + id, "/cultivation bind", "/cultivation beast");
        assertTrue(out.contains("[Alice] Weaken it below 30% health first."), out);
        assertTrue(out.contains("[Alice] You tamed the Tortoise!\n[Alice] Use /cultivation beast summon to call it."), out);
        assertTrue(out.contains("[Alice] Hold an item to bind it."), out);
        assertTrue(out.contains("[Alice] Tortoise: Warden, Earth\n[Alice] Body Refinement (Early Stage), XP 0/120\n[Alice] Dismissed"), out);
        // Restarting on the same data folder proves the bond was saved, not just held in memory.
        restart();
        assertTrue(run("join Alice", "/cultivation beast").contains("[Alice] Tortoise: Warden, Earth"));
    }

    /** J33: taming refusals (no target, not a species, realm, reach, failed roll costs the talisman, one beast) and hatching. */
    @Test
    void acquireRefusedAndHatch() throws Exception {
        set(CONFIG, "Tame-Chance-Max", 0.0);
        // A maximum chance of 0 makes every roll fail, so the near tortoise yields the "0% chance"
        // message.
        restart();
        String cow = run("join Alice", "spawn Cow").trim();
        String ember = run("spawn Emberwulf").trim();
        // The far tortoise is spawned at 100 64 100 so the reach check refuses it.
        String far = run("spawn Tortoise 100 64 100").trim();
        String near = run("spawn Tortoise").trim();
        String out = run("use Cultivation_TamingTalisman", "use Cultivation_TamingTalisman on " + cow, "hit " + ember + " 75", "use Cultivation_TamingTalisman on " + ember,
                "hit " + far + " 75", "use Cultivation_TamingTalisman on " + far, "hit " + near + " 75", "give Cultivation_TamingTalisman 1",
                "use Cultivation_TamingTalisman on " + near, "/cultivation bind");
        assertTrue(out.contains("[Alice] Aim at a creature.\n[Alice] That creature cannot be tamed."), out);
        assertTrue(out.contains("[Alice] Your realm is too low to tame the Emberwulf."), out);
        assertTrue(out.contains("[Alice] That creature is too far away."), out);
        // The bind right after the failed roll finds an empty hand, so a failed roll still uses up
        // the talisman.
        assertTrue(out.contains("[Alice] Taming the Tortoise failed (0% chance).\n[Alice] Hold an item to bind it."), out);
        // The first egg hatches a beast; the second egg and the later talisman are both refused
        // because the player is already bound, so neither "tamed" nor "failed" may appear.
        out = run("use Cultivation_SpiritBeastEgg", "use Cultivation_SpiritBeastEgg", "use Cultivation_TamingTalisman on " + near);
        assertTrue(out.contains("[Alice] The egg hatched: "), out);
        assertTrue(out.contains("[Alice] You are already bound to "), out);
        assertFalse(out.contains("tamed") || out.contains("failed"), out);
        set(CONFIG, "EggWeight", 0.0);
        // With EggWeight at 0 a fresh player's egg stays dormant and no beast is created.
        restart();
        assertTrue(run("join Bob", "use Cultivation_SpiritBeastEgg", "/cultivation beast").contains("[Bob] The egg stays dormant.\n[Bob] You have no spirit beast."));
    }

    /** J34: summon spawns the beast beside its owner, dismiss removes it; repeated calls are refused. */
    @Test
    void summonAndDismiss() throws Exception {
        sureTaming();
        assertTrue(run("join Alice", "/cultivation beast summon").contains("[Alice] You have no spirit beast."));
        tame("Tortoise");
        String out = run("/cultivation beast summon", "/cultivation beast call", "/cultivation beast");
        assertTrue(out.contains("[Alice] Tortoise answers your call.\n[Alice] Tortoise is already summoned."), out);
        assertTrue(out.contains("[Alice] Summoned\n[Alice] Bonus: -5% damage taken"), out);
        String beast = run("spawn Cow").trim();
        // The beast was spawned just before the cow, so its id is one less than the cow's.
        beast = String.valueOf(Integer.parseInt(beast) - 1);
        assertTrue(run("hit " + beast + " 1").contains(beast + " health"));
        out = run("/cultivation beast dismiss", "/cultivation beast recall", "hit " + beast + " 1");
        assertTrue(out.contains("[Alice] Tortoise was dismissed.\n[Alice] Your beast is not summoned."), out);
        // After dismiss, hitting the beast's id reports "no entity", so dismiss removed it from
        // the world.
        assertTrue(out.contains("no entity " + beast), out);
    }

    /** J34: only a summoned beast helps: Warden cuts damage taken, Guardian adds damage dealt, Gatherer adds meditation Qi and takes a share as XP. */
    @Test
    void kindBonusesWhileSummoned() throws Exception {
        sureTaming();
        run("join Alice");
        tame("Tortoise");
        // Bob hits Alice for 10 before and after the summon: 100 to 90.0, then to 80.45, so the
        // second hit removes 9.55.
        String out = run("join Bob", "hit Alice 10", "as Alice", "/cultivation beast summon", "as Bob", "hit Alice 10");
        assertTrue(out.contains("Alice health 90.0/100.0\n") && out.contains("Alice health 80.45/100.0"), out);
        // Dan is raised to Qi Condensation before taming Wolf_Black; the Emberwulf refusal shows
        // that realm gates some species.
        run("join Dan", "op Dan", "/cultivation admin setrealm QI_CONDENSATION --player=Dan");
        tame("Wolf_Black");
        String cow = run("spawn Cow").trim();
        out = run("hit " + cow + " 10", "/cultivation beast summon", "hit " + cow + " 10");
        // The first hit removes 10.8 and the second 11.232005, about 4% more (10.8 × 1.04 =
        // 11.232), once the Guardian is summoned.
        assertTrue(out.contains(cow + " health 89.2/100.0") && out.contains(cow + " health 77.967995/100.0"), out);
        run("join Carol");
        tame("Fox");
        // Ten ticks of meditation with the Gatherer out give 24 Qi and 3 beast XP, with the bonus
        // shown as +13%.
        out = run("/cultivation beast summon", "/cultivation meditate", "tick 10", "/cultivation info", "/cultivation beast");
        assertTrue(out.contains("[Carol] Qi: 24 / 175"), out);
        assertTrue(out.contains("XP 3/120"), out);
        assertTrue(out.contains("[Carol] Bonus: +13% Qi gathering"), out);
    }

    /** J35: feeding eats the whole held stack for XP, bare status reports it, release needs confirm. */
    @Test
    void feedInspectAndRelease() throws Exception {
        sureTaming();
        run("join Alice");
        tame("Tortoise");
        String out = run("give Cultivation_SpiritCore 3", "/cultivation beast feed", "/cultivation beast feed", "/cultivation beast");
        // Three spirit cores give 68 XP in one feed; the second feed finds the hand empty because
        // the whole stack was eaten.
        assertTrue(out.contains("[Alice] Fed Tortoise 3 item(s): +68 XP.\n[Alice] Hold something to feed."), out);
        assertTrue(out.contains("[Alice] Body Refinement (Early Stage), XP 68/120"), out);
        out = run("/cultivation beast summon", "/cultivation beast release", "/cultivation beast release --confirm=yes", "/cultivation beast release --confirm=confirm", "/cultivation beast");
        // "--confirm=yes" is not taken as a confirmation and only repeats the prompt;
        // "--confirm=confirm" performs the release.
        assertTrue(out.contains("[Alice] Release Tortoise (Body Refinement) for good? Add confirm to do it.\n[Alice] Release Tortoise"), out);
        assertTrue(out.contains("[Alice] You released Tortoise.\n[Alice] You have no spirit beast."), out);
    }

    /** J35: feeding refuses non-food and stalls at the owner's realm peak, keeping the food. */
    @Test
    void feedRefusedAndCapped() throws Exception {
        sureTaming();
        run("join Alice", "give Cultivation_TamingTalisman 1");
        tame("Tortoise");
        run("give Cultivation_TamingTalisman 1");
        // A held talisman is refused as food; Alice then leaves, so the following lines act as
        // Bob.
        String out = run("/cultivation beast feed", "leave", "join Bob", "give Cultivation_SpiritStone 20");
        assertTrue(out.contains("[Alice] Your beast will not eat that."), out);
        tame("Fox");
        out = run("/cultivation beast feed", "give Cultivation_SpiritStone 20", "/cultivation beast feed", "/cultivation beast");
        // Twenty spirit stones give 600 XP, 30 each, carrying the Fox to the Peak Stage of Body
        // Refinement.
        assertTrue(out.contains("[Bob] Fox advanced to Body Refinement (Peak Stage).\n[Bob] Fed Fox 20 item(s): +600 XP."), out);
        assertTrue(out.contains("[Bob] Fox cannot grow past your own realm.\n[Bob] Fox: Gatherer"), out);
        // The second stack stops at the owner's realm cap, the status shows XP 99/295, and a third
        // feed is refused again.
        assertTrue(out.contains("XP 99/295\n[Bob] Fox cannot grow past your own realm."), out);
        assertTrue(run("/cultivation beast feed").contains("[Bob] Fox cannot grow past your own realm."));
    }
}
