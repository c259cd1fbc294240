/*
 * Draws the shirt, pants and hair layers of a player's skin-builder profile on top of the player
 * model each time this feature renderer runs. method_4199 finds the profile in resolveProfile,
 * turns each chosen id into a texture path, and hands it to renderLayer. renderLayer passes the
 * texture through PlayerSkinBuilderLayerTextureResolver (legacy-size conversion and dye) and draws
 * it with the outer model parts forced visible. Profiles with npcBaseSkin set draw nothing here,
 * because PlayerSkinBuilderSkinResolver composes those layers into the skin itself.
 */
package trep.got.client.character;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import trep.got.character.PlayerSkinBuilderProfile;

@Environment(EnvType.CLIENT)
public final class PlayerSkinBuilderFeatureRenderer
    extends class_3887<class_742, class_591<class_742>> {
    public PlayerSkinBuilderFeatureRenderer(class_3883<class_742, class_591<class_742>> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        PlayerSkinBuilderProfile profile = resolveProfile(player);
        // A missing profile means the entity is neither a preview nor the client's field_1724
        // player; npcBaseSkin profiles already have their layers in the composed skin, so drawing
        // them again would double them.
        if (profile == null || profile.npcBaseSkin()) {
            return;
        }
        // The order matters: each later draw lands on top, so hair covers pants and pants cover
        // the shirt where they overlap.
        renderLayer(matrices, vertexConsumers, light, player,
            textureOrNull("clothes/shirt/", profile.shirtId()), profile.shirtDyeId());
        renderLayer(matrices, vertexConsumers, light, player,
            textureOrNull("clothes/pants/", profile.pantsId()), profile.pantsDyeId());

        String hairFolder = "Female".equals(profile.gender()) ? "hair/female/" : "hair/male/";
        // Hair has no dye choice, so it always takes the "none" path and is never tinted.
        renderLayer(matrices, vertexConsumers, light, player,
            textureOrNull(hairFolder, profile.hairId()), "none");
    }

    /**
     * A preview entity carries its own profile; the client's field_1724 player uses the selection
     * state; every other player gets null.
     */
    private static PlayerSkinBuilderProfile resolveProfile(class_742 player) {
        class_310 client;
        if (player instanceof CharacterPreviewPlayerEntity preview) {
            return preview.getSkinBuilderProfile();
        }
        client = class_310.method_1551();
        if (client != null && client.field_1724 == player) {
            return CharacterSelectionClientState.getSkinBuilderProfile();
        }
        return null;
    }

    /**
     * A null or blank id yields null, which renderLayer treats as "skip this layer", e.g. an empty
     * shirtId draws no shirt.
     */
    private static class_2960 textureOrNull(String folder, String id) {
        return id == null || id.isBlank() ? null : PlayerSkinBuilderOptions.texture(folder + id);
    }

    private void renderLayer(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, class_2960 texture, String dyeId) {
        if (texture == null) {
            return;
        }
        // Either the original texture or a dynamic one holding the 64x64 converted or dyed copy
        // comes back, cached per texture and dye.
        texture = PlayerSkinBuilderLayerTextureResolver.resolve(class_310.method_1551(), texture, dyeId);

        // The six flags are saved before being forced on, so the layer is drawn over every outer
        // part even when the player has hidden some of them.
        class_591<class_742> model = this.method_17165();
        boolean hatVisible = model.field_3394.field_3665;
        boolean jacketVisible = model.field_3483.field_3665;
        boolean leftSleeveVisible = model.field_3484.field_3665;
        boolean rightSleeveVisible = model.field_3486.field_3665;
        boolean leftPantsVisible = model.field_3482.field_3665;
        boolean rightPantsVisible = model.field_3479.field_3665;

        model.field_3394.field_3665 = true;
        model.field_3483.field_3665 = true;
        model.field_3484.field_3665 = true;
        model.field_3486.field_3665 = true;
        model.field_3482.field_3665 = true;
        model.field_3479.field_3665 = true;

        try {
            method_23199(model, texture, matrices, vertexConsumers, light, player, -1);
        } finally {
            model.field_3394.field_3665 = hatVisible;
            model.field_3483.field_3665 = jacketVisible;
            model.field_3484.field_3665 = leftSleeveVisible;
            model.field_3486.field_3665 = rightSleeveVisible;
            model.field_3482.field_3665 = leftPantsVisible;
            model.field_3479.field_3665 = rightPantsVisible;
        }
    }
}
