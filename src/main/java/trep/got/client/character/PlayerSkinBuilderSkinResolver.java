/*
 * Composes a complete skin image for profiles with npcBaseSkin set and turns it into skin textures
 * through CustomPlayerSkinResolver.resolveComposite. resolve decides whether to compose and builds
 * a key from every profile field. compose reads the chosen skin-tone image and alpha-blends the
 * face, shirt, pants and hair layers onto it, dyeing and normalizing each through
 * PlayerSkinBuilderLayerTextureResolver. A per-thread flag, set through withoutOverride, lets code
 * fetch the vanilla skin while shouldSuppressOverride reports true.
 */
package trep.got.client.character;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_8685;

import trep.got.character.PlayerSkinBuilderProfile;

@Environment(EnvType.CLIENT)
public final class PlayerSkinBuilderSkinResolver {
    /**
     * Each thread has its own flag, so setting it on one thread does not affect skin lookups on
     * another.
     */
    private static final ThreadLocal<Boolean> SUPPRESS_OVERRIDE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private PlayerSkinBuilderSkinResolver() {
    }

    public static boolean shouldSuppressOverride() {
        return SUPPRESS_OVERRIDE.get();
    }

    /**
     * The previous value is restored rather than cleared, so nested calls leave the outer call
     * still suppressed.
     */
    public static <T> T withoutOverride(Supplier<T> supplier) {
        boolean previous = SUPPRESS_OVERRIDE.get();
        SUPPRESS_OVERRIDE.set(Boolean.TRUE);
        try {
            return supplier.get();
        } finally {
            SUPPRESS_OVERRIDE.set(previous);
        }
    }

    public static CharacterPreviewPlayerEntity createPreviewEntity(class_638 world, PlayerSkinBuilderProfile profile) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return null;
        }

        // Fetching with the flag set lets the unmodified skin serve as the vanilla input to
        // resolve.
        class_8685 vanilla = withoutOverride(client.field_1724::method_52814);
        class_8685 skinTextures = resolve(client, vanilla, profile);

        return new CharacterPreviewPlayerEntity(world, skinTextures, client.field_1724, profile);
    }

    public static class_8685 resolve(class_310 client, class_8685 vanilla, PlayerSkinBuilderProfile profile) {
        // Without custom layers, or without npcBaseSkin, the vanilla skin is kept; in the second
        // case PlayerSkinBuilderFeatureRenderer draws the layers at render time instead.
        if (client == null || vanilla == null || profile == null || !profile.hasCustomLayer()) {
            return vanilla;
        }
        if (!profile.npcBaseSkin()) {
            return vanilla;
        }
        boolean smallArms = "Female".equals(profile.gender());
        // Every field that affects the image, plus vanilla.comp_1626, goes into the key, so a
        // change to any one of them gives a different key.
        String key = profile.npcBaseSkin()
            + "|" + profile.gender()
            + "|" + profile.skinTone()
            + "|" + profile.faceId()
            + "|" + profile.hairId()
            + "|" + profile.shirtId()
            + "|" + profile.shirtDyeId()
            + "|" + profile.pantsId()
            + "|" + profile.pantsDyeId()
            + "|" + vanilla.comp_1626()
            + "|player_builder";

        return CustomPlayerSkinResolver.resolveComposite(
            client,
            key,
            smallArms,
            vanilla,
            "player_skin_builder",
            () -> compose(client, vanilla, profile));
    }

    private static class_1011 compose(class_310 client, class_8685 vanilla, PlayerSkinBuilderProfile profile) throws IOException {
        // The base is the skin-tone image; if read gives null, compose gives up and returns null.
        class_1011 base = read(client, PlayerSkinBuilderOptions.texture("skin/skin_" + profile.skinTone()));
        if (base == null) {
            return null;
        }

        try {
            String faceFolder = "Female".equals(profile.gender()) ? "face/female/" : "face/male/";

            // Layers are applied in the order face, shirt, pants, hair, so opaque pixels of later
            // layers cover earlier ones.
            blendIfPresent(client, base,
                profile.faceId().isBlank() ? null : PlayerSkinBuilderOptions.texture(faceFolder + profile.faceId()));

            String hairFolder = "Female".equals(profile.gender()) ? "hair/female/" : "hair/male/";

            blendIfPresent(client, base,
                profile.shirtId().isBlank() ? null : PlayerSkinBuilderOptions.texture("clothes/shirt/" + profile.shirtId()),
                profile.shirtDyeId());
            blendIfPresent(client, base,
                profile.pantsId().isBlank() ? null : PlayerSkinBuilderOptions.texture("clothes/pants/" + profile.pantsId()),
                profile.pantsDyeId());
            blendIfPresent(client, base,
                profile.hairId().isBlank() ? null : PlayerSkinBuilderOptions.texture(hairFolder + profile.hairId()));
            return base;
        } catch (IOException ex) {
            // The partly built base image is closed before the exception is rethrown, so a failed
            // layer read does not leave it open.
            base.close();
            throw ex;
        }
    }

    private static class_1011 read(class_310 client, class_2960 texture) throws IOException {
        try (InputStream stream = client.method_1478().open(texture)) {
            return class_1011.method_4309(stream);
        }
    }

    private static void blendIfPresent(class_310 client, class_1011 target, class_2960 texture) throws IOException {
        blendIfPresent(client, target, texture, "none");
    }

    private static void blendIfPresent(class_310 client, class_1011 target, class_2960 texture, String dyeId) throws IOException {
        if (texture == null) {
            return;
        }
        // try-with-resources closes the overlay as it was read. The 64x64 copy made for a 64x32
        // overlay is a separate image and is closed by hand.
        try (class_1011 overlay = read(client, texture)) {
            class_1011 normalized = PlayerSkinBuilderLayerTextureResolver.normalizeLayerImage(overlay);
            PlayerSkinBuilderLayerTextureResolver.tintLayer(normalized, dyeId);
            blend(target, normalized);
            if (normalized != overlay) {
                normalized.close();
            }
        }
    }

    private static void blend(class_1011 target, class_1011 overlay) {
        // Only the area the two images share is blended, so pixels outside the smaller image are
        // left as they are.
        int width = Math.min(target.method_4307(), overlay.method_4307());
        int height = Math.min(target.method_4323(), overlay.method_4323());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                target.method_4305(x, y, alphaBlend(target.method_4315(x, y), overlay.method_4315(x, y)));
            }
        }
    }

    /**
     * Standard "over" compositing with unpremultiplied channels; a fully transparent overlay pixel
     * keeps the base exactly.
     */
    private static int alphaBlend(int base, int overlay) {
        float overlayAlpha = ((overlay >>> 24) & 0xFF) / 255.0F;
        if (overlayAlpha <= 0.0F) {
            return base;
        }

        float baseAlpha = ((base >>> 24) & 0xFF) / 255.0F;
        // For example, an overlay alpha of 128/255 ≈ 0.502 over an opaque base gives outAlpha
        // 0.502 + 1*(1-0.502) = 1.0.
        float outAlpha = overlayAlpha + baseAlpha * (1.0F - overlayAlpha);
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
        // Continuing that example, an overlay channel of 255 over a base channel of 0 gives
        // (255*0.502 + 0)/1.0 ≈ 128, clamped to 0..255.
        float value = (overlay * overlayAlpha + base * baseAlpha * (1.0F - overlayAlpha)) / outAlpha;
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
