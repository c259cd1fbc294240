package trep.got.entity;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test uses its own x range near 36000 and discards its entities in finally.
 */
class MountAndCampJobsTest {
    @Test
    void tieredHorseRollsItsTierStatsAndRefusesAnUnskilledRider() {
        class_3222 player = EntityJobs.playerAt(36002, 64, 0);
        RounceyEntity horse = EntityJobs.spawn(GotEntities.ROUNCEY, 36000, 64, 0);
        try {
            // One tick lets the horse roll its tier stats before they are read.
            EntityJobs.tick(1);
            double health = horse.method_6063();
            // The rolled health must fall within this tier's range of 22 to 30.
            assertTrue(health >= 22.0D && health <= 30.0D, "health " + health);
            String said = Host.get().useOnEntity(horse, class_1268.field_5808);
            assertTrue(said.contains("Requires Riding 30"), said);
            assertNull(player.method_5854());
        } finally {
            horse.method_31472();
        }
    }

    /**
     * The lowest tier asks no riding skill: any rider breaks a sumpter in by riding it until it bonds,
     * saddles it with a click, and drives it forward and back.
     */
    @Test
    void aSumpterTamedAndSaddledByClicksIsDrivenAndItsThrottleBuildsUpForwardAndBack() throws ReflectiveOperationException {
        class_3222 player = EntityJobs.playerAt(36052, 64, 0);
        SumpterEntity horse = EntityJobs.spawn(GotEntities.SUMPTER, 36050, 64, 0);
        class_304 forward = Host.get().client().field_1690.field_1894, back = Host.get().client().field_1690.field_1881;
        // Seeding the world random makes the throwing and bonding repeatable, so the bond comes
        // within the 25 tries.
        EntityJobs.seed(EntityJobs.world().field_9229, 23L);
        try {
            // Mounted bareback again each time it throws the rider, until it bonds with them.
            for (int tries = 0; tries < 25 && !horse.method_6727(); tries++) {
                Host.get().useOnEntity(horse, class_1268.field_5808);
                assertSame(horse, player.method_5854());
                // Each try waits up to 600 ticks for either a bond or a throw.
                EntityJobs.tickUntil(600, () -> horse.method_6727() || player.method_5854() == null);
            }
            assertTrue(horse.method_6727());
            assertEquals(player.method_5667(), horse.method_6139());

            // Off by sneaking, then a click with a saddle saddles it.
            class_304 sneak = Host.get().client().field_1690.field_1832;
            // Sneak is held for two ticks and then released, which dismounts the player before the
            // saddle click.
            sneak.method_23481(true);
            EntityJobs.tick(2);
            sneak.method_23481(false);
            EntityJobs.tick(1);
            assertNull(player.method_5854());
            player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8175));
            Host.get().useOnEntity(horse, class_1268.field_5808);
            assertTrue(horse.method_6725());
            // The saddle is used up from the hand.
            assertTrue(player.method_6047().method_7960());

            Host.get().useOnEntity(horse, class_1268.field_5808);
            assertSame(horse, player.method_5854());

            // Held forward, the horse starts slowly and gains speed (the mod's stored throttle).
            forward.method_23481(true);
            double[] forwardMoves = movesOnTheSecondTickAnd(horse, 11);
            double first = forwardMoves[0], tenth = forwardMoves[1];
            // The throttle builds up: the later tick's move must exceed twice the second tick's
            // move.
            assertTrue(first > 0.0D && tenth > first * 2, first + " then " + tenth);

            // Let go, it coasts to a stop; held back, it backs up, faster after 12 ticks than after 2.
            forward.method_23481(false);
            // Forty ticks of coasting let the horse stop, so leftover forward speed cannot turn
            // the backward moves positive.
            EntityJobs.tick(40);
            back.method_23481(true);
            double[] backMoves = movesOnTheSecondTickAnd(horse, 12);
            double second = backMoves[0], twelfth = backMoves[1];
            // Backward moves are negative, so "faster" means the later move is below twice the
            // second, that is, more negative.
            assertTrue(second < 0.0D && twelfth < second * 2, second + " then " + twelfth);
        } finally {
            // Keys are shared client state. A key left held would drive whatever the next test
            // rides.
            forward.method_23481(false);
            back.method_23481(false);
            player.method_5848();
            horse.method_31472();
        }
    }

    /** With a key just pressed: how far the horse goes along z on the key's second tick and on the given later tick. */
    private static double[] movesOnTheSecondTickAnd(SumpterEntity horse, int later) {
        EntityJobs.tick(1);
        double start = horse.method_23321();
        EntityJobs.tick(1);
        double second = horse.method_23321() - start;
        EntityJobs.tick(later - 3);
        double before = horse.method_23321();
        EntityJobs.tick(1);
        return new double[] {second, horse.method_23321() - before};
    }

    @Test
    void aStruckDeerFleesAndADirewolfAnswersABoneOnlyFromHouseStark() {
        class_3222 player = EntityJobs.playerAt(36102, 64, 0);
        DeerEntity deer = EntityJobs.spawn(GotEntities.DEER, 36100, 64, 0);
        DirewolfEntity wolf = EntityJobs.spawn(GotEntities.DIREWOLF, 36100, 64, 3);
        // A stranger who has chosen no house.
        class_3222 stranger = Host.get().join("Stranger");
        stranger.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8606));
        try {
            // Struck, the deer (having butted back a player who plays) runs from the player.
            deer.method_5643(player.method_48923().method_48802(player), 1.0F);
            EntityJobs.tick(100);
            // The deer must end beyond this threshold after 100 ticks.
            assertTrue(deer.method_5858(player) > 64.0D, "fled to " + deer.method_19538());

            // The refusal takes the click, so no taming is tried.
            assertEquals(class_1269.field_5812, wolf.method_5992(stranger, class_1268.field_5808));
            assertFalse(wolf.method_6181());
            // The stranger still holds one item, so nothing was used up by a taming attempt.
            assertEquals(1, stranger.method_6047().method_7947());

            double wildHealth = wolf.method_6063();
            // Taming must raise the wolf's maximum health above its wild value.
            wolf.method_6173(true, true);
            assertTrue(wolf.method_6063() > wildHealth);
        } finally {
            // Heals the player in case the deer butted back.
            player.method_6033(player.method_6063());
            Host.get().leave(stranger);
            deer.method_31472();
            wolf.method_31472();
        }
    }

    @Test
    void aTentStruckByAPlayerFoldsBackIntoAnItem() {
        class_3222 player = EntityJobs.playerAt(36302, 64, 0);
        TentEntity tent = EntityJobs.spawn(GotEntities.TENT, 36300, 64, 0);
        tent.setOriginPos(new class_2338(36300, 64, 0));
        assertTrue(tent.method_5643(player.method_48923().method_48802(player), 1.0F));
        assertTrue(tent.method_31481());
        boolean dropped = false;
        // Looks for the tent item dropped near the tent and discards it, so it does not carry into
        // later scans.
        for (class_1297 entity : EntityJobs.world().iterateEntities()) {
            if (entity instanceof class_1542 item && item.getStack().method_31574(GotItems.TENT) && entity.method_5858(tent) < 4.0D) {
                dropped = true;
                item.method_31472();
            }
        }
        assertTrue(dropped);
    }
}
