/*
 * Adjusts the movement input after method_3129 has computed it. While the local player is using a
 * SpearItem, the spear check reverses the scaling on both axes. It clears field_3903 when
 * VoyageClientState asks for sneak suppression. It zeroes both axes and both flags while a
 * dialogue scene is active. Because the hook runs at TAIL, every change here overrides what the
 * original method wrote.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_743;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.dialogue.DialogueSceneClientState;
import trep.got.client.voyage.VoyageClientState;
import trep.got.item.SpearItem;

@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public class KeyboardInputMixin {
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void got$lockMovement(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        class_743 self = (class_743) (Object) this;
        class_746 player = class_310.method_1551().field_1724;
        // Undo the item-use slowdown while a spear is being used.
        if (slowDown && slowDownFactor != 0.0F && player != null && player.method_6115()
            && player.method_6030().method_7909() instanceof SpearItem) {
            // Dividing by the same factor restores the value: with a factor of 0.2, an axis value
            // of 0.06 returns to 0.3. The nonzero check above stops a division by zero, which
            // would give an infinite or NaN value.
            self.field_3905 /= slowDownFactor;
            self.field_3907 /= slowDownFactor;
        }
        if (VoyageClientState.shouldSuppressSneak()) {
            self.field_3903 = false;
        }
        if (!DialogueSceneClientState.isActive()) {
            return;
        }

        // The dialogue block runs last, so it overrides both the spear adjustment and the sneak
        // suppression above.
        self.field_3905 = 0.0F;
        self.field_3907 = 0.0F;
        self.field_3904 = false;
        self.field_3903 = false;
    }
}
