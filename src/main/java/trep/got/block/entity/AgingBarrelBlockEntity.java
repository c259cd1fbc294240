/*
 * Stores 27 item slots and ages brew items once for each world day that passes. The static tick
 * calls synchronizeWithWorldDay when the day number has moved past lastAgingDay, and otherwise
 * every 20 ticks. That method refreshes agingTime, which the property delegate passes to
 * AgingBarrelScreenHandler at index 0, and adds the elapsed days to every BrewItem stack. A
 * lastAgingDay of -1 means no day has been recorded yet, so the first sync only stores the current
 * day. Both values are saved with the items.
 */
package trep.got.block.entity;

import java.util.stream.IntStream;

import net.minecraft.class_1262;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3908;
import net.minecraft.class_3913;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

import trep.got.inventory.ImplementedInventory;
import trep.got.item.BrewItem;
import trep.got.registry.GotBlockEntities;
import trep.got.screen.AgingBarrelScreenHandler;

public final class AgingBarrelBlockEntity extends class_2586 implements ImplementedInventory, class_1278, class_3908 {
    /**
     * method_5494 offers every index from 0 to 26 to every side, so this array has to match the
     * size of items.
     */
    private static final int[] ALL_SLOTS = IntStream.range(0, 27).toArray();
    private static final long AGING_SYNC_INTERVAL_TICKS = 20L;

    private final class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);
    /**
     * Only index 0 is backed. Any other index reads 0 and ignores writes, and method_17389 reports
     * a single value, so the screen handler syncs only agingTime.
     */
    private final class_3913 propertyDelegate = new class_3913() {
        @Override
        public int method_17390(int index) {
            return index == 0 ? agingTime : 0;
        }

        @Override
        public void method_17391(int index, int value) {
            if (index == 0) {
                agingTime = value;
            }
        }

        @Override
        public int method_17389() {
            return 1;
        }
    };

    private int agingTime;
    /**
     * -1 marks a barrel that has not synchronized yet. The read method also falls back to -1 when
     * the key is missing, so an older save starts fresh instead of aging from day 0.
     */
    private long lastAgingDay = -1L;

    public AgingBarrelBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.AGING_BARREL, pos, state);
    }

    public class_2371<class_1799> getItems() {
        return items;
    }

    public class_3913 getPropertyDelegate() {
        return propertyDelegate;
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("container.agob.aging_barrel");
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new AgingBarrelScreenHandler(syncId, playerInventory, this, propertyDelegate);
    }

    @Override
    public void method_5431() {
        super.method_5431();
        if (field_11863 != null) {
            // After the base method_5431 runs, the change is also pushed through method_8413 with
            // flag 2, using the same state as both old and new. This reaches listeners for
            // inventory edits and for aging alike.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        class_1262.method_5426(nbt, items, registries);
        nbt.method_10569("aging_time", agingTime);
        nbt.method_10544("last_aging_day", lastAgingDay);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        class_1262.method_5429(nbt, items, registries);
        agingTime = nbt.method_10550("aging_time");
        lastAgingDay = nbt.method_10545("last_aging_day") ? nbt.method_10537("last_aging_day") : -1L;
    }

    @Override
    public int[] method_5494(class_2350 side) {
        return ALL_SLOTS;
    }

    @Override
    public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir) {
        return true;
    }

    @Override
    public boolean method_5493(int slot, class_1799 stack, class_2350 dir) {
        return true;
    }

    public static void tick(class_3218 world, class_2338 pos, class_2680 state, AgingBarrelBlockEntity blockEntity) {
        long currentDay = Math.max(0L, world.method_8532() / 24_000L);
        // A negative lastAgingDay counts as an advance, so a new barrel syncs on its first tick.
        // Otherwise the work runs only when the day number grows, or on ticks where method_8510 is
        // a multiple of 20, which keeps agingTime current for the screen.
        boolean dayAdvanced = blockEntity.lastAgingDay < 0L || currentDay > blockEntity.lastAgingDay;
        if (!dayAdvanced && world.method_8510() % AGING_SYNC_INTERVAL_TICKS != 0L) {
            return;
        }

        blockEntity.synchronizeWithWorldDay(world);
    }

    public void synchronizeWithWorldDay(class_3218 world) {
        // Example: a method_8532 value of 50_000 gives currentDay 2 and agingTime 2_000. A
        // negative value clamps both to 0.
        long currentDay = Math.max(0L, world.method_8532() / 24_000L);
        agingTime = (int) Math.max(0L, world.method_8532() % 24_000L);

        // The first sync only records the day, so items already inside are not aged for days the
        // barrel never saw.
        if (lastAgingDay < 0L) {
            lastAgingDay = currentDay;
            method_5431();
            return;
        }

        long elapsedDays = currentDay - lastAgingDay;
        // If zero or fewer days have passed (the same day, or the clock moved back), lastAgingDay
        // and the items stay as they are.
        if (elapsedDays <= 0L) {
            return;
        }

        lastAgingDay = currentDay;
        boolean changed = false;

        for (int slot = 0; slot < items.size(); slot++) {
            class_1799 stack = items.get(slot);
            if (stack.method_7960() || !(stack.method_7909() instanceof BrewItem)) {
                continue;
            }

            // All elapsed days are applied at once. For example, a barrel that last synced on day
            // 3 and next syncs on day 7 adds 4 to each brew's age. The long is cast to int before
            // the addition.
            int nextAge = BrewItem.getAgeDays(stack) + (int) elapsedDays;
            BrewItem.setAgeDays(stack, nextAge);
            changed = true;
        }

        // The barrel is marked dirty only when a brew changed. An agingTime update on its own does
        // not save or notify.
        if (changed) {
            method_5431();
        }
    }
}
