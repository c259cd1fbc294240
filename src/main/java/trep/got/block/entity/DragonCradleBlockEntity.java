/*
 * Holds a dragon egg stack together with its owner's UUID and decides when it hatches. Once
 * method_8510 reaches the stored check time, a server-side tick checks the egg. If
 * DragonBondWorldState reports that the owner already has a living dragon, if a random draw is at
 * or above 0.1, or if the hatchling cannot be created or added, the next check is pushed 3600
 * ticks later. Otherwise the dragon is bound to the owner, the egg is cleared and the block's
 * HAS_EGG property is set to false. Each change goes through sync, which saves the data and sends
 * a block update.
 */
package trep.got.block.entity;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

import trep.got.block.DragonCradleBlock;
import trep.got.entity.DragonEntity;
import trep.got.entity.dragon.DragonBondWorldState;
import trep.got.entity.dragon.DragonHatchlingFactory;
import trep.got.registry.GotBlockEntities;

public final class DragonCradleBlockEntity extends class_2586 {
    private static final long HATCH_CHECK_INTERVAL_TICKS = 3600L;
    /**
     * A check hatches only when method_43057 returns a value below this.
     */
    private static final float HATCH_CHANCE = 0.1F;

    private class_1799 eggStack = class_1799.field_8037;
    @Nullable
    private UUID ownerUuid;
    /**
     * An absolute method_8510 tick, not a countdown. It is 0 after the egg is removed.
     */
    private long nextHatchCheckTime;

    public DragonCradleBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.DRAGON_CRADLE, pos, state);
    }

    public class_1799 getEggStack() {
        return eggStack;
    }

    public boolean hasEgg() {
        return !eggStack.method_7960();
    }

    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public void setEgg(class_1799 stack, UUID ownerUuid, long worldTime) {
        this.eggStack = stack.method_46651(1);
        this.ownerUuid = ownerUuid;
        // Example: an egg placed at tick 10_000 gets its first hatch check at tick 13_600 or
        // later.
        this.nextHatchCheckTime = worldTime + HATCH_CHECK_INTERVAL_TICKS;
        sync();
    }

    public class_1799 takeEgg() {
        // The copy is taken before the field is cleared, so the caller receives the egg that was
        // in the cradle.
        class_1799 stack = eggStack.method_7972();
        eggStack = class_1799.field_8037;
        ownerUuid = null;
        nextHatchCheckTime = 0L;
        sync();
        return stack;
    }

    public void clearEggAfterHatch() {
        eggStack = class_1799.field_8037;
        ownerUuid = null;
        nextHatchCheckTime = 0L;
        sync();
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, DragonCradleBlockEntity cradle) {
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }

        // A cradle with no egg or no owner never schedules anything. Otherwise a check waits until
        // the world time reaches the stored tick.
        if (!cradle.hasEgg() || cradle.ownerUuid == null || world.method_8510() < cradle.nextHatchCheckTime) {
            return;
        }

        DragonBondWorldState bonds = DragonBondWorldState.get(serverWorld);
        if (bonds.hasLivingDragon(serverWorld, cradle.ownerUuid)) {
            // While the owner's dragon is alive, the egg stays in place and the check is only
            // rescheduled.
            cradle.nextHatchCheckTime = world.method_8510() + HATCH_CHECK_INTERVAL_TICKS;
            cradle.sync();
            return;
        }

        if (world.field_9229.method_43057() >= HATCH_CHANCE) {
            cradle.nextHatchCheckTime = world.method_8510() + HATCH_CHECK_INTERVAL_TICKS;
            cradle.sync();
            return;
        }

        DragonEntity dragon = DragonHatchlingFactory.create(serverWorld, pos, cradle.ownerUuid);
        // A null factory result or a failed spawn keeps the egg and owner, so a later check can
        // try again.
        if (dragon == null || !serverWorld.method_8649(dragon)) {
            cradle.nextHatchCheckTime = world.method_8510() + HATCH_CHECK_INTERVAL_TICKS;
            cradle.sync();
            return;
        }

        // Binding happens before the egg is cleared, because clearEggAfterHatch sets ownerUuid to
        // null.
        bonds.bind(cradle.ownerUuid, dragon);
        cradle.clearEggAfterHatch();
        // The block state changes last, after the block entity has already synced its empty
        // contents.
        serverWorld.method_8652(pos, state.method_11657(DragonCradleBlock.HAS_EGG, false), 3);
    }

    private void sync() {
        method_5431();
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        // An empty egg writes no key and a null owner writes no owner key, so a reloaded empty
        // cradle keeps an empty stack and a null owner.
        if (!eggStack.method_7960()) {
            nbt.method_10566("egg_stack", eggStack.method_57358(registries));
        }
        if (ownerUuid != null) {
            nbt.method_25927("owner", ownerUuid);
        }
        nbt.method_10544("next_hatch_check_time", nextHatchCheckTime);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        eggStack = nbt.method_10545("egg_stack")
                ? class_1799.method_57359(registries, nbt.method_10562("egg_stack"))
                : class_1799.field_8037;
        ownerUuid = nbt.method_25928("owner") ? nbt.method_25926("owner") : null;
        nextHatchCheckTime = nbt.method_10537("next_hatch_check_time");
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }

    @Override
    @Nullable
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
