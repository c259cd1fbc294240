/*
 * Callback run once per queued day with the server world and that day's context.
 */
package trep.got.day;

import net.minecraft.class_3218;

@FunctionalInterface
public interface DailyTaskHandler {
    void run(class_3218 world, DailyTaskContext context);
}
