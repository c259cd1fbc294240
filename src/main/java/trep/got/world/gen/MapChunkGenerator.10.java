package trep.got.world.gen;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2769;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5819;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6910;
import net.minecraft.class_6916;

public class MapChunkGenerator extends class_2794 {
	private static final class_2680 AIR = class_2246.field_10124.method_9564();
	private static final class_2680 SNOW = class_2246.field_10491.method_9564();

	private static final class_3541 BROAD_NOISE = new class_3541(class_5819.method_43049(12648430L));
	private static final class_3541 RIDGE_NOISE = new class_3541(class_5819.method_43049(659918L));
	private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));
	private static final class_3541 DECORATION_NOISE = new class_3541(class_5819.method_43049(20970L));
	private static final class_3541 TREE_NOISE = new class_3541(class_5819.method_43049(32485L));
	private record ColumnProfile(int surfaceY, int deepTopY, int terrainTopY, class_2680 surfaceBlock,
			class_2680 subsurfaceBlock, class_2680 deepBlock, class_2680 fluidBlock, int fluidTopY,
			int motionBlockingY, BiomeStyle style) {
	}
	private record TerrainSettings(int baseHeight, int broadAmplitude, int ridgeAmplitude, int detailAmplitude, int coastPenalty) {
	}

	private record TerrainBlend(double baseHeight, double broadAmplitude, double ridgeAmplitude, double detailAmplitude, double coastPenalty) {
	}

	// All-zero noise sampler used when querying the biome source directly.
	private static final class MultiNoiseSamplerHolder {
		private static final class_6910 ZERO = class_6916.method_40480(0.0);
		private static final class_6544.class_6552 INSTANCE = new class_6544.class_6552(ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, List.of());
	}

	/**
	 * Only places the tree when the trunk sits 4 to 11 blocks into the chunk, so the radius-2
	 * canopy stays inside the chunk. Returns false when skipped so the caller can tell whether a
	 * tree was placed.
	 */
	private boolean placeBroadTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY, class_2680 log, class_2680 leaves, int trunkHeight) {
		if (localX < 4 || localX > 11 || localZ < 4 || localZ > 11 || baseY >= 310) {
			return false;
		}
		for (int i = 0; i < trunkHeight; i++) {
			setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), log);
		}
		// The canopy starts two blocks below the trunk top and rises four layers, with radius 2
		// and then radius 1 on the top layer, plus a single leaf above. Leaves only fill air, so
		// existing blocks and the trunk are kept.
		int canopyBase = baseY + trunkHeight - 2;
		for (int dy = 0; dy <= 3; dy++) {
			int radius = dy == 3 ? 1 : 2;
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					// Corners where |dx|+|dz| exceeds radius+1 are cut off, which rounds the
					// square layer.
					if (Math.abs(dx) + Math.abs(dz) > radius + 1) {
						continue;
					}
					class_2338 pos = new class_2338(worldX + dx, canopyBase + dy, worldZ + dz);
					if (getDecorationBlockState(chunk, pos).method_26215()) {
						setDecorationBlockState(chunk, pos, leaves);
					}
				}
			}
		}
		setDecorationBlockState(chunk, new class_2338(worldX, canopyBase + 4, worldZ), leaves);
		return true;
	}

	private void placeShrub(class_2791 chunk, int x, int y, int z, class_2680 log, class_2680 leaves) {
		if (y >= 317 || !isWithinChunkMargin(chunk, x, z, 1)) {
			return;
		}
		setDecorationBlockState(chunk, new class_2338(x, y, z), log);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				if (Math.abs(dx) + Math.abs(dz) > 1) {
					continue;
				}
				class_2338 pos = new class_2338(x + dx, y + 1, z + dz);
				if (getDecorationBlockState(chunk, pos).method_26215()) {
					setDecorationBlockState(chunk, pos, leaves);
				}
			}
		}
	}

	private void placeTallPlant(class_2791 chunk, int x, int y, int z, class_2680 plant) {
		// Both halves need room, so the lower half must sit at 318 or below.
		if (y >= 319) {
			return;
		}
		setDecorationBlockState(chunk, new class_2338(x, y, z), plant.method_11657(class_2320.field_10929, class_2756.field_12607));
		setDecorationBlockState(chunk, new class_2338(x, y + 1, z), plant.method_11657(class_2320.field_10929, class_2756.field_12609));
	}

	private void placeCactus(class_2791 chunk, int x, int z, int y, int height) {
		if (!canPlaceCactus(chunk, x, z, y, height)) {
			return;
		}
		// Stops at y 319, so a cactus near the build limit ends up shorter than the requested
		// height.
		for (int i = 0; i < height && y + i <= 319; i++) {
			chunk.method_12010(new class_2338(x, y + i, z), class_2246.field_10029.method_9564(), false);
		}
	}

	/**
	 * A cactus needs one of the two accepted ground blocks below it, and every cell of its height
	 * plus each horizontal neighbour must be air, so no block ever touches its sides.
	 */
	private boolean canPlaceCactus(class_2791 chunk, int x, int z, int y, int height) {
		if (!isWithinChunkMargin(chunk, x, z, 1)) {
			return false;
		}
		class_2680 below = getDecorationBlockState(chunk, new class_2338(x, y - 1, z));
		if (!below.method_27852(class_2246.field_10102) && !below.method_27852(class_2246.field_10534)) {
			return false;
		}
		for (int i = 0; i < height && y + i <= 319; i++) {
			class_2338 pos = new class_2338(x, y + i, z);
			if (!getDecorationBlockState(chunk, pos).method_26215()) {
				return false;
			}
			for (class_2350 direction : class_2350.class_2353.field_11062) {
				if (!getDecorationBlockState(chunk, pos.method_10093(direction)).method_26215()) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isWithinChunkMargin(class_2791 chunk, int x, int z, int margin) {
		class_1923 chunkPos = chunk.method_12004();
		return x >= chunkPos.method_8326() + margin
				&& x <= chunkPos.method_8327() - margin
				&& z >= chunkPos.method_8328() + margin
				&& z <= chunkPos.method_8329() - margin;
	}

	/**
	 * Positions outside the vertical range -64..319 or outside this chunk read as air, and the
	 * matching setter ignores them, so decorations near the edges are clipped instead of reaching
	 * into neighbouring chunks.
	 */
	private class_2680 getDecorationBlockState(class_2791 chunk, class_2338 pos) {
		if (pos.method_10264() < -64 || pos.method_10264() > 319 || !isWithinChunkMargin(chunk, pos.method_10263(), pos.method_10260(), 0)) {
			return AIR;
		}
		return chunk.method_8320(pos);
	}

	private void setDecorationBlockState(class_2791 chunk, class_2338 pos, class_2680 state) {
		if (pos.method_10264() < -64 || pos.method_10264() > 319 || !isWithinChunkMargin(chunk, pos.method_10263(), pos.method_10260(), 0)) {
			return;
		}
		chunk.method_12010(pos, state, false);
	}

	/**
	 * Does nothing unless the start cell is air. It may stack up to two full snow blocks and then
	 * puts one snow layer block on top. Each northern style sets its own base layer count and
	 * thresholds, and deeper drifts appear where the basin noise is high and the ridge noise is
	 * low.
	 */
	private void placeNorthernSnow(class_2791 chunk, int worldX, int worldZ, int y, ColumnProfile column) {
		class_2338 basePos = new class_2338(worldX, y, worldZ);
		if (!chunk.method_8320(basePos).method_26215()) {
			return;
		}
		double driftNoise = normalizedSample(DECORATION_NOISE, worldX + 47, worldZ - 29, 11.0);
		double basinNoise = normalizedSample(BROAD_NOISE, worldX - 133, worldZ + 211, 190.0);
		double ridgeNoise = normalizedSample(RIDGE_NOISE, worldX, worldZ, 160.0);
		double snowFieldNoise = normalizedSample(BROAD_NOISE, worldX + 89, worldZ - 157, 78.0);
		double snowPatchNoise = normalizedSample(DECORATION_NOISE, worldX - 173, worldZ + 61, 36.0);
		double snowDetailNoise = normalizedSample(DETAIL_NOISE, worldX + 113, worldZ - 87, 18.0);
		// Weights sum to 1 (0.5+0.3+0.2), so the shape stays in the same range as its inputs and
		// can be compared against the patch thresholds.
		double snowLayerShape = snowFieldNoise * 0.5 + snowPatchNoise * 0.3 + snowDetailNoise * 0.2;
		int snowBlocks = 0;
		int snowLayers;
		switch (column.style) {
			case ALWAYS_WINTER -> {
				snowLayers = 4 + (driftNoise > 0.55 ? 2 : 0) + (basinNoise > 0.7 ? 1 : 0);
				if (basinNoise > 0.72 && ridgeNoise < 0.42) {
					snowBlocks = 1 + (basinNoise > 0.9 ? 1 : 0);
				}
			}
			case ALWAYS_WINTER_HILLS -> snowLayers = 2 + (driftNoise > 0.70 ? 1 : 0);
			case ALWAYS_WINTER_FOREST -> {
				snowLayers = 3 + (driftNoise > 0.62 ? 2 : 0) + (basinNoise > 0.82 ? 1 : 0);
				if (basinNoise > 0.78 && ridgeNoise < 0.38) {
					snowBlocks = 1;
				}
			}
			case THE_NORTH -> {
				snowLayers = 2 + northSnowPatchLayers(snowLayerShape, 0.46, 0.58, 0.70, 0.82) + (driftNoise > 0.72 ? 1 : 0) + (basinNoise > 0.84 ? 1 : 0);
				if (snowFieldNoise > 0.86 && basinNoise > 0.90 && ridgeNoise < 0.42) {
					snowBlocks = 1;
				}
			}
			case THE_NORTH_HILLS -> snowLayers = 1 + northSnowPatchLayers(snowLayerShape, 0.52, 0.66, 0.78, 0.88) + (driftNoise > 0.80 ? 1 : 0);
			case THE_NORTH_WOLFSWOOD -> {
				snowLayers = 2 + northSnowPatchLayers(snowLayerShape, 0.44, 0.56, 0.68, 0.80) + (driftNoise > 0.70 ? 1 : 0) + (basinNoise > 0.84 ? 1 : 0);
				if (snowFieldNoise > 0.84 && basinNoise > 0.88 && ridgeNoise < 0.40) {
					snowBlocks = 1;
				}
			}
			case THE_NORTH_FOREST -> {
				snowLayers = 2 + northSnowPatchLayers(snowLayerShape, 0.48, 0.61, 0.73, 0.84) + (driftNoise > 0.76 ? 1 : 0);
				if (snowFieldNoise > 0.88 && basinNoise > 0.92 && ridgeNoise < 0.36) {
					snowBlocks = 1;
				}
			}
			default -> snowLayers = 1;
		}
		// Snow layer blocks accept only 1..8 layers. For example, THE_NORTH can reach 2+4+1+1 = 8
		// at most, and this clamp keeps any style inside that range.
		snowLayers = class_3532.method_15340(snowLayers, 1, 8);
		for (int i = 0; i < snowBlocks && y + i <= 319; i++) {
			chunk.method_12010(new class_2338(worldX, y + i, worldZ), SNOW, false);
		}
		// The layer block goes right above any full snow blocks that were placed.
		int layerY = y + snowBlocks;
		if (layerY <= 319) {
			chunk.method_12010(
					new class_2338(worldX, layerY, worldZ),
					class_2246.field_10477.method_9564().method_11657((class_2769) class_2488.field_11518, snowLayers),
					false
			);
		}
	}

	/**
	 * Counts how many of the thresholds the shape exceeds, giving 0..4. The thresholds are passed
	 * in ascending order.
	 */
	private int northSnowPatchLayers(double layerShape, double threshold1, double threshold2, double threshold3, double threshold4) {
		int extraLayers = 0;
		if (layerShape > threshold1) extraLayers++;
		if (layerShape > threshold2) extraLayers++;
		if (layerShape > threshold3) extraLayers++;
		if (layerShape > threshold4) extraLayers++;
		return extraLayers;
	}

	/**
	 * One decoration noise sample is mapped onto flower tiers for each group of styles. Styles not
	 * listed fall through to the general five-tier table.
	 */
	private class_2680 flowerForStyle(BiomeStyle style, int worldX, int worldZ) {
		double value = normalizedSample(TREE_NOISE, worldX + 91, worldZ - 37, 21.0);
		if (style == BiomeStyle.THE_REACH || style == BiomeStyle.THE_REACH_FOREST || style == BiomeStyle.THE_REACH_ORCHARD) {
			if (value > 0.80) {
				return class_2246.field_10315.method_9564();
			}
			if (value > 0.60) {
				return class_2246.field_10156.method_9564();
			}
			return value > 0.40 ? class_2246.field_10182.method_9564() : class_2246.field_10554.method_9564();
		}
		if (style == BiomeStyle.THE_VALE || style == BiomeStyle.THE_VALE_FOREST || style == BiomeStyle.THE_VALE_VALLEY
				|| style == BiomeStyle.THE_VALE_MEADOW || style == BiomeStyle.BRAAVOS || style == BiomeStyle.BRAAVOS_FOREST) {
			if (value > 0.78) {
				return class_2246.field_10573.method_9564();
			}
			if (value > 0.56) {
				return class_2246.field_10554.method_9564();
			}
			return value > 0.34 ? class_2246.field_10226.method_9564() : class_2246.field_10156.method_9564();
		}
		if (style == BiomeStyle.THE_WESTERLANDS || style == BiomeStyle.THE_WESTERLANDS_FOREST
				|| style == BiomeStyle.THE_WESTERLANDS_GOLDGRASS || style == BiomeStyle.THE_CROWNLANDS
				|| style == BiomeStyle.THE_CROWNLANDS_FOREST || style == BiomeStyle.THE_CROWNLANDS_KINGSWOOD) {
			if (value > 0.72) {
				return class_2246.field_10449.method_9564();
			}
			if (value > 0.50) {
				return class_2246.field_10182.method_9564();
			}
			return class_2246.field_10554.method_9564();
		}
		if (style == BiomeStyle.VOLANTIS_FOREST) {
			if (value > 0.70) {
				return class_2246.field_10048.method_9564();
			}
			return value > 0.45 ? class_2246.field_10270.method_9564() : class_2246.field_10182.method_9564();
		}
		if (value > 0.80) {
			return class_2246.field_9995.method_9564();
		}
		if (value > 0.60) {
			return class_2246.field_10554.method_9564();
		}
		if (value > 0.45) {
			return class_2246.field_10226.method_9564();
		}
		if (value > 0.30) {
			return class_2246.field_10573.method_9564();
		}
		return class_2246.field_10449.method_9564();
	}

	private class_6880<class_1959> getBiomeAt(int worldX, int worldZ) {
		return getBiomeAt(worldX, worldZ, null);
	}

	/**
	 * Biomes are looked up at quart resolution with y fixed at 0 and an all-zero climate sampler,
	 * so one cached entry serves every block in a 4x4 column area and height plays no part in the
	 * lookup.
	 */
	private class_6880<class_1959> getBiomeAt(int worldX, int worldZ, GenerationCache cache) {
		if (cache == null) {
			return field_12761.method_38109(worldX >> 2, 0, worldZ >> 2, MultiNoiseSamplerHolder.INSTANCE);
		}
		return cache.biomes.computeIfAbsent(columnKey(worldX >> 2, worldZ >> 2),
				key -> field_12761.method_38109(worldX >> 2, 0, worldZ >> 2, MultiNoiseSamplerHolder.INSTANCE));
	}

	private BiomeStyle getStyleAt(int worldX, int worldZ, GenerationCache cache) {
		if (cache == null) {
			return getStyle(getBiomeAt(worldX, worldZ));
		}
		return cache.styles.computeIfAbsent(columnKey(worldX >> 2, worldZ >> 2),
				key -> cache.styleFor(getBiomeAt(worldX, worldZ, cache)));
	}

	private MapBiomeSource mapBiomeSource() {
		return field_12761 instanceof MapBiomeSource mapBiomeSource ? mapBiomeSource : null;
	}

	/**
	 * Blends terrain settings from a 3x3 grid of biome styles 96 blocks apart. The centre weighs
	 * 1.8, edge neighbours 1/(1+0.35) ≈ 0.74, and diagonals 1/(1.414+0.35) ≈ 0.57, so the centre
	 * style dominates while borders between biomes change height gradually instead of stepping.
	 */
	private TerrainBlend blendTerrain(int worldX, int worldZ) {
		return blendTerrain(worldX, worldZ, null);
	}

	private TerrainBlend blendTerrain(int worldX, int worldZ, GenerationCache cache) {
		if (cache != null) {
			// Cached by exact block column, unlike biomes and styles, which are keyed by quart
			// position (x >> 2, z >> 2).
			TerrainBlend cached = cache.terrainBlends.get(columnKey(worldX, worldZ));
			if (cached != null) {
				return cached;
			}
		}
		double weightedBase = 0.0;
		double weightedBroad = 0.0;
		double weightedRidge = 0.0;
		double weightedDetail = 0.0;
		double weightedCoastPenalty = 0.0;
		double totalWeight = 0.0;
		for (int dx = -96; dx <= 96; dx += 96) {
			for (int dz = -96; dz <= 96; dz += 96) {
				double distance = Math.sqrt(dx * dx + dz * dz);
				double weight = distance == 0.0 ? 1.8 : 1.0 / (distance / 96.0 + 0.35);
				TerrainSettings settings = terrainSettings(getStyleAt(worldX + dx, worldZ + dz, cache));
				weightedBase += settings.baseHeight * weight;
				weightedBroad += settings.broadAmplitude * weight;
				weightedRidge += settings.ridgeAmplitude * weight;
				weightedDetail += settings.detailAmplitude * weight;
				weightedCoastPenalty += settings.coastPenalty * weight;
				totalWeight += weight;
			}
		}

		TerrainBlend blend = new TerrainBlend(
				weightedBase / totalWeight,
				weightedBroad / totalWeight,
				weightedRidge / totalWeight,
				weightedDetail / totalWeight,
				weightedCoastPenalty / totalWeight
		);
		if (cache != null) {
			cache.terrainBlends.put(columnKey(worldX, worldZ), blend);
		}
		return blend;
	}

	/**
	 * Smooths the raw column top in three passes and caches the result per column. Pass one takes
	 * a 5x5 grid at 12-block spacing weighted by Manhattan distance (10 at the centre, 6 at 12,
	 * 3.5 at 24, 2 at 36, 1 at 48). Passes two and three each carry the previous average as a
	 * heavy centre weight and add the 8 neighbours at 6 and then 8 blocks, so the final height
	 * leans on the wide average but keeps some local shape.
	 */
	private int sampleSmoothedTop(int worldX, int worldZ) {
		return sampleSmoothedTop(worldX, worldZ, null);
	}

	private int sampleSmoothedTop(int worldX, int worldZ, GenerationCache cache) {
		if (cache != null) {
			// Integer.MIN_VALUE marks a column with no stored top, so a real smoothed height must
			// never equal it; clampY keeps stored values inside the build range.
			int cached = cache.smoothedTops.get(columnKey(worldX, worldZ));
			if (cached != Integer.MIN_VALUE) {
				return cached;
			}
		}
		double sum = 0.0;
		double weightSum = 0.0;
		for (int dx = -24; dx <= 24; dx += 12) {
			for (int dz = -24; dz <= 24; dz += 12) {
				double distance = Math.abs(dx) + Math.abs(dz);
				double weight = switch ((int) distance) {
					case 0 -> 10.0;
					case 12 -> 6.0;
					case 24 -> 3.5;
					case 36 -> 2.0;
					default -> 1.0;
				};
				sum += computeRawTop(worldX + dx, worldZ + dz, cache) * weight;
				weightSum += weight;
			}
		}
		double firstPass = sum / weightSum;

		// The first-pass average stands in for the centre sample with weight 8, which is why the
		// loop below skips dx == 0 && dz == 0.
		sum = firstPass * 8.0;
		weightSum = 8.0;
		for (int dx = -6; dx <= 6; dx += 6) {
			for (int dz = -6; dz <= 6; dz += 6) {
				if (dx == 0 && dz == 0) {
					continue;
				}
				double weight = dx != 0 && dz != 0 ? 1.25 : 2.5;
				sum += computeRawTop(worldX + dx, worldZ + dz, cache) * weight;
				weightSum += weight;
			}
		}
		double secondPass = sum / weightSum;

		sum = secondPass * 10.0;
		weightSum = 10.0;
		for (int dx = -8; dx <= 8; dx += 8) {
			for (int dz = -8; dz <= 8; dz += 8) {
				if (dx == 0 && dz == 0) {
					continue;
				}
				double weight = dx != 0 && dz != 0 ? 1.0 : 2.0;
				sum += computeRawTop(worldX + dx, worldZ + dz, cache) * weight;
				weightSum += weight;
			}
		}
		int smoothed = clampY((int) Math.round(sum / weightSum));
		if (cache != null) {
			cache.smoothedTops.put(columnKey(worldX, worldZ), smoothed);
		}
		return smoothed;
	}

	private int computeRawTop(int worldX, int worldZ) {
		return computeRawTop(worldX, worldZ, null);
	}
}
