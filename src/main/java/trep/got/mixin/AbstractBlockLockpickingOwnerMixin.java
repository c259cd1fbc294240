/*
 * After method_9536 finishes on class_4970, passes the world, position, old state and new state to
 * GotLockpicking.clearPlacedLockpickableOwner.
 */
package trep.got.mixin;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.registry.GotLockpicking;

@Mixin(class_4970.class)
public abstract class AbstractBlockLockpickingOwnerMixin {
    @Inject(method = "method_9536", at = @At("TAIL"))
    private void got$clearLockpickableOwner(
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_2680 newState,
            boolean moved,
            CallbackInfo ci
    ) {
        // The call is unconditional here, and GotLockpicking decides from the two states whether
        // anything is cleared.
        GotLockpicking.clearPlacedLockpickableOwner(world, pos, state, newState);
    }
}
