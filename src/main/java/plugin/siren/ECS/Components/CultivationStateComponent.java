/*
 * Holds one entity's cultivation state as an ECS component. It covers meditation and its anchor
 * point, and three timed attempts (breakthrough, advancement, refinement), each an attempting flag
 * plus accumulated seconds. It also keeps markers for the last vein tier and weather element
 * notified, a heart-devil composure pool, and a pending tribulation reward. Callers start or flag
 * an attempt, feed elapsed seconds through the add methods, and judge completion themselves before
 * calling the matching reset. Resetting a breakthrough or an advancement also empties the
 * composure, so both attempts share that one pool.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

public class CultivationStateComponent implements Component<EntityStore> {

    private boolean meditating;
    /**
     * Defaults to 0,0,0 until setAnchor is called; nothing in this class links the anchor to the
     * meditating flag.
     */
    private double anchorX, anchorY, anchorZ;
    /**
     * Setting this flag true does not zero the progress seconds, so only the reset method
     * guarantees a fresh count.
     */
    private boolean breakthroughAttempting;
    /**
     * Grows only through addBreakthroughProgress and has no cap here; any completion threshold is
     * compared by the caller.
     */
    private float breakthroughProgressSeconds;
    private boolean advancementAttempting;
    private float advancementProgressSeconds;
    /** Active refinement attempt: element name and target tier. */
    private boolean refinementAttempting;
    private float refinementProgressSeconds;
    /**
     * Kept non-null: the constructor, startRefinement and resetRefinementProgress all turn null
     * into "".
     */
    private String refinementElement = "";
    /**
     * Reads 0 whenever no refinement is active.
     */
    private int refinementTargetTier;

    /**
     * Starts at -1 so that any real tier, including 0, counts as different from what was last
     * notified.
     */
    private int lastNotifiedVeinTier;
    /** Heart-devil composure: set when first armed, drained by
     *  {@link #drainHeartDevilComposure}, cleared when a breakthrough or
     *  advancement attempt resets. Not persisted. */
    private float heartDevilComposure;
    /**
     * Kept apart from the value because composure can be drained to 0 while still armed; without
     * this flag a later arm call would refill it.
     */
    private boolean heartDevilComposureArmed;
    /** Element of the weather last notified to this player ({@code ""} when none). */
    private String lastNotifiedWeatherElement = "";
    /** A tribulation reward waiting to be granted. Not persisted. */
    private boolean tribulationRewardPending;
    /**
     * Only meaningful while tribulationRewardPending is true, and it is cleared together with that
     * flag.
     */
    private boolean tribulationRewardBreakthrough;

    public static ComponentType<EntityStore, CultivationStateComponent> getComponentType() {
        // Looks the type up through the plugin instance on each call, so it depends on
        // Cultivation.get() returning a plugin whose type has been registered.
        return Cultivation.get().getCultivationStateComponentType();
    }

    public CultivationStateComponent() {
        this.meditating = false;
        this.anchorX = 0;
        this.anchorY = 0;
        this.anchorZ = 0;
        this.breakthroughAttempting = false;
        this.breakthroughProgressSeconds = 0f;
        this.advancementAttempting = false;
        this.advancementProgressSeconds = 0f;
        this.refinementAttempting = false;
        this.refinementProgressSeconds = 0f;
        this.refinementElement = "";
        this.refinementTargetTier = 0;

        this.lastNotifiedVeinTier = -1;
        this.heartDevilComposure = 0f;
        this.heartDevilComposureArmed = false;
        this.lastNotifiedWeatherElement = "";
        this.tribulationRewardPending = false;
        this.tribulationRewardBreakthrough = false;
    }

    /**
     * Copies every field one by one, and clone relies on it, so a new field must be added here or
     * clones will silently reset it to its default; the String fields are immutable and safe to
     * share.
     */
    public CultivationStateComponent(CultivationStateComponent other) {
        this.meditating = other.meditating;
        this.anchorX = other.anchorX;
        this.anchorY = other.anchorY;
        this.anchorZ = other.anchorZ;
        this.breakthroughAttempting = other.breakthroughAttempting;
        this.breakthroughProgressSeconds = other.breakthroughProgressSeconds;
        this.advancementAttempting = other.advancementAttempting;
        this.advancementProgressSeconds = other.advancementProgressSeconds;
        this.refinementAttempting = other.refinementAttempting;
        this.refinementProgressSeconds = other.refinementProgressSeconds;
        this.refinementElement = other.refinementElement;
        this.refinementTargetTier = other.refinementTargetTier;

        this.lastNotifiedVeinTier = other.lastNotifiedVeinTier;
        this.heartDevilComposure = other.heartDevilComposure;
        this.heartDevilComposureArmed = other.heartDevilComposureArmed;
        this.lastNotifiedWeatherElement = other.lastNotifiedWeatherElement;
        this.tribulationRewardPending = other.tribulationRewardPending;
        this.tribulationRewardBreakthrough = other.tribulationRewardBreakthrough;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new CultivationStateComponent(this);
    }

    public boolean isMeditating() {
        return this.meditating;
    }

    public void setMeditating(boolean meditating) {
        this.meditating = meditating;
    }

    /**
     * Stores the coordinates as given, with no validation or rounding.
     */
    public void setAnchor(double x, double y, double z) {
        this.anchorX = x;
        this.anchorY = y;
        this.anchorZ = z;
    }

    public double getAnchorX() {
        return this.anchorX;
    }

    public double getAnchorY() {
        return this.anchorY;
    }

    public double getAnchorZ() {
        return this.anchorZ;
    }

    public int getLastNotifiedVeinTier() {
        return this.lastNotifiedVeinTier;
    }

    public void setLastNotifiedVeinTier(int tier) {
        this.lastNotifiedVeinTier = tier;
    }

    /** Element name of the weather last notified to this player, or
     *  {@code ""} when none. */
    public String getLastNotifiedWeatherElement() {
        return this.lastNotifiedWeatherElement;
    }

    public void setLastNotifiedWeatherElement(String element) {
        // Mapping null to "" keeps the getter non-null, so callers can compare against "" without
        // a null check.
        this.lastNotifiedWeatherElement = element == null ? "" : element;
    }

    public boolean isBreakthroughAttempting() {
        return this.breakthroughAttempting;
    }

    public void setBreakthroughAttempting(boolean breakthroughAttempting) {
        this.breakthroughAttempting = breakthroughAttempting;
    }

    public float getBreakthroughProgressSeconds() {
        return this.breakthroughProgressSeconds;
    }

    /**
     * Adds without clamping, so a negative argument lowers the total; for example, two ticks of
     * 0.5f give 1.0f.
     */
    public void addBreakthroughProgress(float seconds) {
        this.breakthroughProgressSeconds += seconds;
    }

    public void resetBreakthroughProgress() {
        this.breakthroughAttempting = false;
        this.breakthroughProgressSeconds = 0f;
        // Ending the attempt also disarms its composure.
        disarmHeartDevilComposure();
    }

    public boolean isAdvancementAttempting() {
        return this.advancementAttempting;
    }

    public void setAdvancementAttempting(boolean advancementAttempting) {
        this.advancementAttempting = advancementAttempting;
    }

    public float getAdvancementProgressSeconds() {
        return this.advancementProgressSeconds;
    }

    public void addAdvancementProgress(float seconds) {
        this.advancementProgressSeconds += seconds;
    }

    /**
     * Does not touch the breakthrough attempt, but it does disarm the same shared composure pool.
     */
    public void resetAdvancementProgress() {
        this.advancementAttempting = false;
        this.advancementProgressSeconds = 0f;
        // Same as the breakthrough: ending the attempt disarms its composure.
        disarmHeartDevilComposure();
    }

    /** Begins a refinement attempt for the given element toward the given tier. */
    public void startRefinement(String elementName, int targetTier) {
        // Restarts progress at 0 even when an attempt is already running, so calling it again
        // discards the earlier progress.
        this.refinementAttempting = true;
        this.refinementProgressSeconds = 0f;
        this.refinementElement = elementName == null ? "" : elementName;
        this.refinementTargetTier = targetTier;
    }

    public boolean isRefinementAttempting() {
        return this.refinementAttempting;
    }

    public float getRefinementProgressSeconds() {
        return this.refinementProgressSeconds;
    }

    public void addRefinementProgress(float seconds) {
        this.refinementProgressSeconds += seconds;
    }

    /** Element name of the active attempt ("" when idle). */
    public String getRefinementElement() {
        return this.refinementElement;
    }

    public int getRefinementTargetTier() {
        return this.refinementTargetTier;
    }

    /** Clears the refinement attempt (idempotent). */
    public void resetRefinementProgress() {
        // Unlike the other two resets, this one leaves the heart-devil composure armed.
        this.refinementAttempting = false;
        this.refinementProgressSeconds = 0f;
        this.refinementElement = "";
        this.refinementTargetTier = 0;
    }

    /** Marks a tribulation reward as pending. A later call overwrites the
     *  earlier one. */
    public void markTribulationRewardPending(boolean breakthrough) {
        this.tribulationRewardPending = true;
        this.tribulationRewardBreakthrough = breakthrough;
    }

    public boolean isTribulationRewardPending() {
        return this.tribulationRewardPending;
    }

    public boolean isTribulationRewardBreakthrough() {
        return this.tribulationRewardBreakthrough;
    }

    /** Clears the pending reward. */
    public void clearTribulationRewardPending() {
        this.tribulationRewardPending = false;
        this.tribulationRewardBreakthrough = false;
    }

    /** Arms the heart-devil composure with the given value on first call and
     *  returns the composure currently held. */
    public float armHeartDevilComposure(float initial) {
        // Example: arm(10) returns 10, drain(4) leaves 6, and arm(10) again returns 6 because the
        // pool is already armed. Only after a breakthrough or advancement reset does arm(10) give
        // 10 again.
        if (!this.heartDevilComposureArmed) {
            this.heartDevilComposure = initial;
            this.heartDevilComposureArmed = true;
        }
        return this.heartDevilComposure;
    }

    /** Drains the composure, floored at zero; returns what remains. */
    public float drainHeartDevilComposure(float amount) {
        // Does not check the armed flag; while disarmed the value is 0, so any positive drain
        // leaves 0. Example: composure 3 with drain(5) gives max(0, -2) = 0.
        this.heartDevilComposure = Math.max(0f, this.heartDevilComposure - amount);
        return this.heartDevilComposure;
    }

    public boolean isHeartDevilComposureArmed() {
        return this.heartDevilComposureArmed;
    }

    public float getHeartDevilComposure() {
        return this.heartDevilComposure;
    }

    /**
     * Called only from resetBreakthroughProgress and resetAdvancementProgress, and it clears both
     * the flag and the value so that the next arm call applies its initial amount.
     */
    private void disarmHeartDevilComposure() {
        this.heartDevilComposureArmed = false;
        this.heartDevilComposure = 0f;
    }
}
