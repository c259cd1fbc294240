package trep.got.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.kingdom.KingdomsPlay;

class SkillExperienceTest {
    @Test
    void recoveringFromNearDeathTrainsHealth() {
        class_3222 brienne = KingdomsPlay.other("Brienne");
        SkillAttributeState health = ((PlayerSkillHolder) brienne).got$getSkillProfile().get(SkillAttributeType.HEALTH);
        int points = health.getPoints();
        int level = health.getLevel();
        brienne.method_6033(3.0F);
        KingdomsPlay.host().tick();
        assertEquals(points, health.getPoints());
        brienne.method_6033(brienne.method_6063());
        KingdomsPlay.host().tick();
        // 17 missing health pays 136 experience: levels 1 to 3 of the curve (10, 28, 52), 46 left over.
        assertEquals(points + 3, health.getPoints());
        assertEquals(level + 3, health.getLevel());
        assertEquals(46, health.getExperience());
        KingdomsPlay.host().tick();
        assertEquals(points + 3, health.getPoints());
    }
}
