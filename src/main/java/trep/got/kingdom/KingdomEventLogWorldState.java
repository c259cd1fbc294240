/*
 * Keeps a list of event log entries for each kingdom as state saved with the world, fetched for
 * each server world through get. append adds an entry and marks the state dirty so it gets written
 * out, and readers only ever receive copies. Saving writes one list of compounds under each
 * kingdom key. Loading also accepts lists of plain strings and turns them into entries with no
 * icon.
 */
package trep.got.kingdom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class KingdomEventLogWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.kingdom_event_logs";
    private static final class_18.class_8645<KingdomEventLogWorldState> TYPE =
            new class_18.class_8645<>(KingdomEventLogWorldState::new, KingdomEventLogWorldState::fromNbt, class_4284.field_45077);

    /**
     * Insertion-ordered, so kingdoms are saved in the order of their first entry, and each list
     * holds entries oldest first.
     */
    private final Map<String, List<LogEntry>> logsByKingdom = new LinkedHashMap<>();

    public static KingdomEventLogWorldState get(class_3218 world) {
        // Returns the state already loaded for this world, or loads it from disk or creates an
        // empty one through TYPE.
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public List<LogEntry> getLogEntries(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return List.of();
        }
        // Blank and unknown ids both give an empty list; the result is a copy, so later appends do
        // not show in it.
        return List.copyOf(logsByKingdom.getOrDefault(kingdomId, List.of()));
    }

    public Map<String, List<LogEntry>> asMap() {
        Map<String, List<LogEntry>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<LogEntry>> entry : logsByKingdom.entrySet()) {
            copy.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        // Map.copyOf gives an unmodifiable map whose iteration order is unspecified, so the
        // insertion order of logsByKingdom is not carried over.
        return Map.copyOf(copy);
    }

    public void append(String kingdomId, String line) {
        append(kingdomId, line, "");
    }

    public void append(String kingdomId, String line, String iconTextureId) {
        // Null or blank input is dropped without marking the state dirty; a null icon becomes an
        // empty string in LogEntry.
        if (kingdomId == null || kingdomId.isBlank() || line == null || line.isBlank()) {
            return;
        }
        logsByKingdom.computeIfAbsent(kingdomId, ignored -> new ArrayList<>()).add(new LogEntry(line, iconTextureId));
        method_80();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2487 logs = new class_2487();
        for (Map.Entry<String, List<LogEntry>> entry : logsByKingdom.entrySet()) {
            class_2499 lines = new class_2499();
            for (LogEntry line : entry.getValue()) {
                lines.add(line.toNbt());
            }
            logs.method_10566(entry.getKey(), lines);
        }
        nbt.method_10566("logs_by_kingdom", logs);
        return nbt;
    }

    private static KingdomEventLogWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        KingdomEventLogWorldState state = new KingdomEventLogWorldState();
        class_2487 logs = nbt.method_10562("logs_by_kingdom");
        for (String kingdomId : logs.method_10541()) {
            // Reading the key as a compound list yields an empty list when it was stored as
            // strings, which is what sends such kingdoms into the string-list branch below.
            class_2499 lines = logs.method_10554(kingdomId, 10);
            List<LogEntry> entries = new ArrayList<>(lines.size());
            for (int index = 0; index < lines.size(); index++) {
                if (!(lines.method_10534(index) instanceof class_2487 compound)) {
                    continue;
                }
                LogEntry line = LogEntry.fromNbt(compound);
                // Entries with a blank or missing line are dropped, and a kingdom left with no
                // entries is not loaded at all.
                if (!line.line().isBlank()) {
                    entries.add(line);
                }
            }
            // Older saves stored plain string lines instead of compounds
            if (entries.isEmpty()) {
                class_2499 legacyLines = logs.method_10554(kingdomId, 8);
                for (int index = 0; index < legacyLines.size(); index++) {
                    String line = legacyLines.method_10608(index);
                    if (!line.isBlank()) {
                        entries.add(new LogEntry(line, ""));
                    }
                }
            }
            if (!entries.isEmpty()) {
                state.logsByKingdom.put(kingdomId, entries);
            }
        }
        return state;
    }

    public record LogEntry(String line, String iconTextureId) {
        public LogEntry {
            // Null parts become empty strings, so toNbt never writes null and readers can call
            // isBlank directly.
            line = line == null ? "" : line;
            iconTextureId = iconTextureId == null ? "" : iconTextureId;
        }

        public class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("line", line);
            nbt.method_10582("icon_texture_id", iconTextureId);
            return nbt;
        }

        public static LogEntry fromNbt(class_2487 nbt) {
            return new LogEntry(nbt.method_10558("line"), nbt.method_10558("icon_texture_id"));
        }
    }
}
