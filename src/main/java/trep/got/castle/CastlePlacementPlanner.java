/*
 * Searches a square grid of anchors around a requested point for a castle footprint that is flat
 * and dry enough, and builds a placement plan for the best one. createPlan walks the grid.
 * tryCreatePlanAt samples height and fluid across one footprint and grades it as strict or
 * relaxed. resolveFloorY then picks the floor from the sorted samples. Height and water checks
 * take one path when the chunk generator is a MapChunkGenerator and another path otherwise.
 */
package trep.got.castle;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_6880;

import trep.got.world.gen.MapChunkGenerator;

public final class CastlePlacementPlanner {

    private static final double RELAXED_MAX_WATER_RATIO = 0.45D;

    private CastlePlacementPlanner() {
    }

	public static Optional<CastlePlacementPlan> createPlan(class_3218 world, CastleDefinition definition, class_2338 anchor) {
		return createPlan(world, definition, anchor, false);
	}

	public static Optional<CastlePlacementPlan> createPlan(class_3218 world, CastleDefinition definition, class_2338 anchor, boolean harbourPreferred) {
	        CastlePlacementRules rules = definition.placementRules();
	        // The step is never below 8. With the default rules (step 8, radius 48) the step is
	        // 16, which gives offsets from -48 to 48 and 7 × 7 = 49 candidates.
	        int searchStep = Math.max(8, rules.surfaceSampleStep() * 2);
	        SurfaceYSampler surfaceYSampler = surfaceYSampler(world);
	        CandidatePlan bestStrictPlan = null;
	        int bestStrictScore = Integer.MAX_VALUE;
	        CandidatePlan bestRelaxedPlan = null;
	        int bestRelaxedScore = Integer.MAX_VALUE;

	        // A harbour request takes the anchor itself if it is strictly or relaxed valid,
	        // skipping the scan. Otherwise the scan runs with harbour grading.
	        if (harbourPreferred) {
	                Optional<CandidatePlan> anchorPlan = tryCreatePlanAt(world, definition, anchor, true, surfaceYSampler);
	                if (anchorPlan.isPresent() && (anchorPlan.get().strictlyValid() || anchorPlan.get().relaxedValid())) {
	                        return Optional.of(anchorPlan.get().plan());
	                }
	        }

	        for (int offsetX = -rules.scanRadiusBlocks(); offsetX <= rules.scanRadiusBlocks(); offsetX += searchStep) {
	                for (int offsetZ = -rules.scanRadiusBlocks(); offsetZ <= rules.scanRadiusBlocks(); offsetZ += searchStep) {
	                        class_2338 candidate = anchor.method_10069(offsetX, 0, offsetZ);
	                        Optional<CandidatePlan> optionalPlan = tryCreatePlanAt(world, definition, candidate, harbourPreferred, surfaceYSampler);
	                        if (optionalPlan.isEmpty()) {
	                                continue;
	                        }

	                        CandidatePlan candidatePlan = optionalPlan.get();
	                        // A lower score is better: each block of height spread costs 100, each
	                        // wet sample 25, and each block of offset 1. For example, delta 6 with
	                        // 1 wet sample at offset (16, -32) scores 600 + 25 + 48 = 673. On a
	                        // tie the earlier candidate stays.
	                        int score = (candidatePlan.terrainDelta() * 100) + (candidatePlan.waterHits() * 25) + Math.abs(offsetX) + Math.abs(offsetZ);
	                        if (candidatePlan.strictlyValid()) {
	                                if (bestStrictPlan == null || score < bestStrictScore) {
	                                        bestStrictPlan = candidatePlan;
	                                        bestStrictScore = score;
	                                }
	                                // A strict candidate is never also weighed as relaxed, and in
	                                // the scan any strict candidate wins over every relaxed one.
	                                continue;
	                        }

	                        if (candidatePlan.relaxedValid() && (bestRelaxedPlan == null || score < bestRelaxedScore)) {
	                                bestRelaxedPlan = candidatePlan;
	                                bestRelaxedScore = score;
	                        }
	                }
	        }

	        if (bestStrictPlan != null) {
	                return Optional.of(bestStrictPlan.plan());
	        }

	        return bestRelaxedPlan == null ? Optional.empty() : Optional.of(bestRelaxedPlan.plan());
	}

	private static Optional<CandidatePlan> tryCreatePlanAt(
		class_3218 world,
		CastleDefinition definition,
		class_2338 anchor,
		boolean harbourPreferred,
		SurfaceYSampler surfaceYSampler
	) {
		class_6880<class_1959> biome = world.method_23753(anchor);
		String biomePath = biome.method_40230().map(key -> key.method_29177().method_12832()).orElse("");
		if (!definition.allowsBiome(biomePath)) {
			return Optional.empty();
		}

		CastlePlacementRules rules = definition.placementRules();
		// A 3-chunk footprint is 48 blocks wide. Samples run from anchor-24 to anchor+24 every 8
		// blocks: 7 per axis, 49 in all, which matches the array size from sampleAxisCount.
		int footprintBlocks = rules.footprintChunks() * 16;
		int half = footprintBlocks / 2;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		int waterHits = 0;
		int axisSamples = sampleAxisCount(footprintBlocks, rules.surfaceSampleStep());
		int[] sampledHeights = new int[axisSamples * axisSamples];
		int sampleCount = 0;
		class_2338.class_2339 samplePos = new class_2338.class_2339();

		for (int x = anchor.method_10263() - half; x <= anchor.method_10263() + half; x += rules.surfaceSampleStep()) {
			for (int z = anchor.method_10260() - half; z <= anchor.method_10260() + half; z += rules.surfaceSampleStep()) {
				int surfaceY = sampleLooseSurfaceY(surfaceYSampler, x, z);
				minY = Math.min(minY, surfaceY);
				maxY = Math.max(maxY, surfaceY);
				sampledHeights[sampleCount++] = surfaceY;
				// Fluid is tested only above method_31607(). The same samplePos instance is reused
				// for every sample.
				if (surfaceY > world.method_31607() && sampleHasFluid(world, samplePos.method_10103(x, surfaceY, z), surfaceY)) {
					waterHits++;
				}
			}
		}

		int terrainDelta = maxY - minY;
		boolean strictlyValid = terrainDelta <= rules.maxTerrainDelta() && waterHits <= rules.maxWaterSamples();
		// With 49 samples, relaxed inland grading needs fewer than ceil(49 × 0.45) = 23 wet
		// samples, a delta of at most 40 by default, and the top sample above method_8615() - 2.
		// Harbour grading ignores water and allows a delta of up to max(6 × 10, 72) = 72.
		boolean inlandRelaxedValid = waterHits < Math.max(1D, Math.ceil(sampleCount * RELAXED_MAX_WATER_RATIO))
			&& terrainDelta <= Math.max(rules.maxTerrainDelta() * 4, 40)
			&& maxY > world.method_8615() - 2;
		boolean harbourRelaxedValid = harbourPreferred
			&& terrainDelta <= Math.max(rules.maxTerrainDelta() * 6, 72)
			&& maxY > world.method_31607() + 1;
		boolean relaxedValid = inlandRelaxedValid || harbourRelaxedValid;

		if (!strictlyValid && !relaxedValid) {
			return Optional.empty();
		}

	        // If even the highest sample is at most method_31607() + 1, method_8615() is used as
	        // the floor. The origin is the footprint's low-x, low-z corner.
	        int floorY = maxY <= world.method_31607() + 1
	                ? world.method_8615()
	                : resolveFloorY(sampledHeights, sampleCount, minY, maxY);
	        class_2338 origin = new class_2338(anchor.method_10263() - half, floorY, anchor.method_10260() - half);
	        CastleTemplateKey templateKey = CastleTemplateResolver.resolve(definition, biome);
	        CastlePlacementPlan plan = new CastlePlacementPlan(
	                definition.id(),
	                definition.tier(),
	                templateKey,
	                origin,
	                floorY,
	                minY,
	                maxY,
	                rules.footprintChunks(),
	                footprintBlocks,
	                rules.blendRadius()
	        );
	        return Optional.of(new CandidatePlan(plan, terrainDelta, waterHits, strictlyValid, relaxedValid));
	}

	private static SurfaceYSampler surfaceYSampler(class_3218 world) {
		if (world.method_14178().method_12129() instanceof MapChunkGenerator mapGenerator) {
			MapChunkGenerator.MotionBlockingSurfaceSampler sampler = mapGenerator.motionBlockingSurfaceSampler();
			return sampler::sample;
		}

		return (x, z) -> world.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
	}

	private static int sampleLooseSurfaceY(SurfaceYSampler sampler, int x, int z) {
		return sampler.sample(x, z);
	}

	private static boolean sampleHasFluid(class_3218 world, class_2338 pos, int surfaceY) {
		// With a MapChunkGenerator, water is judged by height alone: any sample at or below
		// method_8615() counts as wet.
		if (world.method_14178().method_12129() instanceof MapChunkGenerator) {
			return surfaceY <= world.method_8615();
		}

		return !world.method_8316(pos).method_15769();
	}

	/**
	 * With 49 samples the median is index 24 and the upper quartile is index 36. A median of 64
	 * and a quartile of 67 give Math.round(65.5F) = 66, which is then capped at maxY. The sort
	 * happens in place on the caller's array.
	 */
	private static int resolveFloorY(int[] sampledHeights, int sampleCount, int minY, int maxY) {
		if (sampleCount <= 0) {
			return (minY + maxY) / 2;
		}

		Arrays.sort(sampledHeights, 0, sampleCount);
		int median = percentile(sampledHeights, sampleCount, 0.50D);
		int upperQuartile = percentile(sampledHeights, sampleCount, 0.75D);
		int floorY = Math.round((median + upperQuartile) / 2.0F);
		return Math.max(median, Math.min(floorY, maxY));
	}

	private static int percentile(int[] sortedValues, int size, double percentile) {
		int index = (int) Math.round((size - 1) * percentile);
		index = Math.max(0, Math.min(index, size - 1));
		return sortedValues[index];
	}

	private static int sampleAxisCount(int footprintBlocks, int sampleStep) {
		return Math.max(1, (footprintBlocks / sampleStep) + 1);
	}

	@FunctionalInterface
	private interface SurfaceYSampler {
		int sample(int x, int z);
	}

	private record CandidatePlan(
		CastlePlacementPlan plan,
		int terrainDelta,
		int waterHits,
		boolean strictlyValid,
		boolean relaxedValid
	) {
	}
}
