/*
 * Checks that seeds root only on their own ground and that a planted tomato grows. The plant
 * helper writes a ground block, uses the seed on it and returns whatever block now stands above.
 * The growth test raises the random tick speed rule, ticks until the crop's age leaves 0 or 3000
 * ticks pass, and restores the rule in a finally block.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1928;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_1935;
import org.junit.jupiter.api.Test;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;

class CropsTest extends SharedPlayer {
    @Test
    void seedsTakeRootOnlyOnTheirGround() {
        assertEquals(GotBlocks.TOMATO_CROP, plant(90, class_2246.field_10362, GotItems.TOMATO));
        // A fresh crop starts at age 0.
        assertEquals(0, Play.world().method_8320(Play.pos(90, 0).method_10084()).method_11654(FourStageCropBlock.AGE));
        assertEquals(GotBlocks.HOP_CROP, plant(91, class_2246.field_10219, GotItems.HOP_SEEDS));
        // These last two lines swap the grounds, and nothing takes root.
        assertEquals(class_2246.field_10124, plant(92, class_2246.field_10219, GotItems.TOMATO));
        assertEquals(class_2246.field_10124, plant(93, class_2246.field_10340, GotItems.HOP_SEEDS));
    }

    /** A planted tomato grows by the world's random ticks (made faster here, as an operator's game rule change would). */
    @Test
    void aPlantedTomatoGrowsOnItsOwn() {
        plant(94, class_2246.field_10362, GotItems.TOMATO);
        class_2338 crop = Play.pos(94, 0).method_10084();
        class_1928.IntRule speed = (class_1928.IntRule) Play.world().method_8450().getRule(class_1928.RANDOM_TICK_SPEED);
        int oldSpeed = speed.get();
        speed.set(1024);
        try {
            // The loop ends as soon as the age rises, and the finally restores the old speed even
            // if ticking throws.
            for (int i = 0; i < 3000 && Play.world().method_8320(crop).method_11654(FourStageCropBlock.AGE) == 0; i++) Play.ticks(1);
        } finally {
            speed.set(oldSpeed);
        }
        assertTrue(Play.world().method_8320(crop).method_11654(FourStageCropBlock.AGE) > 0);
    }

    /** Uses the seed on the top of a ground block and gives back the block that took root above it. */
    private static class_2248 plant(int x, class_2248 ground, class_1935 seed) {
        class_2338 pos = Play.pos(x, 0);
        Play.world().method_8652(pos, ground.method_9564(), 3);
        Play.hold(seed, 1);
        Play.use(pos);
        return Play.world().method_8320(pos.method_10084()).method_26204();
    }
}
