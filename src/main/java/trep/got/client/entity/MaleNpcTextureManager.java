/*
 * Builds skin textures for male kingdom NPCs by layering a face image over a clothes image. A null
 * result tells the caller to try the next texture source: this happens for a null entity, a
 * missing or female appearance, or a blank texture path. The composite is requested from
 * CustomPlayerSkinResolver under a key built from kingdom, gender and the three variants. The
 * compose lambda supplies the pixels, and the resolver's result provides the texture id. Blending
 * is a per-pixel source-over of the face's alpha onto the clothes.
 */
package trep.got.client.entity;

import java.io.IOException;
import java.io.InputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

import trep.got.character.NpcAppearanceProfile;
import trep.got.client.character.CustomPlayerSkinResolver;
import trep.got.entity.AbstractKingdomNpcEntity;

@Environment(EnvType.CLIENT)
final class MaleNpcTextureManager {
	private MaleNpcTextureManager() {
	}

	static class_2960 resolve(class_8685 fallbackSkin, AbstractKingdomNpcEntity entity) {
		if (entity == null) {
			return null;
		}
		NpcAppearanceProfile appearance = entity.getNpcAppearance();
		if (appearance == null || appearance.isFemale()) {
			return null;
		}
		String clothesPath = NpcAppearanceProfile.resolveMaleClothesTexturePath(entity.getKingdomId(), appearance.clothesVariant());
		String facePath = NpcAppearanceProfile.resolveMaleFaceTexturePath(appearance.skinVariant(), appearance.hairVariant());
		if (clothesPath.isBlank() || facePath.isBlank()) {
			return null;
		}

		class_310 client = class_310.method_1551();
		// The key covers every input that changes the image, so NPCs with identical kingdom and
		// variants share one composite.
		String compositeKey = entity.getKingdomId() + "|" + appearance.gender() + "|" + appearance.skinVariant() + "|" + appearance.hairVariant() + "|" + appearance.clothesVariant();
		return CustomPlayerSkinResolver.resolveComposite(
			client,
			compositeKey,
			false,
			fallbackSkin,
			"male_kingdom_npc",
			() -> compose(client, clothesPath, facePath)
		).comp_1626();
	}

	private static class_1011 compose(class_310 client, String clothesPath, String facePath) throws IOException {
		class_2960 clothesTexture = class_2960.method_60655("agob", clothesPath);
		class_2960 faceTexture = class_2960.method_60655("agob", facePath);
		// Both source images are closed when compose exits, and only the new output image is
		// handed back to the caller.
		try (class_1011 clothes = read(client, clothesTexture); class_1011 face = read(client, faceTexture)) {
			// The output takes the clothes image's size, so the clothes layer sets the skin's
			// dimensions.
			class_1011 output = new class_1011(clothes.method_4307(), clothes.method_4323(), true);
			copy(output, clothes);
			blend(output, face);
			return output;
		}
	}

	private static class_1011 read(class_310 client, class_2960 texture) throws IOException {
		try (InputStream stream = client.method_1478().open(texture)) {
			return class_1011.method_4309(stream);
		}
	}

	private static void copy(class_1011 target, class_1011 source) {
		for (int x = 0; x < target.method_4307(); x++) {
			for (int y = 0; y < target.method_4323(); y++) {
				target.method_4305(x, y, source.method_4315(x, y));
			}
		}
	}

	private static void blend(class_1011 target, class_1011 overlay) {
		int width = Math.min(target.method_4307(), overlay.method_4307());
		// Limited to the overlap of the two images, so a face image of a different size never
		// reads or writes past either edge.
		int height = Math.min(target.method_4323(), overlay.method_4323());
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int blended = alphaBlend(target.method_4315(x, y), overlay.method_4315(x, y));
				target.method_4305(x, y, blended);
			}
		}
	}

	private static int alphaBlend(int base, int overlay) {
		// Treats the top byte as alpha and the other three bytes as colour, all handled the same
		// way, so the order of the colour bytes does not affect the result.
		float overlayAlpha = ((overlay >>> 24) & 0xFF) / 255.0F;
		if (overlayAlpha <= 0.0F) {
			return base;
		}

		float baseAlpha = ((base >>> 24) & 0xFF) / 255.0F;
		// Source-over alpha. With an overlay alpha of 128/255 ≈ 0.502 on an opaque base, outAlpha
		// = 0.502 + 1 × 0.498 = 1.0.
		float outAlpha = overlayAlpha + baseAlpha * (1.0F - overlayAlpha);
		// Reached only when both inputs are fully transparent, and it also guards the division
		// inside blendChannel.
		if (outAlpha <= 0.0F) {
			return 0;
		}

		int outRed = blendChannel((base >> 16) & 0xFF, (overlay >> 16) & 0xFF, baseAlpha, overlayAlpha, outAlpha);
		int outGreen = blendChannel((base >> 8) & 0xFF, (overlay >> 8) & 0xFF, baseAlpha, overlayAlpha, outAlpha);
		int outBlue = blendChannel(base & 0xFF, overlay & 0xFF, baseAlpha, overlayAlpha, outAlpha);
		int outAlphaInt = Math.min(255, Math.max(0, Math.round(outAlpha * 255.0F)));
		return (outAlphaInt << 24) | (outRed << 16) | (outGreen << 8) | outBlue;
	}

	private static int blendChannel(int base, int overlay, float baseAlpha, float overlayAlpha, float outAlpha) {
		// Continuing the example, overlay 200 over base 100 gives (200 × 0.502 + 100 × 1 × 0.498)
		// / 1.0 ≈ 150.2, which rounds to 150. The result is clamped to 0–255.
		float value = (overlay * overlayAlpha + base * baseAlpha * (1.0F - overlayAlpha)) / outAlpha;
		return Math.min(255, Math.max(0, Math.round(value)));
	}
}
