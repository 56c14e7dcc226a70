package plugin.siren.ECS.Beast;

import javax.annotation.Nullable;

/**
 * The kinds of spirit beast. Each kind resolves to a lang key for its name.
 */
public enum BeastKind {
    GUARDIAN("server.cultivation.beast.kind.guardian"),
    GATHERER("server.cultivation.beast.kind.gatherer"),
    WARDEN("server.cultivation.beast.kind.warden");

    private final String translationKey;

    BeastKind(String translationKey) {
        this.translationKey = translationKey;
    }

    /** Lang key for this kind's name. */
    public String getTranslationKey() {
        return this.translationKey;
    }

    /** Resolves a kind from its name, or null when it does not name one. */
    @Nullable
    public static BeastKind fromName(@Nullable String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        for (BeastKind kind : values()) {
            if (kind.name().equalsIgnoreCase(name.trim())) {
                return kind;
            }
        }
        return null;
    }
}
