package plugin.siren.Utils.War;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * A declared war in progress: which sect is besieging which sect hall, the chunk the hall stands in, and the live
 * clock driving the capture / failure timers.
 *
 * <p>{@link WarManager} keeps the active set in memory and mirrors it into {@link WarsData}. Expiry and accrual
 * times are absolute {@code System.currentTimeMillis()} values in memory; the persisted
 * {@link #windowRemainingMillis} is relative. Mutating members stay package-private so the war lifecycle is
 * driven by {@link WarManager}.
 */
public class Siege {

    /** Persisted, window-relative form: how much of the siege window was left at save (see
     *  {@link #snapshotForSave} / {@link #restoreAfterLoad}). */
    public static final BuilderCodec<Siege> CODEC = BuilderCodec.builder(Siege.class, Siege::new)
        .append(new KeyedCodec<>("AttackerSect", Codec.STRING),
            (s, v) -> s.attackerSect = v, s -> s.attackerSect).add()
        .append(new KeyedCodec<>("DefenderSect", Codec.STRING),
            (s, v) -> s.defenderSect = v, s -> s.defenderSect).add()
        .append(new KeyedCodec<>("World", Codec.STRING),
            (s, v) -> s.world = v, s -> s.world).add()
        .append(new KeyedCodec<>("ChunkX", Codec.INTEGER),
            (s, v) -> s.chunkX = v, s -> s.chunkX).add()
        .append(new KeyedCodec<>("ChunkZ", Codec.INTEGER),
            (s, v) -> s.chunkZ = v, s -> s.chunkZ).add()
        .append(new KeyedCodec<>("HoldSeconds", Codec.FLOAT),
            (s, v) -> s.holdSeconds = v, s -> s.holdSeconds).add()
        .append(new KeyedCodec<>("WindowRemainingMillis", Codec.LONG),
            (s, v) -> s.windowRemainingMillis = v, s -> s.windowRemainingMillis).add()
        .build();

    private String attackerSect = "";
    private String defenderSect = "";
    private String world = "";
    private int chunkX;
    private int chunkZ;
    /** Accumulated hold progress in seconds. */
    private float holdSeconds;
    /** Serialized: siege-window time left at the last save, rebased onto wall-clock at load. */
    private long windowRemainingMillis;

    // Live clock state (absolute System.currentTimeMillis); not persisted, rebuilt by restoreAfterLoad.
    private long windowExpiryMillis;
    private long lastAccrualMillis;
    private long lastDefenderMillis;

    /** Codec-instantiation constructor; fields are populated by {@link #CODEC}. */
    public Siege() {
    }

    Siege(String attackerSect, String defenderSect, String world, int chunkX, int chunkZ, long windowMillis) {
        this.attackerSect = attackerSect;
        this.defenderSect = defenderSect;
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.windowExpiryMillis = System.currentTimeMillis() + windowMillis;
        this.lastAccrualMillis = System.currentTimeMillis();
    }

    public String getAttackerSect() {
        return attackerSect;
    }

    public String getDefenderSect() {
        return defenderSect;
    }

    public float getHoldSeconds() {
        return holdSeconds;
    }

    /** Milliseconds left in the siege window, floored at zero. */
    public long getWindowRemainingMillis() {
        return Math.max(0L, windowExpiryMillis - System.currentTimeMillis());
    }

    /** True if the defender was present within the last {@code graceMillis}; hold accrual pauses while contested. */
    public boolean isContested(long graceMillis) {
        return System.currentTimeMillis() - lastDefenderMillis <= graceMillis;
    }

    boolean isAtChunk(String world, int chunkX, int chunkZ) {
        return this.world.equals(world) && this.chunkX == chunkX && this.chunkZ == chunkZ;
    }

    boolean hasLapsed() {
        return System.currentTimeMillis() > windowExpiryMillis;
    }

    // --- package-private mutators used by WarManager ---

    void addHoldSeconds(float seconds) {
        this.holdSeconds += seconds;
    }

    long getLastAccrualMillis() {
        return lastAccrualMillis;
    }

    void setLastAccrualMillis(long lastAccrualMillis) {
        this.lastAccrualMillis = lastAccrualMillis;
    }

    long getLastDefenderMillis() {
        return lastDefenderMillis;
    }

    void setLastDefenderMillis(long lastDefenderMillis) {
        this.lastDefenderMillis = lastDefenderMillis;
    }

    /** Store the live window expiry as time remaining from now, for saving. */
    void snapshotForSave() {
        this.windowRemainingMillis = getWindowRemainingMillis();
    }

    /** Rebuild the runtime clocks from the saved remaining time. Hold accrual resumes from the current time, so
     *  downtime never grants hold seconds. */
    void restoreAfterLoad() {
        long now = System.currentTimeMillis();
        this.windowExpiryMillis = now + Math.max(0L, this.windowRemainingMillis);
        this.lastAccrualMillis = now;
        this.lastDefenderMillis = 0L;
    }
}
