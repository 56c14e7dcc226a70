/*
 * Pairs an item id with a float multiplier for Qi absorption, serialized through CODEC under the
 * keys ItemId and Multiplier. Decoding starts from the no-arg constructor, so an absent Multiplier
 * stays at 1.0 and leaves a multiplied amount unchanged.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class QiAbsorptionItemModifier {
    public static final BuilderCodec<QiAbsorptionItemModifier> CODEC = BuilderCodec.builder(QiAbsorptionItemModifier.class, QiAbsorptionItemModifier::new)
            .append(new KeyedCodec<>("ItemId", Codec.STRING), (entry, value) -> entry.ItemId = value, entry -> entry.ItemId).add()
            .append(new KeyedCodec<>("Multiplier", Codec.FLOAT), (entry, value) -> entry.Multiplier = value, entry -> entry.Multiplier).add()
            .build();

    private String ItemId = "";
    private float Multiplier = 1.0f;

    public QiAbsorptionItemModifier() {
    }

    public QiAbsorptionItemModifier(String itemId, float multiplier) {
        this.ItemId = itemId;
        this.Multiplier = multiplier;
    }

    public String getItemId() {
        // Returns the field exactly as stored, with no null-to-empty mapping.
        return this.ItemId;
    }

    public float getMultiplier() {
        return this.Multiplier;
    }
}
