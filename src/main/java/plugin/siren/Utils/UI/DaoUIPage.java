/*
 * Builds and handles a dismissable custom UI page where a player sees their Dao state and picks an
 * element. build appends the page document, adds the shared navigation bar, fills the labels, then
 * adds one button per element in two rows, each bound to send that element's name. handleDataEvent
 * gets the decoded DaoEventData. A Nav value switches to another cultivation page; otherwise the
 * Element value goes to DaoManager.choose, the result is reported, and the Dao page is opened
 * again through CultivationNav.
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

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Dao.CultivationPath;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.DaoManager;

/**
 * Page for choosing a Dao element.
 * <p>
 * All element buttons are shown; the currently chosen element is disabled.
 * {@link DaoElement#isClassicRing() Classic} elements go in the top row,
 * the remaining elements in the shadow row.
 */
public class DaoUIPage extends InteractiveCustomUIPage<DaoUIPage.DaoEventData> {

    private static final String DOCUMENT_PATH = "Pages/Cultivation/DaoPage.ui";
    /**
     * Appended once per element, so each copy is addressed by its row selector plus an index.
     */
    private static final String ELEMENT_BUTTON_PATH = "Pages/Cultivation/DaoElementButton.ui";

    public DaoUIPage(@Nonnull PlayerRef playerRef) {
        // Event payloads from the client are decoded with DaoEventData.CODEC before
        // handleDataEvent sees them.
        super(playerRef, CustomPageLifetime.CanDismiss, DaoEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        // The document must be appended first so the selectors set below exist.
        commandBuilder.append(DOCUMENT_PATH);

        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        // Without a valid PlayerRef the page still renders, just without the navigation bar.
        if (navPlayerRef != null && navPlayerRef.isValid()) {
            CultivationNav.build(commandBuilder, eventBuilder, navPlayerRef, CultivationNav.NavPage.DAO);
        }

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        // getOrCreate means dao is never null here, while cultivation may be, so the yin/yang,
        // path and hint sections each check cultivation separately.
        DaoComponent dao = DaoManager.getOrCreate(store, ref);
        DaoElement chosen = dao.getChosenElement();

        if (chosen != null) {
            commandBuilder.set("#CurrentDaoLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.dao.current")
                            .param("element", Message.translation(chosen.getTranslationKey())));
        } else {
            commandBuilder.set("#CurrentDaoLabel.Text",
                    Message.translation("server.customUI.cultivation.dao.none"));
        }

        if (cultivation != null && DaoManager.isYinYangActive(cultivation)) {
            // Yang is derived as the remainder, so the two always sum to 100; a yin of 62.6 rounds
            // to 63 and yang shows 37.
            int yinPercent = Math.round(dao.getYinPercent());
            commandBuilder.set("#YinYangLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.dao.yinyang")
                            .param("yin", yinPercent)
                            .param("yang", 100 - yinPercent));
        } else {
            commandBuilder.set("#YinYangLabel.Text",
                    Message.translation("server.customUI.cultivation.dao.yinyangLocked"));
        }

        // Show current cultivation path
        if (cultivation != null && Cultivation.getDaoConfig().get().isPathEnabled()
                && DaoManager.isYinYangActive(cultivation)) {
            // The path is shown only when the config enables paths and yin/yang is active;
            // otherwise the locked text is used.
            CultivationPath path = DaoManager.getPath(dao, cultivation);
            commandBuilder.set("#PathLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.dao.path")
                            .param("path", Message.translation(path.getTranslationKey())));
        } else {
            commandBuilder.set("#PathLabel.Text",
                    Message.translation("server.customUI.cultivation.dao.pathLocked"));
        }

        // Show karma level
        if (DaoManager.isKarmaEnabled()) {
            // Decay runs before the karma is read, so the shown number is the value after the
            // decay step, and building the page passes the component through DaoManager.decayKarma
            // each time.
            DaoManager.decayKarma(dao);
            int karma = Math.round(dao.getKarma());
            // Karma is rounded first, so a value of 0.4 becomes 0 and shows the karmaNone text
            // instead of a number.
            if (karma > 0) {
                commandBuilder.set("#KarmaLabel.TextSpans",
                        Message.translation("server.customUI.cultivation.dao.karma")
                                .param("karma", karma)
                                .param("max", Math.round(Cultivation.getDaoConfig().get().getKarmaMax())));
            } else {
                commandBuilder.set("#KarmaLabel.Text",
                        Message.translation("server.customUI.cultivation.dao.karmaNone"));
            }
            commandBuilder.set("#KarmaLabel.TooltipText",
                    Message.translation("server.customUI.cultivation.dao.karmaTooltip"));
        }

        if (cultivation != null) {
            // The cost is truncated by the int cast but the cooldown is rounded: a cost of 12.9
            // shows 12 and a cooldown of 1.5 hours shows 2.
            commandBuilder.set("#HintLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.dao.hint")
                            .param("cost", (int) DaoManager.getSwitchQiCost(cultivation))
                            .param("cooldown", Math.round(Cultivation.getDaoConfig().get().getDaoSwitchCooldownHours())));
        }

        // Each row keeps its own counter so a button's index matches its position in that row. For
        // elements ordered classic, classic, shadow, the selectors are #ClassicRow[0],
        // #ClassicRow[1] and #ShadowRow[0].
        int classicIndex = 0;
        int shadowIndex = 0;
        for (DaoElement element : DaoElement.values()) {
            String rowSelector = element.isClassicRing() ? "#ClassicRow" : "#ShadowRow";
            int index = element.isClassicRing() ? classicIndex++ : shadowIndex++;
            String buttonSelector = rowSelector + "[" + index + "]";

            // The append must come before the set calls in the same pass, since they target the
            // element just appended at this index.
            commandBuilder.append(rowSelector, ELEMENT_BUTTON_PATH);
            commandBuilder.set(buttonSelector + ".Text", Message.translation(element.getTranslationKey()));
            commandBuilder.set(buttonSelector + ".TooltipText",
                    Message.translation("server.customUI.cultivation.dao.elementTooltip")
                            .param("overcomes", Message.translation(element.overcomes().getTranslationKey()))
                            .param("overcomeBy", Message.translation(element.overcomeBy().getTranslationKey())));

            // The chosen element is disabled and gets no event binding, so it cannot be picked
            // again here; when nothing is chosen every button is bound.
            if (chosen == element) {
                commandBuilder.set(buttonSelector + ".Disabled", true);
            } else {
                // The payload carries the enum constant name, which handleDataEvent turns back
                // into an element with DaoElement.fromName.
                eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, buttonSelector,
                        new EventData().append(DaoEventData.KEY_ELEMENT, element.name()));
            }
        }

        // Show affinity progress for all daos with positive values
        StringBuilder affinitySummary = new StringBuilder();
        // The summary uses raw enum names and truncated values, with two spaces between entries.
        // Affinities of 12.7 and 3.0 give "<name> 12  <name> 3", and an affinity of 0.5 is listed
        // as 0.
        for (DaoElement element : DaoElement.values()) {
            float affinity = dao.getAffinity(element);
            if (affinity > 0) {
                if (affinitySummary.length() > 0) {
                    affinitySummary.append("  ");
                }
                affinitySummary.append(element.name()).append(' ').append((int) affinity);
            }
        }
        // When no affinity is positive the label is left as the document defines it.
        if (affinitySummary.length() > 0) {
            commandBuilder.set("#AffinityLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.dao.affinities")
                            .param("affinities", affinitySummary.toString()));
        }
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull DaoEventData data) {
        // A Nav value takes precedence, and the return keeps the same event from also choosing an
        // element.
        if (data.nav != null) {
            PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (navPlayerRef != null) {
                CultivationNav.open(store, ref, navPlayerRef, CultivationNav.NavPage.fromKey(data.nav));
            }
            return;
        }

        // Events with neither key set are ignored.
        if (data.element == null) return;

        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        DaoElement element = DaoElement.fromName(data.element);

        // A name that DaoElement.fromName cannot resolve yields null and ends here with no
        // message.
        if (playerRef == null || !playerRef.isValid() || cultivation == null || element == null) return;

        DaoComponent dao = DaoManager.getOrCreate(store, ref);
        DaoManager.ChooseResult result = DaoManager.choose(store, ref, dao, cultivation, element);

        // Each ChooseResult maps to one player message; only SUCCESS names the element, and
        // NOT_ENOUGH_QI includes the truncated Qi cost.
        switch (result) {
            case SUCCESS -> playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.chosen")
                    .param("element", Message.translation(element.getTranslationKey())));
            case DISABLED -> playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.disabled"));
            case REALM_TOO_LOW -> playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.realmTooLow"));
            case SWITCH_DISABLED -> playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.switchDisabled"));
            case ON_COOLDOWN -> playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.onCooldown"));
            case NOT_ENOUGH_QI -> playerRef.sendMessage(
                    Message.translation("server.cultivation.dao.playerMsg.notEnoughQi")
                            .param("cost", String.valueOf((int) DaoManager.getSwitchQiCost(cultivation))));
        }

        // The Dao page is opened again whatever the result, so the labels and the disabled button
        // match the new state.
        CultivationNav.open(store, ref, playerRef, CultivationNav.NavPage.DAO);
    }

    /**
     * Both fields are optional: element buttons send only Element, and the navigation bindings are
     * expected to supply Nav.
     */
    public static class DaoEventData {
        static final String KEY_ELEMENT = "Element";

        /**
         * Field keys here must match the keys used in EventData bindings; "Element" is shared
         * through KEY_ELEMENT.
         */
        public static final BuilderCodec<DaoEventData> CODEC = BuilderCodec
                .builder(DaoEventData.class, DaoEventData::new)
                .addField(new KeyedCodec<>(KEY_ELEMENT, Codec.STRING),
                        (e, s) -> e.element = s, e -> e.element)
                .addField(new KeyedCodec<>("Nav", Codec.STRING),
                        (e, s) -> e.nav = s, e -> e.nav)
                .build();

        private String element;
        private String nav;
    }
}
