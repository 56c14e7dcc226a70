/*
 * Kills and hits spawned creatures and players, then checks the reward messages and health lines
 * that follow. Drop chances are pinned by config edits plus a restart, so each roll is certain.
 * The first test restarts again to raise the Divine core chance on top of the Spirit one. The
 * second adds manual and karma drops for a Golden Core attacker. The third feeds many tiny hits
 * through a refined weapon until the chosen Dao moves.
 */
package plugin.siren.ECS.Systems;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J43: kill and damage rewards (CultivationDamageSystem, CultivationDeathSystem). */
class CultivationDeathSystemTest extends HostTest {
    /** A creature kill drops a spirit core and an egg (chances 1.0) and gives the owner's beast XP. */
    @Test
    void creatureKillRewards() throws IOException {
        set("Cultivation/SpiritCoreConfig.json", "Spirit-Core-Drop-Chance", 1.0);
        set("Cultivation/SpiritCoreConfig.json", "Profound-Core-Drop-Chance", 0);
        set("Cultivation/SpiritCoreConfig.json", "Divine-Core-Drop-Chance", 0);
        set("Arts/BeastConfig.json", "Egg-Kill-Drop-Chance", 1.0);
        restart();
        // Reading the egg gives Alice the beast that earns XP from her kill below.
        run("join Alice", "use Cultivation_SpiritBeastEgg");
        // Spawn echoes the new entity id, trimmed of its newline so it can be built into later
        // commands.
        String id = run("spawn Kweebec").trim();
        String out = run("hit " + id + " 100", "/cultivation beast");
        // The rewards print before the health line, so the expected text begins with both finds.
        assertTrue(out.startsWith("[Alice] You found a Spirit Core.\n[Alice] You found a spirit beast egg!\n" + id + " health 0.0/100.0"), out);
        assertTrue(out.contains("XP 12/120"), out);
        // A second hit on the dead creature prints only its health line, with no core, egg or XP
        // again.
        assertTrue(run("hit " + id + " 100").equals(id + " health 0.0/100.0\n"));
        set("Cultivation/SpiritCoreConfig.json", "Divine-Core-Drop-Chance", 1.0);
        restart();
        run("join Alice");
        // The Spirit and Divine chances are both 1.0, yet only the Divine core is found, so a kill
        // here yields one core.
        out = run("hit " + run("spawn Kweebec").trim() + " 100");
        assertTrue(out.contains("[Alice] You found a Divine Core.\n") && !out.contains("Spirit Core"), out);
    }

    /** Realm damage multiplier, karma from player kills, manuals from a knowing player and a demonic cultivator. */
    @Test
    void damageKarmaAndManuals() throws IOException {
        set("Arts/ManualConfig.json", "Manual-Player-Kill-Drop-Chance", 1.0);
        set("Arts/ManualConfig.json", "Manual-Demonic-Cultivator-Drop-Chance", 1.0);
        set("Arts/ManualConfig.json", "Manual-Demonic-Cultivator-Npc-Roles", "\"Bandit,Demonic_Cultivator\"");
        restart();
        // Bob reads Iron Sinew before dying, which is why his death yields a manual and why his
        // health reads out of 110. Carol and Dave learn nothing.
        run("join Bob", "use Cultivation_Manual_IronSinew", "join Carol", "join Dave", "join Alice", "op Alice",
                "/cultivation admin setrealm GOLDEN_CORE_FORMATION");
        String out = run("hit " + run("spawn Kweebec").trim() + " 10", "hit Bob 100");
        // The Kweebec lost 100 − 87.6 = 12.4 from a hit of 10, a 1.24 factor for the Golden Core
        // attacker.
        assertTrue(out.endsWith(" health 87.6/100.0\n[Alice] You took a cultivation manual from the fallen.\nBob health 0.0/110.0\n"), out);
        out = run("hit Carol 200", "hit Dave 200", "hit " + run("spawn Demonic_Cultivator").trim() + " 200");
        assertTrue(out.startsWith("Carol health 0.0/100.0\n[Alice] Karma gathers upon you (30).\nDave health"), out);
        assertTrue(out.contains("[Alice] The demonic cultivator dropped a manual.\n"), out);
        // Carol and Dave knew no manual, so their deaths add karma but no "from the fallen" drop.
        assertFalse(out.contains("from the fallen"), out);
    }

    /** Hits with a refined weapon grow its element's affinity until the chosen Dao drifts to it. */
    @Test
    void refinedWeaponDriftsTheDao() throws IOException {
        set("Arts/RefinementConfig.json", "Refinement-Base-Success-Chance", 1.0);
        restart();
        // Fire is chosen through the UI before the weapon is refined to Water, and tick 50 gives
        // the refinement time to finish.
        String out = run("join Alice", "op Alice", "/cultivation admin setrealm QI_CONDENSATION", "/cultivation admin setqi 200",
                "give Weapon_Sword_Iron", "/cultivation", "ui Nav=dao", "ui Element=FIRE", "/cultivation refine --element=WATER", "tick 50");
        assertTrue(out.contains("[Alice] Refinement succeeded: Water tier I."), out);
        String id = run("spawn Kweebec").trim();
        StringBuilder hits = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            // Each 0.01 hit does almost no harm, so the creature outlasts all 100 while every hit
            // still counts toward the Water affinity.
            hits.append(run("hit " + id + " 0.01"));
        }
        assertTrue(hits.toString().contains("[Alice] Your Dao drifts from Fire toward Water.\n"), hits.toString());
        assertTrue(hits.toString().contains("[Alice] Your Dao has become Water.\n"), hits.toString());
    }
}
