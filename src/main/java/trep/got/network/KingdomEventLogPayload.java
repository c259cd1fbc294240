/*
 * Carries per-kingdom event logs under agob:kingdom_event_logs, each log being a kingdom id plus
 * lines paired with an icon texture id. The writer emits a kingdom count, then for each kingdom
 * its id, a line count, and each line followed by its icon id. The reader walks the same nesting
 * in the same order. Decoded lists are wrapped in List.copyOf, so the resulting payload cannot be
 * modified.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record KingdomEventLogPayload(List<KingdomEntry> kingdoms) implements class_8710 {
    public static final class_8710.class_9154<KingdomEventLogPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "kingdom_event_logs"));

    public static final class_9139<class_9129, KingdomEventLogPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                buf.method_10804(payload.kingdoms.size());
                for (KingdomEntry kingdom : payload.kingdoms) {
                    buf.method_10814(kingdom.kingdomId());
                    // The per-kingdom entry count tells the reader where one kingdom's lines end
                    // and the next kingdom id begins; a kingdom with no lines writes 0.
                    buf.method_10804(kingdom.entries().size());
                    for (LogEntry entry : kingdom.entries()) {
                        buf.method_10814(entry.line());
                        buf.method_10814(entry.iconTextureId());
                    }
                }
            },
            buf -> {
                int kingdomCount = buf.method_10816();
                List<KingdomEntry> kingdoms = new ArrayList<>(kingdomCount);
                for (int i = 0; i < kingdomCount; ++i) {
                    String kingdomId = buf.method_19772();
                    int lineCount = buf.method_10816();
                    List<LogEntry> entries = new ArrayList<>(lineCount);
                    for (int j = 0; j < lineCount; ++j) {
                        // Arguments evaluate left to right, so the first string read is the line
                        // and the second is the icon id, matching the write order.
                        entries.add(new LogEntry(buf.method_19772(), buf.method_19772()));
                    }
                    kingdoms.add(new KingdomEntry(kingdomId, List.copyOf(entries)));
                }
                return new KingdomEventLogPayload(List.copyOf(kingdoms));
            }
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record KingdomEntry(String kingdomId, List<LogEntry> entries) {
    }

    public record LogEntry(String line, String iconTextureId) {
    }
}
