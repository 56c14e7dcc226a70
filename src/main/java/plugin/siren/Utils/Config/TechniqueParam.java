package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * One named number belonging to a technique ({@code Key = Value}). Lets a single config row
 * carry technique-specific tuning (e.g. One Step, a Thousand Li's {@code BaseDistance}) without a
 * dedicated field per technique.
 */
public class TechniqueParam {

    public static final BuilderCodec<TechniqueParam> CODEC = BuilderCodec.builder(TechniqueParam.class, TechniqueParam::new)
            .append(new KeyedCodec<>("Key", Codec.STRING), (o, v) -> o.Key = v, o -> o.Key).add()
            .append(new KeyedCodec<>("Value", Codec.FLOAT), (o, v) -> o.Value = v, o -> o.Value).add()
            .build();

    private String Key = "";
    private float Value = 0f;

    public TechniqueParam() {}

    public TechniqueParam(String key, float value) {
        this.Key = key;
        this.Value = value;
    }

    public String getKey() { return this.Key; }
    public float getValue() { return this.Value; }
}
