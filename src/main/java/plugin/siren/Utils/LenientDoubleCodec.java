/*
 * Decodes doubles from JSON and also accepts numbers written as quoted strings. BSON decoding,
 * encoding and schema generation are passed straight to Codec.DOUBLE. The private constructor
 * leaves the shared INSTANCE as the only way to get one.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.schema.SchemaContext;
import com.hypixel.hytale.codec.schema.config.Schema;
import com.hypixel.hytale.codec.util.RawJsonReader;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonValue;

public class LenientDoubleCodec implements Codec<Double> {

    public static final LenientDoubleCodec INSTANCE = new LenientDoubleCodec();

    private LenientDoubleCodec() {}

    @Override
    public Double decode(@Nonnull BsonValue bsonValue, ExtraInfo extraInfo) {
        return Codec.DOUBLE.decode(bsonValue, extraInfo);
    }

    @Nonnull
    @Override
    public BsonValue encode(Double aDouble, ExtraInfo extraInfo) {
        return Codec.DOUBLE.encode(aDouble, extraInfo);
    }

    @Nullable
    @Override
    public Double decodeJson(@Nonnull RawJsonReader reader, ExtraInfo extraInfo) throws IOException {
        // A quoted value is trimmed and then parsed, e.g. " 2.5 " gives 2.5. A blank or
        // non-numeric string yields null instead of an exception.
        if (reader.peekFor('"')) {
            String raw = reader.readString().trim();
            if (raw.isEmpty()) return null;
            try {
                return Double.parseDouble(raw);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Any unquoted token is read by the standard double codec.
        return Codec.DOUBLE.decodeJson(reader, extraInfo);
    }

    @Nonnull
    @Override
    public Schema toSchema(@Nonnull SchemaContext schemaContext) {
        return Codec.DOUBLE.toSchema(schemaContext);
    }
}
