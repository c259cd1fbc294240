/*
 * Stores the world's villages in insertion order as saved world data, and finds a village by its
 * bound castle, its banner (centre) position or a claimed chunk. Three index maps point from those
 * keys to village ids. put and loading rebuild all three from the village map. Each finder falls
 * back to a scan of all villages when its index misses, and caches the hit. A claim is a square of
 * chunks around the centre chunk with a per-village radius, and saving writes every village into
 * one "villages" list.
 */
package trep.got.village;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class VillageWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.villages";

    /**
     * Pairs the empty constructor with the NBT loader, so that get, called with STATE_ID, returns
     * the one shared instance for the world, either created fresh or loaded.
     */
    private static final class_18.class_8645<VillageWorldState> TYPE = new class_18.class_8645<>(
            VillageWorldState::new,
            VillageWorldState::fromNbt,
            class_4284.field_45077
    );

    /**
     * Insertion order decides the save order and which village owns a chunk covered by several
     * claims.
     */
    private final Map<String, VillageInstance> villages = new LinkedHashMap<>();
    /**
     * Keys are normalized castle ids and values are village ids, so every hit is resolved again
     * through villages.
     */
    private final Map<String, String> boundCastleIndex = new HashMap<>();
    private final Map<Long, String> bannerIndex = new HashMap<>();
    private final Map<Long, String> claimIndex = new HashMap<>();

    public static VillageWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public Collection<VillageInstance> getAll() {
        return villages.values();
    }

    public VillageInstance get(String villageId) {
        return villages.get(villageId);
    }

    public void put(VillageInstance village) {
        if (village == null) {
            return;
        }

        // A village whose id is already present replaces the old entry. The indexes are then
        // rebuilt from scratch, which drops keys left from the old copy's centre or radius, and
        // the state is flagged as changed.
        villages.put(village.getId(), village);
        rebuildIndexes();
        method_80();
    }

    public VillageInstance findByBoundCastle(String castleId) {
        if (castleId == null || castleId.isBlank()) {
            return null;
        }

        // Normalizing lets "Red Keep", "red-keep" and " RED_KEEP " all resolve to the key
        // "red_keep".
        String normalized = normalizeCastleId(castleId);
        String cachedId = boundCastleIndex.get(normalized);
        if (cachedId != null) {
            return villages.get(cachedId);
        }

        for (VillageInstance village : villages.values()) {
            String boundId = village.getBoundCastleId();
            // A village matches on the raw id or on the normalized form, and the hit is cached
            // under the normalized key.
            if (castleId.equals(boundId) || normalized.equals(normalizeCastleId(boundId))) {
                boundCastleIndex.put(normalized, village.getId());
                return village;
            }
        }

        return null;
    }

    public VillageInstance findByBannerPos(class_2338 pos) {
        if (pos == null) {
            return null;
        }

        // The centre position must be equal exactly; a neighbouring block finds nothing.
        String villageId = bannerIndex.get(pos.method_10063());
        if (villageId != null) {
            return villages.get(villageId);
        }

        for (VillageInstance village : villages.values()) {
            if (village.getCenterPos().equals(pos)) {
                bannerIndex.put(pos.method_10063(), village.getId());
                return village;
            }
        }

        return null;
    }

    public VillageInstance findClaimAt(class_2338 pos) {
        // Shifting right by 4 floors the division by 16, so block x -1 is chunk -1 and block x 17
        // is chunk 1.
        int chunkX = pos.method_10263() >> 4;
        int chunkZ = pos.method_10260() >> 4;
        // Only hits are cached, so an unclaimed chunk scans every village on each call.
        String villageId = claimIndex.get(chunkKey(chunkX, chunkZ));
        if (villageId != null) {
            return villages.get(villageId);
        }

        for (VillageInstance village : villages.values()) {
            if (containsChunk(village, chunkX, chunkZ)) {
                claimIndex.put(chunkKey(chunkX, chunkZ), village.getId());
                return village;
            }
        }

        return null;
    }

    /**
     * Square claims overlap when the centre chunks are within the sum of both radii on both axes.
     * For example, radii 2 and 3 give 5, so centres 5 chunks apart on x overlap and centres 6
     * apart do not.
     */
    public boolean overlapsClaim(class_2338 pos, int claimRadiusChunks) {
        int candidateChunkX = pos.method_10263() >> 4;
        int candidateChunkZ = pos.method_10260() >> 4;

        for (VillageInstance village : villages.values()) {
            int villageChunkX = village.getCenterPos().method_10263() >> 4;
            int villageChunkZ = village.getCenterPos().method_10260() >> 4;
            int combinedRadius = claimRadiusChunks + village.getClaimRadiusChunks();

            boolean xOverlap = Math.abs(candidateChunkX - villageChunkX) <= combinedRadius;
            boolean zOverlap = Math.abs(candidateChunkZ - villageChunkZ) <= combinedRadius;
            if (xOverlap && zOverlap) {
                return true;
            }
        }

        return false;
    }

    private void rebuildIndexes() {
        boundCastleIndex.clear();
        bannerIndex.clear();
        claimIndex.clear();

        for (VillageInstance village : villages.values()) {
            // A village without a castle id is indexed under the empty key after normalization.
            boundCastleIndex.put(normalizeCastleId(village.getBoundCastleId()), village.getId());
            bannerIndex.put(village.getCenterPos().method_10063(), village.getId());

            int centerChunkX = village.getCenterPos().method_10263() >> 4;
            int centerChunkZ = village.getCenterPos().method_10260() >> 4;
            int radius = village.getClaimRadiusChunks();

            // Covers (2r+1)² chunks, for example 25 keys for radius 2.
            for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
                for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
                    // putIfAbsent keeps the first village in iteration order for a shared chunk.
                    claimIndex.putIfAbsent(chunkKey(chunkX, chunkZ), village.getId());
                }
            }
        }
    }

    private static boolean containsChunk(VillageInstance village, int chunkX, int chunkZ) {
        int villageChunkX = village.getCenterPos().method_10263() >> 4;
        int villageChunkZ = village.getCenterPos().method_10260() >> 4;
        int radius = village.getClaimRadiusChunks();
        return Math.abs(chunkX - villageChunkX) <= radius && Math.abs(chunkZ - villageChunkZ) <= radius;
    }

    // Packs chunk X into the high 32 bits and chunk Z into the low 32 bits.
    private static long chunkKey(int chunkX, int chunkZ) {
        // Masking z stops its sign extension from overwriting the x bits. For example, chunk (1,
        // -1) gives 0x00000001FFFFFFFF.
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (VillageInstance village : villages.values()) {
            list.add(village.toNbt());
        }
        nbt.method_10566("villages", list);
        return nbt;
    }

    private static VillageWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        VillageWorldState state = new VillageWorldState();
        // Only compound entries (tag type 10) are read, and a repeated id replaces the earlier
        // village.
        class_2499 list = nbt.method_10554("villages", 10);

        for (int i = 0; i < list.size(); i++) {
            VillageInstance village = VillageInstance.fromNbt(list.method_10602(i));
            state.villages.put(village.getId(), village);
        }

        // The indexes are not saved, so they must be rebuilt after loading or the finders would
        // rely only on scans.
        state.rebuildIndexes();
        return state;
    }

    /**
     * Maps null to "", then trims, lowercases in the root locale so the result does not depend on
     * the system language, and turns spaces and hyphens into underscores.
     */
    private static String normalizeCastleId(String castleId) {
        return castleId == null
                ? ""
                : castleId.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
    }
}
