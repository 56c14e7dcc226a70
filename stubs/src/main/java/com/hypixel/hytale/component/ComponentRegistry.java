// Stand-in for the Hytale server component registry (unnamed in the plug-in), written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * The component types and systems of every store of one kind. Registering a class again (a restart in the same JVM) gives
 * back its type when the id is unchanged, as a fresh start would see one type per class; else it replaces the old one.
 */
public class ComponentRegistry<ECS> {
    public static final ComponentRegistry<EntityStore> ENTITY = new ComponentRegistry<>();
    public static final ComponentRegistry<ChunkStore> CHUNK = new ComponentRegistry<>();

    private final List<ComponentType<ECS, ?>> types = new ArrayList<>();
    private final List<ISystem<ECS>> systems = new ArrayList<>();

    public <T extends Component<ECS>> ComponentType<ECS, T> registerComponent(Class<T> type, String id, BuilderCodec<T> codec) {
        return add(type, id, codec);
    }

    public <T extends Component<ECS>> ComponentType<ECS, T> registerComponent(Class<T> type, Supplier<T> supplier) {
        return add(type, null, null);
    }

    public void registerSystem(ISystem<ECS> system) {
        systems.removeIf(s -> s.getClass() == system.getClass());
        systems.add(system);
    }

    public List<ISystem<ECS>> getSystems() {
        return systems;
    }

    public List<ComponentType<ECS, ?>> getPersistentTypes() {
        return types.stream().filter(t -> t.getId() != null && t.getCodec() != null).toList();
    }

    @SuppressWarnings("unchecked")
    private <T extends Component<ECS>> ComponentType<ECS, T> add(Class<T> type, @Nullable String id, @Nullable BuilderCodec<T> codec) {
        for (ComponentType<ECS, ?> known : types) {
            if (known.getTypeClass() == type && Objects.equals(known.getId(), id) && known.getCodec() == codec) {
                return (ComponentType<ECS, T>) known;
            }
        }
        types.removeIf(t -> t.getTypeClass() == type);
        ComponentType<ECS, T> componentType = new ComponentType<>(type, id, codec);
        types.add(componentType);
        return componentType;
    }
}
