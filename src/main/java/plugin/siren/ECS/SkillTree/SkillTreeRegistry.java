package plugin.siren.ECS.SkillTree;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/** Static registry of the shared template skill tree. 13 nodes per branch (4 trunk tiers
 * + 2 tier-5 forks + 2 tier-6 hybrids + 4 tier-7 stems + 1 tier-8 specialty node),
 * 117 total. */
public final class SkillTreeRegistry {
    /** Per-tier flat amounts (used by Health / Mana / Stamina / Breath). */
    private static final float[] FLAT_TIER_AMOUNTS = new float[] { 10f, 20f, 35f, 55f };

    /** Per-tier percent amounts (used by stats whose effect is multiplicative). Step 1.67× → 1.6× → 1.5×. */
    private static final float[] PERCENT_TIER_AMOUNTS = new float[] { 3f, 5f, 8f, 12f };

    /** Insight's QI_GAIN_PERCENT gets a slight boost relative to the other percent stats. */
    private static final float[] INSIGHT_TIER_AMOUNTS = new float[] { 4f, 7f, 10f, 14f };

    /** Points to purchase each trunk tier. */
    private static final int[] TIER_COSTS = new int[] { 1, 1, 1, 1 };

    /** Fork hybrid node angle offset (degrees) — tier 5. */
    public static final int FORK_ANGLE_OFFSET = 10;
    /** Tier-7 sub-offset (degrees), applied on either side of the tier-6 parent's angle. */
    public static final int TIER7_SUB_OFFSET = 5;

    // Hybrid layer tiers and their point costs.
    public static final int FORK_TIER = 5;        // first hybrid layer (2 nodes per branch)
    public static final int TIER6_TIER = 6;       // second hybrid layer (2 hybrid nodes per branch)
    public static final int TIER7_TIER = 7;       // stem-leaf layer (4 leaves per branch, 2 under each tier-6)
    public static final int TIER8_TIER = 8;       // single dead-end specialty node per branch

    private static final int FORK_COST = 2;
    private static final int TIER6_COST = 2;
    private static final int TIER7_COST = 3;
    private static final int TIER8_COST = 4;

    /** Per-branch tier-8 (dead-end) specialty stat. Indexed by branch ordinal mod 3. */
    private static final SkillTreeStat[] TIER8_STATS = new SkillTreeStat[] {
            SkillTreeStat.QI_COST_REDUCTION_PERCENT,
            SkillTreeStat.LIFEBOUND_XP_GAIN_PERCENT,
            SkillTreeStat.VEIN_DRAIN_RADIUS
    };
    /** Per-stat amounts for the dead-end tier 8. */
    private static final float TIER8_QI_COST_REDUCTION_AMOUNT = 8f;
    private static final float TIER8_LIFEBOUND_XP_AMOUNT = 25f;
    private static final float TIER8_VEIN_RADIUS_AMOUNT = 1f;

    /** Hybrid amounts (tier 5): primary for the branch's own stat, secondary for the neighbor's. */
    private static final float FORK_PRIMARY_FLAT = 55f;
    private static final float FORK_PRIMARY_PERCENT = 7f;
    private static final float FORK_SECONDARY_FLAT = 30f;
    private static final float FORK_SECONDARY_PERCENT = 4f;

    /** Second hybrid layer (tier 6) amounts. */
    private static final float TIER6_PRIMARY_FLAT = 80f;
    private static final float TIER6_PRIMARY_PERCENT = 10f;
    private static final float TIER6_SECONDARY_FLAT = 45f;
    private static final float TIER6_SECONDARY_PERCENT = 6f;

    /** Tier-7 stem amounts (per node, four per branch). */
    private static final float TIER7_PRIMARY_FLAT = 110f;
    private static final float TIER7_PRIMARY_PERCENT = 12f;
    private static final float TIER7_SECONDARY_FLAT = 60f;
    private static final float TIER7_SECONDARY_PERCENT = 7f;

    private static final List<SkillNode> NODES;

    static {
        List<SkillNode> all = new ArrayList<>();
        all.addAll(branch(SkillTreeBranch.VITALITY, FLAT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.RESILIENCE, FLAT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.MIGHT, PERCENT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.WARDING, PERCENT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.INSIGHT, INSIGHT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.HARMONY, PERCENT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.SWIFTNESS, PERCENT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.ENDURANCE, FLAT_TIER_AMOUNTS));
        all.addAll(branch(SkillTreeBranch.SPIRIT, FLAT_TIER_AMOUNTS));
        // The copy is unmodifiable, so all() can return NODES itself without callers being able to
        // change the shared tree.
        NODES = List.copyOf(all);
    }

    private SkillTreeRegistry() {
    }

    private static List<SkillNode> branch(SkillTreeBranch branch, float[] tierAmounts) {
        List<SkillNode> nodes = new ArrayList<>();
        String previousId = null;
        // Tiers 1..4 are linear spine nodes.
        for (int i = 0; i < tierAmounts.length; i++) {
            int tier = i + 1;
            String id = nodeId(branch, tier);
            nodes.add(new SkillNode(
                    id,
                    branch,
                    tier,
                    List.of(new SkillNode.StatBonus(branch.getStat(), tierAmounts[i])),
                    TIER_COSTS[i],
                    0,
                    previousId,
                    null));
            // Each trunk node requires the one before it. Tier 1 keeps a null prerequisite and is
            // the branch's entry point.
            previousId = id;
        }

        // Tier-5 hybrid pair extends from the tier-4 trunk node, one toward each
        // neighboring branch (A toward the previous branch, B toward the next).
        String tier4Id = nodeId(branch, 4);
        // Fork A uses the previous branch's stat at -10 degrees and fork B the next branch's at
        // +10. The own-stat bonus is listed first and the neighbor's second.
        SkillNode forkA = buildFork(branch, branch.previous(), "A", -FORK_ANGLE_OFFSET,
                tier4Id);
        SkillNode forkB = buildFork(branch, branch.next(), "B", FORK_ANGLE_OFFSET,
                tier4Id);
        nodes.add(forkA);
        nodes.add(forkB);

        // Tier-6 hybrid children: one under each tier-5 fork, keeping its angle offset.
        SkillNode tier6A = buildHybridChild(branch, forkA, TIER6_TIER, "A", TIER6_COST,
                TIER6_PRIMARY_FLAT, TIER6_PRIMARY_PERCENT,
                TIER6_SECONDARY_FLAT, TIER6_SECONDARY_PERCENT, forkA.angleOffsetDegrees());
        SkillNode tier6B = buildHybridChild(branch, forkB, TIER6_TIER, "B", TIER6_COST,
                TIER6_PRIMARY_FLAT, TIER6_PRIMARY_PERCENT,
                TIER6_SECONDARY_FLAT, TIER6_SECONDARY_PERCENT, forkB.angleOffsetDegrees());
        nodes.add(tier6A);
        nodes.add(tier6B);

        // Tier-7 stems: each tier-6 hybrid node hosts 2 stems — left at -TIER7_SUB_OFFSET
        // and right at +TIER7_SUB_OFFSET around the parent's already-offset angle.
        nodes.add(buildHybridChild(branch, tier6A, TIER7_TIER, "A1", TIER7_COST,
                TIER7_PRIMARY_FLAT, TIER7_PRIMARY_PERCENT,
                TIER7_SECONDARY_FLAT, TIER7_SECONDARY_PERCENT,
                tier6A.angleOffsetDegrees() - TIER7_SUB_OFFSET));
        // With FORK_ANGLE_OFFSET 10 and TIER7_SUB_OFFSET 5, the stems sit at -15 (A1), -5 (A2), +5
        // (B1) and +15 (B2). Tier 8 requires the inner pair, A2 and B1, by id, so renaming these
        // paths means changing its prerequisites too.
        nodes.add(buildHybridChild(branch, tier6A, TIER7_TIER, "A2", TIER7_COST,
                TIER7_PRIMARY_FLAT, TIER7_PRIMARY_PERCENT,
                TIER7_SECONDARY_FLAT, TIER7_SECONDARY_PERCENT,
                tier6A.angleOffsetDegrees() + TIER7_SUB_OFFSET));
        nodes.add(buildHybridChild(branch, tier6B, TIER7_TIER, "B1", TIER7_COST,
                TIER7_PRIMARY_FLAT, TIER7_PRIMARY_PERCENT,
                TIER7_SECONDARY_FLAT, TIER7_SECONDARY_PERCENT,
                tier6B.angleOffsetDegrees() - TIER7_SUB_OFFSET));
        nodes.add(buildHybridChild(branch, tier6B, TIER7_TIER, "B2", TIER7_COST,
                TIER7_PRIMARY_FLAT, TIER7_PRIMARY_PERCENT,
                TIER7_SECONDARY_FLAT, TIER7_SECONDARY_PERCENT,
                tier6B.angleOffsetDegrees() + TIER7_SUB_OFFSET));

        // Tier-8 specialty stat rotates with the branch ordinal.
        SkillTreeStat tier8Stat = TIER8_STATS[branch.ordinal() % TIER8_STATS.length];
        // The rotation uses the enum ordinal, not the order branches are built in the static
        // block. Ordinals 0, 3 and 6 get QI cost reduction, and so on. The default only applies if
        // a stat without its own case is added to TIER8_STATS.
        float tier8Amount = switch (tier8Stat) {
            case QI_COST_REDUCTION_PERCENT -> TIER8_QI_COST_REDUCTION_AMOUNT;
            case LIFEBOUND_XP_GAIN_PERCENT -> TIER8_LIFEBOUND_XP_AMOUNT;
            case VEIN_DRAIN_RADIUS -> TIER8_VEIN_RADIUS_AMOUNT;
            default -> 1f;
        };
        // Tier 8 is a single per-branch specialty node on the trunk angle, gated on both
        // inner tier-7 stems (A2 + B1).
        nodes.add(new SkillNode(
                nodeId(branch, TIER8_TIER),
                branch,
                TIER8_TIER,
                List.of(new SkillNode.StatBonus(tier8Stat, tier8Amount)),
                TIER8_COST,
                0,
                forkNodeId(branch, TIER7_TIER, "A2"),
                forkNodeId(branch, TIER7_TIER, "B1")));

        return nodes;
    }

    private static SkillNode buildFork(SkillTreeBranch branch, SkillTreeBranch neighbor,
            String side, int angleOffset, String prerequisiteId) {
        List<SkillNode.StatBonus> bonuses = List.of(
                new SkillNode.StatBonus(branch.getStat(),
                        amountFor(branch.getStat(), FORK_PRIMARY_FLAT, FORK_PRIMARY_PERCENT)),
                new SkillNode.StatBonus(neighbor.getStat(),
                        amountFor(neighbor.getStat(), FORK_SECONDARY_FLAT, FORK_SECONDARY_PERCENT)));
        return new SkillNode(
                forkNodeId(branch, FORK_TIER, side),
                branch,
                FORK_TIER,
                bonuses,
                FORK_COST,
                angleOffset,
                prerequisiteId,
                null);
    }

    /** Build a hybrid child node (tier 6 or 7) that inherits the parent's per-stat structure
     * but scales each stat to either the primary or secondary amount based on which branch the
     * stat belongs to. Used for both tier-6 hybrid pairs and the tier-7 stems. */
    private static SkillNode buildHybridChild(SkillTreeBranch branch, SkillNode parent, int tier, String path,
            int pointCost, float primaryFlat, float primaryPercent,
            float secondaryFlat, float secondaryPercent, int angleOffset) {
        List<SkillNode.StatBonus> bonuses = new ArrayList<>();
        // The child copies the parent's stats in the same order but replaces each amount rather
        // than adding to it. A tier-6 or tier-7 node therefore always carries the same two stats
        // as its tier-5 fork.
        for (SkillNode.StatBonus parentBonus : parent.bonuses()) {
            // A bonus counts as primary only when its stat equals this branch's own stat. Every
            // other stat gets the secondary amount.
            boolean isPrimary = parentBonus.stat() == branch.getStat();
            float amount = isPrimary
                    ? amountFor(parentBonus.stat(), primaryFlat, primaryPercent)
                    : amountFor(parentBonus.stat(), secondaryFlat, secondaryPercent);
            bonuses.add(new SkillNode.StatBonus(parentBonus.stat(), amount));
        }
        return new SkillNode(
                forkNodeId(branch, tier, path),
                branch,
                tier,
                List.copyOf(bonuses),
                pointCost,
                angleOffset,
                parent.id(),
                null);
    }

    private static float amountFor(SkillTreeStat stat, float flatAmount, float percentAmount) {
        // The flat or percent choice follows the stat itself, not the tier array its branch was
        // built with. For example, a flat branch's fork still gets 4 for a percent neighbor stat.
        return stat.isPercent() ? percentAmount : flatAmount;
    }

    /** Returns the canonical id for a non-fork node (trunk or tier 8) at the given (branch, tier). */
    public static String nodeId(SkillTreeBranch branch, int tier) {
        // Ids look like VITALITY_4 for the trunk or VITALITY_8 for the specialty node. Fork ids
        // add the path, as in VITALITY_5A or VITALITY_7B2.
        return branch.name() + "_" + tier;
    }

    /** Returns the canonical id for a specific fork node. `path` is e.g. "A", "B", "A1" or "B2". */
    public static String forkNodeId(SkillTreeBranch branch, int tier, String path) {
        return branch.name() + "_" + tier + path;
    }

    public static List<SkillNode> all() {
        return NODES;
    }

    @Nullable
    public static SkillNode get(@Nullable String id) {
        // Null is expected here, since tier-1 nodes have no prerequisite and only tier 8 has a
        // second one. An id that is not in the tree also returns null.
        if (id == null)
            return null;
        // This is a linear scan over all nodes, in registry order.
        for (SkillNode node : NODES) {
            if (node.id().equals(id))
                return node;
        }
        return null;
    }

    @Nullable
    public static SkillNode getPrerequisite(SkillNode node) {
        return get(node.prerequisiteId());
    }

    @Nullable
    public static SkillNode getSecondPrerequisite(SkillNode node) {
        return get(node.prerequisiteId2());
    }

    public static List<SkillNode> forBranch(SkillTreeBranch branch) {
        // Returns a new mutable list on each call, in build order: trunk 1 to 4, forks A and B,
        // tier 6 A and B, stems A1, A2, B1, B2, then tier 8.
        List<SkillNode> result = new ArrayList<>();
        for (SkillNode node : NODES) {
            if (node.branch() == branch)
                result.add(node);
        }
        return result;
    }

    /** Total points required to purchase every node in the tree.
     * Per branch: trunk (1+1+1+1=4) + tier 5 forks (4) + tier 6 children (4) + tier 7 stems (12)
     * + tier 8 node (4) = 28, times the number of branches. */
    public static int totalPointsToMax() {
        // This is computed from the cost constants, not from NODES, so it must be kept in step
        // with the node counts in branch(). It also assumes every SkillTreeBranch constant is
        // built in the static block. Per branch it is 4 + 2*2 + 2*2 + 4*3 + 4 = 28.
        int total = 0;
        for (int cost : TIER_COSTS)
            total += cost;
        total += FORK_COST * 2; // two hybrid pivots
        total += TIER6_COST * 2; // two tier-6 hybrid nodes (one under each pivot)
        total += TIER7_COST * 4; // four tier-7 stem leaves (two under each tier-6 hybrid)
        total += TIER8_COST; // single tier-8 dead-end node
        return total * SkillTreeBranch.values().length;
    }
}
