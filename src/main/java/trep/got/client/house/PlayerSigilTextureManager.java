/*
 * Turns a player house's sigil colours into a registered dynamic texture and remembers its
 * identifier, so later requests with the same house id and colours reuse it. On a cache miss the
 * image is drawn by PlayerSigilTemplate, registered with the client texture manager, and its size
 * recorded in ClientTextureHelper; clear empties both records together.
 */
package trep.got.client.house;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import trep.got.client.util.ClientTextureHelper;
import trep.got.network.PlayerHouseStatePayload;

@Environment(EnvType.CLIENT)
public final class PlayerSigilTextureManager {
    private static final Map<TextureKey, class_2960> CACHE = new HashMap<>();

    private PlayerSigilTextureManager() {
    }

    public static class_2960 getTextureId(PlayerHouseStatePayload.Entry entry) {
        // The colours are copied so that later changes to the entry's array cannot alter a stored
        // key, and their content hash is computed once.
        TextureKey key = new TextureKey(entry.houseId(), Arrays.hashCode(entry.sigilColors()), Arrays.copyOf(entry.sigilColors(), entry.sigilColors().length));
        // A house whose colours change gets a new cache entry and texture, while the old one stays
        // until clear.
        return CACHE.computeIfAbsent(key, PlayerSigilTextureManager::createTexture);
    }

    public static void clear() {
        CACHE.clear();
        ClientTextureHelper.clearDynamicTextureSizes();
    }

    private static class_2960 createTexture(TextureKey key) {
        class_310 client = class_310.method_1551();
        try {
            class_1011 image = PlayerSigilTemplate.createImage(client, key.sigilColors());
            int width = image.method_4307();
            int height = image.method_4323();
            class_2960 textureId = client.method_1531().method_4617(
                    "sigil/" + key.houseId(),
                    new class_1043(image)
            );
            // Records the image size under the new identifier for later lookup.
            ClientTextureHelper.registerDynamicTextureSize(textureId, width, height);
            return textureId;
        } catch (IOException exception) {
            // computeIfAbsent records no mapping when the function throws, so a later request
            // tries again.
            throw new IllegalStateException("Failed to build player sigil texture for " + key.houseId(), exception);
        }
    }

    @Environment(EnvType.CLIENT)
    private record TextureKey(String houseId, int colorsHash, int[] sigilColors) {
        // Compare colors by content so equal sigils share one cached texture
        @Override
        public boolean equals(Object other) {
            return other instanceof TextureKey key && colorsHash == key.colorsHash
                    && java.util.Objects.equals(houseId, key.houseId) && Arrays.equals(sigilColors, key.sigilColors);
        }

        @Override
        public int hashCode() {
            // Mixes the house id with the content hash, consistent with equals comparing colours
            // by content.
            return 31 * java.util.Objects.hashCode(houseId) + colorsHash;
        }
    }
}
