package plugin.siren.Utils.Manual;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.ManualEntry;

/**
 * Resolves cultivation manual items to their bound knowledge (a technique or a
 * specific skill node). The registry is loaded from config and answers: "this item
 * id teaches what, at what weight".
 */
public final class ManualRegistry {

    private ManualRegistry() {
    }

    /**
     * One manual: the cultivation item id plus the knowledge it bestows. A manual that
     * teaches neither a technique nor a skill node is not registered.
     */
    public record Manual(String itemId, String techniqueId, String skillNodeId, float weight) {
        public boolean teachesTechnique() {
            return !techniqueId.isEmpty();
        }

        public boolean teachesSkillNode() {
            return !skillNodeId.isEmpty();
        }
    }

    /**
     * Insertion order follows config order, which fixes the order rollDrop walks the weights in.
     */
    private static final Map<String, Manual> BY_ITEM = new LinkedHashMap<>();
    private static final Map<String, Manual> BY_TECHNIQUE = new LinkedHashMap<>();
    private static final Map<String, Manual> BY_SKILL_NODE = new LinkedHashMap<>();

    /** Re-reads the table from config; invalid entries are skipped. */
    public static void loadFromConfig(@Nullable ManualEntry[] entries) {
        // Clearing first means a reload drops entries that were removed from config. A null array
        // leaves the registry empty.
        BY_ITEM.clear();
        BY_TECHNIQUE.clear();
        BY_SKILL_NODE.clear();
        if (entries == null) {
            return;
        }
        for (ManualEntry entry : entries) {
            if (entry == null || entry.getItemId().isEmpty()) {
                continue;
            }
            register(entry.getItemId(), entry.getTechniqueId(), entry.getSkillNodeId(), entry.getWeight());
        }
        Cultivation.LOGGER.atInfo().log("Loaded %d cultivation manual(s).", BY_ITEM.size());
    }

    public static void register(String itemId, @Nullable String techniqueId, @Nullable String skillNodeId,
                                float weight) {
        Manual manual = new Manual(
                itemId,
                techniqueId == null ? "" : techniqueId.trim(),
                skillNodeId == null ? "" : skillNodeId.trim(),
                Math.max(0F, weight)
        );
        if (!manual.teachesTechnique() && !manual.teachesSkillNode()) {
            Cultivation.LOGGER.atWarning().log("Cultivation manual '" + itemId
                    + "' teaches neither a technique nor a skill node - ignoring it.");
            return;
        }
        // Re-registering an item id replaces its manual but keeps its original position in
        // iteration order.
        BY_ITEM.put(itemId, manual);
        if (manual.teachesTechnique()) {
            // Keys are lower-cased so technique and node lookups ignore case. Item id lookups do
            // not.
            BY_TECHNIQUE.put(manual.techniqueId().toLowerCase(Locale.ROOT), manual);
        }
        if (manual.teachesSkillNode()) {
            BY_SKILL_NODE.put(manual.skillNodeId().toLowerCase(Locale.ROOT), manual);
        }
    }

    @Nullable
    public static Manual byItemId(@Nullable String itemId) {
        return itemId == null ? null : BY_ITEM.get(itemId);
    }

    /**
     * The manual bound to a technique, if any. Lets other systems attribute a
     * technique back to the manual item it came from.
     */
    @Nullable
    public static Manual byTechniqueId(@Nullable String techniqueId) {
        return techniqueId == null ? null : BY_TECHNIQUE.get(techniqueId.toLowerCase(Locale.ROOT));
    }

    /**
     * The manual bound to a skill node, if any. Mirrors {@link #byTechniqueId}: lets
     * other systems attribute a node back to the manual item it came from.
     */
    @Nullable
    public static Manual bySkillNodeId(@Nullable String nodeId) {
        return nodeId == null ? null : BY_SKILL_NODE.get(nodeId.toLowerCase(Locale.ROOT));
    }

    /**
     * Rolls one manual by weight, or {@code null} if the total weight of the
     * registered manuals is zero.
     */
    @Nullable
    public static String rollDrop() {
        float totalWeight = 0F;
        for (Manual manual : BY_ITEM.values()) {
            totalWeight += manual.weight();
        }
        if (totalWeight <= 0F) {
            return null;
        }

        // Each manual owns a slice of [0, totalWeight) in config order. With weights 1 and 3
        // (total 4), a roll of 2.5 becomes 1.5 after the first manual and -1.5 after the second,
        // so the second is picked.
        float roll = ThreadLocalRandom.current().nextFloat() * totalWeight;
        for (Manual manual : BY_ITEM.values()) {
            roll -= manual.weight();
            if (roll <= 0F) {
                return manual.itemId();
            }
        }

        // Floating point can leave a sliver over - hand out the last rollable manual.
        Manual last = null;
        for (Manual manual : BY_ITEM.values()) {
            if (manual.weight() > 0F) {
                last = manual;
            }
        }
        return last == null ? null : last.itemId();
    }

    /**
     * Picks one manual uniformly among those teaching one of the given learned
     * techniques or unlocked skill nodes. {@code null} when no registered manual
     * matches.
     */
    @Nullable
    public static String rollDropFromKnowledge(Set<String> learnedTechniqueIds,
                                               Set<String> unlockedNodeIds) {
        List<Manual> candidates = new ArrayList<>();
        for (String techniqueId : learnedTechniqueIds) {
            Manual manual = byTechniqueId(techniqueId);
            if (manual != null) {
                candidates.add(manual);
            }
        }
        for (String nodeId : unlockedNodeIds) {
            Manual manual = bySkillNodeId(nodeId);
            // A manual that teaches both a learned technique and an unlocked node is added once,
            // so it is not twice as likely to be picked.
            if (manual != null && !candidates.contains(manual)) {
                candidates.add(manual);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        return candidates.get(ThreadLocalRandom.current().nextInt(candidates.size())).itemId();
    }
}
