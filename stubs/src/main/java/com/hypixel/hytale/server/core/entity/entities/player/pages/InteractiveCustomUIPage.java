// Stand-in for the Hytale server class InteractiveCustomUIPage, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;

/** A page the player sees; its events come back as data decoded with the page's codec. */
public abstract class InteractiveCustomUIPage<T> {
    private final PlayerRef playerRef;
    private final BuilderCodec<T> eventDataCodec;
    final Set<String> ids = new HashSet<>();

    public InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> eventDataCodec) {
        this.playerRef = playerRef;
        this.eventDataCodec = eventDataCodec;
    }

    public abstract void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store);

    public abstract void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull T data);

    protected void sendUpdate(@Nullable UICommandBuilder commandBuilder, @Nullable UIEventBuilder eventBuilder, boolean clear) {
        (commandBuilder == null ? new UICommandBuilder() : commandBuilder).show(prefix(), ids, eventBuilder);
    }

    /** Decodes event data of string values with the page's codec (each value as the type its field reads) and handles it. */
    public void handleEvent(Ref<EntityStore> ref, Store<EntityStore> store, BsonDocument data) {
        BsonDocument typed = new BsonDocument();
        for (Map.Entry<String, BsonValue> entry : data.entrySet()) {
            typed.put(entry.getKey(), typed(entry.getKey(), entry.getValue().asString().getValue()));
        }
        handleDataEvent(ref, store, eventDataCodec.decode(typed, ExtraInfo.DEFAULT));
    }

    private BsonValue typed(String key, String text) {
        List<BsonValue> candidates = new ArrayList<>(List.of(new BsonString(text)));
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            candidates.add(BsonBoolean.valueOf(Boolean.parseBoolean(text)));
        }
        try {
            candidates.add(new BsonDouble(Double.parseDouble(text)));
            candidates.add(new BsonInt32(Integer.parseInt(text)));
        } catch (NumberFormatException ignored) {
            // not a number
        }
        for (BsonValue candidate : candidates) {
            try {
                eventDataCodec.decode(new BsonDocument(key, candidate), ExtraInfo.DEFAULT);
                return candidate;
            } catch (RuntimeException ignored) {
                // the field reads another type
            }
        }
        return candidates.get(0);
    }

    String prefix() {
        return "[" + playerRef.getUsername() + " page " + getClass().getSimpleName() + "] ";
    }
}
