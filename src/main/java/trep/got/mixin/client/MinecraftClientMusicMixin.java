/*
 * Post-processes the value method_1544 returns. The class_5195 the game chose is passed to
 * GotMusicSelector.pickMusicVariant, and whatever that returns replaces the original result.
 * Because the hook runs at RETURN, it sees the final value on every return path.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_5195;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.audio.GotMusicSelector;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientMusicMixin {
    @Inject(method = "method_1544", at = @At("RETURN"), cancellable = true)
    private void agob$mixCustomTracksIntoGameMusic(CallbackInfoReturnable<class_5195> cir) {
        cir.setReturnValue(GotMusicSelector.pickMusicVariant(cir.getReturnValue()));
    }
}
