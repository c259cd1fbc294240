package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;
import trep.got.blacksmith.BlacksmithKingdomUnlocks;
import trep.got.blacksmith.BlacksmithScreenHandler;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;

class BlacksmithTest extends SharedPlayer {
    @Test
    void knifeIsForgedWithThreeHammerHitsAndAKingdomTabUnlocks() {
        class_2338 furnace = Play.pos(30, 0);
        class_2338 table = Play.pos(32, 0);
        Play.place(furnace, GotBlocks.BLACKSMITH_FURNACE);
        Play.place(table, GotBlocks.BLACKSMITH_TABLE);
        Play.hold(GotItems.BLACKSMITH_HAMMER, 1);
        Play.player().method_31548().method_7394(new class_1799(GotItems.COPPER_NUGGET, 4));
        int knives = Play.count(GotItems.COPPER_KNIFE);

        Play.use(table);
        BlacksmithScreenHandler handler = assertInstanceOf(BlacksmithScreenHandler.class, Play.player().field_7512);
        assertTrue(handler.method_7604(Play.player(), handler.getCraftButtonId(class_2960.method_60655("agob", "blacksmith_copper_knife"))));
        assertEquals(0, Play.count(GotItems.COPPER_NUGGET));
        for (int hit = 0; hit < 3; hit++) {
            Play.use(furnace);
            Play.ticks(21);
        }
        assertEquals(knives + 1, Play.count(GotItems.COPPER_KNIFE));

        // A kingdom tab opens once its blacksmith was talked to and intelligence allows it.
        class_2960 vale = class_2960.method_60655("agob", "the_vale");
        ((PlayerSkillHolder) Play.player()).got$getSkillProfile().markTalkedToBlacksmithKingdom(vale);
        SkillExperienceService.addPoints(Play.player(), SkillAttributeType.INTELLIGENCE, BlacksmithKingdomUnlocks.nextIntelligenceRequirement(Play.player()));
        Play.hold(GotItems.COPPER_KNIFE, 0);
        Play.use(table);
        handler = assertInstanceOf(BlacksmithScreenHandler.class, Play.player().field_7512);
        assertTrue(handler.method_7604(Play.player(), handler.getUnlockButtonId(vale)));
        assertTrue(BlacksmithKingdomUnlocks.isUnlocked(Play.player(), vale));
    }
}
