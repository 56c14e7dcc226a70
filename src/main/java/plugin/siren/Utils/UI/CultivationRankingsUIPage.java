/*
 * Shows the top cultivators as a list on a dismissable page that also carries the shared
 * navigation bar. build appends the page document and adds the nav bar when the player reference
 * is valid. It then fetches at most MAX_ROWS leaderboard entries and appends one row document per
 * entry, filling rank, name and a translated realm and stage line. The only event handled is
 * navigation: handleDataEvent forwards the decoded key to CultivationNav.open.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationLeaderboard;

/** Server-wide cultivation leaderboard. */
public class CultivationRankingsUIPage extends InteractiveCustomUIPage<CultivationRankingsUIPage.RankingsEventData> {
    private static final String DOCUMENT_PATH = "Pages/Cultivation/CultivationRankingsPage.ui";
    private static final String ROW_DOCUMENT_PATH = "Pages/Cultivation/RankingRow.ui";
    /**
     * Upper bound on the number of rows requested from the leaderboard.
     */
    private static final int MAX_ROWS = 15;

    public CultivationRankingsUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, RankingsEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        commandBuilder.append(DOCUMENT_PATH);

        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (navPlayerRef != null && navPlayerRef.isValid()) {
            CultivationNav.build(commandBuilder, eventBuilder, navPlayerRef, CultivationNav.NavPage.RANKINGS);
        }

        // An empty result shows the empty-state label and adds no rows.
        List<CultivationLeaderboard.Entry> entries = CultivationLeaderboard.top(MAX_ROWS);
        if (entries.isEmpty()) {
            commandBuilder.set("#EmptyLabel.Visible", true);
            return;
        }

        // The enum arrays are fetched once, outside the loop, for the ordinal lookups below.
        CultivationRealm[] realms = CultivationRealm.values();
        CultivationStage[] stages = CultivationStage.values();

        // position is the 1-based rank shown to players, and index is the 0-based child slot in
        // #RankList; the third appended row becomes #RankList[2] with the text #3.
        int position = 1;
        int index = 0;
        for (CultivationLeaderboard.Entry entry : entries) {
            commandBuilder.append("#RankList", ROW_DOCUMENT_PATH);
            String row = "#RankList[" + index + "]";

            commandBuilder.set(row + " #Rank.Text", "#" + position);
            commandBuilder.set(row + " #Name.Text", entry.username());

            // Out-of-range ordinals are clamped to the highest known realm/stage.
            CultivationRealm realm = realms[Math.min(entry.realmOrdinal(), realms.length - 1)];
            CultivationStage stage = stages[Math.min(entry.stageOrdinal(), stages.length - 1)];
            commandBuilder.set(row + " #Realm.TextSpans", Message
                    .translation("server.customUI.cultivation.rankings.realm")
                    .param("realm", Message.translation(realm.getTranslationKey()))
                    .param("stage", Message.translation(stage.getTranslationKey())));

            position++;
            index++;
        }
    }

    /**
     * Events without a nav value are ignored; an unknown key becomes null in fromKey, and open
     * then does nothing.
     */
    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull RankingsEventData data) {
        if (data.nav == null) {
            return;
        }
        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (navPlayerRef != null) {
            CultivationNav.open(store, ref, navPlayerRef, CultivationNav.NavPage.fromKey(data.nav));
        }
    }

    /**
     * Decodes the "Nav" field sent by the nav bar buttons, matching CultivationNav.KEY_NAV.
     */
    public static class RankingsEventData {
        public static final BuilderCodec<RankingsEventData> CODEC = BuilderCodec
                .<RankingsEventData>builder(RankingsEventData.class, RankingsEventData::new)
                .addField(new KeyedCodec<>("Nav", Codec.STRING), (e, v) -> e.nav = v, e -> e.nav)
                .build();

        /**
         * Left null when decoding sets no value.
         */
        private String nav;
    }
}
