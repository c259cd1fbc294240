/*
 * Keeps, for each server and each of its worlds, a set of positions holding gate mechanisms, plus
 * two work queues drained a slice per call: one rechecks tracked positions round-robin and drops
 * those that lost their mechanism, the other scans submitted chunks near the surface to add
 * mechanisms that were never tracked. Every public entry point is synchronized on the class, the
 * same lock the event callbacks take. Indexes are created lazily and removed once they hold no
 * positions and no queued chunks; initialize must run for world unload and server stop to discard
 * them.
 */
package trep.got.block;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * In-memory, per-world index of gate mechanism positions with bounded revalidation and legacy
 * chunk discovery. Cleared when a world unloads or the server stops.
 */
public final class GateLocator {
    /**
     * Columns in one 16 by 16 chunk; a cursor's nextColumn runs from 0 up to this value.
     */
    private static final int COLUMNS_PER_CHUNK = 16 * 16;
    /**
     * Keyed by object identity at both levels, so a server or world is matched only by the same
     * instance.
     */
    private static final Map<MinecraftServer, Map<class_3218, WorldGateIndex>> BY_SERVER =
            new IdentityHashMap<>();
    private static boolean initialized;

    private GateLocator() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ServerWorldEvents.UNLOAD.register((server, world) -> clearWorld(server, world));
        ServerLifecycleEvents.SERVER_STOPPED.register(GateLocator::clearServer);
    }

    public static synchronized void track(class_3218 world, class_2338 pos) {
        if (world != null && pos != null) {
            // Creates the world's index on demand if none exists yet.
            index(world, true).track(pos);
        }
    }

    public static synchronized void untrack(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        WorldGateIndex index = index(world, false);
        if (index == null) {
            return;
        }
        index.untrack(pos);
        // Untracking the last position drops the whole world entry, provided no discovery chunks
        // are still queued.
        removeIfEmpty(world, index);
    }

    public static synchronized Collection<class_2338> positions(class_3218 world) {
        if (world == null) {
            return Collections.emptySet();
        }
        WorldGateIndex index = index(world, false);
        if (index == null) {
            return Collections.emptySet();
        }
        Collection<class_2338> snapshot = index.snapshot();
        // Even a read can remove an index that has become empty.
        removeIfEmpty(world, index);
        return snapshot;
    }

    /**
     * Revalidates up to {@code maxEntries} tracked positions, dropping those that no longer hold a
     * mechanism. Positions in unloaded chunks are requeued rather than loaded.
     */
    public static synchronized int purgeStale(class_3218 world, int maxEntries) {
        // Returns 0 without work unless method_18854 on the world's server reports true; the
        // discovery advance uses the same check.
        if (world == null || maxEntries <= 0 || !world.method_8503().method_18854()) {
            return 0;
        }
        WorldGateIndex index = index(world, false);
        if (index == null) {
            return 0;
        }

        int removed = index.purgeStale(world, maxEntries);
        removeIfEmpty(world, index);
        return removed;
    }

    /** Queues up to {@code maxChunks} chunks for legacy discovery. */
    public static synchronized int submitLegacyDiscovery(
            class_3218 world,
            Collection<class_1923> chunks,
            int maxChunks
    ) {
        if (world == null || chunks == null || chunks.isEmpty() || maxChunks <= 0) {
            return 0;
        }
        WorldGateIndex index = index(world, true);
        int inspected = 0;
        int added = 0;
        for (class_1923 chunk : chunks) {
            // Every element, including nulls and already-pending chunks, uses up one of maxChunks.
            // Example: [a, a, b] with maxChunks 2 queues a, rejects the duplicate a, then stops
            // before b, returning 1.
            if (inspected++ >= maxChunks) {
                break;
            }
            if (chunk != null && index.submit(chunk)) {
                added++;
            }
        }
        return added;
    }

    public static synchronized boolean submitLegacyDiscovery(class_3218 world, class_1923 chunk) {
        if (world == null || chunk == null) {
            return false;
        }
        return index(world, true).submit(chunk);
    }

    /**
     * Scans queued chunks for mechanisms, bounded by both chunks and columns; partly scanned chunks
     * keep their cursor for a later call.
     */
    public static synchronized LegacyDiscoveryProgress advanceLegacyDiscovery(
            class_3218 world,
            int maxChunks,
            int maxColumns
    ) {
        if (world == null
                || maxChunks <= 0
                || maxColumns <= 0
                || !world.method_8503().method_18854()) {
            // The pending count is still reported when no work is done;
            // pendingLegacyDiscoveryChunks returns 0 for a null world.
            return LegacyDiscoveryProgress.empty(pendingLegacyDiscoveryChunks(world));
        }
        WorldGateIndex index = index(world, false);
        if (index == null) {
            return LegacyDiscoveryProgress.empty(0);
        }

        LegacyDiscoveryProgress progress = index.advanceLegacyDiscovery(world, maxChunks, maxColumns);
        removeIfEmpty(world, index);
        return progress;
    }

    public static synchronized int pendingLegacyDiscoveryChunks(class_3218 world) {
        WorldGateIndex index = index(world, false);
        return index == null ? 0 : index.pendingDiscoveryChunks();
    }

    public static synchronized void cancelLegacyDiscovery(class_3218 world) {
        if (world == null) {
            return;
        }
        WorldGateIndex index = index(world, false);
        if (index == null) {
            return;
        }
        index.cancelLegacyDiscovery();
        removeIfEmpty(world, index);
    }

    private static void clearWorld(MinecraftServer server, class_3218 world) {
        // Locks the same class object that the synchronized static methods use, since these run as
        // registered event listeners.
        synchronized (GateLocator.class) {
            Map<class_3218, WorldGateIndex> worlds = BY_SERVER.get(server);
            if (worlds == null) {
                return;
            }
            worlds.remove(world);
            if (worlds.isEmpty()) {
                BY_SERVER.remove(server);
            }
        }
    }

    private static void clearServer(MinecraftServer server) {
        synchronized (GateLocator.class) {
            BY_SERVER.remove(server);
        }
    }

    /**
     * With create false this never adds to BY_SERVER and returns null for an unknown server or
     * world; with create true both map levels are filled in.
     */
    private static WorldGateIndex index(class_3218 world, boolean create) {
        if (world == null) {
            return null;
        }
        MinecraftServer server = world.method_8503();
        Map<class_3218, WorldGateIndex> worlds = BY_SERVER.get(server);
        if (worlds == null) {
            if (!create) {
                return null;
            }
            worlds = new IdentityHashMap<>();
            BY_SERVER.put(server, worlds);
        }
        if (create) {
            return worlds.computeIfAbsent(world, ignored -> new WorldGateIndex());
        }
        return worlds.get(world);
    }

    private static void removeIfEmpty(class_3218 world, WorldGateIndex index) {
        if (!index.isEmpty()) {
            return;
        }
        MinecraftServer server = world.method_8503();
        Map<class_3218, WorldGateIndex> worlds = BY_SERVER.get(server);
        // Removes only if the map still holds this very index, so an index that was already
        // replaced cannot remove its successor.
        if (worlds == null || worlds.get(world) != index) {
            return;
        }
        worlds.remove(world);
        if (worlds.isEmpty()) {
            BY_SERVER.remove(server);
        }
    }

    /**
     * Result of one discovery pass: cursors taken from the queue, chunks finished, unloaded chunks
     * dropped, columns scanned, newly tracked mechanisms, and chunk keys still pending afterwards.
     */
    public record LegacyDiscoveryProgress(
            int attemptedChunks,
            int completedChunks,
            int deferredUnloadedChunks,
            int scannedColumns,
            int foundGates,
            int pendingChunks
    ) {
        private static LegacyDiscoveryProgress empty(int pendingChunks) {
            return new LegacyDiscoveryProgress(0, 0, 0, 0, 0, pendingChunks);
        }
    }

    /**
     * positions is the source of truth; validationQueue and queuedForValidation mirror each other
     * so a position sits in the queue at most once; discoveryQueue holds scan cursors while
     * pendingDiscoveryChunks holds their chunk keys to reject duplicate submissions.
     */
    private static final class WorldGateIndex {
        private final LinkedHashSet<class_2338> positions = new LinkedHashSet<>();
        private final ArrayDeque<class_2338> validationQueue = new ArrayDeque<>();
        private final Set<class_2338> queuedForValidation = new LinkedHashSet<>();
        private final ArrayDeque<LegacyChunkCursor> discoveryQueue = new ArrayDeque<>();
        private final Set<Long> pendingDiscoveryChunks = new LinkedHashSet<>();

        private void track(class_2338 pos) {
            // scanLegacyColumn passes its reused mutable cursor here, so the method_10062 result
            // is stored instead of pos itself.
            class_2338 immutable = pos.method_10062();
            if (positions.add(immutable) && queuedForValidation.add(immutable)) {
                validationQueue.addLast(immutable);
            }
        }

        private void untrack(class_2338 pos) {
            class_2338 immutable = pos.method_10062();
            positions.remove(immutable);
            if (queuedForValidation.remove(immutable)) {
                validationQueue.remove(immutable);
            }
        }

        private Collection<class_2338> snapshot() {
            if (positions.isEmpty()) {
                return Collections.emptySet();
            }
            // A separate unmodifiable set, so callers can iterate while the index keeps changing.
            return Collections.unmodifiableSet(new LinkedHashSet<>(positions));
        }

        private int purgeStale(class_3218 world, int maxEntries) {
            int inspected = 0;
            int removed = 0;
            while (inspected < maxEntries && !validationQueue.isEmpty()) {
                class_2338 pos = validationQueue.removeFirst();
                // Entries whose marker is gone or whose position was untracked are discarded
                // without counting toward maxEntries.
                if (!queuedForValidation.remove(pos) || !positions.contains(pos)) {
                    continue;
                }
                // Unloaded and still-valid positions count as inspected and go to the back of the
                // queue, so a single queued entry can be checked several times in one call when
                // maxEntries is larger.
                inspected++;

                // Arithmetic shift rounds toward negative infinity: x -1 gives chunk -1, x 17
                // gives chunk 1.
                int chunkX = pos.method_10263() >> 4;
                int chunkZ = pos.method_10260() >> 4;
                if (!world.method_8393(chunkX, chunkZ)) {
                    queueValidation(pos);
                    continue;
                }
                if (!(world.method_8320(pos).method_26204() instanceof GateMechanismBlock)) {
                    positions.remove(pos);
                    removed++;
                } else {
                    queueValidation(pos);
                }
            }
            return removed;
        }

        private void queueValidation(class_2338 pos) {
            if (queuedForValidation.add(pos)) {
                validationQueue.addLast(pos);
            }
        }

        private boolean submit(class_1923 chunk) {
            // This key must equal the class_1923.method_8331 value used on removal, or the chunk
            // would stay pending and could never be resubmitted.
            long key = chunk.method_8324();
            if (!pendingDiscoveryChunks.add(key)) {
                return false;
            }
            discoveryQueue.addLast(new LegacyChunkCursor(chunk.field_9181, chunk.field_9180));
            return true;
        }

        private LegacyDiscoveryProgress advanceLegacyDiscovery(
                class_3218 world,
                int maxChunks,
                int maxColumns
        ) {
            int attemptedChunks = 0;
            int completedChunks = 0;
            int deferredChunks = 0;
            int scannedColumns = 0;
            int foundGates = 0;
            // Fixed at the starting queue size, so a cursor requeued during this pass is not taken
            // again in the same call.
            int cursorsThisPass = Math.min(maxChunks, discoveryQueue.size());
            class_2338.class_2339 mutable = new class_2338.class_2339();

            while (attemptedChunks < cursorsThisPass && scannedColumns < maxColumns) {
                LegacyChunkCursor cursor = discoveryQueue.removeFirst();
                attemptedChunks++;
                // A chunk that is not loaded is dropped, not requeued, and its key released; it is
                // scanned again only if submitted again.
                if (!world.method_8393(cursor.chunkX, cursor.chunkZ)) {
                    deferredChunks++;
                    pendingDiscoveryChunks.remove(class_1923.method_8331(cursor.chunkX, cursor.chunkZ));
                    continue;
                }

                // Takes what is left of the column budget or of the chunk, whichever is smaller.
                // Example: maxColumns 300 and two fresh chunks: the first scans 256 and completes,
                // the second gets 44, is requeued with nextColumn 44, and the loop ends.
                int columnBudget = Math.min(maxColumns - scannedColumns, COLUMNS_PER_CHUNK - cursor.nextColumn);
                for (int offset = 0; offset < columnBudget; offset++) {
                    int column = cursor.nextColumn++;
                    // Columns run x-first within each row: column 37 is x offset 5 (37 & 15) and z
                    // offset 2 (37 >> 4) from the chunk's corner.
                    int x = (cursor.chunkX << 4) + (column & 15);
                    int z = (cursor.chunkZ << 4) + (column >> 4);
                    foundGates += scanLegacyColumn(world, mutable, x, z);
                    scannedColumns++;
                }

                if (cursor.nextColumn >= COLUMNS_PER_CHUNK) {
                    pendingDiscoveryChunks.remove(class_1923.method_8331(cursor.chunkX, cursor.chunkZ));
                    completedChunks++;
                } else {
                    // Partly scanned chunks go to the tail keeping nextColumn, so a later call
                    // resumes where this one stopped.
                    discoveryQueue.addLast(cursor);
                }
            }

            return new LegacyDiscoveryProgress(
                    attemptedChunks,
                    completedChunks,
                    deferredChunks,
                    scannedColumns,
                    foundGates,
                    pendingDiscoveryChunks.size()
            );
        }

        /**
         * Checks from six above the heightmap value down to twenty below it, clamped at
         * method_31607: topY 70 covers y 76 down to 50, 27 blocks.
         */
        private int scanLegacyColumn(class_3218 world, net.minecraft.class_2338.class_2339 mutable, int x, int z) {
            int found = 0;
            int topY = world.method_8624(class_2902.class_2903.field_13203, x, z);
            int minY = Math.max(world.method_31607(), topY - 20);
            for (int y = topY + 6; y >= minY; y--) {
                mutable.method_10103(x, y, z);
                class_2680 state = world.method_8320(mutable);
                if (state.method_26204() instanceof GateMechanismBlock) {
                    // Counts a mechanism only when track grew positions, so already-known gates
                    // are not counted again; new ones are also queued for validation.
                    int sizeBefore = positions.size();
                    track(mutable);
                    if (positions.size() > sizeBefore) {
                        found++;
                    }
                }
            }
            return found;
        }

        private int pendingDiscoveryChunks() {
            return pendingDiscoveryChunks.size();
        }

        /**
         * Drops partly scanned cursors too, so their progress is lost.
         */
        private void cancelLegacyDiscovery() {
            discoveryQueue.clear();
            pendingDiscoveryChunks.clear();
        }

        /**
         * Validation entries are not checked: with positions empty, every queued validation entry
         * would be discarded anyway.
         */
        private boolean isEmpty() {
            return positions.isEmpty() && discoveryQueue.isEmpty();
        }
    }

    private static final class LegacyChunkCursor {
        private final int chunkX;
        private final int chunkZ;
        /**
         * Next column to scan, 0 to 256; 256 means the chunk is finished.
         */
        private int nextColumn;

        private LegacyChunkCursor(int chunkX, int chunkZ) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }
    }
}
