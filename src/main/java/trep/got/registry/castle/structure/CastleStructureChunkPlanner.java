/*
 * Chooses chunks around a castle banner where claim structures may be placed. chunkAreaFor and
 * collectClaimStructureChunks turn block positions into chunk coordinates by shifting right by 4,
 * which floors negative values too (block x -1 becomes chunk -1). collectClaimStructureChunks and
 * collectFilteredChunks scan a square of chunks centred on the banner's chunk and keep those that
 * pass a test. collectShorelineChunks can narrow that list further. selectNearestShuffledChunk
 * then picks the nearest allowed candidate, breaking ties by a shuffle seeded from the banner
 * position, castle id and a salt.
 */
package trep.got.registry.castle.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_5819;

public final class CastleStructureChunkPlanner {
	private CastleStructureChunkPlanner() {
	}

	/**
	 * The max bound uses origin + size - 1, the last block covered, so size 16 from x=0 gives
	 * chunks 0..0 and size 17 gives 0..1.
	 */
	public static ChunkArea chunkAreaFor(class_2338 origin, class_2382 size) {
		return new ChunkArea(
				origin.method_10263() >> 4,
				origin.method_10260() >> 4,
				(origin.method_10263() + size.method_10263() - 1) >> 4,
				(origin.method_10260() + size.method_10260() - 1) >> 4
		);
	}

	public static List<class_1923> collectClaimStructureChunks(
			class_2338 bannerPos,
			class_2338 castleOrigin,
			class_2382 castleSize,
			int claimRadiusChunks,
			Predicate<class_1923> isWaterChunk
	) {
		int centerChunkX = bannerPos.method_10263() >> 4;
		int centerChunkZ = bannerPos.method_10260() >> 4;
		int castleMinChunkX = castleOrigin.method_10263() >> 4;
		int castleMinChunkZ = castleOrigin.method_10260() >> 4;
		int castleMaxChunkX = (castleOrigin.method_10263() + castleSize.method_10263() - 1) >> 4;
		int castleMaxChunkZ = (castleOrigin.method_10260() + castleSize.method_10260() - 1) >> 4;
		// Integer division truncates, so chunks 2..5 give a centre of 3.
		int castleCenterChunkX = (castleMinChunkX + castleMaxChunkX) / 2;
		int castleCenterChunkZ = (castleMinChunkZ + castleMaxChunkZ) / 2;

		// Packs one chunk just past the middle of each castle side into a long key and keeps it
		// out of the candidates, so lookups compare coordinates rather than object identity.
		Set<Long> reservedChunks = new LinkedHashSet<>();
		reservedChunks.add(class_1923.method_8331(castleCenterChunkX, castleMinChunkZ - 1));
		reservedChunks.add(class_1923.method_8331(castleCenterChunkX, castleMaxChunkZ + 1));
		reservedChunks.add(class_1923.method_8331(castleMinChunkX - 1, castleCenterChunkZ));
		reservedChunks.add(class_1923.method_8331(castleMaxChunkX + 1, castleCenterChunkZ));

		List<class_1923> candidates = new ArrayList<>();
		// Visits (2r+1)^2 chunks, and a radius of 0 gives only the banner chunk.
		forEachChunk(centerChunkX, centerChunkZ, claimRadiusChunks, chunkPos -> {
			// The castle footprint is checked first, so the water test never runs for chunks
			// inside it.
			if (chunkPos.field_9181 >= castleMinChunkX
					&& chunkPos.field_9181 <= castleMaxChunkX
					&& chunkPos.field_9180 >= castleMinChunkZ
					&& chunkPos.field_9180 <= castleMaxChunkZ) {
				return false;
			}
			if (isWaterChunk.test(chunkPos)) {
				return false;
			}
			return !reservedChunks.contains(class_1923.method_8331(chunkPos.field_9181, chunkPos.field_9180));
		}, candidates);
		return candidates;
	}

	public static List<class_1923> collectFilteredChunks(class_2338 bannerPos, int radiusChunks, Predicate<class_1923> predicate) {
		List<class_1923> candidates = new ArrayList<>();
		forEachChunk(bannerPos.method_10263() >> 4, bannerPos.method_10260() >> 4, radiusChunks, predicate, candidates);
		return candidates;
	}

	public static List<class_1923> collectShorelineChunks(List<class_1923> candidateChunks, Predicate<class_1923> isWaterAdjacentLandChunk) {
		List<class_1923> shorelineChunks = new ArrayList<>();
		for (class_1923 chunkPos : candidateChunks) {
			if (isWaterAdjacentLandChunk.test(chunkPos)) {
				shorelineChunks.add(chunkPos);
			}
		}
		return shorelineChunks;
	}

	public static class_1923 selectNearestShuffledChunk(
			String castleId,
			class_2338 bannerPos,
			List<class_1923> candidates,
			int seedSalt,
			Predicate<class_1923> allowed
	) {
		// Returns null both for an empty list and when no candidate passes allowed.
		if (candidates.isEmpty()) {
			return null;
		}
		List<class_1923> shuffledCandidates = new ArrayList<>(candidates);
		// Mixing the castle id hash and salt into the banner's packed position means other salts
		// give a different tie order for the same castle.
		class_5819 random = class_5819.method_43049((bannerPos.method_10063() ^ castleId.hashCode()) + seedSalt);
		Collections.shuffle(shuffledCandidates, new Random(random.method_43055()));
		// The sort runs after the shuffle, so the shuffle only orders candidates at equal distance
		// and the nearest chunk always comes first.
		shuffledCandidates.sort(Comparator.comparingDouble(chunk -> squaredDistanceToChunkCenter(chunk, bannerPos)));
		for (class_1923 chunkPos : shuffledCandidates) {
			if (allowed.test(chunkPos)) {
				return chunkPos;
			}
		}
		return null;
	}

	/**
	 * True when the chunk lies at least bufferChunks past any one edge: with min 5 and buffer 2,
	 * x=3 passes and x=4 does not, and buffer 0 also accepts edge chunks.
	 */
	public static boolean isAtLeastBufferOutsideArea(
			class_1923 chunkPos,
			int minChunkX,
			int maxChunkX,
			int minChunkZ,
			int maxChunkZ,
			int bufferChunks
	) {
		return chunkPos.field_9181 <= minChunkX - bufferChunks
				|| chunkPos.field_9181 >= maxChunkX + bufferChunks
				|| chunkPos.field_9180 <= minChunkZ - bufferChunks
				|| chunkPos.field_9180 >= maxChunkZ + bufferChunks;
	}

	private static void forEachChunk(int centerChunkX, int centerChunkZ, int radiusChunks, Predicate<class_1923> predicate, List<class_1923> output) {
		for (int chunkX = centerChunkX - radiusChunks; chunkX <= centerChunkX + radiusChunks; chunkX++) {
			for (int chunkZ = centerChunkZ - radiusChunks; chunkZ <= centerChunkZ + radiusChunks; chunkZ++) {
				class_1923 chunkPos = new class_1923(chunkX, chunkZ);
				if (predicate.test(chunkPos)) {
					output.add(chunkPos);
				}
			}
		}
	}

	/**
	 * Passing the position's own Y means height adds nothing, so only horizontal distance to the
	 * chunk centre counts.
	 */
	private static double squaredDistanceToChunkCenter(class_1923 chunkPos, class_2338 pos) {
		double centerX = chunkPos.method_33940();
		double centerZ = chunkPos.method_33942();
		return pos.method_40081(centerX, pos.method_10264(), centerZ);
	}
}
