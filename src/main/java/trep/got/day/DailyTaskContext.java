/*
 * Day, queuing world tick and manual-skip flag passed to each queued daily task run.
 */
package trep.got.day;

public record DailyTaskContext(
        long day,
        long queuedAtWorldTick,
        boolean manualTimeSet
) {
}
