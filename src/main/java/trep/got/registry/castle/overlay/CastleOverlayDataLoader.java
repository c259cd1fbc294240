/*
 * Reads castle overlay data from classpath resources: overlay images with castle markers drawn as
 * colored pixel blobs, a definitions JSON listing preset references, a dimension JSON holding
 * biome colors, and per-castle preset JSON files. Callers first run loadOverlayPresetReferences,
 * then pass its byLegacyId map to loadOverlaySites, then pass the resulting sites and its
 * byCastleId map to loadPresetMetadata. Site discovery flood-fills each overlay and turns each
 * blob's centroid into a world position. Each blob is then named either by an exact color match
 * against a reference or by its position in the scan order.
 */
package trep.got.registry.castle.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.class_2338;

import trep.got.GotMod;
import trep.got.castle.CastleSubtype;

/**
 * Parses the bundled JSON metadata for castle overlays, maps overlay pixel colors to castle identities,
 * and loads preset castle metadata.
 */
public final class CastleOverlayDataLoader {
	/**
	 * Holds only static methods, so no instance is ever created.
	 */
	private CastleOverlayDataLoader() {
	}

	/**
	 * Loads an overlay or map image resource from the classpath.
	 */
	public static BufferedImage loadImage(String resourcePath, ClassLoader classLoader) {
		// A missing resource and a read failure both surface as IllegalStateException, so a bad
		// overlay path fails at load time.
		try (InputStream stream = classLoader.getResourceAsStream(resourcePath)) {
			if (stream == null) {
				throw new IllegalStateException("Missing castle overlay resource " + resourcePath);
			}
			return ImageIO.read(stream);
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to load castle overlay resource " + resourcePath, exception);
		}
	}

	/**
	 * Collects the biome colors from the map definition, either only the sea biome or only the other biomes.
	 */
	public static Set<Integer> loadMapColors(String dimensionPath, boolean waterOnly, ClassLoader classLoader) {
		// An absent dimension file yields an empty set rather than an error.
		try (InputStream stream = classLoader.getResourceAsStream(dimensionPath)) {
			if (stream == null) {
				return Set.of();
			}

			JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject generator = root.getAsJsonObject("generator");
			JsonObject biomeSource = generator.getAsJsonObject("biome_source");
			Set<Integer> colors = new LinkedHashSet<>();

			for (JsonElement element : biomeSource.getAsJsonArray("entries")) {
				JsonObject entry = element.getAsJsonObject();
				String biomeId = entry.get("biome").getAsString();
				// The flag picks exactly one side: waterOnly true keeps only entries whose biome
				// is "agob:sea", and false keeps every other entry.
				boolean waterBiome = "agob:sea".equals(biomeId);
				if (waterOnly != waterBiome) {
					continue;
				}

				JsonArray rgb = entry.getAsJsonArray("rgb");
				// Packs the three channels into 0xRRGGBB, the same 24-bit form matchesColor
				// compares against; for example [255, 128, 0] becomes 0xFF8000. Repeated colors
				// collapse into one entry in the set.
				int color = (rgb.get(0).getAsInt() << 16) | (rgb.get(1).getAsInt() << 8) | rgb.get(2).getAsInt();
				colors.add(color);
			}

			return Set.copyOf(colors);
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to load map biome colors from " + dimensionPath, exception);
		}
	}

	/**
	 * Loads the overlay preset references from the given definitions file.
	 */
	public static OverlayPresetReferences loadOverlayPresetReferences(String definitionsPath, ClassLoader classLoader) {
		// Both maps hold the same reference objects. A later preset with a repeated legacy or
		// castle id replaces the earlier one in that map.
		Map<String, OverlayPresetReference> byLegacyId = new LinkedHashMap<>();
		Map<String, OverlayPresetReference> byCastleId = new LinkedHashMap<>();

		try (InputStream stream = classLoader.getResourceAsStream(definitionsPath)) {
			if (stream == null) {
				return new OverlayPresetReferences(Map.of(), Map.of());
			}

			JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonArray presets = root.has("overlay_presets") ? root.getAsJsonArray("overlay_presets") : new JsonArray();
			for (JsonElement element : presets) {
				JsonObject preset = element.getAsJsonObject();
				String castleId = preset.get("castle_id").getAsString();
				String definitionId = preset.has("definition_id") ? preset.get("definition_id").getAsString() : "";
				int index = getInt(preset, "index", -1);
				// Without legacy_id the key is built the same way as the positional ids in
				// addOverlaySites; for example definition_id "keep" with index 3 gives "keep_3".
				String legacyId = preset.has("legacy_id")
						? preset.get("legacy_id").getAsString()
						: definitionId + "_" + index;
				// Color stays null when absent, which leaves the definition in positional matching
				// unless another of its references has a color.
				Integer color = preset.has("color")
						? parseColor(preset.get("color").getAsString())
						: null;
				OverlayPresetReference reference = new OverlayPresetReference(castleId, legacyId, definitionId, index, color);
				byLegacyId.put(legacyId, reference);
				byCastleId.put(castleId, reference);
			}

			return new OverlayPresetReferences(Map.copyOf(byLegacyId), Map.copyOf(byCastleId));
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to load overlay preset references from " + definitionsPath, exception);
		}
	}

	/**
	 * Scans both overlays, discovers anchors, and assigns castle ids.
	 */
	public static List<OverlayCastleSite> loadOverlaySites(
			Map<String, OverlayPresetReference> presetReferencesByLegacyId,
			String woodenOverlayPath,
			int woodenCastleColor,
			String settlementDefinitionId,
			String stoneOverlayPath,
			int stoneCastleColor,
			String lordshipDefinitionId,
			ClassLoader classLoader
	) {
		// Wooden sites are appended before stone ones, so the returned list and the later metadata
		// map follow that order.
		List<OverlayCastleSite> sites = new ArrayList<>();
		addOverlaySites(sites, woodenOverlayPath, woodenCastleColor, settlementDefinitionId, presetReferencesByLegacyId, classLoader);
		addOverlaySites(sites, stoneOverlayPath, stoneCastleColor, lordshipDefinitionId, presetReferencesByLegacyId, classLoader);
		return List.copyOf(sites);
	}

	/**
	 * Loads preset JSON metadata for every overlay site that actually has a matching bundled preset.
	 */
	public static Map<String, CastlePresetMetadata> loadPresetMetadata(
			List<OverlayCastleSite> overlaySites,
			Map<String, OverlayPresetReference> presetReferencesByCastleId,
			String presetsRoot,
			ClassLoader classLoader
	) {
		Map<String, CastlePresetMetadata> castles = new LinkedHashMap<>();
		for (OverlayCastleSite site : overlaySites) {
			// Sites without a preset file are left out, so the map can hold fewer entries than
			// overlaySites.
			loadCastlePreset(site, presetReferencesByCastleId, presetsRoot, classLoader).ifPresent(metadata -> castles.put(site.castleId(), metadata));
		}
		return Map.copyOf(castles);
	}

	private static void addOverlaySites(
			List<OverlayCastleSite> sites,
			String overlayPath,
			int targetColor,
			String definitionId,
			Map<String, OverlayPresetReference> presetReferencesByLegacyId,
			ClassLoader classLoader
	) {
		BufferedImage image = loadImage(overlayPath, classLoader);
		// Keeps only references for this overlay's definition, ordered by index, so color-mode
		// sites are added in index order.
		List<OverlayPresetReference> references = presetReferencesByLegacyId.values().stream()
				.filter(candidate -> definitionId.equals(candidate.definitionId()))
				.sorted(Comparator.comparingInt(OverlayPresetReference::index))
				.toList();
		// A single colored reference switches the whole definition to color mode. References
		// without a color are then skipped, and targetColor goes unused.
		boolean hasExplicitColors = references.stream().anyMatch(candidate -> candidate.color() != null);
		if (hasExplicitColors) {
			Map<Integer, List<class_2338>> anchorsByColor = findOverlayAnchorsByColor(image);
			for (OverlayPresetReference reference : references) {
				if (reference.color() == null) {
					continue;
				}

				List<class_2338> anchors = anchorsByColor.get(reference.color());
				if (anchors == null || anchors.isEmpty()) {
					throw new IllegalStateException("Missing overlay anchor for castle " + reference.castleId()
							+ " color " + formatColor(reference.color()));
				}
				// Each color must mark exactly one blob, because two blobs of one color could not
				// be told apart.
				if (anchors.size() != 1) {
					throw new IllegalStateException("Expected exactly one overlay anchor for castle " + reference.castleId()
							+ " color " + formatColor(reference.color()) + " but found " + anchors.size());
				}

				sites.add(new OverlayCastleSite(reference.castleId(), definitionId, reference.index(), anchors.getFirst()));
			}
			return;
		}

		// In positional mode the n-th blob found by the column-by-column scan gets index n,
		// starting at 1. Moving a marker to another column can therefore renumber the castles.
		List<class_2338> anchors = findOverlayAnchors(image, targetColor);
		for (int i = 0; i < anchors.size(); i++) {
			int index = i + 1;
			String legacyCastleId = definitionId + "_" + index;
			OverlayPresetReference presetReference = presetReferencesByLegacyId.get(legacyCastleId);
			// A matching preset reference renames the site; otherwise the legacy id, such as
			// "keep_2", is itself the castle id.
			String castleId = presetReference != null ? presetReference.castleId() : legacyCastleId;
			sites.add(new OverlayCastleSite(castleId, definitionId, index, anchors.get(i)));
		}
	}

	private static Optional<CastlePresetMetadata> loadCastlePreset(
			OverlayCastleSite site,
			Map<String, OverlayPresetReference> presetReferencesByCastleId,
			String presetsRoot,
			ClassLoader classLoader
	) {
		OverlayPresetReference presetReference = presetReferencesByCastleId.get(site.castleId());
		// The path is the root plus the castle id plus ".json"; for example root "castles/" with
		// id "north_1" gives "castles/north_1.json".
		String path = presetsRoot + (presetReference != null ? presetReference.castleId() : site.castleId()) + ".json";
		try (InputStream stream = classLoader.getResourceAsStream(path)) {
			if (stream == null) {
				return Optional.empty();
			}

			JsonObject castle = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			String castleId = castle.has("castle_id") ? castle.get("castle_id").getAsString() : site.castleId();
			// A mismatched castle_id only logs a warning, and the returned metadata still uses the
			// site's id.
			if (!castleId.equals(site.castleId())) {
				GotMod.LOGGER.warn("Castle preset {} declares castle_id {} but expected {}", path, castleId, site.castleId());
			}
			return Optional.of(new CastlePresetMetadata(
					site.castleId(),
					castle.has("name") ? castle.get("name").getAsString() : "",
					castle.has("lore") ? castle.get("lore").getAsString() : "",
					castle.has("kingdom_id") ? castle.get("kingdom_id").getAsString() : "",
					castle.has("house_id") ? castle.get("house_id").getAsString() : "",
					castle.has("house_armor_id") ? castle.get("house_armor_id").getAsString() : "",
					castle.has("religion_id") ? castle.get("religion_id").getAsString() : "",
					castle.has("tier") ? castle.get("tier").getAsString() : "",
					parseSubtypeSet(castle),
					!castle.has("generate_village") || castle.get("generate_village").getAsBoolean()
			));
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to load castle preset " + path, exception);
		}
	}

	/**
	 * Parses castle subtype tags, silently ignoring unknown IDs.
	 */
	private static Set<CastleSubtype> parseSubtypeSet(JsonObject castle) {
		Set<CastleSubtype> subtypes = new LinkedHashSet<>();
		// Missing subtypes give an empty set. Ids for which byId returns null are skipped, and
		// duplicate ids collapse.
		if (!castle.has("subtypes")) {
			return Set.of();
		}

		for (JsonElement element : castle.getAsJsonArray("subtypes")) {
			CastleSubtype subtype = CastleSubtype.byId(element.getAsString());
			if (subtype == null) {
				continue;
			}
			subtypes.add(subtype);
		}
		return Set.copyOf(subtypes);
	}

	/**
	 * Finds connected pixel blobs for a single overlay color and converts each blob center to a world position.
	 */
	private static List<class_2338> findOverlayAnchors(BufferedImage image, int targetColor) {
		int width = image.getWidth();
		int height = image.getHeight();
		boolean[] visited = new boolean[width * height];
		List<class_2338> anchors = new ArrayList<>();

		// The scan runs column by column, with x outer and z inner. This order fixes the
		// positional numbering used by addOverlaySites.
		for (int pixelX = 0; pixelX < width; pixelX++) {
			for (int pixelZ = 0; pixelZ < height; pixelZ++) {
				int index = pixelZ * width + pixelX;
				if (visited[index] || !matchesColor(image, pixelX, pixelZ, targetColor)) {
					continue;
				}

				ArrayDeque<int[]> queue = new ArrayDeque<>();
				queue.add(new int[]{pixelX, pixelZ});
				// Marking a pixel visited when it is queued, not when it is removed, keeps any
				// pixel from being queued twice.
				visited[index] = true;

				// Long sums keep large blobs from overflowing the coordinate totals.
				long sumX = 0L;
				long sumZ = 0L;
				int count = 0;
				while (!queue.isEmpty()) {
					int[] current = queue.removeFirst();
					int x = current[0];
					int z = current[1];
					sumX += x;
					sumZ += z;
					count++;
					// Only the four side neighbors join a blob, so pixels that touch only
					// diagonally form separate blobs and separate anchors.
					visitNeighbor(image, targetColor, width, height, visited, queue, x + 1, z);
					visitNeighbor(image, targetColor, width, height, visited, queue, x - 1, z);
					visitNeighbor(image, targetColor, width, height, visited, queue, x, z + 1);
					visitNeighbor(image, targetColor, width, height, visited, queue, x, z - 1);
				}

				// The centroid is rounded half up; for example a blob at x 10 and 11 averages 10.5
				// and becomes 11. The mean lies inside the image, so toIntExact cannot throw.
				int centerX = Math.toIntExact(Math.round((double) sumX / count));
				int centerZ = Math.toIntExact(Math.round((double) sumZ / count));
				anchors.add(pixelToWorld(centerX, centerZ));
			}
		}

		return anchors;
	}

	/**
	 * Finds connected blobs of every non-transparent color and groups their world positions by exact color.
	 */
	private static Map<Integer, List<class_2338>> findOverlayAnchorsByColor(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		boolean[] visited = new boolean[width * height];
		Map<Integer, List<class_2338>> anchorsByColor = new HashMap<>();

		for (int pixelX = 0; pixelX < width; pixelX++) {
			for (int pixelZ = 0; pixelZ < height; pixelZ++) {
				int index = pixelZ * width + pixelX;
				int argb = image.getRGB(pixelX, pixelZ);
				// Any pixel with nonzero alpha starts a blob whatever its color, but joining the
				// blob needs an exact RGB match. Touching regions of different colors therefore
				// become separate blobs.
				if (visited[index] || (argb >>> 24) == 0) {
					continue;
				}

				int targetColor = argb & 0x00FFFFFF;

				ArrayDeque<int[]> queue = new ArrayDeque<>();
				queue.add(new int[]{pixelX, pixelZ});
				visited[index] = true;

				long sumX = 0L;
				long sumZ = 0L;
				int count = 0;
				while (!queue.isEmpty()) {
					int[] current = queue.removeFirst();
					int x = current[0];
					int z = current[1];
					sumX += x;
					sumZ += z;
					count++;
					visitNeighbor(image, targetColor, width, height, visited, queue, x + 1, z);
					visitNeighbor(image, targetColor, width, height, visited, queue, x - 1, z);
					visitNeighbor(image, targetColor, width, height, visited, queue, x, z + 1);
					visitNeighbor(image, targetColor, width, height, visited, queue, x, z - 1);
				}

				int centerX = Math.toIntExact(Math.round((double) sumX / count));
				int centerZ = Math.toIntExact(Math.round((double) sumZ / count));
				// Each color's list keeps scan order, and addOverlaySites rejects any color that
				// has more than one blob.
				anchorsByColor.computeIfAbsent(targetColor, ignored -> new ArrayList<>())
						.add(pixelToWorld(centerX, centerZ));
			}
		}

		return anchorsByColor;
	}

	/**
	 * Adds only unvisited neighboring pixels that match the current blob color.
	 */
	private static void visitNeighbor(
			BufferedImage image,
			int targetColor,
			int width,
			int height,
			boolean[] visited,
			ArrayDeque<int[]> queue,
			int pixelX,
			int pixelZ
	) {
		// Bounds are checked before the index is computed, because x of -1 would otherwise wrap to
		// the last pixel of the previous row.
		if (pixelX < 0 || pixelZ < 0 || pixelX >= width || pixelZ >= height) {
			return;
		}

		int index = pixelZ * width + pixelX;
		if (visited[index] || !matchesColor(image, pixelX, pixelZ, targetColor)) {
			return;
		}

		visited[index] = true;
		queue.addLast(new int[]{pixelX, pixelZ});
	}

	/**
	 * Returns whether the image pixel at the coordinates is opaque and has the same color as the target blob.
	 */
	private static boolean matchesColor(BufferedImage image, int pixelX, int pixelZ, int targetColor) {
		int argb = image.getRGB(pixelX, pixelZ);
		// Fully transparent pixels never match, even when their RGB bits equal the target, while
		// any partial alpha counts as a match.
		if ((argb >>> 24) == 0) {
			return false;
		}
		return (argb & 0x00FFFFFF) == targetColor;
	}

	/**
	 * Converts overlay pixel coordinates into world coordinates at the center of the pixel's 32-block cell.
	 */
	private static class_2338 pixelToWorld(int pixelX, int pixelZ) {
		// For example pixel (1500, 1500) maps to world (16, 0, 16), and pixel (1501, 1499) maps to
		// (48, 0, -16); y is always 0.
		int worldX = ((pixelX - 1500) * 32) + 16;
		int worldZ = ((pixelZ - 1500) * 32) + 16;
		return new class_2338(worldX, 0, worldZ);
	}

	private static int getInt(JsonObject root, String key, int fallback) {
		// The fallback applies only when the key is absent.
		return root.has(key) ? root.get(key).getAsInt() : fallback;
	}

	/**
	 * Parses the overlay color hex string used by the bundled metadata.
	 */
	private static Integer parseColor(String value) {
		// Accepts "#A1B2C3", "0xA1B2C3" or bare "A1B2C3". Null or blank input trims to length 0
		// and throws below.
		String normalized = value == null ? "" : value.trim();
		if (normalized.startsWith("#")) {
			normalized = normalized.substring(1);
		}
		if (normalized.startsWith("0x") || normalized.startsWith("0X")) {
			normalized = normalized.substring(2);
		}
		if (normalized.length() != 6) {
			throw new IllegalStateException("Invalid overlay color value " + value);
		}
		// Non-hex digits throw NumberFormatException here rather than IllegalStateException.
		return Integer.parseInt(normalized, 16);
	}

	private static String formatColor(int color) {
		// Masks to 24 bits and pads to six uppercase digits; for example 0xFF8000 prints as
		// "#FF8000" and 0xA0 as "#0000A0".
		return String.format("#%06X", color & 0x00FFFFFF);
	}
}
