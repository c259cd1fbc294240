/*
 * Caches castle worldgen plans per server and per dimension, built lazily from the overlay castle
 * site list. Each dimension gets a WorldCache that snapshots and sorts the sites, indexes them by
 * id and by coarse chunk bucket, and memoizes one plan result and one fingerprint per castle id.
 * Chunk-window queries first pick sites whose anchor chunk lies within a padding of the window,
 * then keep only plans whose footprint or road network intersects it. Caches are dropped per
 * dimension by invalidate or per server when it stops, and the next query rebuilds them.
 */
package trep.got.world.structure.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import trep.got.castle.CastleWorldState;
import trep.got.registry.GotCastles;
import trep.got.registry.castle.overlay.OverlayCastleSite;
import trep.got.world.structure.castle.CastleWorldgenPlan;
import trep.got.world.structure.castle.CastleWorldgenPlanner;
import trep.got.world.structure.castle.road.CastleRoadNetworkFingerprint;

public final class CastlePlanCache {
    /**
     * Sites are grouped into square buckets of 32 by 32 chunks so a window query scans a few
     * buckets instead of every site.
     */
    private static final int SITE_BUCKET_SIZE_CHUNKS = 32;
    /**
     * Stored in each WorldCache and checked by candidateSites; create always stores this value, so
     * the check passes for every cache it builds.
     */
    private static final int CANDIDATE_REACH_VERSION = 2;
    private static final int LEGACY_CASTLE_REACH_CHUNKS = 40;
    /**
     * floorDiv(1615, 16) is 100, so this is 101 chunks, and the padding below is 40 + 101 = 141
     * chunks.
     */
    private static final int CONNECTOR_REACH_CHUNKS = Math.floorDiv(1615, 16) + 1;
    // Sites whose anchor chunk lies this far outside a window may still reach into it.
    private static final int CANDIDATE_PADDING_CHUNKS = LEGACY_CASTLE_REACH_CHUNKS + CONNECTOR_REACH_CHUNKS;

    /**
     * Keyed by server instance identity, then by dimension key. Compound read-then-modify steps
     * also lock this map explicitly so they run as one unit.
     */
    private static final Map<MinecraftServer, Map<class_5321<class_1937>, WorldCache>> CACHES_BY_SERVER =
            Collections.synchronizedMap(new IdentityHashMap<>());

    static {
        // Drops every dimension cache of a server once it stops, so a later server instance starts
        // from fresh caches.
        ServerLifecycleEvents.SERVER_STOPPED.register(CastlePlanCache::invalidateServer);
    }

    private CastlePlanCache() {
    }

    /**
     * Follows the sorted site order and skips sites whose plan came back empty, so the result is
     * ordered by index and then id.
     */
    public static List<CastleWorldgenPlan> getAll(class_3218 world) {
        if (world == null) {
            return List.of();
        }

        WorldCache cache = cache(world);
        List<CastleWorldgenPlan> plans = new ArrayList<>();
        for (OverlayCastleSite site : cache.orderedSites()) {
            get(world, site.castleId()).ifPresent(plans::add);
        }
        return List.copyOf(plans);
    }

    /**
     * Blank or null ids never reach the cache.
     */
    public static Optional<CastleWorldgenPlan> get(class_3218 world, String castleId) {
        if (world == null || castleId == null || castleId.isBlank()) {
            return Optional.empty();
        }

        WorldCache cache = cache(world);
        // Empty results are memoized too, so a castle whose plan could not be built is not retried
        // until its dimension cache is invalidated. An id missing from the site list makes
        // createPlan pass a null site to the planner.
        return cache.plans().computeIfAbsent(castleId, ignored -> createPlan(world, cache, castleId));
    }

    /**
     * Reports whether a castle's stored layout pin matches the plan currently computed for it,
     * creating a pin first when none exists.
     */
    public static boolean isCurrentLayoutPinned(class_3218 world, CastleWorldgenPlan plan) {
        if (world == null || plan == null) {
            return false;
        }

        CastleWorldState state = CastleWorldState.get(world);
        CastleWorldState.CastleLayoutPin pin = state.getLayoutPin(plan.castleId());
        if (pin == null) {
            boolean untouched = !state.contains(plan.castleId())
                    && !state.hasPendingGeneration(plan.castleId());
            // Version 2 is chosen only when the state's pin era is 2 and the castle has neither
            // recorded state nor pending generation; any other case gets version 1 with an empty
            // fingerprint.
            int version = state.layoutPinEra() == 2
                    && untouched
                    ? 2
                    : 1;
            pin = state.pinLayoutIfAbsent(
                    plan.castleId(),
                    version,
                    version == 2 ? cache(world).fingerprint(plan) : "");
        }
        // A version 1 pin, or one with a blank fingerprint, always yields false; a version 2 pin
        // yields true only while the road network fingerprint of this plan still equals the pinned
        // one.
        return pin != null
                && pin.version() == 2
                && !pin.fullPlanFingerprint().isBlank()
                && pin.fullPlanFingerprint().equals(cache(world).fingerprint(plan));
    }

    /**
     * A single chunk is treated as a one-by-one window.
     */
    public static List<CastleWorldgenPlan> getIntersectingChunk(class_3218 world, class_1923 chunkPos) {
        if (world == null || chunkPos == null) {
            return List.of();
        }
        return getIntersectingChunkWindow(world, chunkPos.field_9181, chunkPos.field_9180, chunkPos.field_9181,
                chunkPos.field_9180);
    }

    /**
     * Inverted windows return nothing; both bounds are inclusive chunk coordinates.
     */
    public static List<CastleWorldgenPlan> getIntersectingChunkWindow(
            class_3218 world, int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
        if (world == null || minChunkX > maxChunkX || minChunkZ > maxChunkZ) {
            return List.of();
        }

        WorldCache cache = cache(world);
        List<CastleWorldgenPlan> plans = new ArrayList<>();
        // The anchor-based candidate list is only a coarse filter; a plan is kept only if its
        // chunk footprint or its road network actually reaches the window.
        for (OverlayCastleSite site : cache.candidateSites(minChunkX, minChunkZ, maxChunkX, maxChunkZ)) {
            get(world, site.castleId())
                    .filter(plan -> plan.chunkFootprint().intersectsChunkWindow(minChunkX, minChunkZ, maxChunkX, maxChunkZ)
                            || plan.roadNetworkPlan().intersectsChunkWindow(minChunkX, minChunkZ, maxChunkX, maxChunkZ))
                    .ifPresent(plans::add);
        }
        return List.copyOf(plans);
    }

    public static void invalidate(class_3218 world) {
        if (world == null) {
            return;
        }

        synchronized (CACHES_BY_SERVER) {
            Map<class_5321<class_1937>, WorldCache> byDimension = CACHES_BY_SERVER.get(world.method_8503());
            if (byDimension == null) {
                return;
            }
            // Only this dimension's cache is removed; other dimensions of the same server keep
            // theirs.
            byDimension.remove(world.method_27983());
            // Removing the empty inner map keeps the identity map from holding a server that has
            // no caches left.
            if (byDimension.isEmpty()) {
                CACHES_BY_SERVER.remove(world.method_8503());
            }
        }
    }

    private static void invalidateServer(MinecraftServer server) {
        if (server == null) {
            return;
        }

        synchronized (CACHES_BY_SERVER) {
            CACHES_BY_SERVER.remove(server);
        }
    }

    /**
     * Both lookups run under one lock, so an invalidate cannot slip between creating the dimension
     * map and creating its WorldCache.
     */
    private static WorldCache cache(class_3218 world) {
        synchronized (CACHES_BY_SERVER) {
            Map<class_5321<class_1937>, WorldCache> byDimension = CACHES_BY_SERVER.computeIfAbsent(
                    world.method_8503(),
                    ignored -> new ConcurrentHashMap<>());
            return byDimension.computeIfAbsent(
                    world.method_27983(),
                    ignored -> WorldCache.create());
        }
    }

    private static Optional<CastleWorldgenPlan> createPlan(class_3218 world, WorldCache cache, String castleId) {
        OverlayCastleSite site = cache.sitesById().get(castleId);
        return CastleWorldgenPlanner.createPlan(world, site);
    }

    /**
     * Inclusive test on the anchor's chunk. Example with window chunk 0..0: anchor x 2256 gives
     * chunk 141, inside the padding of 141; x 2272 gives chunk 142, outside. floorDiv maps x -1 to
     * chunk -1, not 0.
     */
    private static boolean siteCouldAffectWindow(OverlayCastleSite site, int minChunkX, int minChunkZ,
                                                 int maxChunkX, int maxChunkZ) {
        if (site == null || site.anchor() == null) {
            return false;
        }

        int siteChunkX = Math.floorDiv(site.anchor().method_10263(), 16);
        int siteChunkZ = Math.floorDiv(site.anchor().method_10260(), 16);
        return siteChunkX >= minChunkX - CANDIDATE_PADDING_CHUNKS
                && siteChunkX <= maxChunkX + CANDIDATE_PADDING_CHUNKS
                && siteChunkZ >= minChunkZ - CANDIDATE_PADDING_CHUNKS
                && siteChunkZ <= maxChunkZ + CANDIDATE_PADDING_CHUNKS;
    }

    private static long bucketKey(int bucketX, int bucketZ) {
        return class_1923.method_8331(bucketX, bucketZ);
    }

    /**
     * Holds a snapshot of the site list taken at creation, so later changes to the registered
     * sites are seen only after invalidation. Only plans and fingerprints change after
     * construction, and both are concurrent maps.
     */
    private record WorldCache(
            int candidateReachVersion,
            List<OverlayCastleSite> orderedSites,
            Map<String, OverlayCastleSite> sitesById,
            Map<Long, List<OverlayCastleSite>> sitesByBucket,
            Map<String, Optional<CastleWorldgenPlan>> plans,
            Map<String, FingerprintedPlan> fingerprints
    ) {
        private static WorldCache create() {
            List<OverlayCastleSite> sites = new ArrayList<>(GotCastles.getOverlayCastleSites());
            // Sorting by index and then id fixes the order used by getAll and matches the order
            // returned by candidateSites.
            sites.sort(Comparator.comparingInt(OverlayCastleSite::index).thenComparing(OverlayCastleSite::castleId));

            Map<String, OverlayCastleSite> byId = new HashMap<>();
            Map<Long, List<OverlayCastleSite>> byBucket = new HashMap<>();
            for (OverlayCastleSite site : sites) {
                // With duplicate ids the later site in sorted order replaces the earlier one here.
                byId.put(site.castleId(), site);
                // Sites without an anchor stay in the ordered and by-id views but get no bucket,
                // so chunk-window queries never return them.
                if (site.anchor() == null) {
                    continue;
                }
                int chunkX = Math.floorDiv(site.anchor().method_10263(), 16);
                int chunkZ = Math.floorDiv(site.anchor().method_10260(), 16);
                // Example: chunk 31 falls in bucket 0, chunk 32 in bucket 1, and chunk -1 in
                // bucket -1 because floorDiv rounds down.
                int bucketX = Math.floorDiv(chunkX, SITE_BUCKET_SIZE_CHUNKS);
                int bucketZ = Math.floorDiv(chunkZ, SITE_BUCKET_SIZE_CHUNKS);
                byBucket.computeIfAbsent(bucketKey(bucketX, bucketZ), ignored -> new ArrayList<>()).add(site);
            }

            // Each bucket list is copied so the stored index cannot be changed after creation.
            Map<Long, List<OverlayCastleSite>> immutableBuckets = new HashMap<>();
            byBucket.forEach((key, value) -> immutableBuckets.put(key, List.copyOf(value)));
            return new WorldCache(
                    CANDIDATE_REACH_VERSION,
                    List.copyOf(sites),
                    Map.copyOf(byId),
                    Map.copyOf(immutableBuckets),
                    new ConcurrentHashMap<>(),
                    new ConcurrentHashMap<>()
            );
        }

        /**
         * Returns the road network fingerprint for a plan, recomputing it only when the cached
         * entry belongs to a different plan instance.
         */
        private String fingerprint(CastleWorldgenPlan plan) {
            // The identity comparison means an equal but distinct plan object still triggers a
            // fresh fingerprint; compute keeps the check and replacement atomic per castle id.
            FingerprintedPlan cached = fingerprints.compute(plan.castleId(), (castleId, existing) ->
                    existing != null && existing.plan() == plan
                            ? existing
                            : new FingerprintedPlan(
                                    plan,
                                    CastleRoadNetworkFingerprint.compute(plan)));
            return cached.fingerprint();
        }

        private List<OverlayCastleSite> candidateSites(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
            if (candidateReachVersion != CANDIDATE_REACH_VERSION) {
                throw new IllegalStateException(
                        "Unsupported castle candidate reach version " + candidateReachVersion);
            }

            // Example for window chunk 0..0: minBucketX is floorDiv(-141, 32) = -5 and maxBucketX
            // is floorDiv(141, 32) = 4, so ten bucket columns and ten rows are scanned.
            int minBucketX = Math.floorDiv(minChunkX - CANDIDATE_PADDING_CHUNKS, SITE_BUCKET_SIZE_CHUNKS);
            int maxBucketX = Math.floorDiv(maxChunkX + CANDIDATE_PADDING_CHUNKS, SITE_BUCKET_SIZE_CHUNKS);
            int minBucketZ = Math.floorDiv(minChunkZ - CANDIDATE_PADDING_CHUNKS, SITE_BUCKET_SIZE_CHUNKS);
            int maxBucketZ = Math.floorDiv(maxChunkZ + CANDIDATE_PADDING_CHUNKS, SITE_BUCKET_SIZE_CHUNKS);

            // Keeps first-seen order while collapsing any site reached through more than one
            // bucket.
            Set<OverlayCastleSite> candidates = new LinkedHashSet<>();
            for (int bucketX = minBucketX; bucketX <= maxBucketX; bucketX++) {
                for (int bucketZ = minBucketZ; bucketZ <= maxBucketZ; bucketZ++) {
                    candidates.addAll(sitesByBucket.getOrDefault(bucketKey(bucketX, bucketZ), List.of()));
                }
            }

            // Buckets are coarser than the padding, so the exact anchor test is applied again
            // before sorting into index then id order.
            return candidates.stream()
                    .filter(site -> siteCouldAffectWindow(site, minChunkX, minChunkZ, maxChunkX, maxChunkZ))
                    .sorted(Comparator.comparingInt(OverlayCastleSite::index).thenComparing(OverlayCastleSite::castleId))
                    .toList();
        }
    }

    /**
     * Pairs a plan instance with its fingerprint so fingerprint can tell by identity whether the
     * cached value still belongs to the current plan.
     */
    private record FingerprintedPlan(CastleWorldgenPlan plan, String fingerprint) {
    }
}
