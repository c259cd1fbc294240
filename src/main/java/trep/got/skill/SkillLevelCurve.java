/*
 * An immutable curve that gives the experience needed to reach a level; the constructor rejects a
 * negative minimum, an inverted range, a negative base or an exponent below 1.
 */
package trep.got.skill;

public record SkillLevelCurve(int minLevel, int maxLevel, int baseExperience, double exponent) {
    public SkillLevelCurve {
        if (minLevel < 0) {
            throw new IllegalArgumentException("minLevel must be at least 0");
        }
        if (maxLevel < minLevel) {
            throw new IllegalArgumentException("maxLevel must be >= minLevel");
        }
        if (baseExperience < 0) {
            throw new IllegalArgumentException("Experience requirements must be non-negative");
        }
        if (exponent < 1.0) {
            throw new IllegalArgumentException("exponent must be at least 1.0");
        }
    }

    /**
     * Costs grow as baseExperience times (level minus minLevel) to the exponent and stop growing
     * at maxLevel. For example, minLevel 1, base 50 and exponent 2 make level 3 cost 50 * 2^2 =
     * 200, and any level past maxLevel costs the same as maxLevel.
     */
    public int experienceForLevel(int level) {
        if (level <= this.minLevel) {
            return 0;
        }

        int relativeLevel = Math.min(level, this.maxLevel) - this.minLevel;
        return (int) Math.round(this.baseExperience * Math.pow(relativeLevel, this.exponent));
    }
}
