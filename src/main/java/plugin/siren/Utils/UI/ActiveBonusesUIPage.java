/*
 * Builds a dismissable custom UI page that shows one text row for each nonzero stat bonus drawn
 * from the player's cultivation level, race and skill tree, and sends navigation clicks on to
 * other cultivation pages. build appends the page document and adds the shared nav bar when the
 * entity has a valid PlayerRef. It then fills #BonusList with one row template per message from
 * buildRows. buildRows checks each component on its own, so an entity missing one component just
 * shows no rows for that source. handleDataEvent receives payloads decoded by BonusesEventData's
 * codec and opens the page named by the "Nav" key.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.SkillTree.SkillTreeStat;
import plugin.siren.Utils.Config.CultivationConfig;
import plugin.siren.Utils.Config.RaceConfig;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.SkillTreeManager;

/**
 * Lists the active bonuses from the three stat sources: realm base, race,
 * and skill tree.
 */
public class ActiveBonusesUIPage extends InteractiveCustomUIPage<ActiveBonusesUIPage.BonusesEventData> {
    /**
     * The whole page layout, plus the single-row template that is appended once per bonus into
     * #BonusList.
     */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/ActiveBonusesPage.ui";
    private static final String ROW_DOCUMENT_PATH = "Pages/Cultivation/BonusRow.ui";

    /**
     * Translation keys for the source labels. STAT_BREAKTHROUGH_SPEED labels the race breakthrough
     * row, the only row whose stat key does not come from SkillTreeStat.
     */
    private static final String SOURCE_REALM = "server.customUI.cultivation.bonuses.source.realm";
    private static final String SOURCE_RACE = "server.customUI.cultivation.bonuses.source.race";
    private static final String SOURCE_SKILL_TREE = "server.customUI.cultivation.bonuses.source.skillTree";
    private static final String STAT_BREAKTHROUGH_SPEED = "server.customUI.cultivation.bonuses.stat.breakthroughSpeed";

    public ActiveBonusesUIPage(@Nonnull PlayerRef playerRef) {
        // Clients may close the page, and incoming event data is decoded with
        // BonusesEventData.CODEC.
        super(playerRef, CustomPageLifetime.CanDismiss, BonusesEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        commandBuilder.append(DOCUMENT_PATH);

        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (navPlayerRef != null && navPlayerRef.isValid()) {
            // BONUSES is passed as the page being built.
            CultivationNav.build(commandBuilder, eventBuilder, navPlayerRef, CultivationNav.NavPage.BONUSES);
        }

        List<Message> rows = buildRows(store, ref);
        int index = 0;
        for (Message row : rows) {
            // Each append adds a new child at the end of #BonusList, so the child's position
            // equals index. The append must come before the set so that the selector
            // #BonusList[index] already exists.
            commandBuilder.append("#BonusList", ROW_DOCUMENT_PATH);
            commandBuilder.set("#BonusList[" + index + "].TextSpans", row);
            index++;
        }
    }

    /**
     * Rows appear in a fixed order: realm first, then race, then skill tree. If all three give
     * nothing, a single "empty" message is returned instead, so the list never renders blank.
     */
    private List<Message> buildRows(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        List<Message> rows = new ArrayList<>();

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation != null) {
            CultivationConfig config = Cultivation.getCultivationConfig().get();
            // Realm bonuses scale linearly with the global level. For example, level 10 with 5
            // health per level gives a flat "+50" health row, while damage is shown as a percent.
            int level = CultivationManager.getGlobalLevel(cultivation);
            addIfNonZero(rows, SOURCE_REALM, SkillTreeStat.HEALTH.getTranslationKey(),
                    level * config.getHealthPerLevel(), false);
            addIfNonZero(rows, SOURCE_REALM, SkillTreeStat.DAMAGE_PERCENT.getTranslationKey(),
                    level * config.getDamagePercentPerLevel(), true);
        }

        RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
        if (race != null) {
            RaceConfig raceConfig = Cultivation.getRaceConfig(race.getRace());
            // Race health is a percent bonus, unlike the flat realm health above.
            addIfNonZero(rows, SOURCE_RACE, SkillTreeStat.HEALTH.getTranslationKey(),
                    raceConfig.getHealthBonusPercent(), true);
            addIfNonZero(rows, SOURCE_RACE, SkillTreeStat.DAMAGE_PERCENT.getTranslationKey(),
                    raceConfig.getDamageBonusPercent(), true);
            addIfNonZero(rows, SOURCE_RACE, SkillTreeStat.QI_GAIN_PERCENT.getTranslationKey(),
                    raceConfig.getQiGainRatePercentBonus(), true);
            addIfNonZero(rows, SOURCE_RACE, STAT_BREAKTHROUGH_SPEED,
                    raceConfig.getBreakthroughDurationPercentReduction(), true);
        }

        SkillTreeComponent skillTree = store.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skillTree != null) {
            // Skill-tree rows follow the iteration order of the returned map. Each stat's
            // isPercent decides whether a "%" is appended.
            Map<SkillTreeStat, Float> totals = SkillTreeManager.sumAllStats(skillTree);
            for (Map.Entry<SkillTreeStat, Float> entry : totals.entrySet()) {
                addIfNonZero(rows, SOURCE_SKILL_TREE, entry.getKey().getTranslationKey(),
                        entry.getValue(), entry.getKey().isPercent());
            }
        }

        if (rows.isEmpty()) {
            rows.add(Message.translation("server.customUI.cultivation.bonuses.empty"));
        }
        return rows;
    }

    private static void addIfNonZero(List<Message> rows, String sourceKey, String statKey,
            float amount, boolean percent) {
        // Only an exact zero is skipped. Negative amounts still produce a row.
        if (amount == 0f) {
            return;
        }
        // A "+" prefix is added only for positive values, and negatives keep their own minus sign.
        // For example, 3 with percent false gives "+3", and -2.5 with percent true gives "-2.5%".
        String amountText = (amount >= 0f ? "+" : "") + formatNumber(amount) + (percent ? "%" : "");
        rows.add(Message.translation("server.customUI.cultivation.bonuses.row")
                .param("source", Message.translation(sourceKey))
                .param("stat", Message.translation(statKey))
                .param("amount", amountText));
    }

    private static String formatNumber(float value) {
        // Whole values print without a decimal part, so 12.0f becomes "12" while 12.5f stays
        // "12.5".
        return value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull BonusesEventData data) {
        // Events that carry no "Nav" value are ignored.
        if (data.nav == null) {
            return;
        }
        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (navPlayerRef != null) {
            CultivationNav.open(store, ref, navPlayerRef, CultivationNav.NavPage.fromKey(data.nav));
        }
    }

    /**
     * Event payload for this page. Its only field is the target page key, read from "Nav" and
     * handed to NavPage.fromKey.
     */
    public static class BonusesEventData {
        public static final BuilderCodec<BonusesEventData> CODEC = BuilderCodec
                .<BonusesEventData>builder(BonusesEventData.class, BonusesEventData::new)
                .addField(new KeyedCodec<>("Nav", Codec.STRING), (e, v) -> e.nav = v, e -> e.nav)
                .build();

        private String nav;
    }
}
