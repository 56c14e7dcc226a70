// Stand-in for the Hytale server class BuilderCodec, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.schema.SchemaContext;
import com.hypixel.hytale.codec.schema.config.Schema;
import com.hypixel.hytale.codec.util.RawJsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/** A codec for objects made by a supplier and filled field by field from a BSON document. */
public class BuilderCodec<T> implements Codec<T> {
    private final Supplier<T> ctor;
    @Nullable
    private final BuilderCodec<? super T> parent;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> ctor, @Nullable BuilderCodec<? super T> parent, List<Field<T, ?>> fields) {
        this.ctor = ctor;
        this.parent = parent;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> ctor) {
        return new Builder<>(ctor, null);
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> ctor, BuilderCodec<? super T> parent) {
        return new Builder<>(ctor, parent);
    }

    /** A fresh object with its default values. */
    public T getDefaultValue() {
        return ctor.get();
    }

    @Override
    public T decode(BsonValue bsonValue, ExtraInfo extraInfo) {
        T value = ctor.get();
        read(bsonValue.asDocument(), value, extraInfo);
        return value;
    }

    @Override
    public BsonValue encode(T value, ExtraInfo extraInfo) {
        BsonDocument document = new BsonDocument();
        write(document, value, extraInfo);
        return document;
    }

    @Override
    public T decodeJson(RawJsonReader reader, ExtraInfo extraInfo) throws IOException {
        return decode(reader.readValue(), extraInfo);
    }

    @Override
    public Schema toSchema(SchemaContext schemaContext) {
        return new Schema();
    }

    private void read(BsonDocument document, T value, ExtraInfo extraInfo) {
        if (parent != null) parent.read(document, value, extraInfo);
        for (Field<T, ?> field : fields) field.read(document, value, extraInfo);
    }

    private void write(BsonDocument document, T value, ExtraInfo extraInfo) {
        if (parent != null) parent.write(document, value, extraInfo);
        for (Field<T, ?> field : fields) field.write(document, value, extraInfo);
    }

    private record Field<T, F>(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
        void read(BsonDocument document, T value, ExtraInfo extraInfo) {
            BsonValue bson = document.get(key.getKey());
            if (bson != null && !bson.isNull()) setter.accept(value, key.getCodec().decode(bson, extraInfo));
        }

        void write(BsonDocument document, T value, ExtraInfo extraInfo) {
            F field = getter.apply(value);
            if (field != null) document.put(key.getKey(), key.getCodec().encode(field, extraInfo));
        }
    }

    /** Collects the fields of a {@link BuilderCodec}. */
    public static class Builder<T> {
        private final Supplier<T> ctor;
        @Nullable
        private final BuilderCodec<? super T> parent;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> ctor, @Nullable BuilderCodec<? super T> parent) {
            this.ctor = ctor;
            this.parent = parent;
        }

        public Builder<T> documentation(String text) {
            return this;
        }

        public <F> FieldBuilder<T, F> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new FieldBuilder<>(this, new Field<>(key, setter, getter));
        }

        public <F> Builder<T> addField(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            fields.add(new Field<>(key, setter, getter));
            return this;
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(ctor, parent, List.copyOf(fields));
        }
    }

    /** One field being appended; {@link #add()} adds it to its builder. */
    public static class FieldBuilder<T, F> {
        private final Builder<T> builder;
        private final Field<T, F> field;

        private FieldBuilder(Builder<T> builder, Field<T, F> field) {
            this.builder = builder;
            this.field = field;
        }

        public Builder<T> add() {
            builder.fields.add(field);
            return builder;
        }
    }
}
