/*
 * Lists the three formation types, each with a translation key, and resolves a type from a
 * user-supplied name.
 */
package plugin.siren.ECS.Formation;

import javax.annotation.Nullable;

public enum FormationType {
    QI_GATHERING("server.cultivation.formation.type.qiGathering"),
    WARDING("server.cultivation.formation.type.warding"),
    TRAPPING("server.cultivation.formation.type.trapping");

    private final String translationKey;

    FormationType(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /**
     * Trimmed, case-insensitive match on the constant name, e.g. " warding " gives WARDING; null,
     * blank or unknown input gives null.
     */
    @Nullable
    public static FormationType fromName(@Nullable String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        for (FormationType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }
}
