/*
 * Mixin into class_2248 that, after method_9567 finishes, passes the world, position and placer to
 * GotLockpicking.trackPlacedLockpickableOwner.
 */
package trep.got.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.registry.GotLockpicking;

@Mixin(class_2248.class)
public abstract class BlockLockpickingOwnerMixin {
	@Inject(method = "method_9567", at = @At("TAIL"))
	private void got$trackLockpickableOwner(
		class_1937 world,
		class_2338 pos,
		class_2680 state,
		@Nullable class_1309 placer,
		class_1799 itemStack,
		CallbackInfo ci
	) {
		// Placements without a placer are ignored, so no owner is recorded for them.
		if (placer != null) {
			GotLockpicking.trackPlacedLockpickableOwner(world, pos, placer);
		}
	}
}
