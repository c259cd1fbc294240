/*
 * Loads two classpath resources on first use and caches them in static fields: the world map
 * image, and the packed RGB colours that the dimension's biome source lists for the agob:sea
 * biome. Each accessor loads only while its cache looks empty. A missing image or an IOException
 * raises IllegalStateException, while a missing dimension file yields an empty colour set.
 */
package trep.got.voyage;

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

public final class VoyageMapResources {
    private static final String WORLD_MAP_PATH = "assets/agob/map.png";
    private static final String DIMENSION_PATH = "data/agob/dimension/iceandfire.json";

    private static BufferedImage worldMapImage;
    private static Set<Integer> waterMapColors = Set.of();

    private VoyageMapResources() {
    }

    public static BufferedImage worldMapImage() {
        if (worldMapImage == null) {
            worldMapImage = loadImage(WORLD_MAP_PATH);
        }
        return worldMapImage;
    }

    public static Set<Integer> waterMapColors() {
        // An empty set also means "not loaded", so if the file is missing or has no sea entries,
        // every call reads the resource again.
        if (waterMapColors.isEmpty()) {
            waterMapColors = loadWaterMapColors();
        }
        return waterMapColors;
    }

    private static BufferedImage loadImage(String resourcePath) {
        try {
            try (InputStream stream = VoyageMapResources.class.getClassLoader().getResourceAsStream(resourcePath)) {
                if (stream == null) {
                    throw new IllegalStateException("Missing voyage map resource " + resourcePath);
                }
                return ImageIO.read(stream);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load voyage map resource " + resourcePath, e);
        }
    }

    private static Set<Integer> loadWaterMapColors() {
        try {
            try (InputStream stream = VoyageMapResources.class.getClassLoader().getResourceAsStream(DIMENSION_PATH)) {
                // Unlike the map image, an absent dimension file is not an error here.
                if (stream == null) {
                    return Set.of();
                }
                JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject generator = root.getAsJsonObject("generator");
                JsonObject biomeSource = generator.getAsJsonObject("biome_source");
                Set<Integer> colors = new LinkedHashSet<>();
                for (JsonElement element : biomeSource.getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject();
                    if (!"agob:sea".equals(entry.get("biome").getAsString())) {
                        continue;
                    }
                    JsonArray rgb = entry.getAsJsonArray("rgb");
                    // Each rgb triple is packed into one 0xRRGGBB int: [10, 20, 30] gives 655360 +
                    // 5120 + 30 = 660510.
                    int color = (rgb.get(0).getAsInt() << 16) | (rgb.get(1).getAsInt() << 8) | rgb.get(2).getAsInt();
                    colors.add(color);
                }
                return Set.copyOf(colors);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load water map colors from " + DIMENSION_PATH, e);
        }
    }
}
