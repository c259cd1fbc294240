/*
 * Tests how the health skill gains experience. Recovering from near death pays experience once, by
 * the amount of health regained. Dying and coming back at full health pays nothing. Sprinting with
 * the movement keys held pays some experience. The first two tests use separate extra players and
 * compare points, level and experience before and after. The third holds two client key bindings
 * through ticks and releases them in finally.
 */
package trep.got.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_315;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.kingdom.KingdomsPlay;

class SkillExperienceTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    @Test
    void recoveringFromNearDeathTrainsHealth() {
        class_3222 brienne = KingdomsPlay.other("Brienne");
        SkillAttributeState health = ((PlayerSkillHolder) brienne).got$getSkillProfile().get(SkillAttributeType.HEALTH);
        int points = health.getPoints();
        int level = health.getLevel();
        // Dropping to 3 health pays nothing by itself; only the recovery below counts.
        brienne.method_6033(3.0F);
        KingdomsPlay.host().tick();
        assertEquals(points, health.getPoints());
        brienne.method_6033(brienne.method_6063());
        KingdomsPlay.host().tick();
        // 17 missing health pays 136 experience: levels 1 to 3 of the curve (10, 28, 52), 46 left over.
        assertEquals(points + 3, health.getPoints());
        assertEquals(level + 3, health.getLevel());
        assertEquals(46, health.getExperience());
        // A further tick at full health pays no more, so a recovery is counted once.
        KingdomsPlay.host().tick();
        assertEquals(points + 3, health.getPoints());
    }

    @Test
    void dyingDoesNotTrainHealth() {
        class_3222 jaime = KingdomsPlay.other("Jaime");
        SkillAttributeState health = ((PlayerSkillHolder) jaime).got$getSkillProfile().get(SkillAttributeType.HEALTH);
        int points = health.getPoints();
        int experience = health.getExperience();
        // Zero health kills him, so the return to full health on the next step follows a death
        // rather than a recovery.
        jaime.method_6033(0.0F);
        KingdomsPlay.host().tick();
        // He comes back at full health.
        jaime.method_6033(jaime.method_6063());
        KingdomsPlay.host().tick();
        assertEquals(points, health.getPoints());
        assertEquals(experience, health.getExperience());
    }

    @Test
    void sprintingByTheKeysTrainsHealth() {
        // Until a character is chosen the selection screen is open and takes the key presses.
        class_3222 player = KingdomsPlay.chosenPlayer();
        SkillAttributeState health = ((PlayerSkillHolder) player).got$getSkillProfile().get(SkillAttributeType.HEALTH);
        int level = health.getLevel();
        int experience = health.getExperience();
        // Two key bindings from the client options are held down to drive the sprint.
        class_315 keys = KingdomsPlay.host().client().field_1690;
        keys.field_1894.method_23481(true);
        keys.field_1867.method_23481(true);
        try {
            // The first 40 blocks of a sprint pay 6 experience.
            for (int i = 0; i < 400 && health.getLevel() == level && health.getExperience() <= experience; i++) {
                KingdomsPlay.host().tick();
            }
            assertTrue(player.method_5624());
            assertTrue(health.getLevel() > level || health.getExperience() > experience, "still at " + experience);
        } finally {
            // The keys are released and one more tick runs, so later tests do not start with the
            // player still sprinting.
            keys.field_1894.method_23481(false);
            keys.field_1867.method_23481(false);
            KingdomsPlay.host().tick();
        }
    }
}
