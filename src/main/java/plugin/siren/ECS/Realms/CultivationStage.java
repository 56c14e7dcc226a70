package plugin.siren.ECS.Realms;

import javax.annotation.Nullable;

/**
 * The stages within each cultivation realm, in progression order; a realm
 * breakthrough is only possible from {@link #PEAK}.
 */
public enum CultivationStage {
    EARLY("server.cultivation.stage.early"),
    MIDDLE("server.cultivation.stage.middle"),
    LATE("server.cultivation.stage.late"),
    PEAK("server.cultivation.stage.peak");

    private final String translationKey;

    CultivationStage(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** Returns the stage with this ordinal, clamped to the valid range. */
    public static CultivationStage get(int ordinal) {
        CultivationStage[] stages = values();
        return stages[Math.max(0, Math.min(ordinal, stages.length - 1))];
    }

    /** Returns the stage whose constant name matches {@code name} ignoring case, or {@code null}. */
    @Nullable
    public static CultivationStage fromName(@Nullable String name) {
        if (name == null || name.isBlank()) return null;
        for (CultivationStage stage : values()) {
            if (stage.name().equalsIgnoreCase(name.trim())) return stage;
        }
        return null;
    }
}
