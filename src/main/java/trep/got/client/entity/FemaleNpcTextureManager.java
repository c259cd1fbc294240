/*
 * Builds skin textures for female kingdom NPCs and returns null whenever the entity is not a
 * female NPC, so callers can use their usual texture. Wildling women get one fixed slim-arm skin.
 * Every other kingdom gets a layered image made from skin, clothes and hair textures chosen by the
 * entity's appearance variants. Those layers are read from the client's resources,
 * alpha-composited in that order, and handed to CustomPlayerSkinResolver under a key built from
 * the kingdom and every appearance field.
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

import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAppearanceProfile;
import trep.got.client.character.CustomPlayerSkinResolver;
import trep.got.entity.AbstractKingdomNpcEntity;

@Environment(EnvType.CLIENT)
final class FemaleNpcTextureManager {
    private static final class_2960 WILDLING_FEMALE_TEXTURE = class_2960.method_60655("agob", "textures/entity/npc/female/wildling_female.png");

    private FemaleNpcTextureManager() {
    }

    /**
     * Null results mean no female texture applies: a null entity, no appearance, a male
     * appearance, or no clothes texture for the kingdom and variant.
     */
    static class_2960 resolve(class_8685 fallbackSkin, CharacterSelectionOption option, AbstractKingdomNpcEntity entity) {
        if (entity == null) {
            return null;
        }

        NpcAppearanceProfile appearance = entity.getNpcAppearance();
        if (appearance == null || !appearance.isFemale()) {
            return null;
        }

        // Wildlings skip the variant layers entirely, so their skin, hair and clothes variants
        // have no effect here.
        if (option != null && option.kingdomId() != null && "wildling".equals(option.kingdomId().method_12832())) {
            class_310 client = class_310.method_1551();
            return CustomPlayerSkinResolver.resolve(
                client,
                WILDLING_FEMALE_TEXTURE,
                true,
                fallbackSkin,
                "female_wildling_npc"
            ).comp_1626();
        }

        String clothesPath = NpcAppearanceProfile.resolveClothesTexturePath(entity.getKingdomId(), appearance.clothesVariant());
        if (clothesPath.isBlank()) {
            return null;
        }

        class_310 client = class_310.method_1551();
        // Every field that changes the composed image is part of the key, so two NPCs differing
        // only in hair variant get different keys, e.g. "k|g|1|2|3" versus "k|g|1|4|3".
        String compositeKey = entity.getKingdomId()
            + "|" + appearance.gender()
            + "|" + appearance.skinVariant()
            + "|" + appearance.hairVariant()
            + "|" + appearance.clothesVariant();
        // The lambda defers reading and composing the layers until the resolver invokes it.
        return CustomPlayerSkinResolver.resolveComposite(
            client,
            compositeKey,
            true,
            fallbackSkin,
            "female_kingdom_npc",
            () -> compose(client, appearance, clothesPath)
        ).comp_1626();
    }

    private static class_1011 compose(class_310 client, NpcAppearanceProfile appearance, String clothesPath) throws IOException {
        String skinPath = NpcAppearanceProfile.resolveSkinTexturePath(appearance.skinVariant());
        String hairPath = NpcAppearanceProfile.resolveHairTexturePath(appearance.hairVariant());
        // Blank paths are turned into an IOException, so they fail the same way an unreadable file
        // would.
        if (skinPath.isBlank() || hairPath.isBlank()) {
            throw new IOException("Missing female NPC layer texture(s): skin=" + skinPath + ", hair=" + hairPath);
        }

        class_2960 baseTexture = class_2960.method_60655("agob", skinPath);
        class_2960 clothesTexture = class_2960.method_60655("agob", clothesPath);
        class_2960 hairTexture = class_2960.method_60655("agob", hairPath);

        // The three source images are closed when the block ends, even when a later read fails;
        // the returned output is not closed here and belongs to the caller.
        try (class_1011 base = read(client, baseTexture);
             class_1011 clothes = read(client, clothesTexture);
             class_1011 hair = read(client, hairTexture)) {
            // The output takes the base layer's size, and blend clips the clothes and hair layers
            // to it.
            class_1011 output = new class_1011(base.method_4307(), base.method_4323(), true);
            copy(output, base);
            blend(output, clothes);
            blend(output, hair);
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
        int height = Math.min(target.method_4323(), overlay.method_4323());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                target.method_4305(x, y, alphaBlend(target.method_4315(x, y), overlay.method_4315(x, y)));
            }
        }
    }

    /**
     * Composites overlay onto base per pixel using the "over" rule with straight
     * (non-premultiplied) channels. Example: an overlay alpha of 128 (about 0.502) over an opaque
     * base gives out alpha 0.502 + 1 × 0.498 = 1.0, and a channel of 100 over 200 becomes (100 ×
     * 0.502 + 200 × 0.498) / 1.0 ≈ 149.8, which rounds to 150.
     */
    private static int alphaBlend(int base, int overlay) {
        float overlayAlpha = ((overlay >>> 24) & 0xFF) / 255.0f;
        // A fully transparent overlay leaves the base pixel untouched, including its exact alpha.
        if (overlayAlpha <= 0.0f) {
            return base;
        }

        float baseAlpha = ((base >>> 24) & 0xFF) / 255.0f;
        float outAlpha = overlayAlpha + (baseAlpha * (1.0f - overlayAlpha));
        // Guards the division by outAlpha in blendChannel.
        if (outAlpha <= 0.0f) {
            return 0;
        }

        int outRed = blendChannel((base >> 16) & 0xFF, (overlay >> 16) & 0xFF, baseAlpha, overlayAlpha, outAlpha);
        int outGreen = blendChannel((base >> 8) & 0xFF, (overlay >> 8) & 0xFF, baseAlpha, overlayAlpha, outAlpha);
        int outBlue = blendChannel(base & 0xFF, overlay & 0xFF, baseAlpha, overlayAlpha, outAlpha);
        int outAlphaInt = Math.min(255, Math.max(0, Math.round(outAlpha * 255.0f)));
        return (outAlphaInt << 24) | (outRed << 16) | (outGreen << 8) | outBlue;
    }

    private static int blendChannel(int base, int overlay, float baseAlpha, float overlayAlpha, float outAlpha) {
        // Dividing by outAlpha turns the weighted sum back into a straight channel value, and the
        // clamp absorbs float rounding outside 0-255.
        float value = ((overlay * overlayAlpha) + (base * baseAlpha * (1.0f - overlayAlpha))) / outAlpha;
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
