/*
 * Defines nine skill tree branches, each tied to one stat and placed 40 degrees apart around a
 * circle. previous and next walk that ring in declaration order, wrapping at both ends.
 */
package plugin.siren.ECS.SkillTree;

/** Branches of the shared template tree, each with its primary stat and trunk angle. */
public enum SkillTreeBranch {
    /**
     * Angles step by 40, so the nine branches fill 360 degrees. Reordering the constants changes
     * which branches previous and next return.
     */
    VITALITY(SkillTreeStat.HEALTH, 0),
    RESILIENCE(SkillTreeStat.BREATH, 40),
    MIGHT(SkillTreeStat.DAMAGE_PERCENT, 80),
    WARDING(SkillTreeStat.DAMAGE_REDUCTION_PERCENT, 120),
    INSIGHT(SkillTreeStat.QI_GAIN_PERCENT, 160),
    HARMONY(SkillTreeStat.RITUAL_SPEED_PERCENT, 200),
    SWIFTNESS(SkillTreeStat.MOVE_SPEED_PERCENT, 240),
    ENDURANCE(SkillTreeStat.STAMINA, 280),
    SPIRIT(SkillTreeStat.MANA, 320);

    private final SkillTreeStat stat;
    private final int angleDegrees;

    SkillTreeBranch(SkillTreeStat stat, int angleDegrees) {
        this.stat = stat;
        this.angleDegrees = angleDegrees;
    }

    public SkillTreeStat getStat() {
        return stat;
    }

    public int getAngleDegrees() {
        return angleDegrees;
    }

    public SkillTreeBranch previous() {
        SkillTreeBranch[] values = values();
        // Adding the length keeps the index non-negative: VITALITY gives (0-1+9)%9 = 8, which is
        // SPIRIT.
        return values[(ordinal() - 1 + values.length) % values.length];
    }

    public SkillTreeBranch next() {
        SkillTreeBranch[] values = values();
        // SPIRIT wraps to (8+1)%9 = 0, which is VITALITY.
        return values[(ordinal() + 1) % values.length];
    }
}
