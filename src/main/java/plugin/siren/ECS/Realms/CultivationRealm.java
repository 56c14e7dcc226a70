package plugin.siren.ECS.Realms;

import javax.annotation.Nullable;

/**
 * The cultivation realms, in progression order.
 */
public enum CultivationRealm {
    BODY_REFINEMENT("server.cultivation.realm.bodyRefinement"),
    QI_CONDENSATION("server.cultivation.realm.qiCondensation"),
    FOUNDATION_ESTABLISHMENT("server.cultivation.realm.foundationEstablishment"),
    GOLDEN_CORE_FORMATION("server.cultivation.realm.goldenCoreFormation"),
    NASCENT_SOUL("server.cultivation.realm.nascentSoul");

    private final String translationKey;

    CultivationRealm(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** Returns the realm with this ordinal, clamped to the valid range. */
    public static CultivationRealm get(int ordinal) {
        CultivationRealm[] realms = values();
        return realms[Math.max(0, Math.min(ordinal, realms.length - 1))];
    }

    /**
     * Returns the realm named by {@code name}: the constant name or its CamelCase form
     * (case, {@code _}, {@code -} and spaces ignored, e.g. {@code QI_CONDENSATION} or
     * {@code QiCondensation}), or a 1-based realm number; {@code null} otherwise.
     */
    @Nullable
    public static CultivationRealm fromName(@Nullable String name) {
        if (name == null || name.isBlank()) return null;
        String key = name.replaceAll("[_\\s-]", "");
        if (key.matches("\\d{1,9}")) {
            int number = Integer.parseInt(key);
            return number >= 1 && number <= values().length ? values()[number - 1] : null;
        }
        for (CultivationRealm realm : values()) {
            if (realm.name().replace("_", "").equalsIgnoreCase(key)) return realm;
        }
        return null;
    }
}
