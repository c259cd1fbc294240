/*
 * Keeps the creative and party flags of CharacterMenuClientState off while the class_481 screen is
 * in use. The method_25426 hook clears both flags when it finishes. The method_25394 hook clears
 * them again at the start of a call whenever either has been turned on since, passing the
 * inherited field_22787 to each setter.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_481;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.gui.CharacterMenuClientState;

@Environment(EnvType.CLIENT)
@Mixin(class_481.class)
public abstract class CreativeInventoryScreenMixin extends class_485<class_481.class_483> {
    /**
     * Present only so the class can extend class_485 in Java; none of the hooks call it.
     */
    private CreativeInventoryScreenMixin(class_481.class_483 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void got$closeCreativeCharacterMenu(CallbackInfo ci) {
        CharacterMenuClientState.setCreativeOpen(this.field_22787, false);
        CharacterMenuClientState.setPartyOpen(this.field_22787, false);
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void got$closeCreativeCharacterMenuOnRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Checking first means the setters are not called on every method_25394 call once both
        // flags are already off.
        if (CharacterMenuClientState.isCreativeOpen() || CharacterMenuClientState.isPartyOpen()) {
            CharacterMenuClientState.setCreativeOpen(this.field_22787, false);
            CharacterMenuClientState.setPartyOpen(this.field_22787, false);
        }
    }
}
