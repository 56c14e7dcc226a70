// Stand-in for the Hytale server class ArchetypeChunk, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import javax.annotation.Nullable;

/** The entities handed to a system; the stand-in hands one entity at a time, at index 0. */
public class ArchetypeChunk<ECS> {
    private final Store<ECS> store;
    private final Ref<ECS> ref;

    public ArchetypeChunk(Store<ECS> store, Ref<ECS> ref) {
        this.store = store;
        this.ref = ref;
    }

    @Nullable
    public <T extends Component<ECS>> T getComponent(int index, ComponentType<ECS, T> type) {
        return store.getComponent(ref, type);
    }

    public Ref<ECS> getReferenceTo(int index) {
        return ref;
    }

    public Archetype<ECS> getArchetype() {
        return store.getArchetype(ref);
    }
}
