/*
 * Calls GotMusicSelector.resetSelection at the start of every method_4859 call on class_1142,
 * before any original code runs, so the selector's state is cleared each time that method is
 * entered.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1142;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.audio.GotMusicSelector;

@Environment(EnvType.CLIENT)
@Mixin(class_1142.class)
public abstract class MusicTrackerMixin {
    @Inject(method = "method_4859", at = @At("HEAD"))
    private void agob$resetMusicSelection(CallbackInfo ci) {
        GotMusicSelector.resetSelection();
    }
}
