package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.Held;
import plugin.siren.HostTest;

/** J25: binding a life-bound weapon and growing it by fighting. */
class BindCmdTest extends HostTest {
    /** An empty hand is refused; the held item is bound at level 1 and named so; its hits deal +1%. */
    @Test
    void bindHeldItem() {
        String out = run("join Alice", "/cultivation bind", "give Weapon_Sword_Iron", "/cultivation bind");
        assertTrue(out.contains("[Alice] Hold an item to bind it."), out);
        assertTrue(out.contains("[Alice] The item is now life-bound to you."), out);
        String shown = Held.shown("Alice");
        assertTrue(shown.contains("[Life-Bound 1]") && shown.contains("Life-bound to Alice. Level 1 (0/75 XP). +1% damage"), shown);
        // spawn prints the new NPC's id.
        String npc = run("spawn Trork_Grunt").trim();
        // 10 damage + 1% = 10.1, so 100 health falls to 89.9.
        assertTrue(run("hit " + npc + " 10").contains(npc + " health 89.9/100.0"));
    }

    /** Hit XP levels the weapon up, and reaching the max level awakens it. */
    @Test
    void fightingLevelsAndAwakens() throws Exception {
        set("Arts/LifeBoundConfig.json", "LifeBound-Max-Level", 3);
        set("Arts/LifeBoundConfig.json", "LifeBound-Weapon-Xp-Per-Damage-Dealt", 10.0);
        // With 10 XP per damage, one 10-damage hit gives 100 XP, past the 75 needed for level 2.
        // The next hit reaches the max of 3 and awakens the weapon.
        restart();
        run("join Alice", "give Weapon_Sword_Iron", "/cultivation bind");
        String npc = run("spawn Trork_Grunt").trim();
        String out = run("hit " + npc + " 10");
        assertTrue(out.contains("[Alice] Your life-bound item reached level 2."), out);
        assertTrue(run("hit " + npc + " 10").contains("[Alice] Your life-bound item has awakened!"));
        assertTrue(Held.shown("Alice").contains("[Awakened]"), Held.shown("Alice"));
    }
}
