/*
 * Tracks an entity's timed pill buffs and two kinds of spendable charges. The qi and ritual
 * multipliers each pair with an absolute millisecond expiry. setQiBuff and setRitualBuff write
 * them, and the getActive methods read them against a caller-supplied now, falling back to a
 * neutral 1.0 once now reaches the expiry. Tribulation shield and clear mind charges are counters:
 * the add methods clamp into a caller-given cap, and the consume methods spend one at a time. All
 * six fields round-trip through CODEC, and the copy constructor backs clone().
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

public class PillEffectComponent implements Component<EntityStore> {

    /**
     * Each persisted key maps one-to-one to a field, and the codec's factory is the no-arg
     * constructor, whose neutral values are the starting point.
     */
    public static final BuilderCodec<PillEffectComponent> CODEC = BuilderCodec.builder(
                    PillEffectComponent.class,
                    PillEffectComponent::new
            )
            .append(new KeyedCodec<>("QiBuffMultiplier", Codec.FLOAT),
                    (component, value) -> component.qiBuffMultiplier = value,
                    component -> component.qiBuffMultiplier)
            .add()
            .append(new KeyedCodec<>("QiBuffExpiresAtMillis", Codec.LONG),
                    (component, value) -> component.qiBuffExpiresAtMillis = value,
                    component -> component.qiBuffExpiresAtMillis)
            .add()
            .append(new KeyedCodec<>("RitualBuffMultiplier", Codec.FLOAT),
                    (component, value) -> component.ritualBuffMultiplier = value,
                    component -> component.ritualBuffMultiplier)
            .add()
            .append(new KeyedCodec<>("RitualBuffExpiresAtMillis", Codec.LONG),
                    (component, value) -> component.ritualBuffExpiresAtMillis = value,
                    component -> component.ritualBuffExpiresAtMillis)
            .add()
            .append(new KeyedCodec<>("TribulationShieldCharges", Codec.INTEGER),
                    (component, value) -> component.tribulationShieldCharges = value,
                    component -> component.tribulationShieldCharges)
            .add()
            .append(new KeyedCodec<>("ClearMindCharges", Codec.INTEGER),
                    (component, value) -> component.clearMindCharges = value,
                    component -> component.clearMindCharges)
            .add()
            .build();

    /**
     * Stored raw; only getActiveQiMultiplier applies the zero floor, so this may hold whatever a
     * caller set.
     */
    private float qiBuffMultiplier;
    /**
     * Expiry is exclusive: the buff counts only while now is strictly less than this, so the
     * default 0 is inactive for any non-negative now.
     */
    private long qiBuffExpiresAtMillis;
    private float ritualBuffMultiplier;
    private long ritualBuffExpiresAtMillis;
    private int tribulationShieldCharges;
    private int clearMindCharges;

    public static ComponentType<EntityStore, PillEffectComponent> getComponentType() {
        return Cultivation.get().getPillEffectComponentType();
    }

    /**
     * Defaults are neutral, with multipliers of 1.0 and zero expiries, so both getActive methods
     * return 1.0 until a buff is set.
     */
    public PillEffectComponent() {
        this.qiBuffMultiplier = 1.0f;
        this.qiBuffExpiresAtMillis = 0L;
        this.ritualBuffMultiplier = 1.0f;
        this.ritualBuffExpiresAtMillis = 0L;
        this.tribulationShieldCharges = 0;
        this.clearMindCharges = 0;
    }

    public PillEffectComponent(PillEffectComponent other) {
        this.qiBuffMultiplier = other.qiBuffMultiplier;
        this.qiBuffExpiresAtMillis = other.qiBuffExpiresAtMillis;
        this.ritualBuffMultiplier = other.ritualBuffMultiplier;
        this.ritualBuffExpiresAtMillis = other.ritualBuffExpiresAtMillis;
        this.tribulationShieldCharges = other.tribulationShieldCharges;
        this.clearMindCharges = other.clearMindCharges;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new PillEffectComponent(this);
    }

    public float getActiveQiMultiplier(long nowMillis) {
        // Example: expiry 5000 and multiplier 1.5 give 1.5 at now 4999 and 1.0 at now 5000; a
        // stored -0.2 reads as 0.0 while active.
        return nowMillis < qiBuffExpiresAtMillis ? Math.max(0.0f, qiBuffMultiplier) : 1.0f;
    }

    /**
     * Overwrites both fields, so a new buff replaces an active one rather than stacking, and it
     * can shorten the expiry.
     */
    public void setQiBuff(float multiplier, long expiresAtMillis) {
        this.qiBuffMultiplier = multiplier;
        this.qiBuffExpiresAtMillis = expiresAtMillis;
    }

    public float getActiveRitualMultiplier(long nowMillis) {
        // The floor here is 0.05 rather than the qi floor of 0, so a stored 0.0 reads as 0.05
        // while active.
        return nowMillis < ritualBuffExpiresAtMillis ? Math.max(0.05f, ritualBuffMultiplier) : 1.0f;
    }

    public void setRitualBuff(float multiplier, long expiresAtMillis) {
        this.ritualBuffMultiplier = multiplier;
        this.ritualBuffExpiresAtMillis = expiresAtMillis;
    }

    public int getTribulationShieldCharges() {
        return tribulationShieldCharges;
    }

    public void addTribulationShieldCharges(int amount, int cap) {
        // Clamps the sum into the range 0 to cap: with 2 charges, adding 3 under cap 4 leaves 4,
        // and adding -5 leaves 0.
        this.tribulationShieldCharges = Math.min(cap, Math.max(0, tribulationShieldCharges + amount));
    }

    public boolean consumeTribulationShieldCharge() {
        // At zero nothing changes and false is returned, so callers can test and spend in one
        // call.
        if (tribulationShieldCharges <= 0) {
            return false;
        }
        tribulationShieldCharges--;
        return true;
    }

    public int getClearMindCharges() {
        return clearMindCharges;
    }

    public void addClearMindCharges(int amount, int cap) {
        // Same clamping as the shield charges: 1 plus 1 under cap 1 stays 1.
        this.clearMindCharges = Math.min(cap, Math.max(0, clearMindCharges + amount));
    }

    public boolean consumeClearMindCharge() {
        if (clearMindCharges <= 0) {
            return false;
        }
        clearMindCharges--;
        return true;
    }
}
