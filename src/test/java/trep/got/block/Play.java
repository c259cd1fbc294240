package trep.got.block;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1935;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/** The game's joins the block tests go through: the host's player placing and using blocks. */
public final class Play {
    /**
     * Only static helpers; never instantiated.
     */
    private Play() {
    }

    /** Where the shared player stood before these tests moved it. */
    private static class_243 home;

    /**
     * Every test shares the host's first server player; with no player, getFirst throws. home is
     * recorded on the first call only, so reset always returns the player to where it stood before
     * any test here moved it.
     */
    public static class_3222 player() {
        class_3222 player = Host.get().server().method_3760().method_14571().getFirst();
        if (home == null) {
            home = player.method_19538();
        }
        return player;
    }

    /** Leaves the shared player as it was found: no screen (on either side), seat, sneaking or items, back where it stood. */
    static void reset() {
        class_3222 player = player();
        if (player.field_7512 != player.field_7498) {
            player.method_7346();
        }
        Host.get().client().method_1507(null);
        player.method_5848();
        player.method_5660(false);
        player.method_31548().method_5448();
        // home is the spot recorded on the first player() call, not where the current test began.
        player.method_33574(home);
    }

    static class_3218 world() {
        return player().method_51469();
    }

    /** A position of this part's tests, far from other parts': x offset 20000 plus the test's own x. */
    static class_2338 pos(int x, int z) {
        // pos(60, 0) is (20060, 100, 0). y is always 100. Each test here uses its own x (44, 60,
        // 61, 70, 100, 102, 104), so their blocks never share a spot.
        return new class_2338(20000 + x, 100, z);
    }

    public static void hold(class_1935 item, int count) {
        player().setStackInHand(class_1268.field_5808, new class_1799(item, count));
    }

    /** The player places the block's item at pos (an empty, replaceable spot). */
    public static void place(class_2338 pos, class_1935 block) {
        place(pos, new class_1799(block));
    }

    static void place(class_2338 pos, class_1799 stack) {
        player().setStackInHand(class_1268.field_5808, stack);
        // The cast on the next line requires the stack's item to be a class_1747; any other item
        // throws ClassCastException.
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        ((class_1747) stack.method_7909()).method_7884(new class_1838(world(), player(), class_1268.field_5808, stack, hit));
    }

    /** The player, standing next to pos, right-clicks the block there with what they hold; gives back what was printed. */
    static String use(class_2338 pos) {
        return use(player(), pos);
    }

    static String use(class_3222 player, class_2338 pos) {
        // The player stands half a block in on x and one and a half blocks back on z. For pos
        // (20100, 100, 0) that is (20100.5, 100, -1.5).
        player.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() - 1.5);
        return Host.get().useOnBlock(player, pos, class_1268.field_5808);
    }

    /**
     * The player, having held the item in hand a tick, right-clicks in the air with it and keeps the
     * use key down until the use is done, then lets go of the key.
     */
    static void useItem() {
        useItem(class_1268.field_5808);
    }

    /** As {@link #useItem()} with the item in the given hand. */
    public static void useItem(class_1268 hand) {
        class_304 use = Host.get().client().field_1690.field_1904;
        // This first tick gives the item a tick in hand before the use.
        Host.get().tick();
        try {
            Host.get().useItem(hand);
            // The 200-tick cap keeps a use that never ends from hanging the test. The loop stops
            // as soon as method_6115 is false.
            for (int i = 0; i < 200 && player().method_6115(); i++) {
                Host.get().tick();
            }
        } finally {
            // Runs even if the use or a tick throws, so the next test never starts with the key
            // down.
            use.method_23481(false);
        }
    }

    /** How many of the item the player carries. */
    static int count(class_1935 item) {
        int count = 0;
        // Sums over every slot; an item the player lacks gives 0.
        for (int slot = 0; slot < player().method_31548().method_5439(); slot++) {
            class_1799 stack = player().method_31548().method_5438(slot);
            count += stack.method_31574(item.method_8389()) ? stack.method_7947() : 0;
        }
        return count;
    }

    /**
     * A count of zero or less ticks nothing.
     */
    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Host.get().tick();
        }
    }
}
