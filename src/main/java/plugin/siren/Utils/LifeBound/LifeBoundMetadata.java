/*
 * Holds the LifeBound state for one item and defines how it is encoded: CODEC reads and writes
 * owner, xp and level as three named entries, and KEYED_CODEC nests that record under the
 * LifeBound key. The codec builds an empty instance and fills it through the field setters, while
 * code can use the three-value constructor directly.
 */
package plugin.siren.Utils.LifeBound;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.UUID;

/**
 * LifeBound state persisted on a single weapon or armor piece: the {@code UUID} of the owning
 * player, the banked xp toward the next level, and the current level.
 */
public class LifeBoundMetadata {

    public static final String KEY = "LifeBound";

    /**
     * Each append pairs an entry name and value codec with a setter and a getter, and the owner is
     * written with the binary UUID codec.
     */
    public static final BuilderCodec<LifeBoundMetadata> CODEC = BuilderCodec.builder(LifeBoundMetadata.class, LifeBoundMetadata::new)
            .append(new KeyedCodec<>("Owner", Codec.UUID_BINARY),
                    (meta, value) -> meta.owner = value,
                    meta -> meta.owner).add()
            .append(new KeyedCodec<>("Xp", Codec.FLOAT),
                    (meta, value) -> meta.xp = value,
                    meta -> meta.xp).add()
            .append(new KeyedCodec<>("Level", Codec.INTEGER),
                    (meta, value) -> meta.level = value,
                    meta -> meta.level).add()
            .build();

    public static final KeyedCodec<LifeBoundMetadata> KEYED_CODEC = new KeyedCodec<>(KEY, CODEC);

    private UUID owner;
    private float xp;
    private int level;

    /** Default constructor for codec deserialization. */
    public LifeBoundMetadata() {
    }

    public LifeBoundMetadata(UUID owner, float xp, int level) {
        this.owner = owner;
        this.xp = xp;
        this.level = level;
    }

    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public float getXp() {
        return xp;
    }

    public void setXp(float xp) {
        this.xp = xp;
    }

    /**
     * Adds to the banked xp without touching level, so a negative amount lowers it, and nothing
     * here caps xp or turns it into levels.
     */
    public void addXp(float amount) {
        this.xp += amount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
