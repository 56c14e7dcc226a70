/*
 * Holds the saved list of sects as a single array, with a codec that reads and writes it under the
 * "Sects" key.
 */
package plugin.siren.Utils.Sect;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

/**
 * Root of the saved sect data: the array of {@link Sect} entries.
 */
public class SectsData {

    /**
     * ArrayCodec decodes each entry with Sect.CODEC, and Sect[]::new builds the array that holds
     * them.
     */
    public static final BuilderCodec<SectsData> CODEC =
            BuilderCodec.builder(SectsData.class, SectsData::new)
                    .append(new KeyedCodec<>("Sects", ArrayCodec.ofBuilderCodec(Sect.CODEC, Sect[]::new)),
                            (data, sects) -> data.Sects = sects,
                            data -> data.Sects)
                    .add()
                    .build();

    /**
     * Starts as an empty array, so a new instance returns no sects rather than null.
     */
    private Sect[] Sects = new Sect[0];

    public Sect[] getSects() {
        return this.Sects;
    }

    public void setSects(Sect[] sects) {
        this.Sects = sects;
    }
}
