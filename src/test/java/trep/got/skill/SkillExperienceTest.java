package trep.got.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.KingdomsPlay.OtherPlayer;
import trep.got.registry.GotItems;

class SkillExperienceTest {
    @Test
    void recoveringFromNearDeathTrainsHealth() {
        OtherPlayer brienne = KingdomsPlay.other("Brienne");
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

    @Test
    void aFirstDrinkOfANewBrewFromTheHandTrainsHealth() {
        OtherPlayer pie = KingdomsPlay.other("Hot Pie");
        SkillAttributeState health = ((PlayerSkillHolder) pie).got$getSkillProfile().get(SkillAttributeType.HEALTH);
        int level = health.getLevel();
        pie.method_5673(class_1304.field_6173, new class_1799(GotItems.BEER));
        GotItems.BEER.method_7836(pie.method_51469(), pie, class_1268.field_5808);
        for (int i = 0; i < 40 && pie.method_6115(); i++) {
            KingdomsPlay.host().tick();
        }
        // A food not eaten before pays 10 experience: the first level of the curve.
        assertEquals(GotItems.EMPTY_CUP, pie.method_6047().method_7909());
        assertEquals(level + 1, health.getLevel());
    }
}
