/*
 * Exercises player duels with Qi wagers: challenge, accept, decline, yield, a death and a leave.
 * Several players share one session, and the sender switches with `as`. Many assertions embed
 * "\n", so the notices to both sides must appear in exactly the asserted order. The limit tests
 * edit the duel config with `set` and `restart` before playing.
 */
package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J27: duels with Qi wagers. */
class DuelCmdTest extends HostTest {
    /**
     * Duel config file edited by the limit test.
     */
    private static final String CONFIG = "Society/DuelConfig.json";

    /** Challenge, accept and yield: the loser pays the wager to the winner. */
    @Test
    void yieldPaysTheWager() {
        // Bob is given 100 Qi to cover the wager, while Alice challenges from her starting 0 Qi.
        String out = run("join Alice", "join Bob", "op Alice", "as Alice", "/cultivation admin setqi 100 --player=Bob",
                "/cultivation duel challenge --player=Bob --wager=30", "as Bob", "/cultivation duel accept --player=Alice",
                "/cultivation duel yield", "/cultivation info", "as Alice", "/cultivation info");
        assertTrue(out.contains("[Alice] You challenged Bob (wager 30).\n[Bob] Alice challenges you to a duel (wager 30)."), out);
        assertTrue(out.contains("[Bob] Duel with Alice begins (wager 30).\n[Alice] Duel with Bob begins (wager 30)."), out);
        assertTrue(out.contains("[Bob] You yielded the duel.\n[Alice] Bob yielded the duel."), out);
        // The wager moves 30: Bob goes from 100 to 70 and Alice from 0 to 30.
        assertTrue(out.contains("[Bob] Qi: 70 / 175") && out.contains("[Alice] Qi: 30 / 175"), out);
    }

    /** Duelists may hurt each other on a PvP-off world; a death decides the duel, a leave voids it. */
    @Test
    void deathDecidesAndLeaveVoids() {
        // Before the duel, with PvP off, Alice's hit on Bob does nothing. During the duel, Bob's
        // hit on Carol still does nothing because she is not his opponent. Alice's 40 lands, and
        // her 100 kills Bob.
        String out = run("join Alice", "join Bob", "join Carol", "op Alice", "as Alice", "/cultivation admin setqi 50 --player=Bob",
                "pvp off", "hit Bob 5", "/cultivation duel challenge --player=Bob --wager=20", "as Bob",
                "/cultivation duel accept --player=Alice", "hit Carol 5", "as Alice", "hit Bob 40", "hit Bob 100");
        // The trailing "\n" pins the first reading to the unhurt 100.0 line, not a prefix of
        // another.
        assertTrue(out.contains("Bob health 100.0/100.0\n") && out.contains("Carol health 100.0/100.0") && out.contains("Bob health 60.0/100.0"), out);
        assertTrue(out.contains("[Alice] You defeated Bob and won 20.\n[Bob] Alice defeated you; you lost 20."), out);
        // The death already ended the duel, so yield finds none. Alice then challenges Carol with
        // no wager, Carol accepts and leaves, and Alice's yield and new challenge to Bob show she
        // was freed.
        out = run("/cultivation info", "/cultivation duel yield", "/cultivation duel challenge --player=Carol",
                "as Carol", "/cultivation duel accept --player=Alice", "leave", "/cultivation duel yield", "/cultivation duel challenge --player=Bob");
        assertTrue(out.contains("[Alice] Qi: 20 / 175") && out.contains("[Alice] You are not in a duel."), out);
        assertTrue(out.contains("[Alice] The duel was called off.\n[Alice] You are not in a duel.\n[Alice] You challenged Bob"), out);
        // A duel voided by a leave is not reported as a yield.
        assertFalse(out.contains("[Alice] Bob yielded"), out);
    }

    /** Refusals, the wager cap, challenge expiry and the duel time limit. */
    @Test
    void refusalsAndLimits() throws Exception {
        set(CONFIG, "Duel-Max-Wager", 10);
        set(CONFIG, "Duel-Challenge-Expiry-Seconds", 0.0);
        // With expiry at 0 s, every challenge has expired before anyone can accept it, and the
        // wager cap is 10.
        restart();
        // A self-challenge and a wager of 11 are refused. A plain challenge to Bob is sent but
        // expires at once, so Bob's accept finds nothing. Carol never challenged, so decline also
        // finds nothing. A bare challenge and an unknown subcommand print usage.
        String out = run("join Alice", "join Bob", "join Carol", "as Alice", "/cultivation duel challenge --player=Alice",
                "/cultivation duel challenge --player=Bob --wager=11", "/cultivation duel challenge --player=Bob",
                "as Bob", "/cultivation duel accept --player=Alice", "/cultivation duel decline --player=Carol", "/cultivation duel yield",
                "/cultivation duel challenge", "/cultivation duel dance");
        assertTrue(out.contains("[Alice] You cannot duel yourself.\n[Alice] The wager is too high."), out);
        assertTrue(out.contains("[Bob] You have no pending challenge.\n[Bob] You have no pending challenge.\n[Bob] You are not in a duel."), out);
        assertTrue(out.contains("[Bob] Usage: /cultivation duel challenge|accept|decline|yield [--player=NAME] [--wager=N]\n[Bob] Usage:"), out);
        set(CONFIG, "Duel-Challenge-Expiry-Seconds", 60.0);
        set(CONFIG, "Duel-Max-Duration-Seconds", 0.05);
        // Challenges now last 60 s, but a duel may run only 0.05 s.
        restart();
        out = run("join Alice", "join Bob", "join Carol", "as Alice", "/cultivation duel challenge --player=Bob", "as Bob",
                "/cultivation duel accept --player=Alice", "as Carol", "/cultivation duel challenge --player=Bob", "as Alice",
                "/cultivation duel challenge --player=Carol");
        // Bob is dueling, so Carol cannot challenge him and Alice cannot challenge anyone.
        assertTrue(out.contains("[Carol] That player is already in a duel.\n[Alice] You are already in a duel."), out);
        // Sleeping 100 ms passes the 0.05 s limit, so the next command finds the duel called off.
        Thread.sleep(100);
        out = run("/cultivation duel yield");
        assertTrue(out.contains("The duel was called off.") && out.contains("[Alice] You are not in a duel."), out);
    }
}
