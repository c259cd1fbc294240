/*
 * Counts debug events per channel and key over ten-second windows, keeping the first non-blank
 * detail of each entry as a sample. The counts are discarded when a window ends or on a forced
 * flush. The public methods are synchronized and the private helpers run only inside them, which
 * guards the shared map and the deadline.
 */
package trep.got.quest;

import java.util.LinkedHashMap;
import java.util.Map;

public final class QuestDebugLogBuffer {
    private static final long WINDOW_MS = 10_000L;
    private static final Map<String, Summary> SUMMARIES = new LinkedHashMap<>();
    private static long nextFlushAtMs = System.currentTimeMillis() + WINDOW_MS;

    private QuestDebugLogBuffer() {
    }

    public static synchronized void record(String channel, String key, String detail) {
        // Entries are keyed by channel and key joined with a bar, and the map keeps them in
        // first-seen order.
        Summary summary = SUMMARIES.computeIfAbsent(channel + "|" + key, ignored -> new Summary(channel, key));
        summary.count++;
        // Later details never replace the first non-blank one.
        if (summary.sample == null && detail != null && !detail.isBlank()) {
            summary.sample = detail;
        }

        flushIfNeeded();
    }

    public static synchronized void flushNow() {
        flush(true);
    }

    private static void flushIfNeeded() {
        if (System.currentTimeMillis() >= nextFlushAtMs) {
            flush(false);
        }
    }

    /**
     * A forced flush ignores the deadline, and either way the window restarts from now. A flushNow
     * 5 s into a window therefore pushes the next automatic flush to 10 s after that call.
     */
    private static void flush(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now < nextFlushAtMs) {
            return;
        }

        if (!SUMMARIES.isEmpty()) {
            SUMMARIES.clear();
        }

        nextFlushAtMs = now + WINDOW_MS;
    }

    private static final class Summary {
        private final String channel;
        private final String key;
        private int count;
        private String sample;

        private Summary(String channel, String key) {
            this.channel = channel;
            this.key = key;
        }
    }
}
