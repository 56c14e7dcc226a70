/*
 * Holds four timed technique buffs, each an expiry timestamp paired with a magnitude. The activate
 * methods overwrite both fields, and the is-active checks compare a caller-supplied now against
 * the expiry. The magnitude getters return the stored value whether or not the buff is active, so
 * callers check activity first. Qi Barrier is also a pool: absorbQiBarrier drains it, and
 * isQiBarrierActive also needs some of it left. Cloud Step and Qi Barrier have clear methods that
 * restore their default values.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

/**
 * Runtime state for cultivation technique buffs. Each buff is active while the
 * given time in millis is before its expiry timestamp.
 */
public class TechniqueBuffComponent implements Component<EntityStore> {

    // Iron Body: damage reduction.
    private long ironBodyExpiresAtMillis;
    private float ironBodyReductionPercent;

    // Qi Infusion: damage bonus.
    private long qiInfusionExpiresAtMillis;
    private float qiInfusionDamageBonusPercent;

    // Cloud Step: speed multiplier.
    private long cloudStepExpiresAtMillis;
    /**
     * Starts at a neutral 1.0, the same value clearCloudStep restores.
     */
    private float cloudStepSpeedMultiplier = 1.0f;

    // Qi Barrier: damage absorbing pool.
    private long qiBarrierExpiresAtMillis;
    private float qiBarrierRemaining;

    public static ComponentType<EntityStore, TechniqueBuffComponent> getComponentType() {
        return Cultivation.get().getTechniqueBuffComponentType();
    }

    /**
     * All expiries default to 0, so each buff is inactive for any non-negative now until it is
     * activated.
     */
    public TechniqueBuffComponent() {
    }

    public boolean isIronBodyActive(long nowMillis) {
        return nowMillis < ironBodyExpiresAtMillis;
    }

    public float getIronBodyReductionPercent() {
        return ironBodyReductionPercent;
    }

    /**
     * Replaces the current expiry and reduction, so a second activation neither stacks nor extends
     * the first.
     */
    public void activateIronBody(long expiresAtMillis, float reductionPercent) {
        this.ironBodyExpiresAtMillis = expiresAtMillis;
        this.ironBodyReductionPercent = reductionPercent;
    }

    public boolean isQiInfusionActive(long nowMillis) {
        return nowMillis < qiInfusionExpiresAtMillis;
    }

    public float getQiInfusionDamageBonusPercent() {
        return qiInfusionDamageBonusPercent;
    }

    public void activateQiInfusion(long expiresAtMillis, float damageBonusPercent) {
        this.qiInfusionExpiresAtMillis = expiresAtMillis;
        this.qiInfusionDamageBonusPercent = damageBonusPercent;
    }

    public long getCloudStepExpiresAtMillis() {
        return cloudStepExpiresAtMillis;
    }

    public boolean isCloudStepActive(long nowMillis) {
        return nowMillis < cloudStepExpiresAtMillis;
    }

    public float getCloudStepSpeedMultiplier() {
        return cloudStepSpeedMultiplier;
    }

    public void activateCloudStep(long expiresAtMillis, float speedMultiplier) {
        this.cloudStepExpiresAtMillis = expiresAtMillis;
        this.cloudStepSpeedMultiplier = speedMultiplier;
    }

    public void clearCloudStep() {
        // Resets to the defaults rather than only expiring, so getCloudStepSpeedMultiplier reads
        // 1.0 again.
        this.cloudStepExpiresAtMillis = 0L;
        this.cloudStepSpeedMultiplier = 1.0f;
    }

    public long getQiBarrierExpiresAtMillis() {
        return qiBarrierExpiresAtMillis;
    }

    public boolean isQiBarrierActive(long nowMillis) {
        // Both conditions matter: an unexpired barrier drained to 0 is inactive, and so is a full
        // one past its expiry.
        return nowMillis < qiBarrierExpiresAtMillis && qiBarrierRemaining > 0.0f;
    }

    public float getQiBarrierRemaining() {
        return qiBarrierRemaining;
    }

    public void activateQiBarrier(long expiresAtMillis, float amount) {
        this.qiBarrierExpiresAtMillis = expiresAtMillis;
        this.qiBarrierRemaining = amount;
    }

    /**
     * Drains the barrier by up to {@code amount} and returns how much was absorbed.
     */
    public float absorbQiBarrier(float amount) {
        // Example: with 30 remaining, absorbing 50 returns 30 and leaves 0, while absorbing 10
        // returns 10 and leaves 20. Expiry is not checked here, so callers test isQiBarrierActive
        // first.
        float absorbed = Math.min(qiBarrierRemaining, amount);
        qiBarrierRemaining -= absorbed;
        return absorbed;
    }

    public void clearQiBarrier() {
        // Zeroing both fields makes isQiBarrierActive false on either of its conditions.
        this.qiBarrierExpiresAtMillis = 0L;
        this.qiBarrierRemaining = 0.0f;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        // Copies all eight fields one by one.
        TechniqueBuffComponent copy = new TechniqueBuffComponent();
        copy.ironBodyExpiresAtMillis = ironBodyExpiresAtMillis;
        copy.ironBodyReductionPercent = ironBodyReductionPercent;
        copy.qiInfusionExpiresAtMillis = qiInfusionExpiresAtMillis;
        copy.qiInfusionDamageBonusPercent = qiInfusionDamageBonusPercent;
        copy.cloudStepExpiresAtMillis = cloudStepExpiresAtMillis;
        copy.cloudStepSpeedMultiplier = cloudStepSpeedMultiplier;
        copy.qiBarrierExpiresAtMillis = qiBarrierExpiresAtMillis;
        copy.qiBarrierRemaining = qiBarrierRemaining;
        return copy;
    }
}
