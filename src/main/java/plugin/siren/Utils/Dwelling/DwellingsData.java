/*
 * Holds a collection of Dwelling records for serialization: CODEC writes and reads them as an
 * array under the key "Dwellings", using Dwelling.CODEC for each element.
 */
package plugin.siren.Utils.Dwelling;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

public class DwellingsData {

    public static final BuilderCodec<DwellingsData> CODEC = BuilderCodec.builder(DwellingsData.class, DwellingsData::new)
        .append(new KeyedCodec<>("Dwellings", ArrayCodec.ofBuilderCodec(Dwelling.CODEC, Dwelling[]::new)),
            (s, v) -> s.Dwellings = v, s -> s.Dwellings).add()
        .build();

    /**
     * Starts as an empty array, so a new instance returns no dwellings rather than null.
     */
    private Dwelling[] Dwellings = new Dwelling[0];

    public Dwelling[] getDwellings() {
        return this.Dwellings;
    }

    /**
     * Stores the given array with no null check, so getDwellings returns exactly what was passed.
     */
    public void setDwellings(Dwelling[] dwellings) {
        this.Dwellings = dwellings;
    }
}
