/*
 * Holds a versioned castle road layout: gate portals, building accesses, road cells grouped under
 * a long chunk key, and diagnostic strings. The compact constructor normalizes every input, so the
 * query methods never meet a null collection. It also rebuilds the cell map in a fixed key order,
 * so iteration does not depend on the caller's map. cellsForChunk is a single key lookup, reserves
 * visits only the chunks a box spans, and intersectsChunkWindow tests key presence.
 */
package trep.got.world.structure.castle.road;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;

public record CastleRoadNetworkPlan(
        int version,
        int halfWidth,
        List<CastleRoadPortal> gatePortals,
        List<CastleRoadAccess> buildingAccesses,
        Map<Long, List<CastleRoadCell>> cellsByChunk,
        List<String> diagnostics
) {
    public static final int CURRENT_VERSION = 2;
    /**
     * EMPTY has no portals, accesses or cells, so cellsForChunk returns an empty list and reserves
     * and intersectsChunkWindow return false; its single diagnostic string marks it.
     */
    public static final CastleRoadNetworkPlan EMPTY = new CastleRoadNetworkPlan(
            CURRENT_VERSION,
            2,
            List.of(),
            List.of(),
            Map.of(),
            List.of("road_network_unavailable")
    );

    public CastleRoadNetworkPlan {
        if (version <= 0) {
            throw new IllegalArgumentException("Road plan version must be positive");
        }
        // Half widths below 1 are raised to 1, so 0 or -3 both become 1.
        halfWidth = Math.max(1, halfWidth);
        gatePortals = List.copyOf(gatePortals == null ? List.of() : gatePortals);
        buildingAccesses = List.copyOf(buildingAccesses == null ? List.of() : buildingAccesses);
        // LinkedHashMap keeps the sorted insertion order, and the map is then wrapped
        // unmodifiable, so later changes to the caller's map or lists do not reach the plan.
        // List.copyOf throws NullPointerException on a null value list or a null cell.
        Map<Long, List<CastleRoadCell>> copied = new LinkedHashMap<>();
        if (cellsByChunk != null) {
            cellsByChunk.entrySet().stream()
                    .sorted((first, second) -> {
                        // Keys are ordered by what method_8325 returns, with ties broken by what
                        // method_8332 returns.
                        int x = Integer.compare(class_1923.method_8325(first.getKey()), class_1923.method_8325(second.getKey()));
                        return x != 0 ? x : Integer.compare(class_1923.method_8332(first.getKey()), class_1923.method_8332(second.getKey()));
                    })
                    .forEach(entry -> copied.put(entry.getKey(), List.copyOf(entry.getValue())));
        }
        cellsByChunk = Collections.unmodifiableMap(copied);
        diagnostics = List.copyOf(diagnostics == null ? List.of() : diagnostics);
    }

    public List<CastleRoadCell> cellsForChunk(class_1923 chunkPos) {
        return chunkPos == null ? List.of() : cellsByChunk.getOrDefault(chunkPos.method_8324(), List.of());
    }

    public boolean reserves(CastleRoadBounds bounds) {
        if (bounds == null) {
            return false;
        }
        // floorDiv rounds toward negative infinity, so block -1 lands in chunk -1 and block 15 in
        // chunk 0. A spanned chunk may still hold cells outside the box, hence the per-cell
        // contains check.
        int minChunkX = Math.floorDiv(bounds.minX(), 16);
        int maxChunkX = Math.floorDiv(bounds.maxX(), 16);
        int minChunkZ = Math.floorDiv(bounds.minZ(), 16);
        int maxChunkZ = Math.floorDiv(bounds.maxZ(), 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                for (CastleRoadCell cell : cellsByChunk.getOrDefault(class_1923.method_8331(chunkX, chunkZ), List.of())) {
                    if (bounds.contains(cell.x(), cell.z())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean intersectsChunkWindow(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
        // An inverted window or an empty map returns false without touching the keys.
        if (minChunkX > maxChunkX || minChunkZ > maxChunkZ || cellsByChunk.isEmpty()) {
            return false;
        }
        // The 1L makes the product long. For a window of chunks 0..2 by 0..1 the area is 6: with
        // 10 keys it makes six containsKey probes, and with 4 keys it scans the 4 keys instead.
        long windowArea = (maxChunkX - minChunkX + 1) * (maxChunkZ - minChunkZ + 1L);
        // Probe each chunk of the window when it is no larger than the key set, otherwise scan the keys.
        if (windowArea <= cellsByChunk.size()) {
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    if (cellsByChunk.containsKey(class_1923.method_8331(chunkX, chunkZ))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return cellsByChunk.keySet().stream().anyMatch(key -> {
            int chunkX = class_1923.method_8325(key);
            int chunkZ = class_1923.method_8332(key);
            return chunkX >= minChunkX && chunkX <= maxChunkX && chunkZ >= minChunkZ && chunkZ <= maxChunkZ;
        });
    }
}
