package plugin.siren.ECS.SkillTree;

import java.util.List;

import javax.annotation.Nullable;

/** One purchasable node in the shared template tree. */
public record SkillNode(
        /** Stable id used in the prerequisite graph. e.g. "VITALITY_1" */
        String id,
        SkillTreeBranch branch,
        /** 1..8. */
        int tier,
        /** Effects when this node is unlocked. Most nodes have one; some have two — see
         * {@link SkillTreeRegistry} for details. */
        List<StatBonus> bonuses,
        /** Points required to purchase. */
        int pointCost,
        /** Angle offset from the per-branch trunk angle. */
        int angleOffsetDegrees,
        /** Single prerequisite — the parent node id, or null if this is the start-of-branch node. */
        @Nullable String prerequisiteId,
        /** Optional second prerequisite; only the tier-8 node uses it. */
        @Nullable String prerequisiteId2) {

    public record StatBonus(SkillTreeStat stat, float amount) {}
}
