/*
 * Suppresses the label that method_4213 would draw for a player when that player is a
 * CharacterPreviewPlayerEntity, by cancelling at the head of the method. Every other player goes
 * through the original code unchanged.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.character.CharacterPreviewPlayerEntity;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererPreviewLabelMixin {
    @Inject(
        method = "method_4213",
        at = @At("HEAD"),
        cancellable = true
    )
    private void agob$hidePreviewPlayerLabel(
        class_742 player,
        class_2561 text,
        class_4587 matrices,
        class_4597 vertexConsumers,
        int light,
        float tickDelta,
        CallbackInfo ci
    ) {
        if (player instanceof CharacterPreviewPlayerEntity) {
            ci.cancel();
        }
    }
}
