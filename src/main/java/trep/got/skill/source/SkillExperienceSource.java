/*
 * Hook contract for skill sources: type is required, and the lifecycle, tick and food hooks
 * default to no-ops so a source overrides only what it reacts to.
 */
package trep.got.skill.source;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import trep.got.skill.SkillAttributeType;

public interface SkillExperienceSource {
    SkillAttributeType type();

    default void register() {
    }

    default void tick(class_3222 player) {
    }

    default void onFoodConsumed(class_3222 player, class_1799 stack) {
    }
}
