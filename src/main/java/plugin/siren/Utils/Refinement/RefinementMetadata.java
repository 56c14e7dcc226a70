/*
 * Holds the refinement stamp for an item, which is an element kept as its name plus an integer
 * tier, and carries the codec that saves it under the "Refinement" key.
 */
package plugin.siren.Utils.Refinement;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nullable;

import plugin.siren.ECS.Dao.DaoElement;

/**
 * Stamp a refined item carries: which element it has been refined with
 * (stored by name) and its enchant tier. Read and written by
 * {@link RefinementManager}.
 */
public class RefinementMetadata {

    public static final String KEY = "Refinement";

    /**
     * Writes the element name under "Element" and the tier under "Tier", going through the string
     * field directly rather than the DaoElement getter and setter.
     */
    public static final BuilderCodec<RefinementMetadata> CODEC = BuilderCodec.builder(RefinementMetadata.class, RefinementMetadata::new)
            .append(new KeyedCodec<>("Element", Codec.STRING),
                    (meta, element) -> meta.element = element,
                    meta -> meta.element)
            .add()
            .append(new KeyedCodec<>("Tier", Codec.INTEGER),
                    (meta, tier) -> meta.tier = tier,
                    meta -> meta.tier)
            .add()
            .build();

    public static final KeyedCodec<RefinementMetadata> KEYED_CODEC = new KeyedCodec<>(KEY, CODEC);

    /**
     * Kept as a name string so the codec can store it; it starts empty until a constructor or
     * setter assigns a name.
     */
    private String element = "";
    private int tier;

    public RefinementMetadata() {
    }

    /**
     * The element must be non-null, since name() is called on it.
     */
    public RefinementMetadata(DaoElement element, int tier) {
        this.element = element.name();
        this.tier = tier;
    }

    @Nullable
    public DaoElement getElement() {
        // The lookup runs on every call, so an empty or unmatched name can come back as null.
        return DaoElement.fromName(this.element);
    }

    public void setElement(DaoElement element) {
        this.element = element.name();
    }

    public int getTier() {
        return this.tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }
}
