// Stand-in for the Hytale server class Codec, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.codec;

import com.hypixel.hytale.codec.schema.SchemaContext;
import com.hypixel.hytale.codec.schema.config.Schema;
import com.hypixel.hytale.codec.util.RawJsonReader;

import java.io.IOException;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bson.BsonBinary;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/** Turns values of type {@code T} into BSON and back. */
public interface Codec<T> {
    Codec<String> STRING = new PrimitiveCodec<>(v -> v.asString().getValue(), BsonString::new);
    Codec<Float> FLOAT = new PrimitiveCodec<>(v -> (float) v.asNumber().doubleValue(), f -> new BsonDouble(Double.parseDouble(f.toString())));
    Codec<Integer> INTEGER = new PrimitiveCodec<>(v -> v.asNumber().intValue(), BsonInt32::new);
    Codec<Boolean> BOOLEAN = new PrimitiveCodec<>(v -> v.asBoolean().getValue(), BsonBoolean::valueOf);
    Codec<Long> LONG = new PrimitiveCodec<>(v -> v.asNumber().longValue(), BsonInt64::new);
    Codec<Double> DOUBLE = new PrimitiveCodec<>(v -> v.asNumber().doubleValue(), BsonDouble::new);
    Codec<UUID> UUID_BINARY = new PrimitiveCodec<>(v -> v.asBinary().asUuid(), BsonBinary::new);

    T decode(BsonValue bsonValue, ExtraInfo extraInfo);

    BsonValue encode(T value, ExtraInfo extraInfo);

    @Nullable
    T decodeJson(RawJsonReader reader, ExtraInfo extraInfo) throws IOException;

    Schema toSchema(SchemaContext schemaContext);

    /** Decodes JSON text (a bare value is read as well as a document). */
    default T decodeJson(String json) {
        String text = json.trim();
        BsonValue value = text.startsWith("{") ? BsonDocument.parse(text) : BsonDocument.parse("{\"v\": " + text + "}").get("v");
        return decode(value, ExtraInfo.DEFAULT);
    }

    /** Encodes a value as indented relaxed JSON text. */
    default String encodeJson(T value) {
        BsonValue bson = encode(value, ExtraInfo.DEFAULT);
        if (bson.isDocument()) {
            return bson.asDocument().toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build());
        }
        String wrapped = new BsonDocument("v", bson).toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
        return wrapped.substring(wrapped.indexOf(':') + 1, wrapped.lastIndexOf('}')).trim();
    }
}
