/*
 * Appends a Boolean class_7172 for invasion announcements at the end of class_4667's method_60329,
 * but only when the running screen is a class_446. Its starting value comes from
 * GotInvasionAnnouncementSettings.isEnabled(), and its value callback hands values to
 * GotInvasionAnnouncementSettings.setEnabled, so that class, not this mixin, keeps the state.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_353;
import net.minecraft.class_446;
import net.minecraft.class_4667;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.announcement.GotInvasionAnnouncementSettings;

@Environment(EnvType.CLIENT)
@Mixin(class_4667.class)
public abstract class VideoOptionsScreenMixin {
    @Shadow
    protected class_353 field_51824;

    /**
     * Replaced each time method_60329 runs on a class_446, so it starts from the setting as read
     * at that moment.
     */
    @Unique
    private class_7172<Boolean> agob$invasionAnnouncementsOption;

    @Inject(method = "method_60329", at = @At("TAIL"))
    private void agob$addInvasionAnnouncementsOption(CallbackInfo ci) {
        // Only the video options screen gets the extra toggle
        if (!((Object) this instanceof class_446)) {
            return;
        }

        // Captured once here so the value callback can pass it to setEnabled.
        class_310 client = class_310.method_1551();
        agob$invasionAnnouncementsOption = new class_7172<>(
                "options.agob.invasion_announcements",
                class_7172.method_42399(),
                class_7172.field_41333,
                class_7172.field_38278,
                GotInvasionAnnouncementSettings.isEnabled(),
                value -> GotInvasionAnnouncementSettings.setEnabled(client, value)
        );
        field_51824.method_20406(agob$invasionAnnouncementsOption);
    }
}
