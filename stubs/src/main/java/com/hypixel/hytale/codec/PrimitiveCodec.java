// Stand-in helper for the Hytale codec constants, written from how the Cultivation plug-in calls them.
package com.hypixel.hytale.codec;

import com.hypixel.hytale.codec.schema.SchemaContext;
import com.hypixel.hytale.codec.schema.config.Schema;
import com.hypixel.hytale.codec.util.RawJsonReader;

import java.io.IOException;
import java.util.function.Function;

import org.bson.BsonNull;
import org.bson.BsonValue;

/** A codec for one plain value; numbers are read from any BSON number type. */
class PrimitiveCodec<T> implements Codec<T> {
    private final Function<BsonValue, T> reader;
    private final Function<T, BsonValue> writer;

    PrimitiveCodec(Function<BsonValue, T> reader, Function<T, BsonValue> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public T decode(BsonValue bsonValue, ExtraInfo extraInfo) {
        return bsonValue == null || bsonValue.isNull() ? null : reader.apply(bsonValue);
    }

    @Override
    public BsonValue encode(T value, ExtraInfo extraInfo) {
        return value == null ? BsonNull.VALUE : writer.apply(value);
    }

    @Override
    public T decodeJson(RawJsonReader reader, ExtraInfo extraInfo) throws IOException {
        return decode(reader.readValue(), extraInfo);
    }

    @Override
    public Schema toSchema(SchemaContext schemaContext) {
        return new Schema();
    }
}
