/*
 * Builds preview player entities and picks their skins. Player previews use the option's preview
 * skin texture and are scaled by a genetic trait. NPC previews compose a skin from separate layer
 * images chosen by an NpcAppearanceProfile; the composing is handed to CustomPlayerSkinResolver
 * under a key built from the appearance. A missing piece falls back to the option's preview skin
 * or to the local player's own skin, and both kinds of preview then get armor and held items from
 * the option.
 */
package trep.got.client.character;

import java.io.IOException;
import java.io.InputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAppearanceProfile;
import trep.got.character.PlayerGeneticTrait;
import trep.got.character.PlayerTraitEffects;
import trep.got.registry.GotKingdomArmor;

@Environment(EnvType.CLIENT)
public final class CharacterPreviewSkinResolver {
    private static final class_2960 WILDLING_FEMALE_TEXTURE = class_2960.method_60655("agob", "textures/entity/npc/female/wildling_female.png");

    private CharacterPreviewSkinResolver() {
    }

    public static CharacterPreviewPlayerEntity createPreviewEntity(class_638 world,
                                                                   CharacterSelectionOption option,
                                                                   PlayerGeneticTrait geneticTrait) {
        class_310 client = class_310.method_1551();
        // Without a local player there is no state or fallback skin to copy, so no preview is
        // made. option is read unguarded in resolveSkinTextures and applyEquipment, so it must not
        // be null here.
        if (client.field_1724 == null) {
            return null;
        }

        class_8685 skinTextures = resolveSkinTextures(client, option);
        CharacterPreviewPlayerEntity preview = new CharacterPreviewPlayerEntity(world, skinTextures, client.field_1724);
        applyEquipment(preview, option);
        float scaleMultiplier = PlayerTraitEffects.resolveScaleMultiplier(geneticTrait);
        // The multiplier is only applied when the preview has a field_47760 attribute instance,
        // and method_18382 follows that update.
        if (preview.method_5996(class_5134.field_47760) != null) {
            preview.method_5996(class_5134.field_47760).method_6192(scaleMultiplier);
            preview.method_18382();
        }
        return preview;
    }

    public static CharacterPreviewPlayerEntity createNpcPreviewEntity(class_638 world,
                                                                      CharacterSelectionOption option,
                                                                      NpcAppearanceProfile appearance) {
        class_310 client = class_310.method_1551();
        // Unlike createPreviewEntity, this returns null for a null option. appearance may be null
        // and is handled in resolveNpcSkinTextures.
        if (client.field_1724 == null || option == null) {
            return null;
        }

        class_8685 skinTextures = resolveNpcSkinTextures(client, option, appearance);
        CharacterPreviewPlayerEntity preview = new CharacterPreviewPlayerEntity(world, skinTextures, client.field_1724);
        applyEquipment(preview, option);
        return preview;
    }

    private static class_8685 resolveSkinTextures(class_310 client, CharacterSelectionOption option) {
        class_2960 previewSkinTexture = option.previewSkinTexture();
        // A null preview texture means the local player's skin, without overrides, is used as is.
        // Otherwise that same skin is passed as the fallback for the custom texture.
        if (previewSkinTexture == null) {
            return PlayerSkinBuilderSkinResolver.withoutOverride(client.field_1724::method_52814);
        }
        class_8685 fallback = PlayerSkinBuilderSkinResolver.withoutOverride(client.field_1724::method_52814);
        return CustomPlayerSkinResolver.resolve(
                client,
                previewSkinTexture,
                option.smallArms(),
                fallback,
                "character_preview"
        );
    }

    private static class_8685 resolveNpcSkinTextures(class_310 client,
                                                     CharacterSelectionOption option,
                                                     NpcAppearanceProfile appearance) {
        // Female appearances take one of two paths: wildling options use one fixed texture, and
        // all others are composed from skin, clothes and hair layers. Neither path checks
        // isAssigned, which the male path below does.
        if (appearance != null && appearance.isFemale()) {
            if (option != null
                    && option.kingdomId() != null
                    && "wildling".equals(option.kingdomId().method_12832())) {
                // This path passes the local player's current skin straight in as the fallback,
                // not through withoutOverride.
                return CustomPlayerSkinResolver.resolve(
                        client,
                        WILDLING_FEMALE_TEXTURE,
                        true,
                        client.field_1724.method_52814(),
                        "wildling_house_npc_preview"
                );
            }
            String clothesPath = option == null ? "" : NpcAppearanceProfile.resolveClothesTexturePath(option.kingdomId(), appearance.clothesVariant());
            String skinPath = NpcAppearanceProfile.resolveSkinTexturePath(appearance.skinVariant());
            String hairPath = NpcAppearanceProfile.resolveHairTexturePath(appearance.hairVariant());
            class_8685 fallback = PlayerSkinBuilderSkinResolver.withoutOverride(client.field_1724::method_52814);
            // A blank layer path means the composite can't be built, so the option's plain preview
            // skin is used.
            if (clothesPath.isBlank() || skinPath.isBlank() || hairPath.isBlank()) {
                return resolveSkinTextures(client, option);
            }

            // The key joins kingdom id, gender and the skin, hair and clothes variants with "|",
            // so each combination gets its own composed image. For example, variants 2, 5 and 1
            // give "…|2|5|1|house_preview" after the kingdom and gender.
            String compositeKey = option.kingdomId()
                    + "|" + appearance.gender()
                    + "|" + appearance.skinVariant()
                    + "|" + appearance.hairVariant()
                    + "|" + appearance.clothesVariant()
                    + "|house_preview";
            // Female composites pass true in this position, as the wildling path does, and male
            // ones pass false. The composer lambda runs only if CustomPlayerSkinResolver invokes
            // it.
            return CustomPlayerSkinResolver.resolveComposite(
                    client,
                    compositeKey,
                    true,
                    fallback,
                    "house_npc_preview",
                    () -> composeFemaleSkin(client, skinPath, clothesPath, hairPath)
            );
        }

        // Male composition needs an assigned appearance and an option; otherwise the option's
        // preview skin is used.
        if (appearance == null || !appearance.isAssigned() || option == null) {
            return resolveSkinTextures(client, option);
        }

        String clothesPath = NpcAppearanceProfile.resolveMaleClothesTexturePath(option.kingdomId(), appearance.clothesVariant());
        // The male face layer depends on both the skin and hair variants, so male previews need
        // two layers rather than three.
        String facePath = NpcAppearanceProfile.resolveMaleFaceTexturePath(appearance.skinVariant(), appearance.hairVariant());
        class_8685 fallback = PlayerSkinBuilderSkinResolver.withoutOverride(client.field_1724::method_52814);
        if (clothesPath.isBlank() || facePath.isBlank()) {
            return resolveSkinTextures(client, option);
        }

        String compositeKey = option.kingdomId()
                + "|" + appearance.gender()
                + "|" + appearance.skinVariant()
                + "|" + appearance.hairVariant()
                + "|" + appearance.clothesVariant()
                + "|house_preview";
        return CustomPlayerSkinResolver.resolveComposite(
                client,
                compositeKey,
                false,
                fallback,
                "house_npc_preview",
                () -> composeMaleSkin(client, clothesPath, facePath)
        );
    }

    private static class_1011 composeFemaleSkin(class_310 client,
                                                String baseSkinPath,
                                                String clothesPath,
                                                String hairPath) throws IOException {
        // Layers are blended in the order base, clothes, hair, so hair covers clothes where both
        // are opaque. The output takes the base's size and is returned unclosed. The inputs are
        // closed even if a read or blend throws, and a failed read propagates IOException.
        try (
                class_1011 base = read(client, class_2960.method_60655("agob", baseSkinPath));
                class_1011 clothes = read(client, class_2960.method_60655("agob", clothesPath));
                class_1011 hair = read(client, class_2960.method_60655("agob", hairPath))
        ) {
            class_1011 output = new class_1011(base.method_4307(), base.method_4323(), true);
            copy(output, base);
            blend(output, clothes);
            blend(output, hair);
            return output;
        }
    }

    private static class_1011 composeMaleSkin(class_310 client, String clothesPath, String facePath) throws IOException {
        try (
                class_1011 clothes = read(client, class_2960.method_60655("agob", clothesPath));
                class_1011 face = read(client, class_2960.method_60655("agob", facePath))
        ) {
            // Clothes are the bottom layer here and the face goes over them, the reverse of the
            // female order.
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
        // Iterates over the target's dimensions, so the source must be at least as large; both
        // callers size the target from the source itself.
        for (int x = 0; x < target.method_4307(); x++) {
            for (int y = 0; y < target.method_4323(); y++) {
                target.method_4305(x, y, source.method_4315(x, y));
            }
        }
    }

    private static void blend(class_1011 target, class_1011 overlay) {
        // Only the overlap is blended, and pixels outside a smaller overlay keep the base. If the
        // target's method_4323 is 64 and the overlay's is 32, only y from 0 to 31 changes.
        int width = Math.min(target.method_4307(), overlay.method_4307());
        int height = Math.min(target.method_4323(), overlay.method_4323());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                target.method_4305(x, y, alphaBlend(target.method_4315(x, y), overlay.method_4315(x, y)));
            }
        }
    }

    // Source-over compositing of two ARGB pixels.
    private static int alphaBlend(int base, int overlay) {
        // The top byte is alpha, and a fully transparent overlay pixel returns the base unchanged.
        // Example: an overlay alpha of 128 (0.502) over an opaque base gives outAlpha = 0.502 + 1
        // × 0.498 = 1.0, stored as 255.
        float overlayAlpha = ((overlay >>> 24) & 0xFF) / 255.0F;
        if (overlayAlpha <= 0.0F) {
            return base;
        }

        float baseAlpha = ((base >>> 24) & 0xFF) / 255.0F;
        float outAlpha = overlayAlpha + (baseAlpha * (1.0F - overlayAlpha));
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
        // Each channel is weighted by its alpha and divided by the output alpha, so the result is
        // not premultiplied. Continuing the example, overlay 255 over base 0 gives (255 × 0.502 +
        // 0) / 1.0 ≈ 128.
        float value = ((overlay * overlayAlpha) + (base * baseAlpha * (1.0F - overlayAlpha))) / outAlpha;
        return Math.min(255, Math.max(0, Math.round(value)));
    }

    private static void applyEquipment(CharacterPreviewPlayerEntity preview, CharacterSelectionOption option) {
        // A non-null house armor array needs at least four entries. Indices 0 to 3 fill the same
        // slots that the head, chest, legs and feet ids fill in the other branch, and those ids
        // are then ignored.
        class_1792[] houseArmor = GotKingdomArmor.armorForId(option.houseArmorId());
        if (houseArmor != null) {
            preview.method_5673(class_1304.field_6169, new class_1799(houseArmor[0]));
            preview.method_5673(class_1304.field_6174, new class_1799(houseArmor[1]));
            preview.method_5673(class_1304.field_6172, new class_1799(houseArmor[2]));
            preview.method_5673(class_1304.field_6166, new class_1799(houseArmor[3]));
        } else {
            equip(preview, class_1304.field_6169, option.equipment().head());
            equip(preview, class_1304.field_6174, option.equipment().chest());
            equip(preview, class_1304.field_6172, option.equipment().legs());
            equip(preview, class_1304.field_6166, option.equipment().feet());
        }
        // Held items always come from the option's equipment, whichever branch set the armor.
        equip(preview, class_1304.field_6173, option.equipment().mainHand());
        equip(preview, class_1304.field_6171, option.equipment().offHand());
    }

    private static void equip(CharacterPreviewPlayerEntity preview, class_1304 slot, String itemId) {
        // Each rejected id still writes field_8037 to the slot instead of leaving it as it was.
        // The rejected cases are a null or blank id, an id for which method_12829 returns null,
        // and a null registry lookup.
        if (itemId == null || itemId.isBlank()) {
            preview.method_5673(slot, class_1799.field_8037);
            return;
        }

        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) {
            preview.method_5673(slot, class_1799.field_8037);
            return;
        }

        class_1792 item = class_7923.field_41178.method_10223(id);
        preview.method_5673(slot, item == null ? class_1799.field_8037 : new class_1799(item));
    }
}
