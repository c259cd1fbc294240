/*
 * Mixin into class_2331 that cancels method_55766 at its head when the world is ICEANDFIRE, so the
 * original interaction never runs there; other dimensions are left untouched.
 */
package trep.got.mixin;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2331;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.world.dimension.GotDimensionKeys;

@Mixin(class_2331.class)
abstract class EnchantingTableBlockMixin {
	@Inject(method = "method_55766", at = @At("HEAD"), cancellable = true)
	private void got$disableEnchantingTableInIceAndFire(
		class_2680 state,
		class_1937 world,
		class_2338 pos,
		class_1657 player,
		class_3965 hit,
		CallbackInfoReturnable<class_1269> cir
	) {
		if (!world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
			return;
		}
		// The reply depends on side: class_1269.field_5812 when world.field_9236 is true,
		// class_1269.field_21466 otherwise.
		cir.setReturnValue(world.field_9236 ? class_1269.field_5812 : class_1269.field_21466);
	}
}
