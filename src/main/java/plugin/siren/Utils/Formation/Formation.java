package plugin.siren.Utils.Formation;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nullable;

import plugin.siren.ECS.Formation.FormationType;

/**
 * Persisted placed-formation record — one array centred on one chunk.
 * Ownership uses the caster's UUID and sect at placement time; sect-cast
 * formations are controlled by the sect, solo casts by the UUID.
 */
public class Formation {

    public static final BuilderCodec<Formation> CODEC = BuilderCodec.builder(Formation.class, Formation::new)
        .append(new KeyedCodec<>("Type", Codec.STRING),
            (f, v) -> f.type = v, f -> f.type).add()
        .append(new KeyedCodec<>("World", Codec.STRING),
            (f, v) -> f.world = v, f -> f.world).add()
        .append(new KeyedCodec<>("ChunkX", Codec.INTEGER),
            (f, v) -> f.chunkX = v, f -> f.chunkX).add()
        .append(new KeyedCodec<>("ChunkZ", Codec.INTEGER),
            (f, v) -> f.chunkZ = v, f -> f.chunkZ).add()
        .append(new KeyedCodec<>("RadiusChunks", Codec.INTEGER),
            (f, v) -> f.radiusChunks = v, f -> f.radiusChunks).add()
        .append(new KeyedCodec<>("OwnerUuid", Codec.STRING),
            (f, v) -> f.ownerUuid = v, f -> f.ownerUuid).add()
        .append(new KeyedCodec<>("SectName", Codec.STRING),
            (f, v) -> f.sectName = v, f -> f.sectName).add()
        .append(new KeyedCodec<>("CreatedMillis", Codec.LONG),
            (f, v) -> f.createdMillis = v, f -> f.createdMillis).add()
        .build();

    private String type = FormationType.QI_GATHERING.name();
    private String world = "";
    private int chunkX;
    private int chunkZ;
    private int radiusChunks;
    private String ownerUuid = "";
    /** Controller sect at placement; empty = solo (controlled by the uuid). */
    private String sectName = "";
    private long createdMillis;

    public Formation() {
    }

    public Formation(FormationType type, String world, int chunkX, int chunkZ,
                     int radiusChunks, String ownerUuid, String sectName) {
        this.type = type.name();
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.radiusChunks = radiusChunks;
        this.ownerUuid = ownerUuid;
        this.sectName = sectName == null ? "" : sectName;
        this.createdMillis = System.currentTimeMillis();
    }

    @Nullable
    public FormationType getType() {
        return FormationType.fromName(this.type);
    }

    public String getWorld() {
        return this.world;
    }

    public int getChunkX() {
        return this.chunkX;
    }

    public int getChunkZ() {
        return this.chunkZ;
    }

    public int getRadiusChunks() {
        return this.radiusChunks;
    }

    public String getOwnerUuid() {
        return this.ownerUuid;
    }

    /** Controller sect at placement; empty when cast solo. */
    public String getSectName() {
        return this.sectName;
    }

    /** Rename propagation when the owning sect is renamed. */
    public void setSectName(String sectName) {
        this.sectName = sectName == null ? "" : sectName;
    }

    public long getCreatedMillis() {
        return this.createdMillis;
    }

    /** Square zone containment (Chebyshev distance in chunks). */
    public boolean encloses(String world, int chunkX, int chunkZ) {
        return this.world.equals(world)
            && Math.max(Math.abs(chunkX - this.chunkX), Math.abs(chunkZ - this.chunkZ)) <= this.radiusChunks;
    }

    /**
     * Key of the controlling entity: the stored sect name (lowercased) for
     * sect-cast arrays, otherwise the caster's uuid.
     */
    public String controllerKey() {
        return this.sectName.isEmpty() ? "uuid:" + this.ownerUuid.toLowerCase()
            : "sect:" + this.sectName.toLowerCase();
    }
}
