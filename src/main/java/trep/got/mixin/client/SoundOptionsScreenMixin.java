/*
 * Appends a music mode selector to the options list when the screen built by method_60329 is a
 * class_443. The option cycles through every GotMusicMode value and starts from
 * GotMusicSettings.getMusicMode. It shows each mode's own display text and passes each change,
 * together with the client, to GotMusicSettings.setMusicMode.
 */
package trep.got.mixin.client;

import com.mojang.serialization.Codec;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_353;
import net.minecraft.class_443;
import net.minecraft.class_4667;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.audio.GotMusicMode;
import trep.got.client.audio.GotMusicSettings;

@Environment(EnvType.CLIENT)
@Mixin(class_4667.class)
public abstract class SoundOptionsScreenMixin {
    @Shadow protected class_353 field_51824;

    @Unique private class_7172<GotMusicMode> agob$musicModeOption;

    @Inject(method = "method_60329", at = @At("TAIL"))
    private void agob$addMusicModeOption(CallbackInfo ci) {
        // The target class_4667 is shared with other options screens, so the instanceof check
        // limits the selector to class_443.
        if (!((Object) this instanceof class_443)) return;

        class_310 client = class_310.method_1551();
        agob$musicModeOption = agob$createMusicModeOption(client);
        this.field_51824.method_20406(agob$musicModeOption);
    }

    @Unique
    private class_7172<GotMusicMode> agob$createMusicModeOption(class_310 client) {
        // The codec writes a mode as its getId string and reads it back through GotMusicMode.byId.
        // The value list fixes the cycling order to the order of GotMusicMode.values().
        return new class_7172<GotMusicMode>(
            "options.agob.music_mode",
            class_7172.method_42399(),
            (optionText, value) -> value.getDisplayText(),
            new class_7172.class_7173<>(List.of(GotMusicMode.values()), Codec.STRING.xmap(GotMusicMode::byId, GotMusicMode::getId)),
            GotMusicSettings.getMusicMode(),
            value -> GotMusicSettings.setMusicMode(client, value)
        );
    }
}
