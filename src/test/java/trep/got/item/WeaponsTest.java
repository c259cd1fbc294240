/*
 * Tests the mod's longbow and iron spear as the host's player uses them. Each test puts the weapon
 * in the main hand and advances the game with host.tick(). Results are read from the inventory,
 * the count of arrow entities, whether an attack was accepted, or the target's health. The tests
 * that move the player use a far x of their own and send the player back home in finally. Every
 * test empties the inventory there, and the bow test also discards all arrows.
 */
package trep.got.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.Set;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.registry.GotItems;

class WeaponsTest {
    /**
     * Drawn by the use key for its full 40 ticks and let go of, the longbow shoots one of the
     * player's arrows a tick later.
     */
    @Test
    void aDrawnLongbowShootsAnArrowWhenLetGo() {
        Host host = Host.get();
        class_3222 player = host.player();
        class_243 home = player.method_19538();
        player.method_5808(33400.5, 100, 0.5, 0.0F, 0.0F);
        player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.LONGBOW));
        // Two arrows go in slot 9, so one being used up shows as a count of 1 there.
        player.method_31548().method_5447(9, new class_1799(class_1802.field_8107, 2));
        // Arrows already in the world are counted first, so the check below only needs one more,
        // whatever earlier tests left.
        int flying = arrows(player);
        try {
            host.tick();
            host.useItem(class_1268.field_5808);
            for (int i = 0; i < 40; i++) {
                host.tick();
            }
            // After 40 ticks the player must still be using the bow. Releasing the use key and
            // ticking once more is what fires it.
            assertTrue(player.method_6115());
            host.client().field_1690.field_1904.method_23481(false);
            host.tick();
            assertEquals(1, player.method_31548().method_5438(9).method_7947());
            assertEquals(flying + 1, arrows(player));
        } finally {
            host.client().field_1690.field_1904.method_23481(false);
            player.method_31548().method_5448();
            player.method_33574(home);
            host.tick();
            // Arrows stay in the world after firing, so every class_1667 is discarded after the
            // tick, including any left by other tests.
            for (class_1297 entity : player.method_51469().iterateEntities()) {
                if (entity instanceof class_1667) {
                    entity.method_31472();
                }
            }
        }
    }

    /** A spear stabs on attack once the attack cooldown has run; an attack at once after is refused. */
    @Test
    void aSpearStabIsRefusedUntilTheAttackCooldownHasRun() {
        Host host = Host.get();
        class_3222 player = host.player();
        player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.IRON_SPEAR));
        try {
            for (int i = 0; i < 40; i++) {
                host.tick();
            }
            // method_1536 reports whether the attack went through: true once the cooldown has run,
            // then false straight after, because the first attack starts the cooldown again.
            assertTrue(host.client().method_1536());
            assertFalse(host.client().method_1536());
        } finally {
            player.method_31548().method_5448();
            host.tick();
        }
    }

    /** Held after a tick, an iron spear's own attack damage is what its stab deals, more than the bare hand's 1. */
    @Test
    void anIronSpearHitsHarderThanTheBaseDamage() {
        Host host = Host.get();
        class_3222 player = host.player();
        class_243 home = player.method_19538();
        player.method_5808(33420.5, 100, 0.5, 0.0F, 0.0F);
        player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.IRON_SPEAR));
        class_3222 target = host.join("Target");
        try {
            for (int i = 0; i < 40; i++) {
                host.tick();
            }
            // The target is placed 3 along z from the player only after the cooldown ticks, with
            // 180 as its facing angle.
            target.method_48105(player.method_51469(), 33420.5, 100, 3.5, Set.of(), 180.0F, 0.0F);
            assertTrue(host.client().method_1536());
            // The tick lets the stab take effect before the gap between method_6063 and
            // method_6032 is read.
            host.tick();
            assertTrue(target.method_6063() - target.method_6032() > 1.0F);
        } finally {
            host.leave(target);
            player.method_31548().method_5448();
            player.method_33574(home);
            host.tick();
        }
    }

    /**
     * Counts every class_1667 in the player's world, not only the ones this player shot.
     */
    private static int arrows(class_3222 player) {
        int count = 0;
        for (class_1297 entity : player.method_51469().iterateEntities()) {
            count += entity instanceof class_1667 ? 1 : 0;
        }
        return count;
    }
}
