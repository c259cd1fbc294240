/*
 * Wraps the static method_17399 of class_1714 in a HEAD and a RETURN injection that share state
 * through RuneCraftingContext. The head records the player and whether the handler is an altar
 * handler. When that flag is set, the return hook overwrites result slot 0 with
 * RuneCraftingRecipe.craftForAltar for the current religion id. It then empties slot 0 in
 * ICEANDFIRE if it holds class_1802.field_8657, and finally clears the context.
 */
package trep.got.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1731;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3955;
import net.minecraft.class_8566;
import net.minecraft.class_8786;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.recipe.RuneCraftingContext;
import trep.got.recipe.RuneCraftingRecipe;
import trep.got.world.dimension.GotDimensionKeys;

@Mixin(class_1714.class)
abstract class CraftingScreenHandlerMixin {
	@Inject(method = "method_17399", at = @At("HEAD"))
	private static void got$setRuneCraftingPlayer(
		class_1703 handler,
		class_1937 world,
		class_1657 player,
		class_8566 craftingInventory,
		class_1731 resultInventory,
		class_8786<class_3955> recipe,
		CallbackInfo ci
	) {
		// The context is filled before the original method runs and stays set until the clear at
		// the end of the RETURN hook.
		RuneCraftingContext.setCurrentPlayer(player);
		RuneCraftingContext.setCurrentAltarCrafting(RuneCraftingContext.isAltarHandler(handler));
	}

	@Inject(method = "method_17399", at = @At("RETURN"))
	private static void got$clearRuneCraftingPlayer(
		class_1703 handler,
		class_1937 world,
		class_1657 player,
		class_8566 craftingInventory,
		class_1731 resultInventory,
		class_8786<class_3955> recipe,
		CallbackInfo ci
	) {
		if (RuneCraftingContext.isCurrentAltarCrafting()) {
			class_1799 altarResult = RuneCraftingRecipe.craftForAltar(
				craftingInventory,
				world.method_30349(),
				RuneCraftingContext.getCurrentReligionId()
			);
			// Whatever craftForAltar returns replaces the slot-0 result that the original method
			// computed.
			resultInventory.method_5447(0, altarResult);
		}
		// This check runs after the altar override, so a class_1802.field_8657 result from either
		// path is removed in ICEANDFIRE.
		if (world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
			class_1799 result = resultInventory.method_5438(0);
			if (result.method_31574(class_1802.field_8657)) {
				resultInventory.method_5447(0, class_1799.field_8037);
			}
		}
		// Clearing here keeps the player and the altar flag from carrying over into the next call.
		RuneCraftingContext.clear();
	}
}
