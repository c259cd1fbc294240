/*
 * Replaces the class_8685 returned by method_52814 for the client's own player with the result of
 * PlayerSkinBuilderSkinResolver.resolve, using the skin builder profile held in
 * CharacterSelectionClientState.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.character.PlayerSkinBuilderSkinResolver;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class AbstractClientPlayerEntitySkinMixin {
    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void agob$useBuiltPlayerSkin(CallbackInfoReturnable<class_8685> cir) {
        // When the resolver reports suppression, the original return value stands untouched.
        if (PlayerSkinBuilderSkinResolver.shouldSuppressOverride()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Only the instance that is client.field_1724 is changed; other players keep their own
        // value, as does every player when there is no client or no field_1724.
        if (client == null || client.field_1724 == null || (Object) this != client.field_1724) {
            return;
        }

        // The original return value is passed to the resolver together with the profile, and
        // whatever the resolver returns replaces it.
        cir.setReturnValue(PlayerSkinBuilderSkinResolver.resolve(client, cir.getReturnValue(), CharacterSelectionClientState.getSkinBuilderProfile()));
    }
}
