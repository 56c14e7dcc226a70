package plugin.siren.Commands.Cultivation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import plugin.siren.HostTest;

/** J23: {@code /cultivation hud} and the settings page show, hide and move the HUD; the setting is kept. */
class HudCmdTest extends HostTest {
    /**
     * Prefix of the UI lines sent to Alice's CultivationHud.
     */
    private static final String HUD = "[Alice hud CultivationHud] ";

    /** The command toggles the HUD off, on (drawn at once) and off (removed). */
    @Test
    void hudCommandToggles() {
        // The HUD starts shown, so the first toggle hides it.
        assertTrue(run("join Alice", "/cultivation hud").contains("[Alice] Cultivation HUD hidden."));
        String out = run("/cultivation hud");
        assertTrue(out.contains(HUD + "append Hud/Cultivation/CultivationHud.ui") && out.contains("[Alice] Cultivation HUD shown."), out);
        out = run("/cultivation hud");
        assertTrue(out.contains(HUD + "removed") && out.contains("[Alice] Cultivation HUD hidden."), out);
    }

    /** The settings page moves the HUD at once (an unknown position is ignored), hides and shows it; both settings survive a restart. */
    @Test
    void settingsPageMovesAndHidesHud() {
        // The two toggles leave the HUD shown before the settings page opens.
        run("join Alice", "/cultivation hud", "/cultivation hud", "/cultivation", "ui Nav=settings");
        String out = run("ui HudPosition=BOTTOM_LEFT");
        // BOTTOM_LEFT anchors the 380 × 100 HUD 20 from the bottom and left edges.
        assertTrue(out.contains(HUD + "set #HudRoot.Anchor = Anchor{Width=380, Height=100, Bottom=20, Left=20}"), out);
        assertTrue(out.contains("set #HudPositionBottomLeftButton.Disabled = true"), out);
        // An unknown position prints nothing at all.
        assertTrue(run("ui HudPosition=NOPE").isEmpty());
        assertTrue(run("ui @HudEnabled=false").contains(HUD + "removed"));
        // The re-shown HUD keeps bottom-left. The last false leaves it hidden, for the check after
        // restart.
        out = run("ui @HudEnabled=true", "ui @HudEnabled=false");
        assertTrue(out.contains(HUD + "append") && out.contains("Bottom=20, Left=20"), out);
        restart();
        out = run("join Alice", "/cultivation", "ui Nav=settings");
        // Both the hidden state and the bottom-left position come back after the restart.
        assertTrue(out.contains("set #HudToggle #CheckBox.Value = false"), out);
        assertTrue(out.contains("set #HudPositionBottomLeftButton.Disabled = true"), out);
    }
}
