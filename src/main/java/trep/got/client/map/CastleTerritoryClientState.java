/*
 * Keeps one dynamic texture holding the castle territory overlay in step with the latest castle
 * list. apply queues rebuildIfNeeded on the client thread, which takes a raster from
 * TerritoryOwnershipClientCache. When that raster is a different object from the one last
 * uploaded, it frees the old texture and registers a new one. getTexture returns null until a
 * texture is registered, so callers must handle null.
 */
package trep.got.client.map;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import trep.got.network.CastleMapPayload;

@Environment(EnvType.CLIENT)
public final class CastleTerritoryClientState {
    private static final class_2960 TERRITORY_TEXTURE = class_2960.method_60655("agob", "dynamic/castle_territories");
    /**
     * Alpha 112 of 255, roughly 44% opaque.
     */
    private static final int OVERLAY_ALPHA = 112;

    private static TerritoryOwnershipRaster cachedRaster;
    private static boolean textureRegistered;

    private CastleTerritoryClientState() {
    }

    public static void apply(List<CastleMapPayload.Entry> castles, class_310 client) {
        if (client == null) {
            return;
        }
        client.execute(() -> rebuildIfNeeded(client, castles));
    }

    public static class_2960 getTexture() {
        return textureRegistered ? TERRITORY_TEXTURE : null;
    }

    public static void clear(class_310 client) {
        destroyRegisteredTexture(client);
        cachedRaster = null;
    }

    private static void rebuildIfNeeded(class_310 client, List<CastleMapPayload.Entry> castles) {
        TerritoryOwnershipRaster raster = TerritoryOwnershipClientCache.getOrBuild(client, castles);
        // A null raster removes the current texture, so the overlay disappears rather than showing
        // stale territory.
        if (raster == null) {
            clear(client);
            return;
        }
        // The check compares identity: if the cache returns the same raster instance, no new
        // texture is uploaded.
        if (textureRegistered && cachedRaster == raster) {
            return;
        }

        destroyRegisteredTexture(client);
        class_1043 texture = new class_1043(raster.createCastleOverlay(OVERLAY_ALPHA));
        try {
            // The flags are set only after registration succeeds; on failure the new texture is
            // closed and the exception rethrown, with no texture registered.
            client.method_1531().method_4616(TERRITORY_TEXTURE, texture);
            textureRegistered = true;
            cachedRaster = raster;
        } catch (RuntimeException exception) {
            texture.close();
            throw exception;
        }
    }

    private static void destroyRegisteredTexture(class_310 client) {
        if (!textureRegistered) {
            return;
        }
        // Falls back to method_1551 when no client was passed, as happens when clear is given
        // null.
        class_310 activeClient = client != null ? client : class_310.method_1551();
        if (activeClient != null) {
            activeClient.method_1531().method_4615(TERRITORY_TEXTURE);
        }
        textureRegistered = false;
    }
}
