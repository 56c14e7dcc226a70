// Stand-in for the Hytale server class ComponentType, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.query.Query;

import javax.annotation.Nullable;

/** Key of one kind of component; also the query "has this component". */
public class ComponentType<ECS, T extends Component<ECS>> implements Query<ECS> {
    private final Class<T> type;
    @Nullable
    private final String id;
    @Nullable
    private final BuilderCodec<T> codec;

    public ComponentType(Class<T> type, @Nullable String id, @Nullable BuilderCodec<T> codec) {
        this.type = type;
        this.id = id;
        this.codec = codec;
    }

    public Class<T> getTypeClass() {
        return type;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public BuilderCodec<T> getCodec() {
        return codec;
    }

    @Override
    public boolean test(Archetype<ECS> archetype) {
        return archetype.contains(this);
    }
}
