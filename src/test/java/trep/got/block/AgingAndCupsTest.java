/*
 * Runs one pair of beers through the aging barrel, then drinks one and sets the other down as a
 * cup, all on the shared player. The Play helper places blocks, holds and uses items, and advances
 * ticks. The steps depend on their order: the barrel screen must be open before its slot can be
 * filled, and the aged stack taken from it feeds both the drink and the cup.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1294;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import org.junit.jupiter.api.Test;
import trep.got.block.entity.CupBlockEntity;
import trep.got.item.BrewItem;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.screen.AgingBarrelScreenHandler;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeState;
import trep.got.skill.SkillAttributeType;

class AgingAndCupsTest extends SharedPlayer {
    @Test
    void beerAgesInTheBarrelIsDrunkAndPlacedAsACup() {
        class_2338 pos = Play.pos(10, 0);
        Play.place(pos, GotBlocks.AGING_BARREL);
        Play.hold(GotItems.BEER, 0);
        Play.use(pos);
        class_1703 handler = assertInstanceOf(AgingBarrelScreenHandler.class, Play.player().field_7512);
        // Two beers go into slot 0 so one is still left for the cup part after drinking.
        handler.method_7611(0).method_7673(new class_1799(GotItems.BEER, 2));
        // Ticks on both sides of the time jump give the barrel a tick before and after a change of
        // two days of 24000 ticks each. The assert expects this to come out as an age of 2 days.
        Play.ticks(1);
        Play.world().setTimeOfDayValue(Play.world().method_8532() + 2 * 24_000L);
        Play.ticks(1);
        class_1799 aged = handler.method_7611(0).method_7677();
        assertEquals(2, BrewItem.getAgeDays(aged));
        Play.player().method_7346();

        // Drinking the aged beer gives its absorption and the age bonus, and leaves the empty cup;
        // a first drink of a new brew pays 10 health experience, the first level of the curve.
        SkillAttributeState health = ((PlayerSkillHolder) Play.player()).got$getSkillProfile().get(SkillAttributeType.HEALTH);
        int level = health.getLevel();
        Play.player().setStackInHand(net.minecraft.class_1268.field_5808, aged.method_46651(1));
        Play.useItem();
        assertEquals(GotItems.EMPTY_CUP, Play.player().method_6047().method_7909());
        assertTrue(Play.player().method_6059(class_1294.field_5898));
        assertTrue(Play.player().method_6059(class_1294.field_5922));
        assertEquals(level + 1, health.getLevel());

        // Sneaking, the other beer is set down on stone as a filled cup; using the cup drinks it.
        class_2338 cupPos = Play.pos(11, 0);
        Play.player().setStackInHand(net.minecraft.class_1268.field_5808, aged.method_46651(1));
        // Stone is set below the cup spot first, because the sneaking use targets that lower block
        // and the cup is expected one block above it.
        Play.world().method_8652(cupPos.method_10074(), net.minecraft.class_2246.field_10340.method_9564(), 3);
        Play.player().method_5660(true);
        Play.use(cupPos.method_10074());
        Play.player().method_5660(false);
        class_2680 cup = Play.world().method_8320(cupPos);
        assertEquals(GotBlocks.CUP_BLOCK, cup.method_26204());
        assertTrue(cup.method_11654(CupBlock.FILLED));
        // The hand ends empty because its one-item stack went into the placed cup.
        assertTrue(Play.player().method_6047().method_7960());
        Play.use(cupPos);
        assertFalse(Play.world().method_8320(cupPos).method_11654(CupBlock.FILLED));
        // After the drink, the cup's block entity holds an empty cup item.
        assertEquals(GotItems.EMPTY_CUP, ((CupBlockEntity) Play.world().method_8321(cupPos)).getStoredStack().method_7909());
    }
}
