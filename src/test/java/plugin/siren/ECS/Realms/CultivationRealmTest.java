package plugin.siren.ECS.Realms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** {@code fromName} of realms and stages: every accepted form, and null for a bad name. */
class CultivationRealmTest {
    /** Realms: enum names in any case, the CamelCase of the configs, 1-based numbers; else null. */
    @Test
    void realmFromName() {
        assertEquals(CultivationRealm.QI_CONDENSATION, CultivationRealm.fromName("QI_CONDENSATION"));
        assertEquals(CultivationRealm.NASCENT_SOUL, CultivationRealm.fromName("nascent_soul"));
        assertEquals(CultivationRealm.BODY_REFINEMENT, CultivationRealm.fromName("BodyRefinement"));
        assertEquals(CultivationRealm.GOLDEN_CORE_FORMATION, CultivationRealm.fromName("GoldenCoreFormation"));
        // Numbers are 1-based: "1" is the first realm, "5" the last.
        assertEquals(CultivationRealm.BODY_REFINEMENT, CultivationRealm.fromName("1"));
        assertEquals(CultivationRealm.NASCENT_SOUL, CultivationRealm.fromName("5"));
        // "0" and "6" fall outside 1 to 5, a partial name like "Golden" is not matched, and an
        // unknown name or null gives null.
        for (String bad : new String[]{null, "", "0", "6", "Golden", "Mortal"}) {
            assertNull(CultivationRealm.fromName(bad), bad);
        }
    }

    /** Stages: enum names in any case; else null. */
    @Test
    void stageFromName() {
        assertEquals(CultivationStage.EARLY, CultivationStage.fromName("EARLY"));
        assertEquals(CultivationStage.MIDDLE, CultivationStage.fromName("Middle"));
        assertEquals(CultivationStage.PEAK, CultivationStage.fromName("peak"));
        // Stages take no numbers, so "1" gives null.
        for (String bad : new String[]{null, "", "1", "Final"}) {
            assertNull(CultivationStage.fromName(bad), bad);
        }
    }
}
