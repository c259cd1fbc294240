/*
 * Builds one dynamic overlay texture that highlights a chosen kingdom's territory, taken from the
 * shared ownership raster. The texture stays registered and is reused while both the raster
 * instance and the kingdom id stay the same. Any change releases the old texture before a new one
 * is registered, so at most one is held at a time.
 */
package trep.got.client.map;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

import trep.got.network.CastleMapPayload;

@Environment(EnvType.CLIENT)
public final class KingdomTerritoryClientState {
	/**
	 * This alpha, out of 255, replaces the alpha of every painted pixel.
	 */
	private static final int OVERLAY_ALPHA = 210;

	private static TerritoryOwnershipRaster cachedRaster;
	private static String cachedKingdomId;
	private static class_2960 registeredTextureId;

	private KingdomTerritoryClientState() {
	}

	public static @Nullable class_2960 getTexture(List<CastleMapPayload.Entry> castles, String kingdomId, class_310 client) {
		if (client == null) return null;
		// Clearing here means stale territory is never returned for empty input.
		if (castles == null || castles.isEmpty() || kingdomId == null || kingdomId.isBlank()) {
			clear(client);
			return null;
		}

		TerritoryOwnershipRaster raster = TerritoryOwnershipClientCache.getOrBuild(client, castles);
		if (raster == null) {
			clear(client);
			return null;
		}
		// The raster is compared by identity, so a rebuilt raster forces a new texture even if its
		// contents are unchanged.
		if (registeredTextureId != null && raster == cachedRaster && kingdomId.equals(cachedKingdomId)) {
			return registeredTextureId;
		}

		destroyRegisteredTexture(client);
		// For example, "agob:the_north" becomes the path
		// "dynamic/kingdom_territory/agob_the_north".
		class_2960 textureId = class_2960.method_60655("agob", "dynamic/kingdom_territory/" + kingdomId.replace(':', '_'));
		class_1043 texture = new class_1043(raster.createKingdomOverlay(kingdomId, OVERLAY_ALPHA));
		try {
			client.method_1531().method_4616(textureId, texture);
			registeredTextureId = textureId;
			cachedKingdomId = kingdomId;
			cachedRaster = raster;
			return textureId;
		} catch (RuntimeException exception) {
			texture.close();
			throw exception;
		}
	}

	public static void clear(class_310 client) {
		destroyRegisteredTexture(client);
		cachedRaster = null;
		cachedKingdomId = null;
	}

	private static void destroyRegisteredTexture(class_310 client) {
		if (registeredTextureId == null) return;
		// Falls back to the global client instance when the caller passes null.
		class_310 activeClient = client != null ? client : class_310.method_1551();
		if (activeClient != null) {
			activeClient.method_1531().method_4615(registeredTextureId);
		}
		registeredTextureId = null;
	}
}
