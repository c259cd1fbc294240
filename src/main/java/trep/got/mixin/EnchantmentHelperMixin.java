/*
 * Mixin into class_1890 that filters the list returned by method_8229. For stacks that
 * BlacksmithHammerRules.isHammer accepts, only class_1889 entries whose field_9093 matches
 * class_1893.field_9119 are kept; other stacks get the original list unchanged.
 */
package trep.got.mixin;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_1889;
import net.minecraft.class_1890;
import net.minecraft.class_1893;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.item.BlacksmithHammerRules;

@Mixin(class_1890.class)
abstract class EnchantmentHelperMixin {
	@Inject(method = "method_8229", at = @At("RETURN"), cancellable = true)
	private static void got$restrictHammerEnchantments(
		int level,
		class_1799 stack,
		Stream<?> possibleEnchantments,
		CallbackInfoReturnable<List<class_1889>> cir
	) {
		if (!BlacksmithHammerRules.isHammer(stack)) {
			return;
		}
		// The kept entries stay in their original order, the result may be empty, and the list
		// built by toList() cannot be modified.
		cir.setReturnValue(cir.getReturnValue().stream()
			.filter(entry -> entry.field_9093.method_40225(class_1893.field_9119))
			.toList()
		);
	}
}
