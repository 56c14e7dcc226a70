package plugin.siren.Utils.Beast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.BeastSpecies;

/**
 * The spirit-beast species catalog: which NPC roles are tameable, keyed case-insensitively by role id,
 * loaded from {@link BeastSpecies} config rows.
 *
 * <p>An unregistered NPC role is simply not tameable.
 */
public final class BeastRegistry {

    private static final Map<String, BeastSpecies> BY_ROLE_ID = new LinkedHashMap<>();

    private BeastRegistry() {
    }

    /// Rebuild the catalog from config. Entries without a role id are skipped.
    public static synchronized void loadFromConfig(@Nullable BeastSpecies[] species) {
        BY_ROLE_ID.clear();
        if (species != null) {
            for (BeastSpecies entry : species) {
                register(entry);
            }
        }
        Cultivation.LOGGER.atInfo().log("Loaded %d spirit beast species.", BY_ROLE_ID.size());
    }

    public static synchronized void register(@Nullable BeastSpecies species) {
        if (species == null || species.getRoleId() == null || species.getRoleId().isBlank()) {
            return;
        }
        BY_ROLE_ID.put(species.getRoleId().toLowerCase(Locale.ROOT), species);
    }

    @Nullable
    public static BeastSpecies get(@Nullable String roleId) {
        return roleId == null ? null : BY_ROLE_ID.get(roleId.toLowerCase(Locale.ROOT));
    }

    public static boolean isTameable(@Nullable String roleId) {
        return get(roleId) != null;
    }

    public static List<BeastSpecies> all() {
        return new ArrayList<>(BY_ROLE_ID.values());
    }

    /// Weighted species roll for egg rarity, restricted to species whose minimum realm the cultivator
    /// meets. Returns null when nothing qualifies.
    @Nullable
    public static BeastSpecies rollEgg(int realmOrdinal) {
        List<BeastSpecies> eligible = new ArrayList<>();
        float total = 0f;
        for (BeastSpecies species : BY_ROLE_ID.values()) {
            if (species.getEggWeight() > 0f && species.getMinRealm() <= realmOrdinal) {
                eligible.add(species);
                total += species.getEggWeight();
            }
        }
        if (eligible.isEmpty() || total <= 0f) {
            return null;
        }
        float roll = ThreadLocalRandom.current().nextFloat() * total;
        for (BeastSpecies species : eligible) {
            roll -= species.getEggWeight();
            if (roll <= 0f) {
                return species;
            }
        }
        return eligible.get(eligible.size() - 1);
    }

    @Nullable
    public static BeastSpecies speciesOf(@Nonnull String roleId) {
        return get(roleId);
    }
}
