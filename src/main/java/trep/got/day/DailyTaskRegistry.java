/*
 * Detects day advances in each server world and runs every registered handler once per advanced
 * day, spread over later ticks. At the end of each server tick, observeWorld compares each world's
 * tracked day and normalized time with the last observation and merges in days requested through
 * queueManualDay. queueDays appends one entry per day per task, and drainQueues then runs at most
 * one entry across all worlds. The static maps are shared by all worlds and cleared when the
 * server stops, and tasks registered after a day is queued only see later days.
 */
package trep.got.day;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import trep.got.GotMod;
import trep.got.registry.GotGameRules;

public final class DailyTaskRegistry {
    /**
     * This budget is shared by all worlds: a 64-day skip with three tasks queues 192 entries and
     * takes 192 ticks to drain.
     */
    private static final int MAX_TASKS_PER_SERVER_TICK = 1;
    /**
     * Longer jumps queue only the most recent 64 days and log a warning.
     */
    private static final int MAX_DAYS_QUEUED_AT_ONCE = 64;

    private static final Map<class_2960, DailyTaskHandler> TASKS = new LinkedHashMap<>();
    private static final Map<class_5321<class_1937>, ObservedWorldDay> OBSERVED_DAYS = new LinkedHashMap<>();
    private static final Map<class_5321<class_1937>, Deque<QueuedDailyTask>> QUEUES = new LinkedHashMap<>();
    private static final Map<class_5321<class_1937>, Long> MANUAL_DAYS = new LinkedHashMap<>();

    private DailyTaskRegistry() {
    }

    /**
     * Clearing on stop keeps a later server in the same process from comparing against old
     * baselines or running old entries.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(DailyTaskRegistry::tickServer);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            OBSERVED_DAYS.clear();
            QUEUES.clear();
            MANUAL_DAYS.clear();
        });
    }

    /**
     * A null id or handler is ignored; a duplicate id throws and keeps the handler registered
     * first.
     */
    public static void register(class_2960 id, DailyTaskHandler handler) {
        if (id == null || handler == null) {
            return;
        }
        if (TASKS.putIfAbsent(id, handler) != null) {
            throw new IllegalStateException("Duplicate daily task id " + id);
        }
    }

    /**
     * Each call adds one pending day for this dimension, which the next tick reads; worlds not
     * affected by time skip ignore it.
     */
    public static void queueManualDay(class_3218 world) {
        if (world == null || !GotGameRules.affectedByTimeSkip(world)) {
            return;
        }

        class_5321<class_1937> key = world.method_27983();
        MANUAL_DAYS.put(key, MANUAL_DAYS.getOrDefault(key, 0L) + 1L);
    }

    private static void tickServer(MinecraftServer server) {
        for (class_3218 world : server.method_3738()) {
            observeWorld(world);
        }
        drainQueues(server);
    }

    private static void observeWorld(class_3218 world) {
        if (world == null) {
            return;
        }

        class_5321<class_1937> key = world.method_27983();
        boolean affectedByTimeSkip = GotGameRules.affectedByTimeSkip(world);
        long currentDay = GotGameRules.trackedDay(world);
        long currentTimeOfDay = GotGameRules.normalizeTimeOfDay(world.method_8532());
        ObservedWorldDay observed = OBSERVED_DAYS.get(key);
        // A first sighting or a changed time-skip rule resets the baseline without detecting days;
        // only pending manual days are queued, ending at the current day.
        if (observed == null || observed.affectedByTimeSkip != affectedByTimeSkip) {
            OBSERVED_DAYS.put(key, new ObservedWorldDay(currentDay, currentTimeOfDay, affectedByTimeSkip));
            Long manualDaysValue = MANUAL_DAYS.remove(key);
            long manualDays = manualDaysValue == null ? 0L : manualDaysValue;
            if (manualDays > 0L) {
                queueDays(world, currentDay, manualDays, true);
            }
            return;
        }

        long detectedDays = 0L;
        if (currentDay > observed.day) {
            detectedDays = currentDay - observed.day;
        } else if (affectedByTimeSkip && currentTimeOfDay < observed.normalizedTimeOfDay) {
            detectedDays = 1L;
            currentDay = Math.max(currentDay, observed.day + 1L);
        }

        Long manualDaysValue = MANUAL_DAYS.remove(key);
        long manualDays = manualDaysValue == null ? 0L : manualDaysValue;
        // Detected and manual days are not added together: detected 1 and manual 1 queue one day,
        // because the larger count wins.
        long daysToQueue = Math.max(detectedDays, manualDays);
        if (daysToQueue > 0L) {
            // Example: observed day 5, tracked day 5 and two manual days give latest day 7, so
            // days 6 and 7 are queued with manualTimeSet true.
            queueDays(world, Math.max(currentDay, observed.day + daysToQueue), daysToQueue, manualDays > 0L);
        }
        // The stored day may run ahead of the tracked day; new days are then detected only once
        // the tracked day passes it.
        observed.update(Math.max(currentDay, observed.day + daysToQueue), currentTimeOfDay);
    }

    private static void queueDays(class_3218 world, long latestDay, long daysToQueue, boolean manualTimeSet) {
        if (TASKS.isEmpty()) {
            return;
        }

        long cappedDays = Math.min(Math.max(0L, daysToQueue), MAX_DAYS_QUEUED_AT_ONCE);
        if (daysToQueue > cappedDays) {
            GotMod.LOGGER.warn("Daily task queue capped {} skipped days to {} for {}", daysToQueue, cappedDays, world.method_27983().method_29177());
        }

        Deque<QueuedDailyTask> queue = QUEUES.computeIfAbsent(world.method_27983(), ignored -> new ArrayDeque<>());
        // Example: latest day 100 with 64 capped days queues days 37 to 100; the first day never
        // goes below 0.
        long firstDay = Math.max(0L, latestDay - cappedDays + 1L);
        List<Map.Entry<class_2960, DailyTaskHandler>> tasks = List.copyOf(TASKS.entrySet());
        for (long day = firstDay; day <= latestDay; day++) {
            DailyTaskContext context = new DailyTaskContext(day, world.method_8510(), manualTimeSet);
            for (Map.Entry<class_2960, DailyTaskHandler> task : tasks) {
                queue.add(new QueuedDailyTask(task.getKey(), task.getValue(), context));
            }
        }
    }

    private static void drainQueues(MinecraftServer server) {
        if (QUEUES.isEmpty()) {
            return;
        }

        int processed = 0;
        Iterator<Map.Entry<class_5321<class_1937>, Deque<QueuedDailyTask>>> iterator = QUEUES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_5321<class_1937>, Deque<QueuedDailyTask>> entry = iterator.next();
            class_3218 world = server.method_3847(entry.getKey());
            Deque<QueuedDailyTask> queue = entry.getValue();
            // When method_3847 finds no world for the key, its queue stays untouched and is kept
            // for later ticks or until the server stops.
            while (world != null && processed < MAX_TASKS_PER_SERVER_TICK && !queue.isEmpty()) {
                QueuedDailyTask task = queue.poll();
                if (task == null) {
                    continue;
                }
                runTask(world, task);
                processed++;
            }
            if (queue.isEmpty()) {
                iterator.remove();
            }
            // Returning here means the next tick starts again from the first world in the map.
            if (processed >= MAX_TASKS_PER_SERVER_TICK) {
                return;
            }
        }
    }

    /**
     * Runtime exceptions are logged and the entry is discarded; other throwables propagate out of
     * the tick handler.
     */
    private static void runTask(class_3218 world, QueuedDailyTask task) {
        try {
            task.handler.run(world, task.context);
        } catch (RuntimeException exception) {
            GotMod.LOGGER.error("Daily task {} failed for {} day {}", task.id, world.method_27983().method_29177(), task.context.day(), exception);
        }
    }

    /**
     * Holds the last seen day and normalized time per world; the rule flag is final, so a rule
     * change replaces the object.
     */
    private static final class ObservedWorldDay {
        private long day;
        private long normalizedTimeOfDay;
        private final boolean affectedByTimeSkip;

        private ObservedWorldDay(long day, long normalizedTimeOfDay, boolean affectedByTimeSkip) {
            this.day = day;
            this.normalizedTimeOfDay = normalizedTimeOfDay;
            this.affectedByTimeSkip = affectedByTimeSkip;
        }

        private void update(long day, long normalizedTimeOfDay) {
            this.day = day;
            this.normalizedTimeOfDay = normalizedTimeOfDay;
        }
    }

    private record QueuedDailyTask(class_2960 id, DailyTaskHandler handler, DailyTaskContext context) {
    }
}
