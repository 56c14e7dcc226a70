/*
 * Keeps an open registry of races keyed by id, with three built-in races registered during class
 * initialisation. Lookups resolve a race by exact id, falling back to HUMAN, or by a loose name
 * match that may return null.
 */
package plugin.siren.ECS.Races;

import com.hypixel.hytale.server.core.Message;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PlayerRace {

    /**
     * Declared before the constants so it already exists when their initialisers call register;
     * insertion order is kept, so all() lists races in registration order.
     */
    private static final Map<String, PlayerRace> REGISTRY = new LinkedHashMap<>();

    public static final PlayerRace HUMAN = register("Human", "Human", "server.cultivation.race.human");
    public static final PlayerRace DEMON = register("Demon", "Demon", "server.cultivation.race.demon");
    public static final PlayerRace DEITY = register("Deity", "Deity", "server.cultivation.race.deity");

    private final String id;
    private final String displayName;
    @Nullable
    private final String translationKey;

    private PlayerRace(String id, String displayName, @Nullable String translationKey) {
        this.id = id;
        this.displayName = displayName;
        this.translationKey = translationKey;
    }

    public static PlayerRace register(String id, String displayName, @Nullable String translationKey) {
        // The first registration of an id wins: registering an existing id returns the stored
        // instance and ignores the new display name and key.
        return REGISTRY.computeIfAbsent(id, key -> new PlayerRace(id, displayName, translationKey));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getTranslationKey() {
        return translationKey;
    }

    @Nonnull
    public Message toMessage() {
        // Falls back to the raw display name when no translation key was given.
        return translationKey != null ? Message.translation(translationKey) : Message.raw(displayName);
    }

    public static Collection<PlayerRace> all() {
        // Live view of the registry, so races registered later also appear in it.
        return REGISTRY.values();
    }

    /**
     * Never returns null: a null or unknown id resolves to HUMAN.
     */
    public static PlayerRace get(@Nullable String id) {
        if (id == null) {
            return HUMAN;
        }
        PlayerRace race = REGISTRY.get(id);
        return race == null ? HUMAN : race;
    }

    @Nullable
    public static PlayerRace fromName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        String normalized = normalize(name);
        for (PlayerRace race : REGISTRY.values()) {
            if (normalize(race.id).equals(normalized) || normalize(race.displayName).equals(normalized)) {
                return race;
            }
        }
        return null;
    }

    private static String normalize(String value) {
        // Strips everything except letters and digits after upper-casing, e.g. " de-ity " becomes
        // "DEITY", so it matches Deity by id or display name.
        return value.trim().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }
}
