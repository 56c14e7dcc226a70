/*
 * Builds a dismissable cultivation stats page from the player's current ECS components and turns
 * client clicks into navigation. build appends the UI document, adds the shared navigation bar
 * marked as the overview page, then, when a CultivationComponent exists, fills the realm/stage,
 * qi, level, health, damage, meditation and breakthrough labels from CultivationManager and the
 * cultivation and breakthrough configs. handleDataEvent receives events decoded through
 * StatsEventData.CODEC and hands the "Nav" value to CultivationNav.open. No per-player state is
 * kept on the page; each build reads the components afresh.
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

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.Config.BreakthroughConfig;
import plugin.siren.Utils.Config.CultivationConfig;
import plugin.siren.Utils.CultivationManager;

/**
 * UI page showing cultivation stats and total bonuses.
 * Shows realm, level, qi, bonuses, and breakthrough status.
 */
public class CultivationStatsUIPage extends InteractiveCustomUIPage<CultivationStatsUIPage.StatsEventData> {

    /**
     * Every selector set in build, such as #QiLabel or #BreakthroughLabel, names an element inside
     * this document.
     */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/CultivationStatsPage.ui";

    /**
     * Event payload decoded from the client; it carries only the navigation key.
     */
    public static class StatsEventData {
        static final String KEY_NAV = "Nav";

        /**
         * Binds the "Nav" key to the nav field; the constructor passes this codec to the
         * superclass so incoming events reach handleDataEvent already typed.
         */
        public static final BuilderCodec<StatsEventData> CODEC = BuilderCodec
                .builder(StatsEventData.class, StatsEventData::new)
                .addField(new KeyedCodec<String>(KEY_NAV, Codec.STRING), (e, v) -> e.nav = v, e -> e.nav)
                .build();

        /**
         * Stays null when an event carries no "Nav" key, and is then passed to fromKey as is.
         */
        private String nav;
    }

    public CultivationStatsUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, StatsEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder uiCommandBuilder,
                      @Nonnull UIEventBuilder uiEventBuilder, @Nonnull Store<EntityStore> store) {
        // Appended before any set call so the labels set below exist on the page.
        uiCommandBuilder.append(DOCUMENT_PATH);

        PlayerRef playerRefComponent = store.getComponent(ref, PlayerRef.getComponentType());
        // The nav bar is only added for a present, valid PlayerRef; otherwise the stats still
        // render without it.
        if (playerRefComponent != null && playerRefComponent.isValid()) {
            CultivationNav.build(uiCommandBuilder, uiEventBuilder, playerRefComponent, CultivationNav.NavPage.OVERVIEW);
        }

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        // Without a cultivation component no labels are set, leaving just the document and nav
        // bar.
        if (cultivation == null) return;

        CultivationConfig config = Cultivation.getCultivationConfig().get();
        // Shared by the level label and the health bonus below.
        int globalLevel = CultivationManager.getGlobalLevel(cultivation);

        // Realm and Stage
        uiCommandBuilder.set("#RealmLabel.TextSpans",
                Message.translation("server.customUI.cultivation.stats.realm")
                        .param("realm", Message.translation(cultivation.getRealm().getTranslationKey()))
                        .param("stage", Message.translation(cultivation.getStage().getTranslationKey())));

        // Qi progress
        if (CultivationManager.isMaxLevel(cultivation)) {
            // At max level there is no next requirement, so a fixed message replaces the numbers.
            uiCommandBuilder.set("#QiLabel.Text", Message.translation("server.customUI.cultivation.stats.qiMax"));
        } else {
            int currentQi = (int) cultivation.getQi();
            int requiredQi = (int) CultivationManager.getQiRequiredForNext(store, ref, cultivation);
            // The percent uses the untruncated float qi against the truncated requirement: qi 37.6
            // of 50 gives 0.752 * 100 = 75.2, shown as 75. The guard keeps a zero or negative
            // requirement from producing an Infinity or NaN result.
            int qiPercent = requiredQi <= 0 ? 0 : Math.round((cultivation.getQi() / requiredQi) * 100F);
            uiCommandBuilder.set("#QiLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.stats.qi")
                            .param("qi", currentQi)
                            .param("required", requiredQi)
                            .param("percent", qiPercent));
        }

        // Level
        uiCommandBuilder.set("#LevelLabel.TextSpans",
                Message.translation("server.customUI.cultivation.stats.level")
                        .param("level", globalLevel));

        // Health bonus
        float healthBonus = globalLevel * config.getHealthPerLevel();
        // The bonus is linear in level: level 12 at 2.5 per level gives 30.0; the int cast drops
        // any fraction.
        uiCommandBuilder.set("#HealthLabel.TextSpans",
                Message.translation("server.customUI.cultivation.stats.health")
                        .param("bonus", (int) healthBonus));

        // Damage bonus
        float damagePercent = (CultivationManager.getDamageMultiplier(store, ref, cultivation) - 1f) * 100f;
        // The multiplier becomes a gain percent: 1.35 gives 35, and a multiplier below 1 gives a
        // negative value.
        uiCommandBuilder.set("#DamageLabel.TextSpans",
                Message.translation("server.customUI.cultivation.stats.damage")
                        .param("percent", Math.round(damagePercent)));

        // Meditation status
        CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
        // A missing state component counts as not meditating and also skips both in-progress
        // branches below.
        boolean isMeditating = state != null && state.isMeditating();
        uiCommandBuilder.set("#MeditatingLabel.Text",
                Message.translation(isMeditating
                        ? "server.customUI.cultivation.stats.meditatingYes"
                        : "server.customUI.cultivation.stats.meditatingNo"));

        // Breakthrough status
        BreakthroughConfig breakthrough = Cultivation.getBreakthroughConfig().get();
        // Branch order sets precedence: an active breakthrough wins over an active advancement,
        // which wins over either readiness message, and only the first match is shown.
        if (state != null && state.isBreakthroughAttempting()) {
            float totalSeconds = CultivationManager.getBreakthroughDurationSeconds(store, ref, cultivation);
            // Elapsed over total seconds: 6 of 20 gives 30; the same guard covers a zero duration.
            int progress = totalSeconds <= 0 ? 0 : Math.round((state.getBreakthroughProgressSeconds() / totalSeconds) * 100F);
            uiCommandBuilder.set("#BreakthroughLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.stats.breakthroughProgress")
                            .param("percent", progress)
                            .param("minQi", (int) breakthrough.getBreakthroughMinChunkQi()));
        } else if (state != null && state.isAdvancementAttempting()) {
            // Same calculation as the breakthrough branch, but with the advancement duration,
            // progress and minimum chunk qi.
            float totalSeconds = CultivationManager.getAdvancementDurationSeconds(store, ref, cultivation);
            int progress = totalSeconds <= 0 ? 0 : Math.round((state.getAdvancementProgressSeconds() / totalSeconds) * 100F);
            uiCommandBuilder.set("#BreakthroughLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.stats.advancementProgress")
                            .param("percent", progress)
                            .param("minQi", (int) breakthrough.getAdvancementMinChunkQi()));
        } else if (CultivationManager.isReadyForBreakthrough(store, ref, cultivation)) {
            uiCommandBuilder.set("#BreakthroughLabel.Text",
                    Message.translation("server.customUI.cultivation.stats.readyBreakthrough"));
        } else if (CultivationManager.isReadyForAdvancement(store, ref, cultivation)) {
            uiCommandBuilder.set("#BreakthroughLabel.Text",
                    Message.translation("server.customUI.cultivation.stats.readyAdvancement"));
        } else {
            // Clears the label with a plain empty string when no status applies.
            uiCommandBuilder.set("#BreakthroughLabel.Text", "");
        }

    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull StatsEventData data) {

        PlayerRef playerRefComponent = store.getComponent(ref, PlayerRef.getComponentType());
        // Events from an entity without a PlayerRef are ignored.
        if (playerRefComponent == null) {
            return;
        }

        // Every event is treated as a navigation request; the decoded key picks the page to open.
        CultivationNav.open(store, ref, playerRefComponent, CultivationNav.NavPage.fromKey(data.nav));
    }
}
