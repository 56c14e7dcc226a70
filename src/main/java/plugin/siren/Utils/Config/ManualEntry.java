/*
 * Holds one configurable link from an item to a technique and a skill node, with a numeric weight,
 * and reads and writes it through CODEC. Decoding starts from the no-arg constructor, so a key
 * missing from the data keeps its field default: empty strings for the ids and 1.0 for the weight.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class ManualEntry {
    public static final BuilderCodec<ManualEntry> CODEC = BuilderCodec.builder(ManualEntry.class, ManualEntry::new)
            .append(new KeyedCodec<>("ItemId", Codec.STRING), (entry, value) -> entry.ItemId = value, entry -> entry.ItemId).add()
            .append(new KeyedCodec<>("TechniqueId", Codec.STRING), (entry, value) -> entry.TechniqueId = value, entry -> entry.TechniqueId).add()
            .append(new KeyedCodec<>("SkillNodeId", Codec.STRING), (entry, value) -> entry.SkillNodeId = value, entry -> entry.SkillNodeId).add()
            .append(new KeyedCodec<>("Weight", Codec.FLOAT), (entry, value) -> entry.Weight = value, entry -> entry.Weight).add()
            .build();

    private String ItemId = "";
    private String TechniqueId = "";
    private String SkillNodeId = "";
    private float Weight = 1.0f;

    public ManualEntry() {
    }

    public ManualEntry(String itemId, String techniqueId, String skillNodeId, float weight) {
        this.ItemId = itemId;
        this.TechniqueId = techniqueId;
        this.SkillNodeId = skillNodeId;
        this.Weight = weight;
    }

    public String getItemId() {
        // Null becomes an empty string here, so callers can compare or look up ids without a null
        // check, even though the four-argument constructor stores null ids as given.
        return this.ItemId == null ? "" : this.ItemId;
    }

    public String getTechniqueId() {
        return this.TechniqueId == null ? "" : this.TechniqueId;
    }

    public String getSkillNodeId() {
        return this.SkillNodeId == null ? "" : this.SkillNodeId;
    }

    public float getWeight() {
        return this.Weight;
    }
}
