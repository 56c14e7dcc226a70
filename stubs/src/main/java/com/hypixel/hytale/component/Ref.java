// Stand-in for the Hytale server class Ref, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

/** Handle of one entity of a {@link Store}. */
public class Ref<ECS> {
    private final Store<ECS> store;
    private final int index;
    private boolean valid = true;

    Ref(Store<ECS> store, int index) {
        this.store = store;
        this.index = index;
    }

    public boolean isValid() {
        return valid;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public int getIndex() {
        return index;
    }

    void invalidate() {
        valid = false;
    }
}
