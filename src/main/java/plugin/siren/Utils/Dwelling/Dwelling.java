package plugin.siren.Utils.Dwelling;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * Persisted dwelling record: a player's personal abode, or a sect's hall spring,
 * centred on one chunk with a square radius. Its spring fills with Qi over time
 * while the upkeep is paid.
 */
public class Dwelling {

    public static final BuilderCodec<Dwelling> CODEC = BuilderCodec.builder(Dwelling.class, Dwelling::new)
        .append(new KeyedCodec<>("OwnerUuid", Codec.STRING),
            (d, v) -> d.ownerUuid = v, d -> d.ownerUuid).add()
        .append(new KeyedCodec<>("SectName", Codec.STRING),
            (d, v) -> d.sectName = v, d -> d.sectName).add()
        .append(new KeyedCodec<>("World", Codec.STRING),
            (d, v) -> d.world = v, d -> d.world).add()
        .append(new KeyedCodec<>("ChunkX", Codec.INTEGER),
            (d, v) -> d.chunkX = v, d -> d.chunkX).add()
        .append(new KeyedCodec<>("ChunkZ", Codec.INTEGER),
            (d, v) -> d.chunkZ = v, d -> d.chunkZ).add()
        .append(new KeyedCodec<>("RadiusChunks", Codec.INTEGER),
            (d, v) -> d.radiusChunks = v, d -> d.radiusChunks).add()
        .append(new KeyedCodec<>("VeinTier", Codec.INTEGER),
            (d, v) -> d.veinTier = v, d -> d.veinTier).add()
        .append(new KeyedCodec<>("RealmOrdinal", Codec.INTEGER),
            (d, v) -> d.realmOrdinal = v, d -> d.realmOrdinal).add()
        .append(new KeyedCodec<>("SpringQi", Codec.FLOAT),
            (d, v) -> d.springQi = v, d -> d.springQi).add()
        .append(new KeyedCodec<>("LastAccrualMillis", Codec.LONG),
            (d, v) -> d.lastAccrualMillis = v, d -> d.lastAccrualMillis).add()
        .append(new KeyedCodec<>("UpkeepUntilMillis", Codec.LONG),
            (d, v) -> d.upkeepUntilMillis = v, d -> d.upkeepUntilMillis).add()
        .build();

    private String ownerUuid = "";
    /** Owning sect for a hall spring; empty for a personal abode. */
    private String sectName = "";
    private String world = "";
    private int chunkX;
    private int chunkZ;
    private int radiusChunks;
    private int veinTier;
    private int realmOrdinal;
    private float springQi;
    private long lastAccrualMillis;
    private long upkeepUntilMillis;

    public Dwelling() {
    }

    Dwelling(String ownerUuid, String sectName, long nowMillis) {
        this.ownerUuid = ownerUuid;
        this.sectName = sectName;
        this.lastAccrualMillis = nowMillis;
    }

    /** True for a sect-hall spring, false for a personal abode. */
    public boolean isSect() {
        return !this.sectName.isEmpty();
    }

    /** Owning sect's name; empty for a personal abode. */
    public String getSectName() {
        return this.sectName;
    }

    /** World the dwelling stands in. */
    public String getWorld() {
        return this.world;
    }

    /** Centre chunk X. */
    public int getChunkX() {
        return this.chunkX;
    }

    /** Centre chunk Z. */
    public int getChunkZ() {
        return this.chunkZ;
    }

    /** Square (Chebyshev) radius in chunks. */
    public int getRadiusChunks() {
        return this.radiusChunks;
    }

    /** Qi currently pooled in the spring. */
    public float getSpringQi() {
        return this.springQi;
    }

    String getOwnerUuid() {
        return this.ownerUuid;
    }

    int getVeinTier() {
        return this.veinTier;
    }

    int getRealmOrdinal() {
        return this.realmOrdinal;
    }

    long getLastAccrualMillis() {
        return this.lastAccrualMillis;
    }

    long getUpkeepUntilMillis() {
        return this.upkeepUntilMillis;
    }

    void setSectName(String sectName) {
        this.sectName = sectName;
    }

    /** Moves the dwelling to a new centre; the spring starts empty there. */
    void place(String world, int chunkX, int chunkZ, int radiusChunks, int veinTier) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.radiusChunks = radiusChunks;
        this.veinTier = veinTier;
        this.springQi = 0F;
    }

    void setRealmOrdinal(int realmOrdinal) {
        this.realmOrdinal = realmOrdinal;
    }

    void setSpringQi(float springQi) {
        this.springQi = springQi;
    }

    void setLastAccrualMillis(long lastAccrualMillis) {
        this.lastAccrualMillis = lastAccrualMillis;
    }

    void setUpkeepUntilMillis(long upkeepUntilMillis) {
        this.upkeepUntilMillis = upkeepUntilMillis;
    }

    /** Square zone containment (Chebyshev distance in chunks). */
    boolean encloses(String world, int chunkX, int chunkZ) {
        return this.world.equals(world)
            && Math.max(Math.abs(chunkX - this.chunkX), Math.abs(chunkZ - this.chunkZ)) <= this.radiusChunks;
    }
}
