/*
 * Decides whether an entity may use a technique and, when it may, performs it. canActivate runs a
 * fixed sequence of checks and reports the first one that fails as an ActivateResult. activate
 * reuses that verdict and messages the player on failure; otherwise it fires a vetoable PRE event,
 * spends qi, stamps the cooldown, runs the technique's effect and broadcasts PERFORM. Rules come
 * from a static map filled by loadFromConfig, and an entry there replaces the technique's built-in
 * default rule. Cooldowns are kept as per-technique last-use timestamps in the entity's
 * TechniqueComponent and are measured against the wall clock.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.TechniqueEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Components.TechniqueComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.ECS.Technique.TechniqueContext;
import plugin.siren.Utils.Config.TechniqueRule;
import plugin.siren.Utils.Sect.SectManager;

/**
 * Techniques for the player layer: activation rules, qi cost and cooldowns.
 * Per-entity state lives in {@link TechniqueComponent}; the configured rules
 * are a static cache.
 */
public final class TechniqueManager {

    /**
     * Static-only holder; there is nothing to instantiate.
     */
    private TechniqueManager() {
    }

    /** Why a technique cannot be activated right now; SUCCESS means it can. */
    public enum ActivateResult {
        SUCCESS,
        /**
         * The constants after SUCCESS follow the order in which canActivate tests them, so when
         * several conditions fail, the earliest one in this list is reported.
         */
        TECHNIQUES_DISABLED,
        /**
         * Returned both for a disabled rule and when the PRE event vetoes an activation.
         */
        UNKNOWN,
        NO_CULTIVATION,
        NOT_LEARNED,
        REALM_TOO_LOW,
        WRONG_DAO,
        NOT_ENOUGH_QI,
        ON_COOLDOWN
    }

    /**
     * Shared cache keyed by rule id. getRule looks it up by the technique's id, so an override
     * applies only when the two ids match exactly, including case.
     */
    private static final Map<String, TechniqueRule> CONFIG_RULES = new LinkedHashMap<>();

    // ---- rule cache ----

    /** Rebuilds the technique rule cache from the config. Null safe. */
    public static void loadFromConfig(@Nullable TechniqueRule[] rules) {
        // Clearing first means a reload drops rules missing from the new config. A null array
        // leaves the cache empty, so every technique falls back to its default rule.
        CONFIG_RULES.clear();
        if (rules == null) return;
        for (TechniqueRule rule : rules) {
            // Entries without a usable id are skipped. With duplicate ids the later entry wins,
            // because put overwrites.
            if (rule == null || rule.getId() == null || rule.getId().isBlank()) continue;
            CONFIG_RULES.put(rule.getId(), rule);
        }
    }

    public static boolean isSystemEnabled() {
        return Cultivation.getTechniqueConfig().get().isTechniquesEnabled();
    }

    /** The effective rule for a technique: the config override, or its default. */
    @Nonnull
    public static TechniqueRule getRule(@Nonnull Technique technique) {
        TechniqueRule configured = CONFIG_RULES.get(technique.getId());
        return configured != null ? configured : technique.getDefaultRule();
    }

    // ---- learning ----

    /**
     * True when the player knows the technique: learned it, or is taught it
     * by their sect.
     */
    public static boolean knowsTechnique(@Nonnull ComponentAccessor<EntityStore> accessor,
                                         @Nonnull Ref<EntityStore> ref,
                                         @Nonnull String techniqueId) {
        TechniqueComponent component = accessor.getComponent(ref, TechniqueComponent.getComponentType());
        // Personal learning is checked first; the sect lookup runs only when the component is
        // missing or lacks the id.
        if (component != null && component.hasLearned(techniqueId)) {
            return true;
        }
        PlayerRef playerRef = accessor.getComponent(ref, PlayerRef.getComponentType());
        // Without a valid PlayerRef only personal learning counts. The sect-taught id is compared
        // case-insensitively.
        if (playerRef != null && playerRef.isValid()) {
            return techniqueId.equalsIgnoreCase(SectManager.getTaughtTechnique(playerRef.getUuid()));
        }
        return false;
    }

    // ---- activation ----

    /** Why {@code technique} cannot be activated by this entity right now. */
    public static ActivateResult canActivate(@Nonnull ComponentAccessor<EntityStore> accessor,
                                             @Nonnull Ref<EntityStore> ref,
                                             @Nonnull Technique technique) {
        // Each check returns immediately, so later checks never run once an earlier one fails.
        if (!isSystemEnabled()) {
            return ActivateResult.TECHNIQUES_DISABLED;
        }
        TechniqueRule rule = getRule(technique);
        // A rule switched off in config is reported as UNKNOWN, the same as a technique the server
        // does not offer.
        if (!rule.isEnabled()) {
            return ActivateResult.UNKNOWN;
        }

        CultivationComponent cultivation = accessor.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) {
            return ActivateResult.NO_CULTIVATION;
        }

        if (rule.isRequiresManual() && !knowsTechnique(accessor, ref, technique.getId())) {
            return ActivateResult.NOT_LEARNED;
        }

        // When fromName yields null, no realm gate applies. Example: a required realm ordinal of 2
        // against a player at ordinal 1 gives REALM_TOO_LOW.
        CultivationRealm required = CultivationRealm.fromName(rule.getUnlockRealm());
        if (required != null && cultivation.getRealm().ordinal() < required.ordinal()) {
            return ActivateResult.REALM_TOO_LOW;
        }

        // A Dao-specific rule with no required element passes. An entity without a DaoComponent
        // counts as having no chosen element, so it fails whenever an element is required.
        if (rule.isDaoSpecific()) {
            DaoElement requiredElement = rule.getRequiredElement();
            DaoComponent dao = accessor.getComponent(ref, DaoComponent.getComponentType());
            DaoElement chosen = dao == null ? null : dao.getChosenElement();
            if (requiredElement != null && chosen != requiredElement) {
                return ActivateResult.WRONG_DAO;
            }
        }

        // Qi exactly equal to the cost passes, because the comparison is strict.
        if (cultivation.getQi() < rule.getQiCost()) {
            return ActivateResult.NOT_ENOUGH_QI;
        }

        TechniqueComponent component =
                accessor.getComponent(ref, TechniqueComponent.getComponentType());
        // An entity that has no TechniqueComponent has never stamped a use, so it cannot be on
        // cooldown.
        if (component != null && getRemainingCooldownSeconds(component, rule) > 0L) {
            return ActivateResult.ON_COOLDOWN;
        }

        return ActivateResult.SUCCESS;
    }

    /**
     * Activates {@code technique}: validates, runs the custom PRE event,
     * deducts the qi cost, starts the cooldown, runs the effect, and fires
     * PERFORM. The playerRef receives the failure {@link Message}.
     */
    public static ActivateResult activate(@Nonnull ComponentAccessor<EntityStore> accessor,
                                          @Nonnull Ref<EntityStore> ref,
                                          @Nonnull PlayerRef playerRef,
                                          @Nonnull Technique technique) {
        ActivateResult result = canActivate(accessor, ref, technique);
        // The rule is fetched before the result is checked because the failure message needs its
        // cost and required element.
        TechniqueRule rule = getRule(technique);
        if (result != ActivateResult.SUCCESS) {
            // The message is skipped for an invalid PlayerRef, but the failure result is still
            // returned.
            if (playerRef.isValid()) {
                sendFailureMessage(playerRef, result, technique, rule, accessor, ref);
            }
            return result;
        }

        // 1. custom PRE event; other plugins may veto or adjust the cost.
        TechniqueEvents.PreTechniquePerformEvent preEvent = new TechniqueEvents.PreTechniquePerformEvent(
                ref, playerRef, technique, rule.getQiCost(), rule.getCooldownSeconds());
        // A veto returns before any qi, cooldown or effect is applied, and no failure message is
        // sent.
        if (!TechniqueEvents.firePreTechniquePerform(preEvent)) {
            return ActivateResult.UNKNOWN;
        }

        // 2. deduct the (possibly adjusted) qi cost.
        float qiCost = Math.max(0f, preEvent.qiCost());
        CultivationComponent cultivation =
                accessor.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation != null && qiCost > 0f) {
            cultivation.setQi(Math.max(0f, cultivation.getQi() - qiCost));
            CultivationManager.refreshHud(accessor, ref, cultivation);
        }

        // 3. start the cooldown when the event left one in place; the stamp is shifted by the
        //    event's change so the remaining time follows the (possibly adjusted) cooldown.
        if (preEvent.cooldownSeconds() > 0f) {
            // Example: the rule's cooldown is 10 s and the event sets it to 4 s, so the stamp is
            // now minus 6000 ms. getRemainingCooldownSeconds still uses the rule's 10000 ms and
            // gets 10000 - 6000 = 4000 ms, which is 4 s. If the event leaves the cooldown at zero
            // or less, no stamp is written and an older stamp stays in place.
            TechniqueComponent component = getOrCreate(accessor, ref);
            component.setLastUsedMillis(technique.getId(), System.currentTimeMillis()
                    + (long) ((preEvent.cooldownSeconds() - rule.getCooldownSeconds()) * 1000f));
        }

        // 4. run the per-technique effect.
        TechniqueContext context = new TechniqueContext(accessor, ref, playerRef, technique, rule);
        // Exceptions from the effect are logged and swallowed. Qi and cooldown already spent are
        // kept, and PERFORM still fires.
        try {
            technique.getEffect().execute(context);
        } catch (Throwable throwable) {
            Cultivation.LOGGER.atWarning().withCause(throwable)
                    .log("Technique effect '" + technique.getId() + "' threw during execution.");
        }

        // 5. broadcast that the technique was performed.
        TechniqueEvents.fireTechniquePerform(
                new TechniqueEvents.TechniquePerformEvent(ref, playerRef, technique, qiCost));
        // The reported qiCost is the adjusted, clamped value, even when the entity had no
        // CultivationComponent to charge.
        return ActivateResult.SUCCESS;
    }

    // ---- cooldown ----

    /** Whole seconds remaining on {@code rule}'s cooldown; 0 means ready. */
    public static long getRemainingCooldownSeconds(@Nonnull TechniqueComponent component,
                                                   @Nonnull TechniqueRule rule) {
        // A cooldown of zero or less means the technique is always ready.
        if (rule.getCooldownSeconds() <= 0f) {
            return 0L;
        }
        long cooldownMillis = (long) (rule.getCooldownSeconds() * 1000f);
        // A stamp in the future, written when an event lengthened the cooldown, makes elapsed
        // negative, so the remaining time exceeds the rule's cooldown.
        long elapsed = System.currentTimeMillis() - component.getLastUsedMillis(rule.getId());
        long remainingMillis = cooldownMillis - elapsed;
        if (remainingMillis <= 0L) {
            return 0L;
        }
        // Example: 1001 ms gives (1001 + 999) / 1000 = 2 s; 1000 ms gives exactly 1 s. A
        // sub-second remainder therefore never shows as 0.
        return (remainingMillis + 999L) / 1000L; // ceiling seconds
    }

    /**
     * Translates a failed ActivateResult into a localized message, looking up the details each
     * reason needs, such as the cost, the required element or the remaining seconds.
     */
    private static void sendFailureMessage(@Nonnull PlayerRef playerRef,
                                           @Nonnull ActivateResult result,
                                           @Nonnull Technique technique,
                                           @Nonnull TechniqueRule rule,
                                           @Nonnull ComponentAccessor<EntityStore> accessor,
                                           @Nonnull Ref<EntityStore> ref) {
        Message techniqueName = technique.toNameMessage();
        switch (result) {
            case TECHNIQUES_DISABLED ->
                    playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.disabled"));
            case UNKNOWN ->
                    playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.unknown"));
            case NO_CULTIVATION ->
                    playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.noCultivation"));
            case NOT_LEARNED ->
                    playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.notLearned")
                            .param("technique", techniqueName));
            case REALM_TOO_LOW ->
                    playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.realmTooLow")
                            .param("technique", techniqueName));
            case WRONG_DAO -> {
                DaoElement requiredElement = rule.getRequiredElement();
                Message element = requiredElement == null
                        ? Message.raw("-")
                        : Message.translation(requiredElement.getTranslationKey());
                playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.wrongDao")
                        .param("technique", techniqueName)
                        .param("element", element));
            }
            // Shows the rule's configured cost rather than any event-adjusted one, rounded half
            // up, so 12.5 is displayed as 13.
            case NOT_ENOUGH_QI ->
                    playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.notEnoughQi")
                            .param("technique", techniqueName)
                            .param("cost", String.valueOf(Math.round(rule.getQiCost()))));
            case ON_COOLDOWN -> {
                // Falls back to 0 when the component is absent, although canActivate reports
                // ON_COOLDOWN only when a component exists.
                long seconds = 0L;
                TechniqueComponent component =
                        accessor.getComponent(ref, TechniqueComponent.getComponentType());
                if (component != null) {
                    seconds = getRemainingCooldownSeconds(component, rule);
                }
                playerRef.sendMessage(Message.translation("server.cultivation.technique.playerMsg.onCooldown")
                        .param("technique", techniqueName)
                        .param("seconds", String.valueOf(seconds)));
            }
            // SUCCESS sends no message.
            default -> {
            }
        }
    }

    // ---- ensure components ----

    /** Gets or lazily creates the entity's TechniqueComponent. */
    @Nonnull
    public static TechniqueComponent getOrCreate(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                 @Nonnull Ref<EntityStore> ref) {
        // Only the cooldown stamp in activate needs a component to exist, so the component is
        // created on first use; the read-only checks tolerate its absence.
        TechniqueComponent component =
                accessor.getComponent(ref, TechniqueComponent.getComponentType());
        if (component == null) {
            component = new TechniqueComponent();
            accessor.putComponent(ref, TechniqueComponent.getComponentType(), component);
        }
        return component;
    }
}
