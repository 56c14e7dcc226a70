/*
 * Keeps a process-wide registry of cultivation techniques keyed by id, filled by the static
 * constants below as the class initializes. Each constant goes through register, which builds the
 * private instance and stores it once. all exposes the stored set in registration order, and
 * fromId finds one by a loose text match. Each technique pairs a default rule with an effect
 * callback and may carry translation keys for its name and description; toNameMessage falls back
 * to the plain display name.
 */
package plugin.siren.ECS.Technique;

import com.hypixel.hytale.server.core.Message;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Config.TechniqueRule;

/**
 * Central catalogue of the techniques a cultivator can wield.
 */
public class Technique {

    /**
     * This must stay declared above the constants: static fields initialize in textual order, so
     * moving it below would leave it null when the first register call runs. LinkedHashMap keeps
     * insertion order, which both all and fromId iterate in.
     */
    private static final Map<String, Technique> REGISTRY = new LinkedHashMap<>();

    /**
     * Constants register in declaration order, so this is the first entry all returns and the
     * first candidate fromId checks.
     */
    public static final Technique ONE_STEP_THOUSAND_LI = register(
            "one_step_thousand_li", "One Step, a Thousand Li",
            "server.cultivation.technique.one_step.name",
            "server.cultivation.technique.one_step.description",
            BuiltInTechniques.oneStepRule(), BuiltInTechniques::oneStepThousandLi);

    public static final Technique SWORD_FLYING = register(
            "sword_flying", "Sword Flying",
            "server.cultivation.technique.sword_flying.name",
            "server.cultivation.technique.sword_flying.description",
            BuiltInTechniques.swordFlyingRule(), BuiltInTechniques::swordFlying);

    public static final Technique SWORD_QI_SLASH = register(
            "sword_qi_slash", "Sword Qi Slash",
            "server.cultivation.technique.sword_qi_slash.name",
            "server.cultivation.technique.sword_qi_slash.description",
            BuiltInTechniques.swordQiSlashRule(), BuiltInTechniques::swordQiSlash);

    public static final Technique NINE_HEAVENS_THUNDER_PALM = register(
            "nine_heavens_thunder_palm", "Nine Heavens Thunder Palm",
            "server.cultivation.technique.thunder_palm.name",
            "server.cultivation.technique.thunder_palm.description",
            BuiltInTechniques.thunderPalmRule(), BuiltInTechniques::thunderPalm);

    public static final Technique IRON_BODY = register(
            "iron_body", "Iron Body",
            "server.cultivation.technique.iron_body.name",
            "server.cultivation.technique.iron_body.description",
            BuiltInTechniques.ironBodyRule(), BuiltInTechniques::ironBody);

    public static final Technique CLOUD_STEP = register(
            "cloud_step", "Cloud Step",
            "server.cultivation.technique.cloud_step.name",
            "server.cultivation.technique.cloud_step.description",
            BuiltInTechniques.cloudStepRule(), BuiltInTechniques::cloudStep);

    public static final Technique HEALING_PULSE = register(
            "healing_pulse", "Healing Pulse",
            "server.cultivation.technique.healing_pulse.name",
            "server.cultivation.technique.healing_pulse.description",
            BuiltInTechniques.healingPulseRule(), BuiltInTechniques::healingPulse);

    public static final Technique QI_BARRIER = register(
            "qi_barrier", "Qi Barrier",
            "server.cultivation.technique.qi_barrier.name",
            "server.cultivation.technique.qi_barrier.description",
            BuiltInTechniques.qiBarrierRule(), BuiltInTechniques::qiBarrier);

    public static final Technique QI_INFUSION = register(
            "qi_infusion", "Qi Infusion",
            "server.cultivation.technique.qi_infusion.name",
            "server.cultivation.technique.qi_infusion.description",
            BuiltInTechniques.qiInfusionRule(), BuiltInTechniques::qiInfusion);

    private final String id;
    private final String displayName;
    @Nullable
    private final String nameKey;
    @Nullable
    private final String descriptionKey;
    private final TechniqueRule defaultRule;
    private final TechniqueEffect effect;

    /**
     * Private so that instances only come from register, which keeps every Technique in the
     * registry.
     */
    private Technique(String id, String displayName,
                      @Nullable String nameKey, @Nullable String descriptionKey,
                      TechniqueRule defaultRule, TechniqueEffect effect) {
        this.id = id;
        this.displayName = displayName;
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.defaultRule = defaultRule;
        this.effect = effect;
    }

    @Nonnull
    public static Technique register(@Nonnull String id, @Nonnull String displayName,
                                    @Nullable String nameKey, @Nullable String descriptionKey,
                                    @Nonnull TechniqueRule defaultRule, @Nonnull TechniqueEffect effect) {
        // computeIfAbsent makes registration first-wins: a second call with an existing id returns
        // the stored technique and discards its own names, rule and effect. Ids match exactly here
        // but loosely in fromId, so ids differing only in case or punctuation both register while
        // fromId returns the earlier one.
        return REGISTRY.computeIfAbsent(id,
                key -> new Technique(id, displayName, nameKey, descriptionKey, defaultRule, effect));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getNameKey() {
        return nameKey;
    }

    @Nullable
    public String getDescriptionKey() {
        return descriptionKey;
    }

    @Nonnull
    public TechniqueRule getDefaultRule() {
        return defaultRule;
    }

    @Nonnull
    public TechniqueEffect getEffect() {
        return effect;
    }

    @Nonnull
    public Message toNameMessage() {
        // Uses the translation key when set; a technique registered with a null key shows its raw
        // display name instead.
        return nameKey != null ? Message.translation(nameKey) : Message.raw(displayName);
    }

    @Nonnull
    public static Collection<Technique> all() {
        // Returns the map's live values view rather than a copy, so techniques registered later
        // appear in it.
        return REGISTRY.values();
    }

    @Nullable
    public static Technique fromId(@Nullable String value) {
        // Null, empty and whitespace-only input resolve to no technique without scanning.
        if (value == null || value.isBlank()) {
            return null;
        }
        String normalized = normalize(value);
        for (Technique technique : REGISTRY.values()) {
            // Accepts either the id or the display name in loose form: sword_flying, Sword Flying
            // and SWORD-FLYING all normalize to SWORDFLYING. The first match in registration order
            // wins, and every entry is normalized again on each call.
            if (normalize(technique.id).equals(normalized) || normalize(technique.displayName).equals(normalized)) {
                return technique;
            }
        }
        return null;
    }

    private static String normalize(String value) {
        // Trims, upper-cases with Locale.ROOT so the result does not depend on the server's
        // default locale, then drops every character outside A-Z and 0-9, including non-ASCII
        // letters. One Step, a Thousand Li becomes ONESTEPATHOUSANDLI, while its id
        // one_step_thousand_li becomes ONESTEPTHOUSANDLI.
        return value.trim().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }
}
