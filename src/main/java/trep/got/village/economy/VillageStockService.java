/*
 * Keeps each village's stock of goods and grows it once per in-game day, catching up on any days
 * that passed since the last update. getAvailableStock and consumeStock first run
 * synchronizeVillage, so growth is applied before the amount is read or spent, and any change
 * flags the shared VillageWorldState as changed. Days are counted in 24000-tick steps. When the
 * time-skip rule applies, a drop in the time of day counts as a new day. A village can hold one
 * blocked day that produces nothing, which blockNextDayProduction sets.
 */
package trep.got.village.economy;

import net.minecraft.class_3218;

import trep.got.registry.GotGameRules;
import trep.got.registry.GotVillageResources;
import trep.got.registry.GotVillages;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;

public final class VillageStockService {
    /**
     * Base units per day; horse and ore villages get half of it.
     */
    public static final int DAILY_STOCK_GROWTH = 10;

    private VillageStockService() {
    }

    public static void initializeVillage(VillageInstance village, long worldTime) {
        if (village == null) {
            return;
        }

        // A new village gets capacity 100 and starts half full. Its growth day is set to today, so
        // no earlier days are credited.
        village.setStockCapacity(100);
        village.setStockAmount(Math.min(50, village.getStockCapacity()));
        village.setLastStockGrowthDay(currentDay(worldTime, worldTime));
        village.setLastObservedTimeOfDay(normalizeTimeOfDay(worldTime));
    }

    public static void synchronizeAll(class_3218 level) {
        if (level == null) {
            return;
        }

        VillageWorldState state = VillageWorldState.get(level);
        boolean changed = false;
        for (VillageInstance village : state.getAll()) {
            GotVillages.ensureVillageEconomyData(level, village);
            // The or-assignment lets a change in any village trigger one save flag after the loop.
            changed |= synchronizeVillage(village, level);
        }

        if (changed) {
            state.method_80();
        }
    }

    public static int getAvailableStock(class_3218 level, VillageInstance village) {
        if (village == null) {
            return 0;
        }

        if (level != null && synchronizeVillage(village, level)) {
            VillageWorldState.get(level).method_80();
        }

        return village.getStockAmount();
    }

    public static boolean consumeStock(class_3218 level, VillageInstance village, int amount) {
        if (level == null || village == null || amount <= 0) {
            return false;
        }

        // Growth runs first so that stock earned since the last call can pay. If the purchase then
        // fails, growth alone still flags the state.
        boolean changedFromGrowth = synchronizeVillage(village, level);
        if (village.getStockAmount() < amount) {
            if (changedFromGrowth) {
                VillageWorldState.get(level).method_80();
            }
            return false;
        }

        village.setStockAmount(village.getStockAmount() - amount);
        VillageWorldState.get(level).method_80();
        return true;
    }

    /**
     * With no level, the GotVillages hooks are skipped and time-skip handling counts as on.
     */
    public static boolean synchronizeVillage(VillageInstance village, long worldTime) {
        return synchronizeVillage(village, null, worldTime, worldTime);
    }

    public static boolean synchronizeVillage(VillageInstance village, long worldTime, long timeOfDay) {
        return synchronizeVillage(village, null, worldTime, timeOfDay);
    }

    public static boolean synchronizeVillage(VillageInstance village, class_3218 level) {
        if (village == null || level == null) {
            return false;
        }
        GotVillages.ensureVillageEconomyData(level, village);
        return synchronizeVillage(village, level, level.method_8510(), level.method_8532());
    }

    public static boolean synchronizeVillage(VillageInstance village, class_3218 level, long worldTime, long timeOfDay) {
        if (village == null) {
            return false;
        }
        if (level != null) {
            GotVillages.ensureVillageEconomyData(level, village);
        }

        boolean affectedByTimeSkip = level == null || GotGameRules.affectedByTimeSkip(level);
        long currentTimeOfDay = normalizeTimeOfDay(timeOfDay);
        // With time skip, the day is the larger of worldTime/24000 and timeOfDay/24000, because
        // the time of day can jump ahead; otherwise only worldTime counts.
        long currentDay = affectedByTimeSkip ? currentDay(worldTime, timeOfDay) : currentDay(worldTime);
        // A negative growth day marks unset economy data. It is seeded like initializeVillage but
        // keeps any positive capacity and stock, and reports a change.
        if (village.getLastStockGrowthDay() < 0L) {
            village.setLastStockGrowthDay(currentDay);
            village.setLastObservedTimeOfDay(currentTimeOfDay);
            if (village.getStockCapacity() <= 0) {
                village.setStockCapacity(100);
            }
            if (village.getStockAmount() <= 0) {
                village.setStockAmount(Math.min(50, village.getStockCapacity()));
            }
            return true;
        }

        // A time of day earlier than the last one seen means the day wrapped (e.g. a night skip).
        long effectiveCurrentDay = currentDay;
        // For example, if the last time seen was 18000 on day 4 and the time is now 1000, still
        // day 4 by the counters, the effective day becomes at least 5.
        if (affectedByTimeSkip
                && village.getLastObservedTimeOfDay() >= 0L
                && currentTimeOfDay < village.getLastObservedTimeOfDay()) {
            effectiveCurrentDay = Math.max(effectiveCurrentDay, village.getLastStockGrowthDay() + 1L);
        }
        if (effectiveCurrentDay <= village.getLastStockGrowthDay()) {
            // On the same day only the time of day is stored, so a later wrap can be detected.
            village.setLastObservedTimeOfDay(currentTimeOfDay);
            return false;
        }

        if (village.getStockAmount() >= village.getStockCapacity()) {
            // A full store still moves the day counter forward, so those days are not credited
            // later.
            village.setLastStockGrowthDay(effectiveCurrentDay);
            village.setLastObservedTimeOfDay(currentTimeOfDay);
            return false;
        }

        long firstGrowthDay = village.getLastStockGrowthDay() + 1L;
        // Villages bound to a castle grow day by day, so each producing day can also collect
        // castle tax. Blocked days give 0 and are skipped, as are days after the store is full.
        if (level != null && !village.getBoundCastleId().isBlank()) {
            boolean changed = false;
            for (long day = firstGrowthDay; day <= effectiveCurrentDay; day++) {
                int dailyProduction = dailyProductionFor(village, day);
                if (dailyProduction <= 0 || village.getStockAmount() >= village.getStockCapacity()) {
                    continue;
                }
                village.setStockAmount(Math.min(village.getStockCapacity(), village.getStockAmount() + dailyProduction));
                changed = true;
                if (level != null) {
                    changed |= GotVillages.collectCastleTaxFromVillage(level, village);
                }
            }

            village.setLastStockGrowthDay(effectiveCurrentDay);
            village.setLastObservedTimeOfDay(currentTimeOfDay);
            return true;
        }

        // Other villages grow in one step at the current day's rate. For example, with last day 3,
        // today 7, rate 10 and blocked day 5, elapsed is 4 − 1 = 3, which adds 30 up to capacity.
        // If today itself is blocked, the rate is 0 and nothing is added.
        int dailyProduction = dailyProductionFor(village, effectiveCurrentDay);
        if (dailyProduction > 0) {
            long elapsedDays = effectiveCurrentDay - village.getLastStockGrowthDay();
            long blockedDay = village.getBlockedProductionDay();
            // Skip the blocked day if it falls inside the elapsed range.
            if (blockedDay >= firstGrowthDay && blockedDay <= effectiveCurrentDay) {
                elapsedDays--;
            }

            if (elapsedDays > 0L) {
                long produced = elapsedDays * (long) dailyProduction;
                // Taking the minimum with an int capacity brings the long sum back into int range
                // before the cast.
                village.setStockAmount((int) Math.min(village.getStockCapacity(), village.getStockAmount() + produced));
            }
        }

        village.setLastStockGrowthDay(effectiveCurrentDay);
        village.setLastObservedTimeOfDay(currentTimeOfDay);
        return true;
    }

    public static int dailyProductionFor(VillageInstance village, long day) {
        // A blocked day returns 0 before the resource is looked at.
        if (village != null && village.getBlockedProductionDay() == day) {
            return 0;
        }

        if (village == null || village.getResourceId() == null) {
            return DAILY_STOCK_GROWTH;
        }

        if (village.getResourceId().equals(GotVillageResources.HORSES.getId())
                || village.getResourceId().equals(GotVillageResources.COPPER_ORE.getId())
                || village.getResourceId().equals(GotVillageResources.IRON_ORE.getId())
                || village.getResourceId().equals(GotVillageResources.GOLD_ORE.getId())) {
            // 10 / 2 = 5 per day; any other resource, or none, gives 10.
            return DAILY_STOCK_GROWTH / 2;
        }
        return DAILY_STOCK_GROWTH;
    }

    public static void blockNextDayProduction(VillageInstance village, long worldTime) {
        if (village == null) {
            return;
        }
        // Blocks the day after the current one, taking the later of the worldTime day and the
        // village's own growth day count.
        village.setBlockedProductionDay(Math.max(currentDay(worldTime, worldTime), village.getLastStockGrowthDay()) + 1L);
    }

    private static long currentDay(long worldTime) {
        // Integer division gives whole days, and negative times clamp to day 0.
        return Math.max(0L, worldTime / 24000L);
    }

    private static long currentDay(long worldTime, long timeOfDay) {
        return Math.max(currentDay(worldTime), currentDay(timeOfDay));
    }

    private static long normalizeTimeOfDay(long timeOfDay) {
        // Java's % keeps the sign, so -1000 becomes 23000 once 24000 is added.
        long normalized = timeOfDay % 24000L;
        return normalized < 0L ? normalized + 24000L : normalized;
    }
}
