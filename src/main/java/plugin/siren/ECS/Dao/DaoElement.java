/*
 * Defines ten elements, each holding a damage-cause id, a translation key and a flag for which of
 * two five-element cycles it belongs to. overcomes and overcomeBy walk that cycle forward or
 * backward, and the two lookups map a name or a damage-cause id back to an element.
 */
package plugin.siren.ECS.Dao;

import javax.annotation.Nullable;

public enum DaoElement {
    WOOD("Cultivation_Wood", "server.cultivation.dao.element.wood", true),
    EARTH("Cultivation_Earth", "server.cultivation.dao.element.earth", true),
    WATER("Cultivation_Water", "server.cultivation.dao.element.water", true),
    FIRE("Fire", "server.cultivation.dao.element.fire", true),
    METAL("Cultivation_Metal", "server.cultivation.dao.element.metal", true),
    ICE("Ice", "server.cultivation.dao.element.ice", false),
    WIND("Cultivation_Wind", "server.cultivation.dao.element.wind", false),
    POISON("Poison", "server.cultivation.dao.element.poison", false),
    LIGHTNING("Cultivation_Lightning", "server.cultivation.dao.element.lightning", false),
    VOID("Cultivation_Void", "server.cultivation.dao.element.voidElement", false);

    private final String damageCauseId;
    private final String translationKey;

    /**
     * True for the first five constants and false for the other five; it selects which ring the
     * element cycles through.
     */
    private final boolean classicRing;

    DaoElement(String damageCauseId, String translationKey, boolean classicRing) {
        this.damageCauseId = damageCauseId;
        this.translationKey = translationKey;
        this.classicRing = classicRing;
    }

    public String getDamageCauseId() {
        return damageCauseId;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public boolean isClassicRing() {
        return classicRing;
    }

    /**
     * Returns the next element in the ring, wrapping at the end: WOOD at index 0 gives EARTH, and
     * METAL at index 4 gives WOOD. The trailing return of this is reached only if an element is
     * absent from its ring, and every constant here appears in one.
     */
    public DaoElement overcomes() {
        DaoElement[] ring = ringOf(classicRing);
        for (int i = 0; i < ring.length; i++) {
            if (ring[i] == this) {
                return ring[(i + 1) % ring.length];
            }
        }
        return this;
    }

    public DaoElement overcomeBy() {
        DaoElement[] ring = ringOf(classicRing);
        for (int i = 0; i < ring.length; i++) {
            if (ring[i] == this) {
                // Adding ring.length before the modulo keeps the index non-negative: for WOOD, (0
                // - 1 + 5) % 5 = 4 gives METAL.
                return ring[(i - 1 + ring.length) % ring.length];
            }
        }
        return this;
    }

    /**
     * Builds a new array on each call, so callers cannot change a shared ring.
     */
    private static DaoElement[] ringOf(boolean classic) {
        return classic
            ? new DaoElement[]{WOOD, EARTH, WATER, FIRE, METAL}
            : new DaoElement[]{ICE, WIND, POISON, LIGHTNING, VOID};
    }

    /**
     * Trimmed, case-insensitive match on the constant name, e.g. " fire " gives FIRE; null, blank
     * or unknown input gives null.
     */
    @Nullable
    public static DaoElement fromName(@Nullable String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        for (DaoElement element : values()) {
            if (element.name().equalsIgnoreCase(name.trim())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Case-sensitive exact match, and several elements use unprefixed ids such as "Fire" and
     * "Ice".
     */
    @Nullable
    public static DaoElement fromDamageCauseId(@Nullable String damageCauseId) {
        if (damageCauseId == null) {
            return null;
        }
        for (DaoElement element : values()) {
            if (element.damageCauseId.equals(damageCauseId)) {
                return element;
            }
        }
        return null;
    }
}
