// Stand-in for the Hytale server interface Query, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Archetype;

/** Which entities a system runs on. */
public interface Query<ECS> {
    boolean test(Archetype<ECS> archetype);

    @SafeVarargs
    static <ECS> Query<ECS> and(Query<ECS>... queries) {
        return archetype -> {
            for (Query<ECS> query : queries) {
                if (!query.test(archetype)) {
                    return false;
                }
            }
            return true;
        };
    }
}
