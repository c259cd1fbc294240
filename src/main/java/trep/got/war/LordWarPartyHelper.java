/*
 * Stateless arithmetic for moving a war party across chunks at PARTY_SPEED_CHUNKS_PER_SECOND. It
 * covers conversion between blocks and chunks, a travel time based on the larger axis distance,
 * interpolation of the party's position by tick, and listing packed chunk keys around a chunk.
 * travelDurationTicks gives the length of the trip, and progress plus currentChunkCoordinate turn
 * departure, arrival and current ticks into a position on each axis.
 */
package trep.got.war;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3532;

public final class LordWarPartyHelper {
    public static final double PARTY_SPEED_CHUNKS_PER_SECOND = 10.0D;
    public static final long TICKS_PER_SECOND = 20L;
    public static final int DEFAULT_NEARBY_CHUNK_WINDOW = 4;

    private LordWarPartyHelper() {
    }

    public static int blockToChunk(int blockCoordinate) {
        // floorDiv rounds toward negative infinity, so block -1 maps to chunk -1 and block -17 to
        // chunk -2, where plain division would give 0 and -1.
        return Math.floorDiv(blockCoordinate, 16);
    }

    public static int chunkCenterBlock(int chunkCoordinate) {
        // Shifting left by 4 gives the chunk's first block, and adding 8 gives its center: chunk
        // -1 gives -16 + 8 = -8.
        return (chunkCoordinate << 4) + 8;
    }

    public static int travelDistanceChunks(int startChunkX, int startChunkZ, int targetChunkX, int targetChunkZ) {
        // Uses the larger axis difference, so a diagonal step costs the same as a straight one:
        // (0,0) to (3,-5) is 5.
        return Math.max(Math.abs(targetChunkX - startChunkX), Math.abs(targetChunkZ - startChunkZ));
    }

    public static long travelDurationTicks(int startChunkX, int startChunkZ, int targetChunkX, int targetChunkZ) {
        int distanceChunks = travelDistanceChunks(startChunkX, startChunkZ, targetChunkX, targetChunkZ);
        // A trip of zero distance still takes one tick instead of zero.
        if (distanceChunks <= 0) {
            return 1L;
        }

        // At 10 chunks per second, 5 chunks take 0.5 s, which rounds to 10 ticks; a single chunk
        // takes 2 ticks.
        double seconds = distanceChunks / PARTY_SPEED_CHUNKS_PER_SECOND;
        return Math.max(1L, Math.round(seconds * TICKS_PER_SECOND));
    }

    public static double progress(long departureTick, long arrivalTick, long currentTick) {
        // An arrival at or before departure counts as finished, which also keeps the division
        // below from dividing by zero.
        if (arrivalTick <= departureTick) {
            return 1.0D;
        }

        // Elapsed fraction of the trip, passed with bounds 0 and 1: departure 100, arrival 200 and
        // current 150 give 0.5.
        return class_3532.method_15350(
            (currentTick - departureTick) / (double) (arrivalTick - departureTick),
            0.0D,
            1.0D
        );
    }

    public static double currentChunkCoordinate(
        int startChunk,
        int targetChunk,
        long departureTick,
        long arrivalTick,
        long currentTick
    ) {
        double progress = progress(departureTick, arrivalTick, currentTick);
        // Linear interpolation on one axis, kept as a double: from chunk 2 to chunk 12 at progress
        // 0.5 gives 7.0.
        return startChunk + (targetChunk - startChunk) * progress;
    }

    public static List<Long> collectChunkKeysInWindow(int centerChunkX, int centerChunkZ, int width, int height) {
        // Sizes below 1 become 1, so the window always holds at least one chunk.
        int clampedWidth = Math.max(1, width);
        int clampedHeight = Math.max(1, height);
        // Subtracting half the size puts the center right of middle for even sizes: width 4 around
        // chunk 10 covers 8 to 11, while width 3 covers 9 to 11.
        int minChunkX = centerChunkX - (clampedWidth / 2);
        int minChunkZ = centerChunkZ - (clampedHeight / 2);

        List<Long> keys = new ArrayList<>(clampedWidth * clampedHeight);
        // X is the outer loop, so the keys run through every Z of one column before moving to the
        // next X.
        for (int chunkX = minChunkX; chunkX < minChunkX + clampedWidth; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ < minChunkZ + clampedHeight; chunkZ++) {
                keys.add(chunkKey(chunkX, chunkZ));
            }
        }

        return List.copyOf(keys);
    }

    public static List<Long> collectNearbyChunkKeys(int centerChunkX, int centerChunkZ) {
        return collectChunkKeysInWindow(centerChunkX, centerChunkZ, DEFAULT_NEARBY_CHUNK_WINDOW, DEFAULT_NEARBY_CHUNK_WINDOW);
    }

    // Packs both chunk coordinates into one long: X in the high 32 bits, Z in the low 32 bits.
    public static long chunkKey(int chunkX, int chunkZ) {
        // Masking Z to 32 unsigned bits keeps a negative Z from sign-extending into the X half:
        // chunkKey(1, -1) is 0x00000001FFFFFFFF.
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }
}
