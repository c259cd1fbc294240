package trep.got.skill.source;

import trep.got.skill.SkillAttributeType;

/**
 * Puts intelligence in the shared source list with only its type and the default no-op hooks.
 */
public final class IntelligenceSkillExperienceSource implements SkillExperienceSource {
    @Override
    public SkillAttributeType type() {
        return SkillAttributeType.INTELLIGENCE;
    }
}
