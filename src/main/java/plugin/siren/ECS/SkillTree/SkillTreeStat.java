package plugin.siren.ECS.SkillTree;

/** Stats that skill-tree nodes can grant. */
public enum SkillTreeStat {
    HEALTH("server.cultivation.skilltree.stat.health"),
    MANA("server.cultivation.skilltree.stat.mana"),
    STAMINA("server.cultivation.skilltree.stat.stamina"),
    BREATH("server.cultivation.skilltree.stat.breath"),
    MOVE_SPEED_PERCENT("server.cultivation.skilltree.stat.moveSpeed"),
    DAMAGE_PERCENT("server.cultivation.skilltree.stat.damage"),
    QI_GAIN_PERCENT("server.cultivation.skilltree.stat.qiGain"),
    RITUAL_SPEED_PERCENT("server.cultivation.skilltree.stat.ritualSpeed"),
    DAMAGE_REDUCTION_PERCENT("server.cultivation.skilltree.stat.damageReduction"),

    /** Percent reduction of QI costs. */
    QI_COST_REDUCTION_PERCENT("server.cultivation.skilltree.stat.qiCostReduction"),

    /** Percent increase of LifeBound XP gain. */
    LIFEBOUND_XP_GAIN_PERCENT("server.cultivation.skilltree.stat.lifeBoundXpGain"),

    /** Flat bonus to the vein-drain radius. */
    VEIN_DRAIN_RADIUS("server.cultivation.skilltree.stat.veinDrainRadius");

    private final String translationKey;

    SkillTreeStat(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** Returns true for stats whose bonus is a percentage. Flat-value stats return false. */
    public boolean isPercent() {
        return this == MOVE_SPEED_PERCENT
                || this == DAMAGE_PERCENT
                || this == QI_GAIN_PERCENT
                || this == RITUAL_SPEED_PERCENT
                || this == DAMAGE_REDUCTION_PERCENT
                || this == QI_COST_REDUCTION_PERCENT
                || this == LIFEBOUND_XP_GAIN_PERCENT;
    }
}
