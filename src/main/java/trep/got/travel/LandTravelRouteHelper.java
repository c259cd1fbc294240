/*
 * Decides whether a straight land route between two world positions stays on land. It projects
 * both ends onto a map image from the classpath and samples each pixel along the line between
 * them. A pixel counts as land when it is inside the image and not fully transparent, and its RGB
 * color is one of the biome colors from a dimension JSON resource but not a sea color. The image
 * and the color sets load lazily into static fields on first use. Missing or unreadable resources
 * raise IllegalStateException.
 */
package trep.got.travel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public final class LandTravelRouteHelper {
	/**
	 * Limit on straight-line distance, compared squared in canTravelByLand; a route of exactly
	 * this length is still accepted.
	 */
	public static final int MAX_LAND_TRAVEL_DISTANCE_BLOCKS = 10_000;

	private static final String WORLD_MAP_PATH = "assets/agob/map.png";
	private static final String DIMENSION_PATH = "data/agob/dimension/iceandfire.json";
	private static BufferedImage worldMapImage;
	/**
	 * Empty sets mean the colors are not loaded yet; ensureBiomeColorsLoaded replaces both with
	 * immutable sets.
	 */
	private static Set<Integer> waterMapColors = Set.of();
	private static Set<Integer> knownMapColors = Set.of();

	private LandTravelRouteHelper() {
	}

	public static boolean canTravelByLand(int fromX, int fromZ, int toX, int toZ) {
		// Squares are computed in double so they cannot overflow int; (0,0) to (6000,8000) is
		// exactly 10,000 and passes, while (0,0) to (8000,8000), about 11,314, is refused.
		double dx = toX - fromX;
		double dz = toZ - fromZ;
		if (dx * dx + dz * dz > (double) MAX_LAND_TRAVEL_DISTANCE_BLOCKS * MAX_LAND_TRAVEL_DISTANCE_BLOCKS) {
			return false;
		}
		int x0 = worldToMapPixel(fromX);
		int z0 = worldToMapPixel(fromZ);
		int x1 = worldToMapPixel(toX);
		int z1 = worldToMapPixel(toZ);
		// Stepping along the longer pixel axis moves each sample at most one pixel, and both ends
		// are included; pixels (0,0) to (3,1) give steps 3 and samples (0,0), (1,0), (2,1), (3,1)
		// after rounding 1/3 and 2/3.
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
		// Both ends fall in one pixel, so it is checked once, which also keeps progress from
		// dividing by zero.
		if (steps == 0) {
			return isLandPixel(x0, z0);
		}
		for (int index = 0; index <= steps; index++) {
			double progress = (double) index / (double) steps;
			int sampleX = (int) Math.round(x0 + (x1 - x0) * progress);
			int sampleZ = (int) Math.round(z0 + (z1 - z0) * progress);
			if (!isLandPixel(sampleX, sampleZ)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * World 0 maps to pixel 1500, -48,000 to 0 and -48,001 to -1, which isLandPixel treats as off
	 * the map; floorDiv rounds negatives down instead of toward zero.
	 */
	private static int worldToMapPixel(int worldCoordinate) {
		return Math.floorDiv(worldCoordinate + 48_000, 32);
	}

	private static boolean isLandPixel(int pixelX, int pixelZ) {
		BufferedImage image = worldMapImage();
		if (pixelX < 0 || pixelZ < 0 || pixelX >= image.getWidth() || pixelZ >= image.getHeight()) {
			return false;
		}
		int argb = image.getRGB(pixelX, pixelZ);
		if ((argb >>> 24) == 0) {
			return false;
		}
		int color = argb & 0x00FFFFFF;
		// Colors missing from the dimension entries count as impassable, just like sea colors.
		return knownMapColors().contains(color) && !waterMapColors().contains(color);
	}

	private static BufferedImage worldMapImage() {
		if (worldMapImage == null) {
			worldMapImage = loadImage(WORLD_MAP_PATH);
		}
		return worldMapImage;
	}

	private static Set<Integer> waterMapColors() {
		ensureBiomeColorsLoaded();
		return waterMapColors;
	}

	private static Set<Integer> knownMapColors() {
		ensureBiomeColorsLoaded();
		return knownMapColors;
	}

	private static void ensureBiomeColorsLoaded() {
		if (!waterMapColors.isEmpty() && !knownMapColors.isEmpty()) {
			return;
		}
		try (InputStream stream = LandTravelRouteHelper.class.getClassLoader().getResourceAsStream(DIMENSION_PATH)) {
			if (stream == null) {
				throw new IllegalStateException("Missing land travel dimension resource " + DIMENSION_PATH);
			}
			JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject generator = root.getAsJsonObject("generator");
			JsonObject biomeSource = generator.getAsJsonObject("biome_source");
			Set<Integer> water = new LinkedHashSet<>();
			Set<Integer> known = new LinkedHashSet<>();
			for (JsonElement element : biomeSource.getAsJsonArray("entries")) {
				JsonObject entry = element.getAsJsonObject();
				JsonArray rgb = entry.getAsJsonArray("rgb");
				// Packs r, g, b the same way isLandPixel masks the image's ARGB; [10, 20, 30]
				// becomes 0x0A141E.
				int color = (rgb.get(0).getAsInt() << 16) | (rgb.get(1).getAsInt() << 8) | rgb.get(2).getAsInt();
				known.add(color);
				if ("agob:sea".equals(entry.get("biome").getAsString())) {
					water.add(color);
				}
			}
			// Both fields are set only after every entry has parsed, so an exception partway
			// through leaves the earlier sets in place.
			waterMapColors = Set.copyOf(water);
			knownMapColors = Set.copyOf(known);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to load land travel biome colors from " + DIMENSION_PATH, e);
		}
	}

	private static BufferedImage loadImage(String resourcePath) {
		try (InputStream stream = LandTravelRouteHelper.class.getClassLoader().getResourceAsStream(resourcePath)) {
			if (stream == null) {
				throw new IllegalStateException("Missing land travel map resource " + resourcePath);
			}
			return ImageIO.read(stream);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to load land travel map resource " + resourcePath, e);
		}
	}
}
