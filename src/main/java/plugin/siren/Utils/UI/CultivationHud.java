/*
 * Draws a per-player cultivation overlay from a fixed UI document and fills its labels on demand.
 * build only appends the document; refresh is then called with the player's cultivation data. In
 * one pass it anchors the root to the player's chosen corner and writes realm and stage, Qi
 * progress, breakthrough or advancement progress, and composure, then pushes every change in a
 * single update. Each refresh rewrites all four labels and clears the ones whose state is
 * inactive, so text from an earlier call does not linger.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.HudPosition;
import plugin.siren.Utils.Config.BreakthroughConfig;
import plugin.siren.Utils.CultivationManager;

/**
 * Combined cultivation HUD: realm/stage, your Qi progress, breakthrough or
 * advancement progress while one is running, and heart-devil composure when
 * armed. The position comes from the player's cultivation settings.
 */
public class CultivationHud extends CustomUIHud {
    /**
     * Identifier passed to the HUD base class for this overlay.
     */
    public static final String KEY = "plugin.siren:cultivation_hud";
    private static final String DOCUMENT_PATH = "Hud/Cultivation/CultivationHud.ui";

    public CultivationHud(@Nonnull PlayerRef playerRef) {
        super(playerRef, KEY);
    }

    @Override
    protected void build(@Nonnull UICommandBuilder commandBuilder) {
        commandBuilder.append(DOCUMENT_PATH);
    }

    /**
     * Builds a fresh command batch on each call, so nothing carries over between refreshes; state
     * may be null, in which case the progress and composure labels are blanked.
     */
    public void refresh(@Nonnull ComponentAccessor<EntityStore> accessor, @Nonnull Ref<EntityStore> ref,
            @Nonnull CultivationComponent cultivation, @Nullable CultivationStateComponent state) {
        UICommandBuilder commandBuilder = new UICommandBuilder();

        CultivationSettingsComponent settings = accessor.getComponent(ref, CultivationSettingsComponent.getComponentType());
        // Players without a settings component get the top-right anchor.
        HudPosition position = settings != null ? settings.getHudPosition() : HudPosition.TOP_RIGHT;
        commandBuilder.setObject("#HudRoot.Anchor", position.toAnchor());

        commandBuilder.set("#CultivationHud #RealmLabel.TextSpans", Message
                .translation("server.customUI.cultivation.hud.realm")
                .param("realm", Message.translation(cultivation.getRealm().getTranslationKey()))
                .param("stage", Message.translation(cultivation.getStage().getTranslationKey())));

        // At the highest level there is no next requirement, so a fixed max text replaces the Qi
        // figures.
        if (CultivationManager.isMaxLevel(cultivation)) {
            commandBuilder.set("#CultivationHud #QiLabel.Text",
                    Message.translation("server.customUI.cultivation.hud.qiMax"));
        } else {
            // The shown amounts are truncated toward zero, while the percent below is computed
            // from the raw Qi value; a requirement of zero or less yields 0 percent instead of a
            // division by zero.
            int qi = (int) cultivation.getQi();
            int required = (int) CultivationManager.getQiRequiredForNext(accessor, ref, cultivation);
            int percent = required <= 0 ? 0 : Math.round(cultivation.getQi() / required * 100f);
            commandBuilder.set("#CultivationHud #QiLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.hud.qi")
                            .param("qi", qi).param("required", required).param("percent", percent));
        }

        // Breakthrough is checked first, so if both attempt flags are set only breakthrough
        // progress is shown. Example: 12 of 30 required seconds gives 12 / 30 * 100 = 40 percent.
        if (state != null && state.isBreakthroughAttempting()) {
            float requiredSeconds = CultivationManager.getBreakthroughDurationSeconds(accessor, ref, cultivation);
            int percent = requiredSeconds <= 0f
                    ? 0
                    : Math.round(state.getBreakthroughProgressSeconds() / requiredSeconds * 100f);
            commandBuilder.set("#CultivationHud #BreakthroughLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.hud.breakthroughProgress")
                            .param("percent", percent));
        } else if (state != null && state.isAdvancementAttempting()) {
            float requiredSeconds = CultivationManager.getAdvancementDurationSeconds(accessor, ref, cultivation);
            int percent = requiredSeconds <= 0f
                    ? 0
                    : Math.round(state.getAdvancementProgressSeconds() / requiredSeconds * 100f);
            commandBuilder.set("#CultivationHud #BreakthroughLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.hud.advancementProgress")
                            .param("percent", percent));
        } else {
            // With no attempt running, the label is set to empty text.
            commandBuilder.set("#CultivationHud #BreakthroughLabel.Text", "");
        }

        if (state != null && state.isHeartDevilComposureArmed()) {
            // Composure is shown as a share of the configured maximum, so 45 of 60 gives 75
            // percent; a maximum of zero or less shows 0.
            float maxComposure = Cultivation.getBreakthroughConfig().get().getHeartDevilMaxComposure();
            int percent = maxComposure <= 0f ? 0 : Math.round(state.getHeartDevilComposure() / maxComposure * 100f);
            commandBuilder.set("#CultivationHud #ComposureLabel.TextSpans",
                    Message.translation("server.customUI.cultivation.hud.composure").param("percent", percent));
        } else {
            commandBuilder.set("#CultivationHud #ComposureLabel.Text", "");
        }

        // Sends all the commands gathered above in one update.
        this.update(false, commandBuilder);
    }

}
