package plugin.siren.API;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J44: listeners of another plug-in, registered by event class, cancel or change what the plug-in does. */
class CultivationEventsTest extends HostTest {
    /** A listener cancelling PreMeditationStartEvent (only for Dave, listeners can't be removed) stops /cultivation meditate. */
    @Test
    void cancelledPreMeditationStartStartsNothing() {
        // started collects only Erin's MeditationStartEvent; a cancelled PreMeditationStartEvent
        // must keep Dave out of it.
        List<String> started = new ArrayList<>();
        CultivationEvents.register(CultivationEvents.PreMeditationStartEvent.class,
                e -> e.setCancelled(e.playerRef().getUsername().equals("Dave")));
        CultivationEvents.register(CultivationEvents.MeditationStartEvent.class, e -> started.add(e.playerRef().getUsername()));
        String out = run("join Dave", "/cultivation meditate", "tick 10", "/cultivation info");
        assertFalse(out.contains("begin to meditate"), out);
        // Ten ticks after the refused meditate still leave Dave at 0 Qi, so no meditation ran in
        // the background.
        assertTrue(out.contains("[Dave] Qi: 0 / 175"), out);
        out = run("join Erin", "/cultivation meditate");
        assertTrue(out.contains("[Erin] You sit down and begin to meditate."), out);
        assertEquals(List.of("Erin"), started);
    }

    /** A listener doubling PreQiGainEvent's amount (only for Carol) doubles the Qi a spirit core gives, as /cultivation info shows. */
    @Test
    void preQiGainAmountChanged() {
        List<Float> totals = new ArrayList<>();
        CultivationEvents.register(CultivationEvents.PreQiGainEvent.class, e -> {
            if (e.playerRef().getUsername().equals("Carol")) {
                e.setAmount(e.amount() * 2);
            }
        });
        CultivationEvents.register(CultivationEvents.QiGainEvent.class, e -> totals.add(e.totalQi()));
        // Alice joins first with no doubling, as the baseline for Carol: 33 Qi becomes 66.
        String out = run("join Alice", "use Cultivation_SpiritCore", "/cultivation info", "join Carol", "use Cultivation_SpiritCore", "/cultivation info");
        assertTrue(out.contains("[Alice] Qi: 33 / 175"), out);
        assertTrue(out.contains("[Carol] Qi: 66 / 175"), out);
        assertEquals(2, totals.size());
        // Info shows whole Qi, so the raw event totals are compared with a 0.01 tolerance instead:
        // Carol's is twice Alice's.
        assertEquals(2 * totals.get(0), totals.get(1), 0.01f);
    }
}
