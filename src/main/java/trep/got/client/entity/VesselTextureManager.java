/*
 * Builds one 128 by 128 texture per vessel variant and material combination by tiling plank,
 * stripped-log and wool images, registers it with the client and caches the returned id.
 * getTextureId reduces a profile to the variant plus three id strings, so profiles with equal
 * strings share one texture. On a cache miss, createTexture rebuilds a profile from those strings,
 * reads the source images and composes the layout. Entries are never removed, so each texture
 * lasts as long as the class.
 */
package trep.got.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import trep.got.entity.VesselMaterialProfile;
import trep.got.entity.VesselVariant;

@Environment(EnvType.CLIENT)
public final class VesselTextureManager {
    /**
     * Keys compare by record equality, so any equal variant and string combination reuses the same
     * entry.
     */
    private static final Map<TextureKey, class_2960> CACHE = new HashMap<>();

    private VesselTextureManager() {
    }

    public static class_2960 getTextureId(VesselVariant variant, VesselMaterialProfile profile) {
        TextureKey key = new TextureKey(
            variant,
            profile.plankWoodFamily().plankId().toString(),
            profile.logWoodFamily().plankId().toString(),
            profile.woolFamily().blockId().toString()
        );
        // computeIfAbsent runs createTexture only on the first request for a key. If it throws,
        // nothing is stored and a later request tries again.
        return CACHE.computeIfAbsent(key, VesselTextureManager::createTexture);
    }

    private static class_2960 createTexture(TextureKey key) {
        class_310 client = class_310.method_1551();
        try {
            // The profile is rebuilt from the key's strings with fromIds, so the texture depends
            // only on what the key holds.
            class_1011 image = composeTexture(key.variant(), VesselMaterialProfile.fromIds(key.plankWoodId(), key.logWoodId(), key.woolId()));
            // The registered name joins the variant id and the three sanitized ids with '/' and
            // '_'. The id returned by method_4617 is what gets cached.
            return client.method_1531().method_4617(
                "vessel/" + key.variant().id() + "/" + sanitize(key.plankWoodId()) + "_" + sanitize(key.logWoodId()) + "_" + sanitize(key.woolId()),
                new class_1043(image)
            );
        } catch (IOException exception) {
            // Missing or unreadable source images surface as an unchecked exception, since a
            // computeIfAbsent mapping function cannot throw IOException.
            throw new IllegalStateException("Failed to build vessel texture for " + key.variant().id(), exception);
        }
    }

    private static class_1011 composeTexture(VesselVariant variant, VesselMaterialProfile profile) throws IOException {
        // The three source images are closed when this block exits, after their pixels have been
        // copied; output is returned open, for the caller to use.
        try (
            class_1011 planks = readTexture(profile.plankTexture());
            class_1011 strippedLog = readTexture(profile.strippedSideTexture());
            class_1011 wool = readTexture(profile.woolTexture())
        ) {
            // Galleys get a column layout. Every other variant gets three 64x64 quadrants (planks
            // top left, stripped log top right, wool bottom left), with the bottom right left
            // unpainted.
            class_1011 output = new class_1011(128, 128, true);
            if (variant == VesselVariant.GALLEY) {
                paintGalley(output, planks, strippedLog, wool);
            } else {
                tile(output, planks, 0, 0, 64, 64);
                tile(output, strippedLog, 64, 0, 64, 64);
                tile(output, wool, 0, 64, 64, 64);
            }
            return output;
        }
    }

    private static void paintGalley(class_1011 output, class_1011 planks, class_1011 strippedLog, class_1011 wool) {
        for (int column = 0; column < 8; column++) {
            int x = column * 16;
            // Columns 6 and 7, x 96 to 127, use stripped log on top and wool below; columns 0 to 5
            // use planks in both halves.
            boolean aftMaterial = column >= 6;
            tile(output, aftMaterial ? strippedLog : planks, x, 0, 16, 64);
            tile(output, aftMaterial ? wool : planks, x, 64, 16, 64);
        }
    }

    /**
     * Fills a width by height area at destX, destY by repeating the source. For example, a 16-wide
     * source repeats four times across 64 pixels.
     */
    private static void tile(class_1011 output, class_1011 source, int destX, int destY, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // floorMod wraps indexes back into the source, so sources smaller than the area
                // never read out of range.
                int sourceX = Math.floorMod(x, source.method_4307());
                int sourceY = Math.floorMod(y, source.method_4323());
                output.method_4305(destX + x, destY + y, source.method_4315(sourceX, sourceY));
            }
        }
    }

    private static class_1011 readTexture(class_2960 id) throws IOException {
        // An absent resource becomes an IOException naming the id, which createTexture then wraps.
        class_3298 resource = class_310.method_1551().method_1478().method_14486(id)
            .orElseThrow(() -> new IOException("Missing texture " + id));
        // Only the stream is closed here; the decoded image goes to the caller, and composeTexture
        // closes it.
        try (InputStream stream = resource.method_14482()) {
            return class_1011.method_4309(stream);
        }
    }

    private static String sanitize(String id) {
        // For example, minecraft:block/oak becomes minecraft_block_oak, which keeps the ids usable
        // as segments of one registered name.
        return id.replace(':', '_').replace('/', '_');
    }

    @Environment(EnvType.CLIENT)
    private record TextureKey(VesselVariant variant, String plankWoodId, String logWoodId, String woolId) {
    }
}
