/*
 * Holds a single instance of each skill source and forwards the server's lifecycle, per-player
 * tick and food events to all of them in list order. Because the instances live for the whole run,
 * per-player state kept inside a source carries over between ticks.
 */
package trep.got.skill.source;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class GotSkillExperienceSources {
    private static final List<SkillExperienceSource> SOURCES = List.of(
            new HealthSkillExperienceSource(),
            new IntelligenceSkillExperienceSource(),
            new CharismaSkillExperienceSource(),
            new LuckSkillExperienceSource(),
            new TradingSkillExperienceSource(),
            new SmithingSkillExperienceSource(),
            new RidingSkillExperienceSource()
    );

    private GotSkillExperienceSources() {
    }

    /**
     * Each call registers the sources' event listeners again, so this must run only once.
     */
    public static void initialize() {
        for (SkillExperienceSource source : SOURCES) {
            source.register();
        }
    }

    public static void tick(class_3222 player) {
        for (SkillExperienceSource source : SOURCES) {
            source.tick(player);
        }
    }

    public static void onFoodConsumed(class_3222 player, class_1799 stack) {
        for (SkillExperienceSource source : SOURCES) {
            source.onFoodConsumed(player, stack);
        }
    }
}
