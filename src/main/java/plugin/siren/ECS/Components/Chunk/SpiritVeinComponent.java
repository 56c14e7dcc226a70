/*
 * Holds the per-chunk spirit vein state: current and maximum qi, a last-update timestamp, a tier
 * and an alignment. The codec persists all five fields under fixed keys, and clone copies them
 * through the copy constructor. A qi below zero marks a vein that has not been set up yet, which
 * isInitialized reports. Tier and alignment are plain ints compared against the constants declared
 * here.
 */
package plugin.siren.ECS.Components.Chunk;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

public class SpiritVeinComponent implements Component<ChunkStore> {

    /**
     * Tiers are plain ints, and setTier does no range check, so a stored tier may fall outside 0
     * to 2.
     */
    public static final int TIER_NORMAL = 0;
    public static final int TIER_RICH = 1;
    public static final int TIER_DRAGON = 2;

    public static final int ALIGNMENT_GOOD = 0;
    public static final int ALIGNMENT_EVIL = 1;

    /**
     * Each key reads and writes one field directly, and instances are created through the no-arg
     * constructor, so that constructor's field defaults are the starting values.
     */
    public static final BuilderCodec<SpiritVeinComponent> CODEC = BuilderCodec
        .<SpiritVeinComponent>builder(SpiritVeinComponent.class, SpiritVeinComponent::new)
        .append(new KeyedCodec<>("Qi", Codec.FLOAT), (c, v) -> c.qi = v, c -> c.qi).add()
        .append(new KeyedCodec<>("MaxQi", Codec.FLOAT), (c, v) -> c.maxQi = v, c -> c.maxQi).add()
        .append(new KeyedCodec<>("LastUpdateMillis", Codec.LONG), (c, v) -> c.lastUpdateMillis = v, c -> c.lastUpdateMillis).add()
        .append(new KeyedCodec<>("Tier", Codec.INTEGER), (c, v) -> c.tier = v, c -> c.tier).add()
        .append(new KeyedCodec<>("Alignment", Codec.INTEGER), (c, v) -> c.alignment = v, c -> c.alignment).add()
        .build();

    /**
     * Minus one acts as the "not yet set" marker for isInitialized; for example, setQi(0) makes
     * the vein count as initialized.
     */
    private float qi = -1f;
    private float maxQi = 0f;
    private long lastUpdateMillis = 0L;
    private int tier = TIER_NORMAL;
    private int alignment = ALIGNMENT_GOOD;

    public static ComponentType<ChunkStore, SpiritVeinComponent> getComponentType() {
        return Cultivation.get().getSpiritVeinComponentType();
    }

    public SpiritVeinComponent() {
    }

    /**
     * All five fields are primitives, so the copy shares no mutable state with the source.
     */
    public SpiritVeinComponent(SpiritVeinComponent source) {
        this.qi = source.qi;
        this.maxQi = source.maxQi;
        this.lastUpdateMillis = source.lastUpdateMillis;
        this.tier = source.tier;
        this.alignment = source.alignment;
    }

    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        // Always returns a new instance from the copy constructor, so this implementation never
        // yields null.
        return new SpiritVeinComponent(this);
    }

    public boolean isInitialized() {
        return qi >= 0f;
    }

    public float getQi() {
        return qi;
    }

    /**
     * Not clamped against maxQi, and a negative value makes isInitialized report false again.
     */
    public void setQi(float qi) {
        this.qi = qi;
    }

    public float getMaxQi() {
        return maxQi;
    }

    public void setMaxQi(float maxQi) {
        this.maxQi = maxQi;
    }

    public long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    public void setLastUpdateMillis(long lastUpdateMillis) {
        this.lastUpdateMillis = lastUpdateMillis;
    }

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Only alignment 1 counts as evil; every other int, including values outside the declared
     * constants, reads as not evil.
     */
    public boolean isEvilAligned() {
        return alignment == ALIGNMENT_EVIL;
    }
}
