/*
 * Builds a dismissable settings page that lets a player show or hide the cultivation HUD and move
 * it to one of four screen corners, and applies each choice at once. build loads the page document
 * and fills the checkbox and corner buttons from the player's CultivationSettingsComponent,
 * falling back to enabled and top-right when the entity has none. It also binds each control to a
 * key in SettingsEventData. Incoming events are decoded with CODEC, and handleDataEvent acts on
 * the first non-null field in the order navigation, position, toggle. Position and toggle changes
 * are written to the settings component, then the HUD registered under
 * "plugin.siren:cultivation_hud" is refreshed, added or removed.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.HudPosition;

/**
 * UI page for cultivation HUD settings.
 * Provides a checkbox to toggle HUD visibility and buttons to change HUD position.
 */
public class CultivationSettingsUIPage extends InteractiveCustomUIPage<CultivationSettingsUIPage.SettingsEventData> {

    /**
     * Document appended in build; every selector used below, such as "#HudToggle #CheckBox" and
     * the four corner buttons, must exist in it.
     */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/CultivationSettingsPage.ui";

    /**
     * One decoded page event; any key the event lacks leaves its field null, and handleDataEvent
     * relies on that null to tell event kinds apart.
     */
    public static class SettingsEventData {
        // Event data keys
        static final String KEY_HUD_ENABLED = "@HudEnabled";
        /**
         * Carries the enum constant name sent by a corner button, for example "TOP_LEFT", which
         * handleDataEvent turns back into a HudPosition with fromName.
         */
        static final String KEY_HUD_POSITION = "HudPosition";
        /**
         * A non-null value makes handleDataEvent pass control to CultivationNav.open and ignore
         * every other field.
         */
        static final String KEY_NAV = "Nav";

        /**
         * Also handed to the superclass constructor, so it is the codec that decodes every event
         * this page receives.
         */
        public static final BuilderCodec<SettingsEventData> CODEC = BuilderCodec
                .builder(SettingsEventData.class, SettingsEventData::new)
                // HUD toggle
                .addField(new KeyedCodec<Boolean>(KEY_HUD_ENABLED, Codec.BOOLEAN), (e, v) -> e.hudEnabled = v,
                        e -> e.hudEnabled)
                .addField(new KeyedCodec<String>(KEY_HUD_POSITION, Codec.STRING), (e, v) -> e.hudPosition = v,
                        e -> e.hudPosition)
                .addField(new KeyedCodec<String>(KEY_NAV, Codec.STRING), (e, v) -> e.nav = v, e -> e.nav)
                .build();

        /**
         * Boxed rather than boolean so that an event without the toggle key stays null instead of
         * reading as false.
         */
        private Boolean hudEnabled;
        private String hudPosition;
        private String nav;
    }

    public CultivationSettingsUIPage(@Nonnull PlayerRef playerRef) {
        // CanDismiss lets the player close the page.
        super(playerRef, CustomPageLifetime.CanDismiss, SettingsEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder uiCommandBuilder,
                      @Nonnull UIEventBuilder uiEventBuilder, @Nonnull Store<EntityStore> store) {
        // Get settings component
        CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
        // A missing settings component counts as enabled, matching the TOP_RIGHT position fallback
        // below, so a new player sees the defaults.
        boolean hudEnabled = settings == null || settings.isHudEnabled();

        // Load the UI document
        uiCommandBuilder.append(DOCUMENT_PATH);

        // Set HUD toggle state
        uiCommandBuilder.set("#HudToggle #CheckBox.Value", hudEnabled);

        // Bind events for HUD toggle
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.ValueChanged,
                "#HudToggle #CheckBox",
                new EventData().append(SettingsEventData.KEY_HUD_ENABLED, "#HudToggle #CheckBox.Value"),
                false);

        // Set HUD position selection and bind events
        HudPosition currentHudPosition = settings != null ? settings.getHudPosition() : HudPosition.TOP_RIGHT;
        
        // Bind events for position buttons
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#HudPositionTopLeftButton",
                EventData.of(SettingsEventData.KEY_HUD_POSITION, HudPosition.TOP_LEFT.name()));
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#HudPositionTopRightButton",
                EventData.of(SettingsEventData.KEY_HUD_POSITION, HudPosition.TOP_RIGHT.name()));
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#HudPositionBottomLeftButton",
                EventData.of(SettingsEventData.KEY_HUD_POSITION, HudPosition.BOTTOM_LEFT.name()));
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#HudPositionBottomRightButton",
                EventData.of(SettingsEventData.KEY_HUD_POSITION, HudPosition.BOTTOM_RIGHT.name()));
        
        // Update button states - the current position shows as disabled
        updateHudPositionButtons(uiCommandBuilder, currentHudPosition);

        // The navigation bar is added only when the entity has a valid PlayerRef; otherwise the
        // page renders without it.
        PlayerRef pRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (pRef != null && pRef.isValid()) {
            CultivationNav.build(uiCommandBuilder, uiEventBuilder, pRef, CultivationNav.NavPage.SETTINGS);
        }
    }

    /**
     * Disables exactly the button for the active corner, so it can't be chosen again; for
     * TOP_RIGHT the four values are false, true, false, false. Used by build and by the position
     * branch of handleDataEvent.
     */
    private static void updateHudPositionButtons(@Nonnull UICommandBuilder uiCommandBuilder, @Nonnull HudPosition currentPosition) {
        // Show which position is currently selected by disabling that button
        uiCommandBuilder.set("#HudPositionTopLeftButton.Disabled", currentPosition == HudPosition.TOP_LEFT);
        uiCommandBuilder.set("#HudPositionTopRightButton.Disabled", currentPosition == HudPosition.TOP_RIGHT);
        uiCommandBuilder.set("#HudPositionBottomLeftButton.Disabled", currentPosition == HudPosition.BOTTOM_LEFT);
        uiCommandBuilder.set("#HudPositionBottomRightButton.Disabled", currentPosition == HudPosition.BOTTOM_RIGHT);
    }

    /**
     * Each event is handled by a single branch, and every path returns early when a needed
     * component is absent.
     */
    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull SettingsEventData data) {
        // Navigation is checked first and returns, so a navigation event never changes any
        // setting.
        if (data.nav != null) {
            PlayerRef pRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (pRef != null) {
                CultivationNav.open(store, ref, pRef, CultivationNav.NavPage.fromKey(data.nav));
            }
            return;
        }

        // Handle HUD position changes
        if (data.hudPosition != null) {
            // An unrecognised name yields null and the event is dropped with nothing stored.
            HudPosition newPosition = HudPosition.fromName(data.hudPosition);
            if (newPosition == null) return;

            CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
            // Without a settings component nothing is stored and the buttons are left as they
            // were.
            if (settings == null) return;
            
            settings.setHudPosition(newPosition);

            // Always update HUD if it exists
            Player player = store.getComponent(ref, Player.getComponentType());
            PlayerRef pRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (player != null && pRef != null && pRef.isValid()) {
                // Looks up the HUD by the same id used for removal below; if the HUD is hidden,
                // only the stored position changes.
                CustomUIHud hud = player.getHudManager().getCustomHud("plugin.siren:cultivation_hud");
                if (hud instanceof CultivationHud cultivationHud) {
                    CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
                    CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
                    // The HUD is refreshed only when cultivation data exists; a null state
                    // component is still passed through.
                    if (cultivation != null) {
                        cultivationHud.refresh(store, ref, cultivation, state);
                    }
                }
            }
            
            // Update button states to reflect new position
            UICommandBuilder uiCommandBuilder = new UICommandBuilder();
            // A fresh builder carries only the four Disabled values, so the open page shows the
            // new corner without being rebuilt.
            updateHudPositionButtons(uiCommandBuilder, newPosition);
            sendUpdate(uiCommandBuilder, null, false);
            return;
        }

        // Handle HUD toggle
        if (data.hudEnabled == null) return;

        // The toggle is stored before the player checks, so the choice persists even when the HUD
        // itself can't be changed right now.
        CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
        if (settings == null) return;
        settings.setHudEnabled(data.hudEnabled);

        Player player = store.getComponent(ref, Player.getComponentType());
        PlayerRef pRef = store.getComponent(ref, PlayerRef.getComponentType());
        // Stops after saving the setting if the entity isn't a player with a valid reference.
        if (player == null || pRef == null || !pRef.isValid()) return;

        if (data.hudEnabled) {
            CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
            CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
            // Enabling creates and registers a new CultivationHud each time, and fills it only
            // when a cultivation component exists.
            CultivationHud hud = new CultivationHud(pRef);
            player.getHudManager().addCustomHud(pRef, hud);
            if (cultivation != null) {
                hud.refresh(store, ref, cultivation, state);
            }
        } else {
            // Removes the HUD by the same id that the position branch uses to find it.
            player.getHudManager().removeCustomHud(pRef, "plugin.siren:cultivation_hud");
        }
    }
}
