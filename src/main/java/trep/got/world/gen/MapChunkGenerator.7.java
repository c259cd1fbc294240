package trep.got.world.gen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5819;

import trep.got.GotMod;
import trep.got.castle.CastleWorldState;
import trep.got.kingdom.Kingdom;
import trep.got.registry.GotCastles;
import trep.got.registry.GotKingdoms;
import trep.got.troop.DynamicTroopRegistry;
import trep.got.troop.HireableCampDefinition;
import trep.got.world.structure.index.CastleChunkIndex;

public class MapChunkGenerator extends class_2794 {

	private static final class_2680 AIR = class_2246.field_10124.method_9564();

	private static final class_2680 STONE = class_2246.field_10340.method_9564();
	private static final class_2680 DIRT = class_2246.field_10566.method_9564();
	private static final class_2680 COARSE_DIRT = class_2246.field_10253.method_9564();
	private static final class_2680 GRASS = class_2246.field_10219.method_9564();
	private static final class_2680 PODZOL = class_2246.field_10520.method_9564();
	private static final class_2680 SNOW = class_2246.field_10491.method_9564();
	private static final class_2680 PACKED_ICE = class_2246.field_10225.method_9564();
	private static final class_2680 ANDESITE = class_2246.field_10115.method_9564();
	private static final class_2680 COBBLESTONE = class_2246.field_10445.method_9564();

	private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));
	private static final class_3541 DECORATION_NOISE = new class_3541(class_5819.method_43049(20970L));

	private static volatile boolean customNaturalTemplatesValidated = false;
	private static final List<String> CUSTOM_SNOWY_ROCK_STRUCTURES = List.of("new/snowy_rock_1", "new/snowy_rock_2", "new/snowy_rock_3");
	private static final List<String> CUSTOM_SNOWY_SPRUCE_STRUCTURES = List.of("new/snowy_spruce_tree_1", "new/snowy_spruce_tree_2");
	private static final List<String> CUSTOM_NATURE_PACK_STRUCTURES = IntStream.rangeClosed(1, 44)
			.mapToObj(index -> "new/nature_pack/nature_pack_" + index)
			.toList();
	private static final List<String> CUSTOM_WILD_STRUCTURES = List.of("wild/wild_camp", "wild/wild_tower_1", "wild/wild_tower_2");

	private record SurfacePlacement(int floorY, int topY, class_2680 surfaceState, class_2680 foundationState) {
	}

	private record SurfaceSampleStats(int averageY, int minY, int maxY, int samples, List<Integer> heights) {
	}

	public record PredictedHireableCampSite(String definitionId, String claimName, String kingdomId,
			class_1923 chunkPos, class_2338 teleportPos) {
	}

	private String describeBlockBox(class_3341 bounds) {
		return bounds.method_35415() + "," + bounds.method_35416() + "," + bounds.method_35417() + " -> "
				+ bounds.method_35418() + "," + bounds.method_35419() + "," + bounds.method_35420();
	}

	private String summarizeExceptionMessage(RuntimeException exception) {
		String message = exception.getMessage();
		if (message == null || message.isBlank()) {
			return "no message";
		}
		return message.length() > 160 ? message.substring(0, 160) : message;
	}

	private boolean isWildStructureAnchorChunk(class_1923 chunkPos) {
		// Wild structures use a 24-chunk grid with one anchor per region at local 3..20 (span 18),
		// leaving a margin of at least 3 chunks at both region edges.
		int regionX = Math.floorDiv(chunkPos.field_9181, 24);
		int regionZ = Math.floorDiv(chunkPos.field_9180, 24);
		int localX = Math.floorMod(chunkPos.field_9181, 24);
		int localZ = Math.floorMod(chunkPos.field_9180, 24);
		int span = Math.max(1, Math.min(24 - 6, 18));
		double targetNoiseX = normalizedSample(DECORATION_NOISE, regionX * 37 + 211, regionZ * 37 - 79, 1.0D);
		double targetNoiseZ = normalizedSample(DETAIL_NOISE, regionX * 37 - 113, regionZ * 37 + 167, 1.0D);
		int targetX = 3 + Math.min(span - 1, (int) Math.floor(targetNoiseX * span));
		int targetZ = 3 + Math.min(span - 1, (int) Math.floor(targetNoiseZ * span));
		return localX == targetX && localZ == targetZ;
	}

	private int wildStructureLocalOffset(class_1923 chunkPos, boolean xAxis) {
		double noise = normalizedSample(
				xAxis ? DETAIL_NOISE : DECORATION_NOISE,
				(chunkPos.field_9181 * 29) + (xAxis ? 197 : -151),
				(chunkPos.field_9180 * 29) + (xAxis ? -83 : 223),
				1.0D
		);
		// Block offset inside the chunk is 2..13.
		return 2 + Math.min(11, (int) Math.floor(noise * 12.0D));
	}

	private boolean isHireableCampAnchorChunk(class_1923 chunkPos) {
		return chunkPos.field_9181 == hireableCampAnchorChunkCoordinate(chunkPos.field_9181, chunkPos.field_9180, true)
				&& chunkPos.field_9180 == hireableCampAnchorChunkCoordinate(chunkPos.field_9181, chunkPos.field_9180, false);
	}

	private int hireableCampLocalOffset(class_1923 chunkPos, boolean xAxis) {
		return hireableCampLocalOffsetFor(chunkPos, xAxis);
	}

	public static List<PredictedHireableCampSite> findNearestHireableCampSites(class_3218 world, class_2338 origin, int limit) {
		// Null inputs or a non-positive limit give an empty list rather than an exception.
		if (world == null || origin == null || limit <= 0) {
			return List.of();
		}

		class_1923 centerChunk = new class_1923(origin);
		int centerRegionX = Math.floorDiv(centerChunk.field_9181, 200);
		int centerRegionZ = Math.floorDiv(centerChunk.field_9180, 200);
		List<PredictedHireableCampSite> predictedSites = new ArrayList<>();
		Set<Long> seenChunks = new LinkedHashSet<>();

		// Rings grow outward in region steps up to 24 regions away; gathering twice the limit
		// before stopping lets the later distance sort pick the truly nearest, since ring order is
		// only roughly by distance.
		for (int radius = 0; radius <= 24 && predictedSites.size() < limit * 2; radius++) {
			collectPredictedHireableCampRing(world, centerRegionX, centerRegionZ, radius, seenChunks, predictedSites);
		}

		// Sorted by squared distance from the origin to each teleport position; only the first
		// limit entries are returned.
		return predictedSites.stream()
				.sorted(Comparator.comparingDouble(site -> site.teleportPos().method_10262(origin)))
				.limit(limit)
				.toList();
	}

	private static void collectPredictedHireableCampRing(
			class_3218 world,
			int centerRegionX,
			int centerRegionZ,
			int radius,
			Set<Long> seenChunks,
			List<PredictedHireableCampSite> predictedSites
	) {
		// Ring 0 is the single centre region; larger rings walk only the square's perimeter, with
		// the side loops skipping corners already covered by the top and bottom rows.
		if (radius == 0) {
			addPredictedHireableCamp(world, centerRegionX, centerRegionZ, seenChunks, predictedSites);
			return;
		}

		for (int regionX = centerRegionX - radius; regionX <= centerRegionX + radius; regionX++) {
			addPredictedHireableCamp(world, regionX, centerRegionZ - radius, seenChunks, predictedSites);
			addPredictedHireableCamp(world, regionX, centerRegionZ + radius, seenChunks, predictedSites);
		}

		for (int regionZ = centerRegionZ - radius + 1; regionZ <= centerRegionZ + radius - 1; regionZ++) {
			addPredictedHireableCamp(world, centerRegionX - radius, regionZ, seenChunks, predictedSites);
			addPredictedHireableCamp(world, centerRegionX + radius, regionZ, seenChunks, predictedSites);
		}
	}

	private static void addPredictedHireableCamp(
			class_3218 world,
			int regionX,
			int regionZ,
			Set<Long> seenChunks,
			List<PredictedHireableCampSite> predictedSites
	) {
		// Passing the region origin chunk (region * 200) makes floorDiv return that same region,
		// so this predicts exactly the anchor that isHireableCampAnchorChunk accepts during
		// generation.
		int anchorChunkX = hireableCampAnchorChunkCoordinate(regionX * 200, regionZ * 200, true);
		int anchorChunkZ = hireableCampAnchorChunkCoordinate(regionX * 200, regionZ * 200, false);
		class_1923 chunkPos = new class_1923(anchorChunkX, anchorChunkZ);
		// Anchor chunks are deduplicated by packed chunk key, so a region reached twice by
		// overlapping rings adds only one site.
		if (!seenChunks.add(chunkPos.method_8324())) {
			return;
		}

		int worldX = chunkPos.method_8326() + hireableCampLocalOffsetFor(chunkPos, true);
		int worldZ = chunkPos.method_8328() + hireableCampLocalOffsetFor(chunkPos, false);
		// Biome is read at sea level at the exact camp column; an unregistered biome key maps to
		// an empty path, which the kingdom lookup is expected to reject.
		String biomePath = world.method_23753(new class_2338(worldX, world.method_8615(), worldZ))
				.method_40230()
				.map(key -> key.method_29177().method_12832())
				.orElse("");
		Kingdom kingdom = GotKingdoms.byBiomePath(biomePath);
		if (kingdom == null) {
			return;
		}

		List<HireableCampDefinition> eligibleDefinitions = DynamicTroopRegistry.getHireableCampDefinitions().stream()
				.filter(definition -> definition.canSpawnInKingdom(kingdom.getId(), hireableCampSpawnSeed(chunkPos)))
				.toList();
		if (eligibleDefinitions.isEmpty()) {
			return;
		}

		// Definition choice is deterministic per chunk (chunkX * 31 + chunkZ, floorMod keeps it
		// non-negative), so prediction and generation agree as long as the eligible list keeps the
		// same order.
		HireableCampDefinition definition = eligibleDefinitions.get(Math.floorMod(chunkPos.field_9181 * 31 + chunkPos.field_9180, eligibleDefinitions.size()));
		// Teleport height is at least 120 or sea level + 40, whichever is higher, so the player
		// arrives above the terrain rather than inside it.
		class_2338 teleportPos = new class_2338(worldX, Math.max(world.method_8615() + 40, 120), worldZ);
		predictedSites.add(new PredictedHireableCampSite(
				definition.id(),
				definition.claimName(),
				kingdom.getId().toString(),
				chunkPos,
				teleportPos
		));
	}

	/**
	 * Region grid is 200 chunks; the anchor lands in local chunks 25..174 (span 150), so anchors
	 * in neighbouring regions stay at least 50 chunks apart. Example: noise 0.5 gives local 25 +
	 * 75 = 100, so region 2 yields chunk 500.
	 */
	private static int hireableCampAnchorChunkCoordinate(int baseChunkX, int baseChunkZ, boolean xAxis) {
		int regionX = Math.floorDiv(baseChunkX, 200);
		int regionZ = Math.floorDiv(baseChunkZ, 200);
		int span = Math.max(1, Math.min(200 - 50, 150));
		double targetNoise = normalizedSample(
				xAxis ? DECORATION_NOISE : DETAIL_NOISE,
				(regionX * 43) + (xAxis ? 149 : -97),
				(regionZ * 43) + (xAxis ? -61 : 191),
				1.0D
		);
		int localTarget = 25 + Math.min(span - 1, (int) Math.floor(targetNoise * span));
		return (xAxis ? regionX : regionZ) * 200 + localTarget;
	}

	private static long hireableCampSpawnSeed(class_1923 chunkPos) {
		// Seed mixes chunk coordinates in long arithmetic so large coordinates do not overflow int
		// before the multiply.
		return (chunkPos.field_9181 * 73L) + (chunkPos.field_9180 * 37L) + 19L;
	}

	private static int hireableCampLocalOffsetFor(class_1923 chunkPos, boolean xAxis) {
		double noise = normalizedSample(
				xAxis ? DETAIL_NOISE : DECORATION_NOISE,
				(chunkPos.field_9181 * 17) + (xAxis ? 83 : -127),
				(chunkPos.field_9180 * 17) + (xAxis ? -211 : 59),
				1.0D
		);
		// Block offset inside the anchor chunk is 3..12, keeping the camp origin at least 3 blocks
		// from the chunk's west/north edge.
		return 3 + Math.min(9, (int) Math.floor(noise * 10.0D));
	}

	private boolean isWildStructureSurface(class_2680 state) {
		return state == GRASS
				|| state == DIRT
				|| state == COARSE_DIRT
				|| state == PODZOL
				|| state == STONE
				|| state == COBBLESTONE
				|| state == ANDESITE;
	}

	private int naturalStructureJitter(int worldX, int worldZ, String structureType, boolean xAxis, int radius) {
		if (radius <= 0) {
			return 0;
		}

		int xOffset = xAxis ? 173 : -91;
		int zOffset = xAxis ? -47 : 131;
		double noise = normalizedSample(
				DECORATION_NOISE,
				worldX + xOffset + structureType.hashCode(),
				worldZ + zOffset - structureType.hashCode(),
				11.0D
		);
		// Noise in [0,1] is recentred to [-radius, radius]; the clamp guards rounding at the ends.
		// A radius of 0 or less disables jitter.
		return class_3532.method_15340(Math.round((float) ((noise - 0.5D) * radius * 2.0D)), -radius, radius);
	}

	/**
	 * Larger templates get less jitter: each type's radius shrinks by one per 2 blocks of the
	 * larger horizontal size, bounded per type (for example oak_tree with size 8 gives 7 - 4 = 3).
	 */
	private int customNaturalStructureJitterRadius(String structureType, class_2382 size) {
		int maxSize = Math.max(size.method_10263(), size.method_10260());
		if ("oak_tree".equals(structureType)) {
			return Math.max(2, Math.min(4, 7 - maxSize / 2));
		}
		if ("nature_pack".equals(structureType)) {
			return Math.max(1, Math.min(3, 6 - maxSize / 2));
		}
		if ("snowy_spruce_tree".equals(structureType)) {
			return Math.max(1, Math.min(3, 6 - maxSize / 2));
		}
		if ("wild_structure".equals(structureType)) {
			return Math.max(2, Math.min(5, 8 - maxSize / 2));
		}
		if ("hireable_camp".equals(structureType)) {
			return Math.max(1, Math.min(4, 7 - maxSize / 2));
		}
		return Math.max(1, Math.min(2, 5 - maxSize / 2));
	}

	private class_2470 randomNaturalStructureRotation(int worldX, int worldZ, String structureType) {
		int hash = structureType.hashCode();
		double noise = normalizedSample(DETAIL_NOISE, worldX + hash * 3, worldZ - hash * 5, 9.0D);
		// Clamping to 3 keeps a noise value of exactly 1.0 from indexing past the four rotations.
		int index = class_3532.method_15340((int) Math.floor(noise * 4.0D), 0, 3);
		return switch (index) {
			case 1 -> class_2470.field_11463;
			case 2 -> class_2470.field_11464;
			case 3 -> class_2470.field_11465;
			default -> class_2470.field_11467;
		};
	}

	private class_2382 rotateNaturalStructureSize(class_2382 size, class_2470 rotation) {
		return switch (rotation) {
			// Quarter turns swap the X and Z extents; 0 and 180 degrees keep the footprint as is.
			case field_11463, field_11465 -> new class_2382(size.method_10260(), size.method_10264(), size.method_10263());
			default -> size;
		};
	}

	/**
	 * Double-checked lock on a volatile flag: templates are checked and warnings logged once per
	 * JVM, even when several chunks generate in parallel.
	 */
	private void validateCustomNaturalStructureTemplates(class_3233 region) {
		if (customNaturalTemplatesValidated) {
			return;
		}

		synchronized (MapChunkGenerator.class) {
			if (customNaturalTemplatesValidated) {
				return;
			}

			validateCustomNaturalStructureTemplates(region, CUSTOM_OAK_TREE_STRUCTURES, "oak_tree");
			validateCustomNaturalStructureTemplates(region, CUSTOM_SNOWY_SPRUCE_STRUCTURES, "snowy_spruce_tree");
			validateCustomNaturalStructureTemplates(region, CUSTOM_SNOWY_ROCK_STRUCTURES, "snowy_rock");
			validateCustomNaturalStructureTemplates(region, CUSTOM_NATURE_PACK_STRUCTURES, "nature_pack");
			validateCustomNaturalStructureTemplates(region, CUSTOM_WILD_STRUCTURES, "wild_structure");
			validateCustomHireableCampTemplates(region);
			// Set only after all checks finish, so a thread that fails the first check waits on
			// the lock instead of skipping validation in progress.
			customNaturalTemplatesValidated = true;
		}
	}

	private void validateCustomHireableCampTemplates(class_3233 region) {
		for (HireableCampDefinition definition : DynamicTroopRegistry.getHireableCampDefinitions()) {
			if (region.method_8410().method_14183().method_15094(class_2960.method_60655("agob", definition.structurePath())).isEmpty()) {
				GotMod.LOGGER.warn(
						"Missing configured hireable camp template id={} path={}",
						definition.id(),
						definition.structurePath()
				);
			}
		}
	}

	private boolean isReservedWildStructureArea(class_3233 region, class_3341 bounds) {
		CastleWorldState state = CastleWorldState.get(region.method_8410());
		// Footprint chunks are widened by 2 on every side, and each chunk is tested at its centre
		// at y 63 for a castle claim.
		int minChunkX = (bounds.method_35415() >> 4) - 2;
		int maxChunkX = (bounds.method_35418() >> 4) + 2;
		int minChunkZ = (bounds.method_35417() >> 4) - 2;
		int maxChunkZ = (bounds.method_35420() >> 4) + 2;

		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				if (state.findClaimAt(new class_2338((chunkX << 4) + 8, 63, (chunkZ << 4) + 8)) != null) {
					return true;
				}
			}
		}

		// Castle index search adds the claim radius plus 2 more chunks, so structures keep clear
		// of claim areas not yet recorded as claims.
		int overlayBuffer = GotCastles.getClaimRadiusChunks() + 2;
		return CastleChunkIndex.intersectsChunkWindow(
				region.method_8410(),
				minChunkX - overlayBuffer,
				minChunkZ - overlayBuffer,
				maxChunkX + overlayBuffer,
				maxChunkZ + overlayBuffer
		);
	}

	private void validateCustomNaturalStructureTemplates(class_3233 region, List<String> structures, String structureType) {
		for (String structurePath : structures) {
			if (region.method_8410().method_14183().method_15094(class_2960.method_60655("agob", structurePath)).isEmpty()) {
				GotMod.LOGGER.warn("Missing configured custom natural structure template type={} path={}", structureType, structurePath);
			}
		}
	}

	private SurfaceSampleStats sampleNaturalStructureSurface(class_3233 region, class_2338 origin, class_2382 size) {
		int totalY = 0;
		int samples = 0;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		List<Integer> heights = new ArrayList<>();

		// Roughly a 3x3 grid of samples (step is a third of the size, at least 1); a size of 0 on
		// either axis yields no samples and falls back to the origin height.
		for (int x = origin.method_10263(); x < origin.method_10263() + size.method_10263(); x += Math.max(1, size.method_10263() / 3)) {
			for (int z = origin.method_10260(); z < origin.method_10260() + size.method_10260(); z += Math.max(1, size.method_10260() / 3)) {
				int y = resolveCustomFoliageSurface(region, x, z)
						.map(SurfacePlacement::floorY)
						.orElse(region.method_8624(class_2902.class_2903.field_13203, x, z) - 1);
				totalY += y;
				samples++;
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				heights.add(y);
			}
		}

		if (samples == 0) {
			return new SurfaceSampleStats(origin.method_10264(), origin.method_10264(), origin.method_10264(), 0, List.of());
		}

		// Averaging uses float division, and the average is clamped into the sampled range.
		int averageY = class_3532.method_15340(Math.round((float) totalY / samples), minY, maxY);
		return new SurfaceSampleStats(averageY, minY, maxY, samples, List.copyOf(heights));
	}

	private SurfaceSampleStats sampleNaturalStructureSurface(class_3233 region, class_3341 bounds) {
		int totalY = 0;
		int samples = 0;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		List<Integer> heights = new ArrayList<>();
		int width = bounds.method_35418() - bounds.method_35415() + 1;
		int depth = bounds.method_35420() - bounds.method_35417() + 1;

		// Bounds are inclusive here, so width and depth add 1, unlike the origin-and-size
		// overload.
		for (int x = bounds.method_35415(); x <= bounds.method_35418(); x += Math.max(1, width / 3)) {
			for (int z = bounds.method_35417(); z <= bounds.method_35420(); z += Math.max(1, depth / 3)) {
				int y = resolveCustomFoliageSurface(region, x, z)
						.map(SurfacePlacement::floorY)
						.orElse(region.method_8624(class_2902.class_2903.field_13203, x, z) - 1);
				totalY += y;
				samples++;
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				heights.add(y);
			}
		}

		if (samples == 0) {
			return new SurfaceSampleStats(bounds.method_35416(), bounds.method_35416(), bounds.method_35416(), 0, List.of());
		}

		int averageY = class_3532.method_15340(Math.round((float) totalY / samples), minY, maxY);
		return new SurfaceSampleStats(averageY, minY, maxY, samples, List.copyOf(heights));
	}

	private boolean isValidNaturalStructureFootprint(
			SurfacePlacement anchorSurface,
			SurfaceSampleStats sampledSurface,
			int maxFloorDelta,
			int maxTerrainDelta
	) {
		if (sampledSurface.samples() <= 0) {
			return false;
		}
		// A footprint touching y -60 or lower is refused, as is an empty sample set.
		if (sampledSurface.minY() <= -60) {
			return false;
		}
		if (sampledSurface.maxY() - sampledSurface.minY() > maxTerrainDelta) {
			return false;
		}
		int floorY = resolveNaturalStructureFloorY(sampledSurface);
		return Math.abs(floorY - anchorSurface.floorY()) <= maxFloorDelta;
	}

	private void prepareNaturalStructurePad(
			class_3233 region,
			class_1923 chunkPos,
			class_2338 origin,
			class_2382 size,
			int floorY,
			int blendRadius,
			int supportDepth,
			int maxCutDepth
	) {
		int minX = origin.method_10263();
		int maxX = origin.method_10263() + size.method_10263() - 1;
		int minZ = origin.method_10260();
		int maxZ = origin.method_10260() + size.method_10260() - 1;
		// Edits are clipped to the chunk being generated, so a pad that spans chunks is only
		// shaped inside this chunk.
		int editMinX = Math.max(minX - blendRadius, chunkPos.method_8326());
		int editMaxX = Math.min(maxX + blendRadius, chunkPos.method_8327());
		int editMinZ = Math.max(minZ - blendRadius, chunkPos.method_8328());
		int editMaxZ = Math.min(maxZ + blendRadius, chunkPos.method_8329());

		for (int x = editMinX; x <= editMaxX; x++) {
			for (int z = editMinZ; z <= editMaxZ; z++) {
				int distance = this.outsideDistance(x, z, minX, maxX, minZ, maxZ);
				if (distance > blendRadius) {
					continue;
				}

				int currentSurfaceY = region.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
				// Blend weight is 1 on the footprint and falls off linearly outside; for
				// blendRadius 3 a ring at distance 1 gets 0.75, distance 3 gets 0.25.
				float alpha = distance == 0 ? 1.0F : 1.0F - ((float) distance / (blendRadius + 1));
				int desiredY = Math.round(class_3532.method_48781(alpha, currentSurfaceY, floorY));
				// The cut below the current surface is limited to maxCutDepth; raising the ground
				// is not limited.
				int targetY = Math.max(desiredY, currentSurfaceY - maxCutDepth);
				class_2680 surface = this.naturalSurfaceBlock(region, x, z);
				class_2680 subsurface = surface == SNOW ? DIRT : surface == PACKED_ICE ? PACKED_ICE : DIRT;

				// Clears up to 6 blocks above both the old and new surface so plants or overhangs
				// above the pad are removed.
				for (int y = Math.max(currentSurfaceY + 6, targetY + 6); y > targetY; y--) {
					this.setRegionBlockState(region, chunkPos, new class_2338(x, y, z), AIR, 2);
				}

				this.setRegionBlockState(region, chunkPos, new class_2338(x, targetY, z), surface, 2);

				for (int depth = 1; depth <= supportDepth; depth++) {
					int y = targetY - depth;
					// Support stops above y -64 so it never writes at or under the world floor.
					if (y <= -64) {
						break;
					}
					this.setRegionBlockState(region, chunkPos, new class_2338(x, y, z), subsurface, 2);
				}
			}
		}
	}
}
