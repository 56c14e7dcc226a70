/*
 * Holds a skill tree's point balance, its point debt and the set of unlocked node ids, some of
 * which are also marked granted. Points come in through addPoints, which pays down debt first.
 * They go out through revokePoints, which turns any shortfall into debt, or through spendPoints
 * after a hasPoints check. Nodes unlocked through unlock or unlockGranted feed
 * clearPurchasedUnlocks, which keeps only granted entries on a respec. Both id sets are persisted
 * as comma-separated strings through private accessor pairs that CODEC calls.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

public class SkillTreeComponent implements Component<EntityStore> {

    /**
     * The node sets are not stored as collections: the codec goes through the private string
     * accessors, which join with commas on save and split on load.
     */
    public static final BuilderCodec<SkillTreeComponent> CODEC = BuilderCodec.builder(
                    SkillTreeComponent.class,
                    SkillTreeComponent::new
            )
            .append(new KeyedCodec<>("AvailablePoints", Codec.INTEGER),
                    (component, value) -> component.availablePoints = value,
                    component -> component.availablePoints)
            .add()
            .append(new KeyedCodec<>("PointDebt", Codec.INTEGER),
                    (component, value) -> component.pointDebt = value,
                    component -> component.pointDebt)
            .add()
            .append(new KeyedCodec<>("UnlockedNodes", Codec.STRING),
                    (component, value) -> component.setUnlockedNodesString(value),
                    component -> component.getUnlockedNodesString())
            .add()
            .append(new KeyedCodec<>("GrantedNodes", Codec.STRING),
                    (component, value) -> component.setGrantedNodesString(value),
                    component -> component.getGrantedNodesString())
            .add()
            .build();

    private int availablePoints;
    private int pointDebt;
    /**
     * LinkedHashSet keeps insertion order, so the joined string lists nodes in the order they were
     * unlocked, and a repeated unlock is ignored.
     */
    private final Set<String> unlockedNodeIds = new LinkedHashSet<>();
    private final Set<String> grantedNodeIds = new LinkedHashSet<>();

    public static ComponentType<EntityStore, SkillTreeComponent> getComponentType() {
        return Cultivation.get().getSkillTreeComponentType();
    }

    /**
     * pointDebt and both sets start at zero or empty from their field defaults.
     */
    public SkillTreeComponent() {
        this.availablePoints = 0;
    }

    /**
     * Elements are copied into this instance's own sets, so later unlocks on the clone do not
     * touch the original.
     */
    public SkillTreeComponent(SkillTreeComponent other) {
        this.availablePoints = other.availablePoints;
        this.pointDebt = other.pointDebt;
        this.unlockedNodeIds.addAll(other.unlockedNodeIds);
        this.grantedNodeIds.addAll(other.grantedNodeIds);
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new SkillTreeComponent(this);
    }

    public int getAvailablePoints() {
        return availablePoints;
    }

    /**
     * Adds (or, with a negative amount, removes) points to the spendable balance.
     * A positive amount first settles outstanding {@link #pointDebt}; only the
     * remainder reaches the balance. Negative amounts only adjust the balance,
     * never below zero.
     */
    public void addPoints(int amount) {
        if (amount <= 0) {
            this.availablePoints = Math.max(0, this.availablePoints + amount);
            return;
        }
        // Example: debt 3 and amount 5 give paid 3, debt 0 and a balance increase of 2; debt 7 and
        // amount 5 leave debt 2 and the balance unchanged.
        int paid = Math.min(pointDebt, amount);
        this.pointDebt -= paid;
        this.availablePoints = Math.max(0, this.availablePoints + (amount - paid));
    }

    /**
     * Deducts points, capped at {@link #availablePoints}: the overdrawn remainder
     * becomes {@link #pointDebt}.
     */
    public void revokePoints(int amount) {
        if (amount <= 0) {
            return;
        }
        // Example: a balance of 2 and an amount of 5 leave the balance at 0 and add 3 to the debt.
        int fromBalance = Math.min(availablePoints, amount);
        this.availablePoints -= fromBalance;
        this.pointDebt += amount - fromBalance;
    }

    public int getPointDebt() {
        return pointDebt;
    }

    public boolean hasPoints(int cost) {
        // A cost of 0 or less is always affordable.
        return availablePoints >= cost;
    }

    public void spendPoints(int cost) {
        // Clamps at zero and never creates debt, unlike revokePoints, so an unchecked overspend
        // just empties the balance.
        this.availablePoints = Math.max(0, this.availablePoints - cost);
    }

    public boolean isUnlocked(String nodeId) {
        return unlockedNodeIds.contains(nodeId);
    }

    public void unlock(String nodeId) {
        unlockedNodeIds.add(nodeId);
    }

    /**
     * Marks a node as unlocked AND granted. Granted unlocks persist across
     * {@link #clearPurchasedUnlocks}.
     */
    public void unlockGranted(String nodeId) {
        unlockedNodeIds.add(nodeId);
        grantedNodeIds.add(nodeId);
    }

    public boolean isGranted(String nodeId) {
        return grantedNodeIds.contains(nodeId);
    }

    /**
     * Respec support: drops every purchased unlock, keeping only granted nodes.
     */
    public void clearPurchasedUnlocks() {
        // retainAll keeps only the intersection, so a granted id that is not already in the
        // unlocked set is not added back by this call.
        unlockedNodeIds.retainAll(grantedNodeIds);
    }

    public Set<String> getUnlockedNodeIds() {
        // Returns the live set, not a copy, so changes made through it alter this component.
        return unlockedNodeIds;
    }

    private String getUnlockedNodesString() {
        return String.join(",", unlockedNodeIds);
    }

    private void setUnlockedNodesString(@Nullable String value) {
        setDelimited(unlockedNodeIds, value);
    }

    private String getGrantedNodesString() {
        return String.join(",", grantedNodeIds);
    }

    private void setGrantedNodesString(@Nullable String value) {
        setDelimited(grantedNodeIds, value);
    }

    private static void setDelimited(Set<String> target, @Nullable String value) {
        // Clearing first makes a decode replace the set instead of merging into it, and null or
        // blank input leaves the set empty.
        target.clear();
        if (value == null || value.isBlank()) {
            return;
        }
        for (String id : value.split(",")) {
            // Entries are trimmed and empty ones skipped, so "a, ,b," loads as a and b.
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) {
                target.add(trimmed);
            }
        }
    }
}
