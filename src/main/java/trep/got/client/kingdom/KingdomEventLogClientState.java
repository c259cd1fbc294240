/*
 * Keeps the client's copy of per-kingdom event logs, replaced wholesale each time a
 * KingdomEventLogPayload arrives and read by kingdom id. apply builds the new map inside
 * client.execute and publishes it with a single assignment of an immutable copy, so a reader sees
 * either the whole previous map or the whole new one.
 */
package trep.got.client.kingdom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.network.KingdomEventLogPayload;

@Environment(EnvType.CLIENT)
public final class KingdomEventLogClientState {
    private static Map<String, List<KingdomEventLogPayload.LogEntry>> logsByKingdom = Map.of();

    private KingdomEventLogClientState() {
    }

    public static void apply(KingdomEventLogPayload payload, class_310 client) {
        client.execute(() -> {
            Map<String, List<KingdomEventLogPayload.LogEntry>> next = new LinkedHashMap<>();
            for (KingdomEventLogPayload.KingdomEntry kingdom : payload.kingdoms()) {
                // A kingdom listed twice keeps its last entries, since put overwrites the earlier
                // ones.
                next.put(kingdom.kingdomId(), List.copyOf(kingdom.entries()));
            }
            logsByKingdom = Map.copyOf(next);
        });
    }

    public static List<KingdomEventLogPayload.LogEntry> getLogEntries(String kingdomId) {
        // Null or blank ids and unknown kingdoms all yield an empty list rather than null.
        if (kingdomId == null || kingdomId.isBlank()) {
            return List.of();
        }
        return logsByKingdom.getOrDefault(kingdomId, List.of());
    }

    public static void clear() {
        logsByKingdom = Map.of();
    }
}
