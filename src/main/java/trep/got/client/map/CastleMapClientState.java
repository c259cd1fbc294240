/*
 * Caches the last castle map sync on the client and derives data from it. apply runs inside
 * client.execute and registers the payload's dynamic kingdoms with GotKingdoms. It then swaps in
 * the castles, war parties and sync ticks and hands the castles to CastleTerritoryClientState.
 * Finally it rebuilds a VoyageNetwork from castles tagged "harbour" and the lane point lists. The
 * getters return the stored lists directly, getVoyageNetwork never returns null, and
 * currentProgressTick extrapolates progress from the world tick recorded at sync. clear resets all
 * of this, including the territory texture.
 */
package trep.got.client.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import trep.got.network.CastleMapPayload;
import trep.got.registry.GotKingdoms;
import trep.got.voyage.VoyageHarbourNode;
import trep.got.voyage.VoyageLane;
import trep.got.voyage.VoyageNetwork;

@Environment(EnvType.CLIENT)
public final class CastleMapClientState {
    private static List<CastleMapPayload.Entry> castles = List.of();
    private static List<CastleMapPayload.WarPartyEntry> warParties = List.of();
    private static Map<String, CastleMapPayload.DynamicKingdomEntry> dynamicKingdomsById = Map.of();
    private static VoyageNetwork voyageNetwork;
    private static long syncedWorldTick;
    private static long syncedProgressTick;

    private CastleMapClientState() {
    }

    public static void apply(CastleMapPayload payload, class_310 client) {
        client.execute(() -> {
            for (CastleMapPayload.DynamicKingdomEntry entry : payload.dynamicKingdoms()) {
                class_2960 kingdomId = class_2960.method_12829(entry.kingdomId());
                class_2960 parentKingdomId = class_2960.method_12829(entry.parentKingdomId());
                // Entries for which method_12829 returns null are not registered, but they are
                // still stored in dynamicKingdomsById below, keyed by the raw string.
                if (kingdomId != null && parentKingdomId != null) {
                    GotKingdoms.registerDynamicKingdom(kingdomId, entry.displayName(), parentKingdomId);
                }
            }

            Map<String, CastleMapPayload.DynamicKingdomEntry> nextDynamicKingdoms = new LinkedHashMap<>();
            for (CastleMapPayload.DynamicKingdomEntry entry : payload.dynamicKingdoms()) {
                // A duplicate kingdom id keeps the last entry.
                nextDynamicKingdoms.put(entry.kingdomId(), entry);
            }
            dynamicKingdomsById = Map.copyOf(nextDynamicKingdoms);
            castles = payload.castles();
            warParties = payload.warParties();
            syncedWorldTick = payload.syncedWorldTick();
            syncedProgressTick = payload.syncedProgressTick();
            // CastleTerritoryClientState queues its own rebuild with execute, so the territory
            // texture updates after this task finishes.
            CastleTerritoryClientState.apply(castles, client);
            Map<String, VoyageHarbourNode> harbours = new LinkedHashMap<>();
            for (CastleMapPayload.Entry castle : castles) {
                if (!castle.subtypeIds().contains("harbour")) {
                    continue;
                }
                // Harbours are keyed by castle id, so a duplicate id keeps the last castle;
                // travelX and travelZ become the node position.
                harbours.put(castle.id(), new VoyageHarbourNode(castle.id(), castle.name(), castle.travelX(), castle.travelZ()));
            }

            List<VoyageLane> lanes = new ArrayList<>();
            for (CastleMapPayload.Lane lane : payload.lanes()) {
                List<class_243> points = lane.points().stream()
                        .map(point -> new class_243(point.x() + 0.5D, 0.0D, point.z() + 0.5D))
                        .toList();
                double length = 0.0D;
                // Length sums the distances between consecutive points: (0.5, 0, 0.5) then (3.5,
                // 0, 4.5) gives 5.0, and a lane with fewer than two points has length 0.
                for (int index = 1; index < points.size(); index++) {
                    length += points.get(index).method_1022(points.get(index - 1));
                }
                lanes.add(new VoyageLane(lane.fromId(), lane.toId(), points, length));
            }
            voyageNetwork = new VoyageNetwork(harbours, lanes);
        });
    }

    public static List<CastleMapPayload.Entry> getCastles() {
        return castles;
    }

    public static CastleMapPayload.DynamicKingdomEntry getDynamicKingdom(String kingdomId) {
        return kingdomId == null ? null : dynamicKingdomsById.get(kingdomId);
    }
    public static VoyageNetwork getVoyageNetwork() {
        if (voyageNetwork == null) {
            // Before the first sync or after clear, a new empty network is built on every call
            // rather than stored.
            return new VoyageNetwork(Map.of(), List.of());
        }
        return voyageNetwork;
    }


    public static List<CastleMapPayload.WarPartyEntry> getWarParties() {
        return warParties;
    }

    public static long currentProgressTick(class_310 client) {
        if (client == null || client.field_1687 == null) {
            return syncedProgressTick;
        }
        // Progress advances by one per world tick since the sync, and the delta is clamped to 0 if
        // the world tick is behind. For example, with a sync at world tick 1000 and progress 500,
        // world tick 1060 returns 560.
        long delta = Math.max(0L, client.field_1687.method_8510() - syncedWorldTick);
        return syncedProgressTick + delta;
    }



    public static void clear() {
        castles = List.of();
        warParties = List.of();
        dynamicKingdomsById = Map.of();
        voyageNetwork = null;
        syncedWorldTick = 0L;
        syncedProgressTick = 0L;
        // clear takes no client, so the territory state is cleared with the instance from
        // method_1551.
        CastleTerritoryClientState.clear(class_310.method_1551());
    }
}
