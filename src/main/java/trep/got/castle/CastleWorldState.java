/*
 * Keeps the per-world castle records and the bookkeeping that goes with them, and writes it all
 * out in method_75 and reads it back in fromNbt under matching keys. Castles sit in an
 * insertion-ordered map, and two long-keyed indexes are rebuilt from it to find a castle by banner
 * position or by claimed chunk. Alongside the castles it keeps pending generations, layout pins
 * with their era, recapture states, item buffers for castles that do not exist yet, rejected site
 * ids and one flag. Each mutator calls method_80 only when something changed. On load, fromNbt
 * reconciles pending generations with layout pins before the indexes are rebuilt.
 */
package trep.got.castle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

import trep.got.war.LordWarPartyHelper;

public final class CastleWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.castles";
    /**
     * The descriptor pairs the no-argument constructor for a fresh state with fromNbt for a saved
     * one.
     */
    private static final class_18.class_8645<CastleWorldState> TYPE = new class_18.class_8645<>(
            CastleWorldState::new,
            CastleWorldState::fromNbt,
            class_4284.field_45077
    );

    /**
     * Insertion order is kept, so scans, the first-wins claim index and the save order all follow
     * the order in which castles were put.
     */
    private final Map<String, CastleInstance> castles = new LinkedHashMap<>();
    private final Map<String, PendingCastleGeneration> pendingGenerations = new LinkedHashMap<>();
    /**
     * This is the only concurrent map here, so pinLayoutIfAbsent can rely on an atomic
     * putIfAbsent, where the first pin stored for an id wins.
     */
    private final Map<String, CastleLayoutPin> layoutPinsByCastleId = new ConcurrentHashMap<>();
    /**
     * Zero means no era has been chosen yet. Only 1 and 2 are ever reported, through
     * layoutPinEra().
     */
    private int layoutPinEra;
    private final Map<String, CastleRecaptureState> recaptures = new LinkedHashMap<>();
    /**
     * Item stacks queued for castle ids that have no CastleInstance yet. put moves them into the
     * castle once it arrives.
     */
    private final Map<String, List<class_1799>> ghostStorageByCastleId = new LinkedHashMap<>();
    private final Set<String> rejectedCastleSiteIds = new LinkedHashSet<>();
    /**
     * Maps the banner position's long key to a castle id. Together with claimIndex it is derived
     * from castles, rebuilt by rebuildIndexes and never saved.
     */
    private final Map<Long, String> bannerIndex = new HashMap<>();
    /**
     * Maps the chunkKey of each claimed chunk to the id of the first castle, in map order, whose
     * square claim covers it.
     */
    private final Map<Long, String> claimIndex = new HashMap<>();
    private boolean overlayCastlesGenerated;

    /**
     * Returns the instance registered under STATE_ID for the given world, with TYPE supplying how
     * to create or load it.
     */
    public static CastleWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public Collection<CastleInstance> getAll() {
        // A live view in insertion order, so later puts and removes show through it.
        return castles.values();
    }

    public CastleInstance get(String castleId) {
        return castles.get(castleId);
    }

    /**
     * Replaces any castle with the same id. The indexes are rebuilt before the ghost flush, so the
     * new castle is already indexed when it receives items queued before it existed.
     */
    public void put(CastleInstance castle) {
        castles.put(castle.getId(), castle);
        rebuildIndexes();
        flushGhostStorage(castle);
        method_80();
    }

    public boolean contains(String castleId) {
        return castles.containsKey(castleId);
    }

    /**
     * Also drops the castle's recapture and pending generation. Its layout pin, ghost storage and
     * rejected mark are left in place.
     */
    public void remove(String castleId) {
        if (castles.remove(castleId) != null) {
            rebuildIndexes();
            recaptures.remove(castleId);
            pendingGenerations.remove(castleId);
            method_80();
        }
    }

    public Collection<PendingCastleGeneration> getAllPendingGenerations() {
        return pendingGenerations.values();
    }

    public PendingCastleGeneration getPendingGeneration(String castleId) {
        return pendingGenerations.get(castleId);
    }

    /**
     * Acts only while the era is still 0, that is for a state created fresh or loaded with a
     * stored 0. A state loaded without the era key has already been set to 1 by fromNbt.
     */
    public void initializeLayoutPinEra(boolean brandNewWorld) {
        if (layoutPinEra != 0) {
            return;
        }
        // Era 2 is chosen only for a brand-new world with no castles and no pending generations.
        // Any existing data, or an older world, gets era 1.
        layoutPinEra = brandNewWorld
                && castles.isEmpty()
                && pendingGenerations.isEmpty() ? 2 : 1;
        method_80();
    }

    public int layoutPinEra() {
        // Any value other than 2, including the undecided 0, reads as 1.
        return layoutPinEra == 2 ? 2 : 1;
    }

    public CastleLayoutPin getLayoutPin(String castleId) {
        return castleId == null ? null : layoutPinsByCastleId.get(castleId);
    }

    /**
     * Version is folded to 1 or 2, and the fingerprint is kept only for version 2. When a pin
     * already exists it is returned unchanged and method_80 is not called, so a later call cannot
     * overwrite the first pin.
     */
    public CastleLayoutPin pinLayoutIfAbsent(String castleId, int version, String fullPlanFingerprint) {
        if (castleId == null || castleId.isBlank()) return null;
        int resolvedVersion = version == 2 ? 2 : 1;
        CastleLayoutPin pin = new CastleLayoutPin(
                resolvedVersion,
                resolvedVersion == 2 ? fullPlanFingerprint : ""
        );
        CastleLayoutPin existing = layoutPinsByCastleId.putIfAbsent(castleId, pin);
        if (existing != null) return existing;
        method_80();
        return pin;
    }

    public boolean hasPendingGeneration(String castleId) {
        return pendingGenerations.containsKey(castleId);
    }

    public void putPendingGeneration(PendingCastleGeneration generation) {
        // A null generation or a blank castle id is ignored, so every key in pendingGenerations is
        // a non-blank id.
        if (generation == null || generation.castleId().isBlank()) {
            return;
        }
        pendingGenerations.put(generation.castleId(), generation);
        method_80();
    }

    public void removePendingGeneration(String castleId) {
        if (pendingGenerations.remove(castleId) != null) {
            method_80();
        }
    }

    /**
     * Returns how many items were moved, and the caller's stack is reduced by that amount. An
     * existing castle caps growth at its storage size. A castle that does not exist yet gets an
     * unbounded buffer, so a non-empty stack is always taken in full there.
     */
    public int queueGhostStorage(String castleId, class_1799 stack) {
        if (castleId == null || castleId.isBlank() || stack == null || stack.method_7960()) {
            return 0;
        }
        CastleInstance castle = castles.get(castleId);
        if (castle != null) {
            int inserted = insertIntoStorage(castle.getStorageItems(), stack, castle.getStorageSize());
            if (inserted > 0) {
                method_80();
            }
            return inserted;
        }
        // The buffer is created on first use and stays keyed by the id until put flushes it or a
        // save skips it because it is empty.
        List<class_1799> ghostStorage = ghostStorageByCastleId.computeIfAbsent(castleId, ignored -> new ArrayList<>());
        int inserted = insertIntoStorage(ghostStorage, stack, Integer.MAX_VALUE);
        if (inserted > 0) {
            method_80();
        }
        return inserted;
    }

    /**
     * Callers get a new list built by mapping each stack through method_7972, or an immutable
     * empty list when nothing is buffered.
     */
    public List<class_1799> getGhostStorage(String castleId) {
        List<class_1799> stacks = ghostStorageByCastleId.get(castleId);
        if (stacks == null) {
            return List.of();
        }
        return stacks.stream().map(class_1799::method_7972).toList();
    }

    public Collection<CastleRecaptureState> getAllRecaptures() {
        return recaptures.values();
    }

    public CastleRecaptureState getRecapture(String castleId) {
        return recaptures.get(castleId);
    }

    /**
     * Unlike putRecapture, this does not check for a blank id. A missing state is created, stored
     * and reported through method_80 before it is returned.
     */
    public CastleRecaptureState getOrCreateRecapture(String castleId) {
        CastleRecaptureState existing = recaptures.get(castleId);
        if (existing != null) {
            return existing;
        }
        CastleRecaptureState created = new CastleRecaptureState(castleId);
        recaptures.put(castleId, created);
        method_80();
        return created;
    }

    public void putRecapture(CastleRecaptureState recapture) {
        if (recapture == null || recapture.getCastleId().isBlank()) {
            return;
        }
        recaptures.put(recapture.getCastleId(), recapture);
        method_80();
    }

    public void removeRecapture(String castleId) {
        if (recaptures.remove(castleId) != null) {
            method_80();
        }
    }

    /**
     * The index is tried first. On a miss every castle's banner position is compared, and a match
     * is cached. Misses are not cached, so a position with no castle costs a full scan each time.
     */
    public CastleInstance findByBannerPos(class_2338 bannerPos) {
        String castleId = bannerIndex.get(bannerPos.method_10063());
        if (castleId != null) {
            return castles.get(castleId);
        }
        for (CastleInstance castle : castles.values()) {
            if (castle.getBannerPos().equals(bannerPos)) {
                bannerIndex.put(bannerPos.method_10063(), castle.getId());
                return castle;
            }
        }
        return null;
    }

    public CastleInstance findClaimAt(class_2338 pos) {
        // Shifting right by 4 turns a block coordinate into a chunk coordinate and floors
        // negatives, so block -1 falls in chunk -1, not 0.
        int chunkX = pos.method_10263() >> 4;
        int chunkZ = pos.method_10260() >> 4;
        String castleId = claimIndex.get(chunkKey(chunkX, chunkZ));
        if (castleId != null) {
            return castles.get(castleId);
        }
        // The fallback uses the same square test as rebuildIndexes and caches the castle that
        // matches.
        for (CastleInstance castle : castles.values()) {
            if (containsChunk(castle, chunkX, chunkZ)) {
                claimIndex.put(chunkKey(chunkX, chunkZ), castle.getId());
                return castle;
            }
        }
        return null;
    }

    /**
     * Uses only claimIndex, with no fallback scan. seenCastleIds makes sure a castle covering many
     * chunks of the window is listed once, in the order its first chunk is met.
     */
    public List<CastleInstance> findClaimsAroundChunk(int centerChunkX, int centerChunkZ, int width, int height) {
        List<CastleInstance> claims = new ArrayList<>();
        Set<String> seenCastleIds = new LinkedHashSet<>();
        for (Long l : LordWarPartyHelper.collectChunkKeysInWindow(centerChunkX, centerChunkZ, width, height)) {
            long chunkKey = l;
            String castleId = claimIndex.get(chunkKey);
            if (castleId == null || !seenCastleIds.add(castleId)) {
                continue;
            }
            CastleInstance castle = castles.get(castleId);
            if (castle != null) {
                claims.add(castle);
            }
        }
        // An immutable copy is returned, so callers cannot change the result list.
        return List.copyOf(claims);
    }

    /**
     * Each claim is a square of chunks around the banner chunk. Two squares share a chunk when, on
     * both axes, the centres are at most the sum of the radii apart. With radii 2 and 3 and
     * centres 5 chunks apart on x, the claims cover chunks -2..2 and 2..8, so chunk 2 is shared.
     * At 6 apart they do not touch. The candidate's own id is skipped.
     */
    public CastleInstance findOverlappingClaim(CastleInstance candidate) {
        int candidateChunkX = candidate.getBannerPos().method_10263() >> 4;
        int candidateChunkZ = candidate.getBannerPos().method_10260() >> 4;
        int candidateRadius = candidate.getClaimRadiusChunks();
        for (CastleInstance castle : castles.values()) {
            if (castle.getId().equals(candidate.getId())) {
                continue;
            }
            int castleChunkX = castle.getBannerPos().method_10263() >> 4;
            int castleChunkZ = castle.getBannerPos().method_10260() >> 4;
            int castleRadius = castle.getClaimRadiusChunks();
            boolean overlapX = Math.abs(candidateChunkX - castleChunkX) <= candidateRadius + castleRadius;
            boolean overlapZ = Math.abs(candidateChunkZ - castleChunkZ) <= candidateRadius + castleRadius;
            if (overlapX && overlapZ) {
                return castle;
            }
        }
        return null;
    }

    /**
     * Both indexes are cleared and filled again from every castle. A castle of radius r claims
     * (2r+1)² chunks, so radius 2 adds 25 entries.
     */
    private void rebuildIndexes() {
        bannerIndex.clear();
        claimIndex.clear();
        for (CastleInstance castle : castles.values()) {
            bannerIndex.put(castle.getBannerPos().method_10063(), castle.getId());
            int centerChunkX = castle.getBannerPos().method_10263() >> 4;
            int centerChunkZ = castle.getBannerPos().method_10260() >> 4;
            int radius = castle.getClaimRadiusChunks();
            for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
                for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
                    // putIfAbsent means the earlier castle in map order keeps a chunk that two
                    // claims cover.
                    claimIndex.putIfAbsent(chunkKey(chunkX, chunkZ), castle.getId());
                }
            }
        }
    }

    /**
     * The same square test that rebuildIndexes uses to fill claimIndex, so the scan in findClaimAt
     * agrees with the index.
     */
    private static boolean containsChunk(CastleInstance castle, int chunkX, int chunkZ) {
        int centerChunkX = castle.getBannerPos().method_10263() >> 4;
        int centerChunkZ = castle.getBannerPos().method_10260() >> 4;
        int radius = castle.getClaimRadiusChunks();
        return Math.abs(chunkX - centerChunkX) <= radius && Math.abs(chunkZ - centerChunkZ) <= radius;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // The chunk x goes in the high 32 bits and z in the low 32 bits. The mask stops a negative
        // z from sign-extending over x, so x=1, z=-1 gives 0x00000001FFFFFFFF.
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    public boolean isRejected(String castleId) {
        return rejectedCastleSiteIds.contains(castleId);
    }

    /**
     * Each id is stored once, and method_80 is called only on the first mark.
     */
    public void markRejected(String castleId) {
        if (rejectedCastleSiteIds.add(castleId)) {
            method_80();
        }
    }

    public boolean overlayCastlesGenerated() {
        return overlayCastlesGenerated;
    }

    public void setOverlayCastlesGenerated(boolean overlayCastlesGenerated) {
        // Setting the value it already has does nothing, which avoids a needless method_80.
        if (this.overlayCastlesGenerated == overlayCastlesGenerated) {
            return;
        }
        this.overlayCastlesGenerated = overlayCastlesGenerated;
        method_80();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Each section is written as a list under its own key, in map insertion order, and fromNbt
        // reads the same keys back. The two indexes are not written, because fromNbt rebuilds
        // them.
        class_2499 castlesList = new class_2499();
        for (CastleInstance castle : castles.values()) {
            castlesList.add(castle.toNbt(registries));
        }
        nbt.method_10566("castles", castlesList);
        class_2499 pendingList = new class_2499();
        for (PendingCastleGeneration pendingGeneration : pendingGenerations.values()) {
            pendingList.add(pendingGeneration.toNbt());
        }
        nbt.method_10566("pending_generations", pendingList);
        // The raw era is written, including 0 when it has not been chosen yet.
        nbt.method_10569("castle_layout_pin_era", layoutPinEra);
        class_2499 layoutPins = new class_2499();
        for (var entry : layoutPinsByCastleId.entrySet()) {
            class_2487 pinNbt = new class_2487();
            pinNbt.method_10582("castle_id", entry.getKey());
            pinNbt.method_10569("version", entry.getValue().version());
            pinNbt.method_10582(
                    "full_plan_fingerprint",
                    entry.getValue().fullPlanFingerprint()
            );
            layoutPins.add(pinNbt);
        }
        nbt.method_10566("castle_layout_pins", layoutPins);
        class_2499 recapturesList = new class_2499();
        for (CastleRecaptureState recapture : recaptures.values()) {
            recapturesList.add(recapture.toNbt());
        }
        nbt.method_10566("recaptures", recapturesList);
        class_2499 ghostStorageList = new class_2499();
        // Ids whose buffer is empty are skipped, as are empty stacks. A stack is written only if
        // method_57358 returns a compound.
        for (var entry : ghostStorageByCastleId.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            class_2487 castleGhostNbt = new class_2487();
            castleGhostNbt.method_10582("castle_id", entry.getKey());
            class_2499 stacks = new class_2499();
            for (class_1799 stack : entry.getValue()) {
                if (stack.method_7960()) {
                    continue;
                }
                if (stack.method_57358(registries) instanceof class_2487 stackNbt) {
                    stacks.add(stackNbt);
                }
            }
            castleGhostNbt.method_10566("stacks", stacks);
            ghostStorageList.add(castleGhostNbt);
        }
        nbt.method_10566("ghost_storage", ghostStorageList);
        class_2499 rejectedList = new class_2499();
        for (String castleId : rejectedCastleSiteIds) {
            rejectedList.add(class_2519.method_23256(castleId));
        }
        nbt.method_10566("rejected_castle_site_ids", rejectedList);
        nbt.method_10556("overlay_castles_generated", overlayCastlesGenerated);
        return nbt;
    }

    /**
     * The steps run in order: castles, then pending generations, then the era and pins, then
     * reconciliation of pending generations against pins, then the remaining sections, then the
     * indexes.
     */
    private static CastleWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        CastleWorldState state = new CastleWorldState();
        // Records, for each pending id, whether its saved compound actually contained
        // road_layout_version. This separates an explicitly stored version 2 from a value
        // PendingCastleGeneration.fromNbt may have filled in.
        java.util.Map<String, Boolean> pendingLayoutVersionKeys = new java.util.HashMap<>();
        // The 10 is the NBT tag type for compounds, so the read yields the list of castle
        // compounds.
        class_2499 castlesList = nbt.method_10554("castles", 10);
        for (int index = 0; index < castlesList.size(); index++) {
            CastleInstance castle = CastleInstance.fromNbt(castlesList.method_10602(index), registries);
            state.castles.put(castle.getId(), castle);
        }
        class_2499 pendingList = nbt.method_10554("pending_generations", 10);
        for (int index = 0; index < pendingList.size(); index++) {
            class_2487 pendingNbt = pendingList.method_10602(index);
            PendingCastleGeneration pendingGeneration = PendingCastleGeneration.fromNbt(pendingNbt);
            // Pending entries with a blank id are dropped, keeping the same rule
            // putPendingGeneration applies.
            if (!pendingGeneration.castleId().isBlank()) {
                state.pendingGenerations.put(pendingGeneration.castleId(), pendingGeneration);
                pendingLayoutVersionKeys.put(
                        pendingGeneration.castleId(),
                        pendingNbt.method_10545("road_layout_version")
                );
            }
        }
        // A save without the era key is treated as era 1. A stored value is taken as is, and the
        // layoutPinEra() getter folds it.
        state.layoutPinEra = nbt.method_10545("castle_layout_pin_era")
                ? nbt.method_10550("castle_layout_pin_era")
                : 1;
        class_2499 layoutPins = nbt.method_10554("castle_layout_pins", 10);
        for (int index = 0; index < layoutPins.size(); index++) {
            class_2487 pinNbt = layoutPins.method_10602(index);
            String castleId = pinNbt.method_10558("castle_id");
            if (!castleId.isBlank()) {
                // Any stored version other than 2 becomes 1. The fingerprint is read only for
                // version 2, so version-1 pins always carry an empty string.
                int version = pinNbt.method_10550("version") == 2 ? 2 : 1;
                state.layoutPinsByCastleId.put(
                        castleId,
                        new CastleLayoutPin(
                                version,
                                version == 2
                                        ? pinNbt.method_10558("full_plan_fingerprint")
                                        : ""
                        )
                );
            }
        }
        boolean normalizedPendingLayouts = false;
        if (!nbt.method_10545("castle_layout_pins")) {
            // Save without layout pins: pin everything to version 1, except pending
            // generations that already stored version 2 and are past the PLAN stage.
            for (String castleId : state.castles.keySet()) {
                state.layoutPinsByCastleId.put(castleId, new CastleLayoutPin(1, ""));
            }
            for (PendingCastleGeneration pending : state.pendingGenerations.values()) {
                // Version 2 survives only with all three of: a stored 2, a stage past PLAN, and
                // the key really present in the saved compound. Such a generation is left without
                // a pin.
                if (pending.roadLayoutVersion() == 2
                        && pending.stage() != PendingCastleGenerationStage.PLAN
                        && pendingLayoutVersionKeys.getOrDefault(
                        pending.castleId(),
                        false
                )) {
                    continue;
                }
                // Every other pending generation is downgraded and pinned at version 1 with no
                // fingerprint.
                pending.setRoadLayoutVersion(1);
                pending.setRoadPlanFingerprint("");
                state.layoutPinsByCastleId.put(pending.castleId(), new CastleLayoutPin(1, ""));
                normalizedPendingLayouts = true;
            }
        } else {
            // When pins were saved, each pending generation is checked against its own pin, and
            // one of four cases applies.
            for (PendingCastleGeneration pending : state.pendingGenerations.values()) {
                CastleLayoutPin pin = state.layoutPinsByCastleId.get(pending.castleId());
                if (pin == null) {
                    // With no pin, a version-2 generation that is past PLAN is left unpinned.
                    // Anything else is pinned at version 1 and downgraded to match.
                    if (pending.roadLayoutVersion() == 2
                            && pending.stage() != PendingCastleGenerationStage.PLAN) {
                        continue;
                    }
                    state.layoutPinsByCastleId.put(pending.castleId(), new CastleLayoutPin(1, ""));
                    pending.setRoadLayoutVersion(1);
                    pending.setRoadPlanFingerprint("");
                    normalizedPendingLayouts = true;
                    continue;
                }
                // A version-2 pin upgrades the generation only if its version was not an
                // explicitly stored 2 and canUpgradePendingToDurableV2 finds no recorded progress.
                // The upgrade then copies the pin's fingerprint into the generation.
                if (pin.version() == 2) {
                    boolean missingOrLegacyPendingVersion = pending.roadLayoutVersion() != 2
                            || !pendingLayoutVersionKeys.getOrDefault(
                            pending.castleId(),
                            false
                    );
                    if (missingOrLegacyPendingVersion
                            && canUpgradePendingToDurableV2(pending)) {
                        pending.setRoadLayoutVersion(2);
                        pending.setRoadPlanFingerprint(pin.fullPlanFingerprint());
                        normalizedPendingLayouts = true;
                    }
                    continue;
                }
                // A version-1 pin with a version-1 generation keeps the version and clears any
                // leftover fingerprint.
                if (pending.roadLayoutVersion() != 2) {
                    if (!pending.roadPlanFingerprint().isBlank()) {
                        pending.setRoadPlanFingerprint("");
                        normalizedPendingLayouts = true;
                    }
                    continue;
                }
                // A version-1 pin with a version-2 generation still in PLAN is brought down to
                // version 1. A version-2 generation past PLAN keeps its version.
                if (pending.stage() == PendingCastleGenerationStage.PLAN) {
                    pending.setRoadLayoutVersion(1);
                    pending.setRoadPlanFingerprint("");
                    normalizedPendingLayouts = true;
                }
            }
        }
        // Corrections made while loading go through method_80 like any other change to the state.
        if (normalizedPendingLayouts) {
            state.method_80();
        }
        class_2499 recapturesList = nbt.method_10554("recaptures", 10);
        for (int index = 0; index < recapturesList.size(); index++) {
            CastleRecaptureState recapture = CastleRecaptureState.fromNbt(recapturesList.method_10602(index));
            if (!recapture.getCastleId().isBlank()) {
                state.recaptures.put(recapture.getCastleId(), recapture);
            }
        }
        class_2499 ghostStorageList = nbt.method_10554("ghost_storage", 10);
        for (int index = 0; index < ghostStorageList.size(); index++) {
            class_2487 castleGhostNbt = ghostStorageList.method_10602(index);
            String castleId = castleGhostNbt.method_10558("castle_id");
            // Entries with a blank id are skipped, as are empty stacks. An id left with no stacks
            // gets no entry.
            if (castleId.isBlank()) {
                continue;
            }
            class_2499 stacksNbt = castleGhostNbt.method_10554("stacks", 10);
            List<class_1799> stacks = new ArrayList<>();
            for (int stackIndex = 0; stackIndex < stacksNbt.size(); stackIndex++) {
                class_1799 stack = class_1799.method_57359(registries, stacksNbt.method_10602(stackIndex));
                if (!stack.method_7960()) {
                    stacks.add(stack);
                }
            }
            if (!stacks.isEmpty()) {
                state.ghostStorageByCastleId.put(castleId, stacks);
            }
        }
        // The 8 is the NBT tag type for strings.
        class_2499 rejectedList = nbt.method_10554("rejected_castle_site_ids", 8);
        for (int index = 0; index < rejectedList.size(); index++) {
            state.rejectedCastleSiteIds.add(rejectedList.method_10608(index));
        }
        state.overlayCastlesGenerated = nbt.method_10577("overlay_castles_generated");
        // The indexes are never saved, so they are rebuilt here from the loaded castles before the
        // state is returned.
        state.rebuildIndexes();
        return state;
    }

    // True for generations still in PLAN, or in STRUCTURES without any progress yet.
    private static boolean canUpgradePendingToDurableV2(
            PendingCastleGeneration pending
    ) {
        // A generation still in PLAN has placed nothing yet, so it can always move to version 2.
        if (pending.stage() == PendingCastleGenerationStage.PLAN) {
            return true;
        }
        // In STRUCTURES it must be dynamic with its worldgen shell placed and must not use the
        // castle keep. Every cursor and phase must be zero, every list and edge-height array
        // empty, and the fingerprint blank, so any recorded progress at all blocks the upgrade.
        return pending.stage() == PendingCastleGenerationStage.STRUCTURES
                && pending.dynamic()
                && pending.worldgenShellPlaced()
                && !pending.dynamicCoreUsesCastleKeep()
                && pending.dynamicCoreClearanceHeight() == 0
                && pending.roadPlanFingerprint().isBlank()
                && pending.corePhase() == 0
                && pending.coreCursor() == 0
                && pending.nextStructureIndex() == 0
                && pending.nextStructureChunkCursor() == 0
                && pending.infrastructurePhase() == 0
                && pending.nextWallChunkCursor() == 0
                && pending.nextNatureStructureCursor() == 0
                && pending.nextRoadChunkCursor() == 0
                && pending.nextRoadCellCursor() == 0
                && pending.plannedStructures().isEmpty()
                && pending.dynamicBuildingChunks().isEmpty()
                && pending.structureCandidateChunks().isEmpty()
                && pending.placedStructures().isEmpty()
                && pending.wallGateClaims().isEmpty()
                && pending.dynamicCoreNorthEdgeHeights().length == 0
                && pending.dynamicCoreSouthEdgeHeights().length == 0
                && pending.dynamicCoreWestEdgeHeights().length == 0
                && pending.dynamicCoreEastEdgeHeights().length == 0;
    }

    public record CastleLayoutPin(int version, String fullPlanFingerprint) {
        /**
         * The same folding as elsewhere applies, so a pin built from any source holds version 1 or
         * 2 and never a null fingerprint.
         */
        public CastleLayoutPin {
            version = version == 2 ? 2 : 1;
            fullPlanFingerprint = fullPlanFingerprint == null ? "" : fullPlanFingerprint;
        }
    }

    /**
     * Items are moved into the castle's storage up to its size. What does not fit stays buffered
     * under the id, and the entry is removed once everything has moved.
     */
    private void flushGhostStorage(CastleInstance castle) {
        if (castle == null) {
            return;
        }
        List<class_1799> ghostStacks = ghostStorageByCastleId.get(castle.getId());
        if (ghostStacks == null || ghostStacks.isEmpty()) {
            return;
        }
        List<class_1799> remaining = new ArrayList<>();
        for (class_1799 ghostStack : ghostStacks) {
            if (ghostStack.method_7960()) {
                continue;
            }
            // A copy is inserted, so the stack's leftover after insertion is what gets kept in
            // remaining.
            class_1799 toInsert = ghostStack.method_7972();
            insertIntoStorage(castle.getStorageItems(), toInsert, castle.getStorageSize());
            if (!toInsert.method_7960()) {
                remaining.add(toInsert);
            }
        }
        if (remaining.isEmpty()) {
            ghostStorageByCastleId.remove(castle.getId());
        } else {
            ghostStorageByCastleId.put(castle.getId(), remaining);
        }
    }

    /**
     * Fills storage from the incoming stack in three passes: merging into matching stacks, then
     * filling empty slots, then appending new slots until maxSlots. The incoming stack is reduced
     * in place, and the total moved is returned. Example: storage [32 of A, empty], 50 of A
     * incoming, maxSlots 2. The first pass moves 32, the second puts 18 in the empty slot, and 50
     * is returned.
     */
    private static int insertIntoStorage(List<class_1799> storage, class_1799 stack, int maxSlots) {
        if (storage == null || stack == null || stack.method_7960()) {
            return 0;
        }
        int inserted = 0;
        for (class_1799 stored : storage) {
            // Once the incoming stack is used up, the scan stops early with the count so far.
            if (stack.method_7960()) {
                return inserted;
            }
            // Merges only into stacks that can combine with the incoming one; empty slots are
            // filled below, once no stack can take more.
            if (stored.method_7960() || !class_1799.method_31577(stored, stack)) {
                continue;
            }
            // Space is capped at 64 even when a stack's own limit is higher. A stored 40 under a
            // limit of 64 has room for 24.
            int space = Math.min(stored.method_7914(), 64) - stored.method_7947();
            if (space <= 0) {
                continue;
            }
            int moved = Math.min(space, stack.method_7947());
            stored.method_7933(moved);
            stack.method_7934(moved);
            inserted += moved;
        }
        // What is left goes into empty slots, e.g. those of a castle's fixed-size storage.
        for (int slot = 0; slot < storage.size() && !stack.method_7960(); slot++) {
            if (storage.get(slot).method_7960()) {
                class_1799 movedStack = stack.method_7972();
                // A slot gets at most one stack's worth, so an oversized incoming count spreads
                // over several empty slots.
                int moved = Math.min(stack.method_7947(), movedStack.method_7914());
                movedStack.method_7939(moved);
                storage.set(slot, movedStack);
                stack.method_7934(moved);
                inserted += moved;
            }
        }
        // Appending stops at maxSlots. For a castle this is its storage size, so anything left
        // over stays in the caller's stack. Ghost buffers pass Integer.MAX_VALUE and so take
        // everything.
        while (!stack.method_7960() && storage.size() < maxSlots) {
            class_1799 movedStack = stack.method_7972();
            int moved = Math.min(stack.method_7947(), movedStack.method_7914());
            movedStack.method_7939(moved);
            storage.add(movedStack);
            stack.method_7934(moved);
            inserted += moved;
        }
        // Callers learn what is left over by checking the stack they passed in, not from this
        // count.
        return inserted;
    }
}
