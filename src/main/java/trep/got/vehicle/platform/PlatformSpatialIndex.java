/*
 * Keeps, per server and per world, a map from 16-unit chunk cells to the platform entities whose
 * broad-phase boxes cover them, so support lookups read a few buckets instead of scanning the
 * world. Fabric load, unload and server-stop callbacks add and drop entries, and update refreshes
 * an entry when a platform's box changes. A platform with no transform, or whose box covers too
 * many cells, is held as pending. While any pending entry exists in a world, findCandidates
 * returns null and callers fall back to their own scan, whereas an empty list means the index
 * answered with no hits.
 */
package trep.got.vehicle.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class PlatformSpatialIndex {
    /**
     * Cap on the cells a box may cover, checked against width, depth and their product; 16 by 16
     * cells is the largest square that fits.
     */
    private static final int MAX_QUERY_CHUNKS = 256;
    /**
     * Keyed by server instance identity; each ServerIndex is created on first use and dropped on
     * SERVER_STOPPED.
     */
    private static final Map<MinecraftServer, ServerIndex> SERVERS = new IdentityHashMap<>();
    /**
     * Guards initialize so repeated calls don't register the callbacks twice.
     */
    private static boolean initialized;

    private PlatformSpatialIndex() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ServerEntityEvents.ENTITY_LOAD.register(PlatformSpatialIndex::onEntityLoad);
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> remove(entity, world));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Taking the index out of the map before clearing it leaves no world or entity
            // references behind once the server stops.
            ServerIndex removed = SERVERS.remove(server);
            if (removed != null) {
                removed.clear();
            }
        });
    }

    /**
     * Package-private entry for refreshing a platform's entry when its box changes; it does
     * nothing unless the entity's world is a class_3218, method_31481 is false and
     * server.method_18854() is true.
     */
    static void update(class_1297 entity, class_238 broadPhaseBox) {
        if (!(entity.method_37908() instanceof class_3218 world) || entity.method_31481()) {
            return;
        }
        MinecraftServer server = world.method_8503();
        if (!server.method_18854()) {
            return;
        }
        serverIndex(server).update(entity, world, broadPhaseBox);
    }

    /**
     * Null tells the caller the index can't answer and it must scan instead: the world is not a
     * class_3218, method_18854 is false, platforms are pending, or the query is too large. An
     * empty list is a real answer.
     */
    @Nullable
    static List<class_1297> findCandidates(class_1297 excluded, class_238 queryBox) {
        if (!(excluded.method_37908() instanceof class_3218 world)) {
            return null;
        }
        MinecraftServer server = world.method_8503();
        if (!server.method_18854()) {
            return null;
        }
        return serverIndex(server).findCandidates(world, excluded, queryBox);
    }

    /**
     * Only PlatformEntity instances are indexed; one with no transform yet has no usable box, so
     * it is held as pending until update supplies one.
     */
    private static void onEntityLoad(class_1297 entity, class_3218 world) {
        if (entity instanceof PlatformEntity platform) {
            if (platform.agob$getPlatformTransform() == null) {
                serverIndex(world.method_8503()).markPending(entity, world);
            } else {
                serverIndex(world.method_8503()).update(entity, world, platform.agob$getPlatformBroadPhaseBox());
            }
        }
    }

    private static void remove(class_1297 entity, class_3218 world) {
        // Uses get rather than serverIndex so an unload never creates an index for a server that
        // has none.
        ServerIndex serverIndex = SERVERS.get(world.method_8503());
        if (serverIndex != null) {
            serverIndex.remove(entity);
        }
    }

    private static ServerIndex serverIndex(MinecraftServer server) {
        return SERVERS.computeIfAbsent(server, ignored -> new ServerIndex());
    }

    /**
     * Per-server state. An entity sits in at most one of platforms and pending: markPending clears
     * both before adding to pending, and update clears pending before indexing.
     */
    private static final class ServerIndex {
        private final Map<class_3218, WorldIndex> worlds = new IdentityHashMap<>();
        private final Map<class_1297, IndexedPlatform> platforms = new IdentityHashMap<>();
        /**
         * Entities waiting for a usable box, each with the world whose pendingCount it adds to.
         */
        private final Map<class_1297, class_3218> pending = new IdentityHashMap<>();

        private void markPending(class_1297 entity, class_3218 world) {
            remove(entity);
            pending.put(entity, world);
            // The count keeps this WorldIndex alive and makes findCandidates for the world return
            // null until the entity is indexed or removed.
            world(world).pendingCount++;
        }

        private void update(class_1297 entity, class_3218 world, class_238 broadPhaseBox) {
            // Clears any pending mark first so the world's pendingCount drops before the entity is
            // indexed.
            removePending(entity);
            IndexedPlatform current = platforms.get(entity);
            ChunkRange nextRange = ChunkRange.of(broadPhaseBox);
            // A box covering more than MAX_QUERY_CHUNKS cells is not bucketed; making it pending
            // turns off the index for its world instead of risking missed hits.
            if (nextRange.exceedsChunkLimit()) {
                markPending(entity, world);
                return;
            }
            // Fast path for the same world and cell range: the buckets are already right, so only
            // the stored box is replaced. For example, a box moving from x 10..20 to x 11..21
            // stays in cells 0..1.
            if (current != null && current.world == world && current.range.equals(nextRange)) {
                current.broadPhaseBox = broadPhaseBox;
                return;
            }
            // Otherwise the old buckets are removed using the stored range, which is exactly the
            // range they were added with.
            if (current != null) {
                WorldIndex currentWorldIndex = worlds.get(current.world);
                if (currentWorldIndex != null) {
                    currentWorldIndex.remove(entity, current.range);
                    removeWorldIfEmpty(current.world, currentWorldIndex);
                }
            }
            world(world).add(entity, nextRange);
            platforms.put(entity, new IndexedPlatform(world, broadPhaseBox, nextRange));
        }

        @Nullable
        private List<class_1297> findCandidates(class_3218 world, class_1297 excluded, class_238 queryBox) {
            WorldIndex worldIndex = worlds.get(world);
            // No WorldIndex means no indexed or pending platforms in this world, so there is
            // nothing to find.
            if (worldIndex == null) {
                return List.of();
            }
            // Some platform in this world is missing from the buckets, so reading the buckets
            // could miss it.
            if (worldIndex.pendingCount > 0) {
                return null;
            }
            ChunkRange queryRange = ChunkRange.of(queryBox);
            if (queryRange.exceedsChunkLimit()) {
                return null;
            }
            // An identity set, created only once a bucket is hit, removes duplicates left by
            // platforms that cover several cells.
            Set<class_1297> unique = null;
            for (int chunkX = queryRange.minX; chunkX <= queryRange.maxX; chunkX++) {
                for (int chunkZ = queryRange.minZ; chunkZ <= queryRange.maxZ; chunkZ++) {
                    Set<class_1297> chunkPlatforms = worldIndex.byChunk.get(class_1923.method_8331(chunkX, chunkZ));
                    if (chunkPlatforms == null) {
                        continue;
                    }
                    if (unique == null) {
                        unique = Collections.newSetFromMap(new IdentityHashMap<>());
                    }
                    unique.addAll(chunkPlatforms);
                }
            }
            if (unique == null) {
                return List.of();
            }
            List<class_1297> candidates = new ArrayList<>(unique.size());
            for (class_1297 entity : unique) {
                IndexedPlatform indexed = platforms.get(entity);
                // Skips the querying entity itself, entries no longer indexed or indexed in
                // another world, and entities whose method_31481 is true. The stored box must then
                // pass method_994 against queryBox, since sharing a cell doesn't mean the boxes
                // meet.
                if (entity == excluded || indexed == null || indexed.world != world || entity.method_31481()) {
                    continue;
                }
                if (indexed.broadPhaseBox.method_994(queryBox)) {
                    candidates.add(entity);
                }
            }
            return candidates;
        }

        private void remove(class_1297 entity) {
            // Clearing both maps lets remove serve unloads and also the reset step inside
            // markPending.
            removePending(entity);
            IndexedPlatform indexed = platforms.remove(entity);
            if (indexed == null) {
                return;
            }
            WorldIndex worldIndex = worlds.get(indexed.world);
            if (worldIndex != null) {
                worldIndex.remove(entity, indexed.range);
                removeWorldIfEmpty(indexed.world, worldIndex);
            }
        }

        private void removePending(class_1297 entity) {
            class_3218 pendingWorld = pending.remove(entity);
            if (pendingWorld == null) {
                return;
            }
            WorldIndex worldIndex = worlds.get(pendingWorld);
            if (worldIndex != null) {
                // Clamped at zero so the count can't go negative.
                worldIndex.pendingCount = Math.max(0, worldIndex.pendingCount - 1);
                removeWorldIfEmpty(pendingWorld, worldIndex);
            }
        }

        private WorldIndex world(class_3218 world) {
            return worlds.computeIfAbsent(world, ignored -> new WorldIndex());
        }

        /**
         * A world entry is dropped only when it has neither pending entities nor buckets; world()
         * recreates it on next use.
         */
        private void removeWorldIfEmpty(class_3218 world, WorldIndex worldIndex) {
            if (worldIndex.pendingCount == 0 && worldIndex.byChunk.isEmpty()) {
                worlds.remove(world);
            }
        }

        /**
         * Called on server stop; pendingCount is left alone because the WorldIndex objects are
         * dropped with the map.
         */
        private void clear() {
            worlds.clear();
            platforms.clear();
            pending.clear();
        }
    }

    private static final class WorldIndex {
        /**
         * Maps a cell key from class_1923.method_8331(chunkX, chunkZ) to an identity set of the
         * platforms whose range covers that cell.
         */
        private final Map<Long, Set<class_1297>> byChunk = new HashMap<>();
        private int pendingCount;

        private void add(class_1297 entity, ChunkRange range) {
            // Adds the entity to every cell of the inclusive range; for example, x 0..1 by z -1..0
            // fills four buckets.
            for (int chunkX = range.minX; chunkX <= range.maxX; chunkX++) {
                for (int chunkZ = range.minZ; chunkZ <= range.maxZ; chunkZ++) {
                    byChunk.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ), ignored -> Collections.newSetFromMap(new IdentityHashMap<>()))
                            .add(entity);
                }
            }
        }

        private void remove(class_1297 entity, ChunkRange range) {
            for (int chunkX = range.minX; chunkX <= range.maxX; chunkX++) {
                for (int chunkZ = range.minZ; chunkZ <= range.maxZ; chunkZ++) {
                    long key = class_1923.method_8331(chunkX, chunkZ);
                    Set<class_1297> entities = byChunk.get(key);
                    if (entities == null) {
                        continue;
                    }
                    entities.remove(entity);
                    // Empty buckets are removed so that byChunk.isEmpty() means no platform is
                    // indexed in this world.
                    if (entities.isEmpty()) {
                        byChunk.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Index entry. world and range are final because changing either re-buckets through a new
     * entry, while broadPhaseBox is replaced in the fast path.
     */
    private static final class IndexedPlatform {
        private final class_3218 world;
        private class_238 broadPhaseBox;
        private final ChunkRange range;

        private IndexedPlatform(class_3218 world, class_238 broadPhaseBox, ChunkRange range) {
            this.world = world;
            this.broadPhaseBox = broadPhaseBox;
            this.range = range;
        }
    }

    private record ChunkRange(int minX, int maxX, int minZ, int maxZ) {
        /**
         * Each box coordinate goes through class_3532.method_15357 and then a right shift by 4. On
         * an int this divides by 16 rounding toward negative infinity, so -1 goes to -1, 15 to 0
         * and 16 to 1.
         */
        private static ChunkRange of(class_238 box) {
            return new ChunkRange(
                    class_3532.method_15357(box.field_1323) >> 4,
                    class_3532.method_15357(box.field_1320) >> 4,
                    class_3532.method_15357(box.field_1321) >> 4,
                    class_3532.method_15357(box.field_1324) >> 4
            );
        }

        private boolean exceedsChunkLimit() {
            // The cast comes before the subtraction so extreme coordinates can't overflow int. For
            // example, 16 by 16 cells gives 256 and passes, while 17 by 16 gives 272 and fails.
            long width = (long) maxX - minX + 1;
            long depth = (long) maxZ - minZ + 1;
            return width > MAX_QUERY_CHUNKS
                    || depth > MAX_QUERY_CHUNKS
                    || width * depth > MAX_QUERY_CHUNKS;
        }
    }
}
