// Stand-in for the Hytale server's codec map (the type of Interaction.CODEC), written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.HashMap;
import java.util.Map;

import org.bson.BsonDocument;

/** Codecs of the subtypes of {@code T}, by the id an asset names in its {@code "Type"}. */
public class CodecRegistry<T> {
    private final Map<String, BuilderCodec<? extends T>> codecs = new HashMap<>();

    public <S extends T> CodecRegistry<T> register(String id, Class<S> type, BuilderCodec<S> codec) {
        codecs.put(id, codec);
        return this;
    }

    /** Decodes an object with the codec registered under its {@code "Type"}. */
    public T decode(BsonDocument document) {
        String type = document.getString("Type").getValue();
        BuilderCodec<? extends T> codec = codecs.get(type);
        if (codec == null) {
            throw new IllegalArgumentException("no codec registered for Type " + type);
        }
        return codec.decode(document, ExtraInfo.DEFAULT);
    }
}
