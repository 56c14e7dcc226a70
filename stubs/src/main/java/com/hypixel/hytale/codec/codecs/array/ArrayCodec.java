// Stand-in for the Hytale server class ArrayCodec, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.codec.codecs.array;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.SchemaContext;
import com.hypixel.hytale.codec.schema.config.Schema;
import com.hypixel.hytale.codec.util.RawJsonReader;

import java.io.IOException;
import java.util.function.IntFunction;

import org.bson.BsonArray;
import org.bson.BsonValue;

/** A codec for arrays, stored as a BSON array of elements. */
public class ArrayCodec<T> implements Codec<T[]> {
    private final Codec<T> elementCodec;
    private final IntFunction<T[]> arrayCtor;

    private ArrayCodec(Codec<T> elementCodec, IntFunction<T[]> arrayCtor) {
        this.elementCodec = elementCodec;
        this.arrayCtor = arrayCtor;
    }

    public static <T> ArrayCodec<T> ofBuilderCodec(BuilderCodec<T> elementCodec, IntFunction<T[]> arrayCtor) {
        return new ArrayCodec<>(elementCodec, arrayCtor);
    }

    @Override
    public T[] decode(BsonValue bsonValue, ExtraInfo extraInfo) {
        BsonArray array = bsonValue.asArray();
        T[] values = arrayCtor.apply(array.size());
        for (int i = 0; i < values.length; i++) values[i] = elementCodec.decode(array.get(i), extraInfo);
        return values;
    }

    @Override
    public BsonValue encode(T[] value, ExtraInfo extraInfo) {
        BsonArray array = new BsonArray();
        for (T element : value) array.add(elementCodec.encode(element, extraInfo));
        return array;
    }

    @Override
    public T[] decodeJson(RawJsonReader reader, ExtraInfo extraInfo) throws IOException {
        return decode(reader.readValue(), extraInfo);
    }

    @Override
    public Schema toSchema(SchemaContext schemaContext) {
        return new Schema();
    }
}
