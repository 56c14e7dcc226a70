// Stand-in for the Hytale server class CommandBuffer, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/** Collects changes to a {@link Store} and applies them later, in order; reads see the pending components. */
public class CommandBuffer<ECS> implements ComponentAccessor<ECS> {
    private final Store<ECS> store;
    private final List<Consumer<Store<ECS>>> actions = new ArrayList<>();
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Component<ECS>>> pending = new HashMap<>();

    public CommandBuffer(Store<ECS> store) {
        this.store = store;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Component<ECS>> put = pending.get(ref);
        return put != null && put.containsKey(type) ? (T) put.get(type) : store.getComponent(ref, type);
    }

    @Override
    public <T extends Component<ECS>> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        pending.computeIfAbsent(ref, r -> new HashMap<>()).put(type, component);
        actions.add(s -> s.putComponent(ref, type, component));
    }

    public <T extends Component<ECS>> void removeComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        pending.computeIfAbsent(ref, r -> new HashMap<>()).put(type, null);
        actions.add(s -> s.removeComponent(ref, type));
    }

    public void removeEntity(Ref<ECS> ref, RemoveReason reason) {
        actions.add(s -> s.removeEntity(ref, reason));
    }

    public void run(Consumer<Store<ECS>> action) {
        actions.add(action);
    }

    @Override
    public <R> R getResource(ResourceType<ECS, R> type) {
        return store.getResource(type);
    }

    @Override
    public ECS getExternalData() {
        return store.getExternalData();
    }

    /** Applies the collected changes to the store, including those added while applying. */
    public void apply() {
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).accept(store);
        }
        actions.clear();
        pending.clear();
    }
}
