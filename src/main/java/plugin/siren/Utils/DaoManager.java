package plugin.siren.Utils;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.temporal.ChronoField;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.DaoEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Dao.CultivationPath;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Config.DaoConfig;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.Refinement.RefinementManager;

/**
 * Dao rules: choosing and switching the dao element (toll and cooldown),
 * affinity drift, the Yin / Yang alignment tracked by {@link DaoComponent},
 * the derived Path, weather multipliers and karma.
 */
public final class DaoManager {

    private DaoManager() {
    }

    public enum ChooseResult {
        SUCCESS,
        DISABLED,
        REALM_TOO_LOW,
        SAME_ELEMENT,
        SWITCH_DISABLED,
        ON_COOLDOWN,
        /** The player can't pay the switch toll. */
        NOT_ENOUGH_QI
    }

    public static boolean isEnabled() {
        return Cultivation.getDaoConfig().get().isDaoEnabled();
    }

    /** True when the player has reached the unlock realm. */
    public static boolean isDaoUnlocked(@Nonnull CultivationComponent cultivation) {
        CultivationRealm required = CultivationRealm.fromName(
                Cultivation.getDaoConfig().get().getDaoUnlockRealm());
        return required == null || cultivation.getRealm().ordinal() >= required.ordinal();
    }

    /** Whether Yin / Yang alignment is active for this player: realm gate included. */
    public static boolean isYinYangActive(@Nonnull CultivationComponent cultivation) {
        DaoConfig config = Cultivation.getDaoConfig().get();
        if (!config.isDaoEnabled()) {
            return false;
        }
        if (!config.isYinYangEndgameOnly()) {
            return true;
        }
        CultivationRealm required = CultivationRealm.fromName(config.getYinYangUnlockRealm());
        return required == null || cultivation.getRealm().ordinal() >= required.ordinal();
    }

    /** The switch toll for the player's current realm: base × multiplier^realmOrdinal. */
    public static float getSwitchQiCost(@Nonnull CultivationComponent cultivation) {
        DaoConfig config = Cultivation.getDaoConfig().get();
        return (float) (config.getDaoSwitchBaseQiCost()
                * Math.pow(config.getDaoSwitchQiCostRealmMultiplier(), cultivation.getRealm().ordinal()));
    }

    /**
     * Choose a dao element: validate, fire the cancellable {@code PreDaoElementChangeEvent},
     * deduct the toll, update the component, fire the post-change event. The first choice is
     * free; later switches need switching enabled, an elapsed cooldown and the Qi toll.
     */
    public static ChooseResult choose(@Nonnull ComponentAccessor<EntityStore> accessor,
            @Nonnull Ref<EntityStore> ref, @Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation, @Nonnull DaoElement element) {
        DaoConfig config = Cultivation.getDaoConfig().get();
        if (!config.isDaoEnabled()) {
            return ChooseResult.DISABLED;
        }
        if (!isDaoUnlocked(cultivation)) {
            return ChooseResult.REALM_TOO_LOW;
        }
        if (dao.getChosenElement() == element) {
            return ChooseResult.SAME_ELEMENT;
        }
        DaoElement oldElement = dao.getChosenElement();
        boolean firstChoice = oldElement == null;
        float cost = 0F;
        if (!firstChoice) {
            if (!config.isDaoSwitchEnabled()) {
                return ChooseResult.SWITCH_DISABLED;
            }
            long cooldownMillis = (long) (config.getDaoSwitchCooldownHours() * 3_600_000F);
            if (System.currentTimeMillis() - dao.getLastSwitchMillis() < cooldownMillis) {
                return ChooseResult.ON_COOLDOWN;
            }
            cost = getSwitchQiCost(cultivation);
        }
        // The pre-event may cancel the change or rewrite both the element and the toll.
        PlayerRef playerRef = accessor.getComponent(ref, PlayerRef.getComponentType());
        DaoEvents.PreDaoElementChangeEvent preEvent = new DaoEvents.PreDaoElementChangeEvent(ref,
                playerRef, dao, oldElement, element, DaoEvents.ElementChangeReason.CHOSEN, cost);
        if (!DaoEvents.firePreDaoElementChange(preEvent)) {
            return ChooseResult.SAME_ELEMENT;
        }
        cost = Math.max(0F, preEvent.qiCost());
        if (cost > 0F) {
            if (cultivation.getQi() < cost) {
                return ChooseResult.NOT_ENOUGH_QI;
            }
            cultivation.setQi(cultivation.getQi() - cost);
            CultivationManager.refreshHud(accessor, ref, cultivation);
        }
        DaoElement chosen = preEvent.newElement();
        dao.setChosenElement(chosen);
        dao.setLastSwitchMillis(System.currentTimeMillis());
        dao.setDriftWarnedElement("");
        // Raise the new element's affinity to at least the strongest other element's,
        // so the switch is not immediately undone by drift.
        dao.addAffinity(chosen, Math.max(0F, strongestOtherAffinity(dao, chosen) - dao.getAffinity(chosen)));
        DaoEvents.fireDaoElementChange(new DaoEvents.DaoElementChangeEvent(ref, playerRef, dao,
                oldElement, chosen, DaoEvents.ElementChangeReason.CHOSEN, cost));
        return ChooseResult.SUCCESS;
    }

    /** The largest affinity among the other elements. */
    private static float strongestOtherAffinity(DaoComponent dao, DaoElement except) {
        float best = 0F;
        for (DaoElement element : DaoElement.values()) {
            if (element != except) {
                best = Math.max(best, dao.getAffinity(element));
            }
        }
        return best;
    }

    /**
     * Add affinity (after the pre-affinity-gain event) and run drift evaluation:
     * a touched element that outgrows the chosen one by the drift margin warns the
     * player once, and by twice the margin converts the chosen element.
     * Converts via a cancellable {@code PreDaoElementChangeEvent} — a denial
     * skips the conversion, never the affinity.
     */
    public static void addAffinityAndDrift(@Nonnull DaoComponent dao, @Nonnull CultivationComponent cultivation,
            @Nonnull DaoElement element, float amount, @Nullable PlayerRef playerRef) {
        DaoConfig config = Cultivation.getDaoConfig().get();
        if (!config.isDaoEnabled() || amount <= 0F) {
            return;
        }
        DaoEvents.PreDaoAffinityGainEvent preEvent =
                new DaoEvents.PreDaoAffinityGainEvent(playerRef, dao, element, amount);
        if (!DaoEvents.firePreDaoAffinityGain(preEvent)) {
            return;
        }
        amount = preEvent.amount();
        if (amount <= 0F) {
            return;
        }
        dao.addAffinity(element, amount);
        DaoEvents.fireDaoAffinityGain(
                new DaoEvents.DaoAffinityGainEvent(playerRef, dao, element, amount));
        if (!config.isDaoDriftEnabled()) {
            return;
        }
        DaoElement chosen = dao.getChosenElement();
        if (chosen == null || chosen == element) {
            return;
        }
        float gap = dao.getAffinity(element) - dao.getAffinity(chosen);
        float margin = Math.max(1F, config.getDaoDriftMargin());
        // A lead of twice the margin converts the chosen element; a lead of one margin warns.
        if (gap >= margin * 2F) {
            DaoEvents.PreDaoElementChangeEvent driftEvent = new DaoEvents.PreDaoElementChangeEvent(null,
                    playerRef, dao, chosen, element, DaoEvents.ElementChangeReason.DRIFT, 0F);
            if (!DaoEvents.firePreDaoElementChange(driftEvent)) {
                return;
            }
            DaoElement converted = driftEvent.newElement();
            dao.setChosenElement(converted);
            dao.setDriftWarnedElement("");
            if (playerRef != null && playerRef.isValid()) {
                playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.driftConverted")
                        .param("element", Message.translation(converted.getTranslationKey())));
            }
            DaoEvents.fireDaoElementChange(new DaoEvents.DaoElementChangeEvent(null, playerRef, dao,
                    chosen, converted, DaoEvents.ElementChangeReason.DRIFT, 0F));
        } else if (gap >= margin) {
            // Warn once per element: the marker clears on any element change.
            if (!dao.getDriftWarnedElement().equals(element.name())) {
                dao.setDriftWarnedElement(element.name());
                if (playerRef != null && playerRef.isValid()) {
                    playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.driftWarning")
                            .param("oldElement", Message.translation(chosen.getTranslationKey()))
                            .param("newElement", Message.translation(element.getTranslationKey())));
                }
                DaoEvents.fireDaoDriftWarning(
                        new DaoEvents.DaoDriftWarningEvent(playerRef, dao, chosen, element));
            }
        }
    }

    /**
     * Shift alignment toward Yin or Yang through the cancellable {@code AlignmentShift}
     * event. The race bias diverts part of the shift to the opposite side: a positive
     * (yin) bias keeps part of a Yang shift as Yin, a negative (yang) bias keeps part
     * of a Yin shift as Yang.
     */
    public static void shiftAlignment(@Nonnull DaoComponent dao, float amount, boolean towardYin,
            float raceYinBiasPercent) {
        if (amount <= 0F) {
            return;
        }
        DaoEvents.PreAlignmentShiftEvent preEvent =
                new DaoEvents.PreAlignmentShiftEvent(dao, amount, towardYin);
        if (!DaoEvents.firePreAlignmentShift(preEvent)) {
            return;
        }
        amount = preEvent.amount();
        if (amount <= 0F) {
            return;
        }
        float bias = raceYinBiasPercent / 100F;
        float yinGain;
        float yangGain;
        if (towardYin) {
            yangGain = bias < 0F ? amount * Math.min(1F, -bias) : 0F;
            yinGain = amount - yangGain;
        } else {
            yinGain = bias > 0F ? amount * Math.min(1F, bias) : 0F;
            yangGain = amount - yinGain;
        }
        if (yinGain > 0F) {
            dao.addYin(yinGain);
        }
        if (yangGain > 0F) {
            dao.addYang(yangGain);
        }
        DaoEvents.fireAlignmentShift(new DaoEvents.AlignmentShiftEvent(dao, yinGain, yangGain));
    }

    // ---- Balance bonus + lean queries ----------------------

    /** The Balance cultivation-speed multiplier (1.0 off-window or inactive). */
    public static float getBalanceQiMultiplier(@Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation) {
        return 1F + getBalanceBonusFraction(dao, cultivation)
                * (Cultivation.getDaoConfig().get().getBalanceBonusPercent() / 100F);
    }

    /** Balance strength 0..1: 1 at a perfect 50/50, 0 outside the ±window percent. */
    public static float getBalanceBonusFraction(@Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation) {
        if (!isYinYangActive(cultivation)) {
            return 0F;
        }
        float window = Math.max(0.01F,
                Cultivation.getDaoConfig().get().getBalanceWindowPercent());
        float distance = Math.abs(dao.getYinPercent() - 50F);
        return Math.max(0F, 1F - distance / window);
    }

    /** Yin-lean strength 0..1 (the {@code lean-threshold-percent} factor); reads 0 when inactive. */
    public static float getYinLeanFraction(@Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation) {
        return getLeanFraction(dao.getYinPercent(), cultivation);
    }

    /** Yang-lean strength 0..1; reads 0 when inactive. */
    public static float getYangLeanFraction(@Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation) {
        return getLeanFraction(100F - dao.getYinPercent(), cultivation);
    }

    /**
     * The player's Path: DEVIL when the yin lean reaches
     * {@code path-lean-fraction-threshold} and is at least the yang lean,
     * RIGHTEOUS when the yang lean reaches it, otherwise UNALIGNED.
     */
    public static CultivationPath getPath(@Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation) {
        DaoConfig config = Cultivation.getDaoConfig().get();
        if (!config.isPathEnabled() || !isYinYangActive(cultivation)) {
            return CultivationPath.UNALIGNED;
        }
        float threshold = config.getPathLeanFractionThreshold();
        float yin = getYinLeanFraction(dao, cultivation);
        float yang = getYangLeanFraction(dao, cultivation);
        if (yin >= threshold && yin >= yang) {
            return CultivationPath.DEVIL;
        }
        if (yang >= threshold) {
            return CultivationPath.RIGHTEOUS;
        }
        return CultivationPath.UNALIGNED;
    }

    /** Announce a Path change: cancellable event, player message, post-change event. */
    public static void refreshPath(@Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation, @Nullable PlayerRef playerRef) {
        if (!Cultivation.getDaoConfig().get().isPathEnabled()) {
            return;
        }
        CultivationPath path = getPath(dao, cultivation);
        if (path.name().equals(dao.getAnnouncedPath())) {
            return;
        }
        CultivationPath oldPath = CultivationPath.UNALIGNED;
        for (CultivationPath candidate : CultivationPath.values()) {
            if (candidate.name().equals(dao.getAnnouncedPath())) {
                oldPath = candidate;
                break;
            }
        }
        DaoEvents.PrePathChangeEvent preEvent =
                new DaoEvents.PrePathChangeEvent(playerRef, dao, oldPath, path);
        if (!DaoEvents.firePrePathChange(preEvent)) {
            return;
        }
        dao.setAnnouncedPath(path.name());
        if (playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.cultivation.dao.playerMsg.pathChanged")
                    .param("path", Message.translation(path.getTranslationKey())));
        }
        DaoEvents.firePathChange(new DaoEvents.PathChangeEvent(playerRef, dao, oldPath, path));
    }

    /** Lean strength 0..1 for a side's percent: clamp((%−threshold)/(100−threshold)). */
    private static float getLeanFraction(float sharePercent, CultivationComponent cultivation) {
        if (!isYinYangActive(cultivation)) {
            return 0F;
        }
        float threshold = Math.min(99F, Math.max(51F,
                Cultivation.getDaoConfig().get().getLeanThresholdPercent()));
        if (sharePercent < threshold) {
            return 0F;
        }
        return Math.min(1F, (sharePercent - threshold) / (100F - threshold));
    }

    // ---- Element resolution hooks -----------

    /**
     * Night window: day is
     * {@code [SUNRISE_SECONDS, SUNRISE_SECONDS + DAYTIME_SECONDS)} of the game day,
     * night the rest. False when the world has no time resource.
     */
    public static boolean isNight(@Nonnull ComponentAccessor<EntityStore> accessor) {
        WorldTimeResource time = accessor.getResource(WorldTimeResource.getResourceType());
        if (time == null) {
            return false;
        }
        int secondsOfDay = time.getGameDateTime().get(ChronoField.SECOND_OF_DAY);
        return secondsOfDay < WorldTimeResource.SUNRISE_SECONDS
                || secondsOfDay >= WorldTimeResource.SUNRISE_SECONDS + WorldTimeResource.DAYTIME_SECONDS;
    }

    /**
     * Resolve a weather asset id to an element via the configured keyword map
     * (case-insensitive substring match, first hit wins); null when no keyword hits.
     */
    @Nullable
    public static DaoElement elementForWeather(@Nullable String weatherId) {
        if (weatherId == null || weatherId.isBlank()) {
            return null;
        }
        String keywords = Cultivation.getDaoConfig().get().getWeatherElementKeywords();
        if (keywords == null || keywords.isBlank()) {
            return null;
        }
        String haystack = weatherId.toLowerCase();
        for (String pair : keywords.split(",")) {
            int split = pair.indexOf(':');
            if (split <= 0) {
                continue;
            }
            String keyword = pair.substring(0, split).trim().toLowerCase();
            if (!keyword.isEmpty() && haystack.contains(keyword)) {
                DaoElement element = DaoElement.fromName(pair.substring(split + 1));
                if (element != null) {
                    return element;
                }
            }
        }
        return null;
    }

    /** The Weather Qi multiplier for a weather id under this dao. */
    public static float getWeatherQiMultiplier(@Nullable String weatherId,
            @Nonnull DaoComponent dao) {
        DaoConfig config = Cultivation.getDaoConfig().get();
        if (!config.isDaoEnabled() || !config.isWeatherQiEnabled()) {
            return 1F;
        }
        DaoElement weatherElement = elementForWeather(weatherId);
        if (weatherElement == null) {
            return 1F;
        }
        return weatherElement == dao.getChosenElement()
                ? config.getWeatherMatchedMultiplier() : config.getWeatherAmbientMultiplier();
    }

    // ---- Karma ----

    /** True when karma accrual is live (dao on and karma on). */
    @Nonnull
    public static boolean isKarmaEnabled() {
        return isEnabled() && Cultivation.getDaoConfig().get().isKarmaEnabled();
    }

    /**
     * Record one kill: farmed kills use {@code karma-per-farmed-kill}, others
     * {@code karma-per-player-kill}; the Devil path multiplies the amount.
     * The total is capped at {@code karma-max}.
     */
    public static void addKillKarma(@Nonnull DaoComponent dao,
            @Nonnull CultivationComponent cultivation, boolean farmed,
            @Nullable PlayerRef playerRef) {
        if (!isKarmaEnabled()) {
            return;
        }
        DaoConfig config = Cultivation.getDaoConfig().get();
        decayKarma(dao); // settle passive decay first
        float amount = farmed
                ? config.getKarmaPerFarmedKill() : config.getKarmaPerPlayerKill();
        if (getPath(dao, cultivation) == CultivationPath.DEVIL) {
            amount *= config.getKarmaDevilMultiplier();
        }
        DaoEvents.PreKarmaGainEvent preEvent =
                new DaoEvents.PreKarmaGainEvent(playerRef, dao, amount, farmed);
        if (!DaoEvents.firePreKarmaGain(preEvent)) {
            return;
        }
        amount = preEvent.amount();
        if (amount <= 0F) {
            return;
        }
        float before = dao.getKarma();
        dao.addKarma(amount);
        dao.setKarma(Math.min(dao.getKarma(), config.getKarmaMax()));
        // Message the player only when the gain crosses into a new karma band.
        if (playerRef != null && playerRef.isValid()
                && bandOf(before, config) != bandOf(dao.getKarma(), config)) {
            playerRef.sendMessage(Message.translation(
                            "server.cultivation.karma.playerMsg.gathering")
                    .param("karma", String.valueOf(Math.round(dao.getKarma()))));
        }
        DaoEvents.fireKarmaGain(new DaoEvents.KarmaGainEvent(
                playerRef, dao, dao.getKarma() - before, dao.getKarma(), farmed));
    }

    /**
     * Settle passive decay accrued since {@code karmaDecayedMillis} and restart
     * that clock.
     */
    public static void decayKarma(@Nonnull DaoComponent dao) {
        if (!isKarmaEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = dao.getKarmaDecayedMillis();
        dao.setKarmaDecayedMillis(now);
        if (last <= 0L || dao.getKarma() <= 0F) {
            return;
        }
        float hours = (now - last) / 3_600_000F;
        if (hours <= 0F) {
            return;
        }
        float before = dao.getKarma();
        dao.addKarma(-hours * Cultivation.getDaoConfig().get().getKarmaDecayPerHour());
        DaoEvents.fireKarmaCleared(new DaoEvents.KarmaClearedEvent(
                dao, before - dao.getKarma(), dao.getKarma(), false));
    }

    /**
     * Karma as a fraction 0..1 of {@code karma-max}; 0 when karma is off or the
     * maximum is not positive.
     */
    public static float getKarmaFraction(@Nonnull DaoComponent dao) {
        if (!isKarmaEnabled()) {
            return 0F;
        }
        float max = Cultivation.getDaoConfig().get().getKarmaMax();
        if (max <= 0F) {
            return 0F;
        }
        return Math.min(1F, Math.max(0F, dao.getKarma() / max));
    }

    /**
     * Subtract {@code karma-cleared-per-tribulation-survived} from karma after a
     * survived tribulation.
     */
    public static void clearKarmaForTribulation(@Nonnull DaoComponent dao) {
        if (!isKarmaEnabled()) {
            return;
        }
        float before = dao.getKarma();
        dao.addKarma(-Cultivation.getDaoConfig().get().getKarmaClearedPerTribulationSurvived());
        DaoEvents.fireKarmaCleared(new DaoEvents.KarmaClearedEvent(
                dao, before - dao.getKarma(), dao.getKarma(), true));
    }

    /** The karma band 0..4 (quarters of {@code karma-max}). */
    private static int bandOf(float karmaValue, DaoConfig config) {
        float max = config.getKarmaMax();
        return max <= 0F ? 0 : (int) (Math.min(karmaValue, max) / max * 4F);
    }

    // ---- Combat-element resolution ----------------

    /**
     * The attacker's combat element: the chosen dao element, falling back to the
     * held weapon's refinement element, plus the chosen and weapon parts separately.
     */
    public record CombatElement(@Nullable DaoElement element, @Nullable DaoElement chosen,
            @Nullable DaoElement weaponElement, int weaponTier) {

        public boolean isEmpty() {
            return element == null;
        }
    }

    /** Resolve the attacker's combat element; the weapon parts are empty when refinement is off or nothing is held. */
    @Nonnull
    public static CombatElement resolveCombatElement(@Nonnull ComponentAccessor<EntityStore> accessor,
            @Nonnull Ref<EntityStore> attackerRef) {
        LifeBoundManager.HeldItemLocation held = RefinementManager.isEnabled()
                ? LifeBoundManager.locateHeldItem(accessor, attackerRef) : null;
        DaoElement weaponElement = held == null ? null : RefinementManager.getElement(held.stack());
        int weaponTier = held == null ? 0 : RefinementManager.getTier(held.stack());
        DaoComponent dao = accessor.getComponent(attackerRef, DaoComponent.getComponentType());
        DaoElement chosen = dao == null ? null : dao.getChosenElement();
        // The chosen dao element takes precedence over the weapon's element.
        return new CombatElement(chosen != null ? chosen : weaponElement, chosen, weaponElement,
                weaponTier);
    }

    /** The player's DaoComponent, attached on demand. */
    @Nonnull
    public static DaoComponent getOrCreate(@Nonnull ComponentAccessor<EntityStore> accessor,
            @Nonnull Ref<EntityStore> ref) {
        DaoComponent dao = accessor.getComponent(ref, DaoComponent.getComponentType());
        if (dao == null) {
            dao = new DaoComponent();
            accessor.putComponent(ref, DaoComponent.getComponentType(), dao);
        }
        return dao;
    }
}
