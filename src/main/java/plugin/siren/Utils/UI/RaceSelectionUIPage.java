/*
 * Shows a dismissable page that lists every race as a card with its stat bonuses, eligibility text
 * and a select button. build appends the page document, the status label and the navigation bar,
 * then one card for each race in PlayerRace.all() order. Each card is addressed by position as
 * "#RaceList[i]", so build and handleDataEvent depend on PlayerRace.all() yielding races in the
 * same order. Button presses arrive as RaceEventData. handleDataEvent either switches to another
 * navigation page or tries the selection through RaceManager, tells the player the outcome, and
 * then re-sends the status, eligibility and button state of every card.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Config.RaceConfig;
import plugin.siren.Utils.RaceManager;

/**
 * UI page for selecting a cultivation race.
 * Shows each race with its stats and eligibility indicators.
 */
public class RaceSelectionUIPage extends InteractiveCustomUIPage<RaceSelectionUIPage.RaceEventData> {

    private static final String DOCUMENT_PATH = "Pages/Cultivation/RaceSelectionPage.ui";
    private static final String RACE_CARD_PATH = "Pages/Cultivation/RaceCard.ui";

    public RaceSelectionUIPage(@Nonnull PlayerRef playerRef) {
        // The page can be dismissed by the player, and client event payloads are decoded with
        // RaceEventData.CODEC.
        super(playerRef, CustomPageLifetime.CanDismiss, RaceEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        commandBuilder.append(DOCUMENT_PATH);

        // updateStatusLabel writes nothing when the entity has no RaceComponent, so the label
        // keeps whatever the page document gives it.
        updateStatusLabel(commandBuilder, ref, store);

        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        // The navigation bar is only built when the entity's PlayerRef is present and valid.
        if (navPlayerRef != null && navPlayerRef.isValid()) {
            CultivationNav.build(commandBuilder, eventBuilder, navPlayerRef, CultivationNav.NavPage.RACE);
        }

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        RaceComponent raceComponent = store.getComponent(ref, RaceComponent.getComponentType());
        // When there is no RaceComponent, currentRace is null, so no card is marked as the
        // selected one.
        PlayerRace currentRace = raceComponent != null ? raceComponent.getRace() : null;

        // The index follows the append order, so card number i is the child at position i of
        // #RaceList.
        int index = 0;
        for (PlayerRace race : PlayerRace.all()) {
            buildRaceCard(commandBuilder, eventBuilder, index, race, cultivation, currentRace);
            index++;
        }
    }

    private void updateStatusLabel(@Nonnull UICommandBuilder commandBuilder,
                                   @Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
        if (race == null) return;

        int changesAvailable = race.getRaceChangesAvailable();
        // Any count of zero or less shows the "no choices" text. For example, a count of 2 uses
        // the choicesAvailable text with count=2.
        Message choicesMessage = changesAvailable <= 0
                ? Message.translation("server.customUI.cultivation.race.noChoicesAvailable")
                : Message.translation("server.customUI.cultivation.race.choicesAvailable")
                        .param("count", changesAvailable);

        commandBuilder.set("#StatusLabel.TextSpans",
                Message.translation("server.customUI.cultivation.race.status")
                        .param("race", race.getRace().toMessage())
                        .param("choices", choicesMessage));
    }

    private void buildRaceCard(@Nonnull UICommandBuilder commandBuilder,
                               @Nonnull UIEventBuilder eventBuilder,
                               int index, @Nonnull PlayerRace race,
                               @Nullable CultivationComponent cultivation,
                               @Nullable PlayerRace currentRace) {
        // The card is appended before its properties are set. The selector below points at it only
        // because every card is appended in order, starting from index 0.
        commandBuilder.append("#RaceList", RACE_CARD_PATH);
        String rowSelector = "#RaceList[" + index + "]";
        RaceConfig config = Cultivation.getRaceConfig(race);

        commandBuilder.set(rowSelector + " #NameLabel.Text", race.toMessage());
        commandBuilder.set(rowSelector + " #DescriptionLabel.Text", config.getDescription());
        // Health, damage and qi gain go through formatPercent and get a sign and a percent mark.
        // Breakthrough speed is only rounded to a whole number.
        commandBuilder.set(rowSelector + " #StatsLabel.TextSpans",
                Message.translation("server.customUI.cultivation.race.stats")
                        .param("health", formatPercent(config.getHealthBonusPercent()))
                        .param("damage", formatPercent(config.getDamageBonusPercent()))
                        .param("qiGain", formatPercent(config.getQiGainRatePercentBonus()))
                        .param("breakthroughSpeed", Math.round(config.getBreakthroughDurationPercentReduction())));
        commandBuilder.set(rowSelector + " #EligibilityLabel.TextSpans",
                eligibilityText(config, cultivation, race));
        updateSelectButton(commandBuilder, rowSelector, race, cultivation, currentRace);

        // The select button sends Action "select" and the race id. It sets no Nav value, so
        // handleDataEvent takes the selection path.
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, rowSelector + " #SelectButton",
                new EventData()
                        .append(RaceEventData.KEY_ACTION, "select")
                        .append(RaceEventData.KEY_RACE, race.getId()));
    }

    private static void updateSelectButton(@Nonnull UICommandBuilder commandBuilder,
                                           @Nonnull String rowSelector,
                                           @Nonnull PlayerRace race,
                                           @Nullable CultivationComponent cultivation,
                                           @Nullable PlayerRace currentRace) {
        // The races are compared by reference. A null currentRace never matches a race from
        // PlayerRace.all().
        boolean isCurrent = (race == currentRace);
        // The current race always counts as eligible. Without a CultivationComponent, every other
        // race counts as ineligible.
        boolean eligible = isCurrent || (cultivation != null && RaceManager.isEligibleForRaceSelection(cultivation, race));
        String textKey;
        // Precedence is selected, then locked, then selectable. The button is enabled only for an
        // eligible race that is not the current one.
        if (isCurrent) {
            textKey = "server.customUI.cultivation.race.selectedButton";
        } else if (!eligible) {
            textKey = "server.customUI.cultivation.race.lockedButton";
        } else {
            textKey = "server.customUI.cultivation.race.selectButton";
        }

        commandBuilder.set(rowSelector + " #SelectButton.Text", Message.translation(textKey));
        commandBuilder.set(rowSelector + " #SelectButton.Disabled", isCurrent || !eligible);
    }

    private static Message eligibilityText(RaceConfig config, @Nullable CultivationComponent cultivation, PlayerRace race) {
        // Without cultivation data the eligibility label is cleared to an empty message rather
        // than showing a lock reason.
        if (cultivation == null) {
            return Message.raw("");
        }
        if (RaceManager.isEligibleForRaceSelection(cultivation, race)) {
            return Message.translation("server.customUI.cultivation.race.eligible");
        }

        // If the configured unlock realm name resolves to a realm, its translation is shown.
        // Otherwise the raw name from the config is shown.
        CultivationRealm unlockRealm = CultivationRealm.fromName(config.getUnlockRealm());
        Message realmMessage = unlockRealm != null
                ? Message.translation(unlockRealm.getTranslationKey())
                : Message.raw(config.getUnlockRealm());

        return Message.translation("server.customUI.cultivation.race.notEligible")
                .param("realm", realmMessage);
    }

    private static String formatPercent(float percent) {
        // Math.round gives the nearest whole number, and only non-negative values get a "+". For
        // example, 12.6 gives "+13%", -5.4 gives "-5%" and 0 gives "+0%".
        return (percent >= 0 ? "+" : "") + Math.round(percent) + "%";
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull RaceEventData data) {
        // Navigation events are handled first and return at once, so an event carrying Nav never
        // triggers a race selection.
        if (data.nav != null) {
            PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (navPlayerRef != null) CultivationNav.open(store, ref, navPlayerRef, CultivationNav.NavPage.fromKey(data.nav));
            return;
        }

        // Any action other than "select", or a missing race id, is ignored without a reply.
        if (!"select".equals(data.action) || data.race == null) {
            return;
        }

        PlayerRace newRace = PlayerRace.get(data.race);
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());

        // If any component is missing, or the player ref is not valid, the method returns before
        // selecting and sends neither a message nor a UI update.
        if (cultivation == null || race == null || playerRef == null || !playerRef.isValid()) return;

        // selectRace decides the outcome. Each possible result listed here sends the player
        // exactly one chat message.
        RaceManager.SelectResult result = RaceManager.selectRace(store, ref, race, cultivation, newRace);
        switch (result) {
            case SUCCESS -> playerRef.sendMessage(Message.translation("server.cultivation.race.playerMsg.chosen")
                    .param("race", newRace.toMessage()));
            case NOT_ELIGIBLE -> playerRef.sendMessage(Message.translation("server.cultivation.race.playerMsg.notEligible"));
            case NO_CHANGES_LEFT -> playerRef.sendMessage(Message.translation("server.cultivation.race.playerMsg.noChoicesLeft"));
            case SAME_RACE -> playerRef.sendMessage(Message.translation("server.cultivation.race.playerMsg.alreadyThatRace"));
            case CANCELLED -> playerRef.sendMessage(Message.translation("server.cultivation.race.playerMsg.changeBlocked"));
        }

        // A fresh builder carries a partial update covering only the status label, the eligibility
        // labels and the buttons. Names, descriptions and stats are left as build wrote them.
        UICommandBuilder commandBuilder = new UICommandBuilder();
        updateStatusLabel(commandBuilder, ref, store);
        // The current race is read after selectRace ran, so after a successful change the new
        // race's button shows as selected and disabled.
        PlayerRace currentRace = race.getRace();
        int index = 0;
        for (PlayerRace r : PlayerRace.all()) {
            RaceConfig config = Cultivation.getRaceConfig(r);
            // The selector rebuilds each card's position from the same iteration order build used,
            // so every update lands on the card of the matching race.
            String sel = "#RaceList[" + index + "]";
            commandBuilder.set(sel + " #EligibilityLabel.TextSpans",
                    eligibilityText(config, cultivation, r));
            updateSelectButton(commandBuilder, sel, r, cultivation, currentRace);
            index++;
        }
        // Only the property changes are sent. No event builder is passed, because this partial
        // update adds no new event bindings.
        sendUpdate(commandBuilder, null, false);
    }

    /**
     * Holds the decoded click payload. Action and Race come from card buttons, Nav from the
     * navigation bar, and a field the client leaves out stays null.
     */
    public static class RaceEventData {
        static final String KEY_ACTION = "Action";
        static final String KEY_RACE = "Race";

        /**
         * KEY_ACTION and KEY_RACE are the same constants used in the card's event binding, which
         * keeps the sent keys and the decoded keys in step. "Nav" is written here as a literal.
         */
        public static final BuilderCodec<RaceEventData> CODEC = BuilderCodec
                .builder(RaceEventData.class, RaceEventData::new)
                .addField(new KeyedCodec<>(KEY_ACTION, Codec.STRING),
                        (e, s) -> e.action = s, e -> e.action)
                .addField(new KeyedCodec<>(KEY_RACE, Codec.STRING),
                        (e, s) -> e.race = s, e -> e.race)
                .addField(new KeyedCodec<>("Nav", Codec.STRING),
                        (e, s) -> e.nav = s, e -> e.nav)
                .build();

        private String action;
        private String race;
        private String nav;
    }
}
