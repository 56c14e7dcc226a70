/*
 * Keeps a static table from item id to Qi absorption multiplier, filled from config or by register
 * calls. Lookups of unknown ids return 1.0.
 */
package plugin.siren.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import plugin.siren.Utils.Config.QiAbsorptionItemModifier;

public class QiAbsorptionItemRegistry {

    private static final Map<String, Float> MODIFIERS = new LinkedHashMap<>();

    private QiAbsorptionItemRegistry() {}

    public static void loadFromConfig(QiAbsorptionItemModifier[] modifiers) {
        // Clearing first makes a reload replace the whole table, including ids added through
        // register. Null or empty ids are skipped, and a duplicate id keeps its last multiplier.
        MODIFIERS.clear();
        for (QiAbsorptionItemModifier entry : modifiers) {
            if (entry.getItemId() == null || entry.getItemId().isEmpty()) continue;
            MODIFIERS.put(entry.getItemId(), entry.getMultiplier());
        }
    }

    public static void register(String itemId, float multiplier) {
        MODIFIERS.put(itemId, multiplier);
    }

    public static float getMultiplier(String itemId) {
        return MODIFIERS.getOrDefault(itemId, 1.0f);
    }
}
