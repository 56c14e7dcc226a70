/*
 * Holds an array of Formation entries, and CODEC reads and writes it under the "Formations" key,
 * encoding each element with Formation.CODEC.
 */
package plugin.siren.Utils.Formation;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

public class FormationsData {

    public static final BuilderCodec<FormationsData> CODEC = BuilderCodec.builder(FormationsData.class, FormationsData::new)
        .append(new KeyedCodec<>("Formations", ArrayCodec.ofBuilderCodec(Formation.CODEC, Formation[]::new)),
            (s, v) -> s.Formations = v, s -> s.Formations).add()
        .build();

    /**
     * Starts empty, so getFormations returns a non-null array until setFormations stores another
     * array, which it keeps as given, even null.
     */
    private Formation[] Formations = new Formation[0];

    public Formation[] getFormations() {
        return this.Formations;
    }

    public void setFormations(Formation[] formations) {
        this.Formations = formations;
    }
}
