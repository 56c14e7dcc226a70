// Stand-in for the Hytale server class Store, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathSystems;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/** The entities of one world (or its chunks), their components and resources, and the systems run over them. */
public class Store<ECS> implements ComponentAccessor<ECS> {
    private final ECS externalData;
    private final ComponentRegistry<ECS> registry;
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Component<ECS>>> entities = new LinkedHashMap<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new HashMap<>();
    private final Map<ISystem<ECS>, Double> elapsed = new HashMap<>();
    private int nextIndex;
    /** Above 0 while a system runs: entities are then removed through its {@link CommandBuffer}, as on the server. */
    private int processing;

    public Store(ECS externalData, ComponentRegistry<ECS> registry) {
        this.externalData = externalData;
        this.registry = registry;
    }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>(this, nextIndex++);
        entities.put(ref, new LinkedHashMap<>());
        return ref;
    }

    public List<Ref<ECS>> getEntities() {
        return new ArrayList<>(entities.keySet());
    }

    public void removeEntity(Ref<ECS> ref, RemoveReason reason) {
        if (processing > 0) {
            throw new IllegalStateException("Store is processing: remove entities through the CommandBuffer");
        }
        if (entities.remove(ref) != null) {
            ref.invalidate();
        }
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Component<ECS>> components = entities.get(ref);
        return components == null ? null : (T) components.get(type);
    }

    @Override
    public <T extends Component<ECS>> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        Map<ComponentType<ECS, ?>, Component<ECS>> components = entities.get(ref);
        if (components == null) {
            return;
        }
        if (component instanceof Teleport teleport) {
            Component<ECS> transform = components.get(TransformComponent.getComponentType());
            if (transform != null) {
                teleport.applyTo((TransformComponent) transform);
            }
            return;
        }
        if (components.put(type, component) == null && component instanceof DeathComponent death) {
            runDeathSystems(ref, death);
        }
    }

    public <T extends Component<ECS>> void removeComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Component<ECS>> components = entities.get(ref);
        if (components != null) {
            components.remove(type);
        }
    }

    @Override
    public ECS getExternalData() {
        return externalData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> R getResource(ResourceType<ECS, R> type) {
        R resource = (R) resources.get(type);
        if (resource == null) {
            resource = type.create(this);
            if (resource != null) {
                resources.put(type, resource);
            }
        }
        return resource;
    }

    public <R> void putResource(ResourceType<ECS, R> type, R resource) {
        resources.put(type, resource);
    }

    public boolean matches(Ref<ECS> ref, Query<ECS> query) {
        return entities.containsKey(ref) && query.test(getArchetype(ref));
    }

    Archetype<ECS> getArchetype(Ref<ECS> ref) {
        Map<ComponentType<ECS, ?>, Component<ECS>> components = entities.get(ref);
        return new Archetype<>(components == null ? Set.of() : Set.copyOf(components.keySet()));
    }

    /** Runs each registered {@link DelayedEntitySystem} whose interval has passed, over every entity it matches. */
    public void tick(float dt) {
        for (ISystem<ECS> system : new ArrayList<>(registry.getSystems())) {
            if (!(system instanceof DelayedEntitySystem<ECS> delayed)) {
                continue;
            }
            double time = elapsed.merge(system, (double) dt, Double::sum);
            if (time + 1e-4 < delayed.getIntervalSec()) {
                continue;
            }
            elapsed.put(system, 0.0);
            CommandBuffer<ECS> commandBuffer = new CommandBuffer<>(this);
            processing++;
            try {
                for (Ref<ECS> ref : getEntities()) {
                    if (matches(ref, delayed.getQuery())) {
                        delayed.tick((float) time, 0, new ArchetypeChunk<>(this, ref), this, commandBuffer);
                    }
                }
            } finally {
                processing--;
            }
            commandBuffer.apply();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runDeathSystems(Ref<ECS> ref, DeathComponent death) {
        for (ISystem<ECS> system : new ArrayList<>(registry.getSystems())) {
            if (system instanceof DeathSystems.OnDeathSystem onDeath && matches(ref, (Query) onDeath.getQuery())) {
                CommandBuffer commandBuffer = new CommandBuffer<>(this);
                processing++;
                try {
                    onDeath.onComponentAdded((Ref) ref, death, (Store) this, commandBuffer);
                } finally {
                    processing--;
                }
                commandBuffer.apply();
            }
        }
    }
}
