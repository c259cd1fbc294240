/*
 * Looks up the pixel width and height of textures, falling back to 16 by 16 for null input or
 * anything unreadable. Sizes registered at runtime for dynamic textures take precedence over sizes
 * read from the client's resources. The sizes read from resources are cached per texture id, and
 * only the dynamic cache can be emptied. Both caches are ConcurrentHashMaps, so concurrent lookups
 * and registrations do not corrupt them.
 */
package trep.got.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

@Environment(EnvType.CLIENT)
public final class ClientTextureHelper {
	private static final Map<class_2960, TextureSize> TEXTURE_SIZE_CACHE = new ConcurrentHashMap<>();
	private static final Map<class_2960, TextureSize> DYNAMIC_TEXTURE_SIZE_CACHE = new ConcurrentHashMap<>();

	private ClientTextureHelper() {
	}

	public static TextureSize resolveTextureSize(class_310 client, class_2960 texture) {
		if (client == null || texture == null) {
			return TextureSize.DEFAULT;
		}
		TextureSize dynamicSize = DYNAMIC_TEXTURE_SIZE_CACHE.get(texture);
		if (dynamicSize != null) {
			return dynamicSize;
		}
		// computeIfAbsent also stores the default, so a texture that is missing or fails to decode
		// is cached as 16 by 16 and never read again.
		return TEXTURE_SIZE_CACHE.computeIfAbsent(texture, ignored -> client.method_1478().method_14486(texture)
			.map(ClientTextureHelper::readTextureSize)
			.orElse(TextureSize.DEFAULT));
	}

	public static void registerDynamicTextureSize(class_2960 texture, int width, int height) {
		// Null ids and non-positive sizes are ignored, so the dynamic cache only ever holds usable
		// sizes.
		if (texture == null || width <= 0 || height <= 0) {
			return;
		}
		DYNAMIC_TEXTURE_SIZE_CACHE.put(texture, new TextureSize(width, height));
	}

	public static void clearDynamicTextureSizes() {
		DYNAMIC_TEXTURE_SIZE_CACHE.clear();
	}

	private static TextureSize readTextureSize(class_3298 resource) {
		try (InputStream stream = resource.method_14482(); class_1011 image = class_1011.method_4309(stream)) {
			return new TextureSize(image.method_4307(), image.method_4323());
		} catch (IOException exception) {
			return TextureSize.DEFAULT;
		}
	}

	@Environment(EnvType.CLIENT)
	public record TextureSize(int width, int height) {
		public static final TextureSize DEFAULT = new TextureSize(16, 16);
	}
}
