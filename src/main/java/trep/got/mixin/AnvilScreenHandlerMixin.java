/*
 * Mixin into class_1706 that changes how method_24928 fills the output slot. A redirect lets a
 * RuneItem pass one item check made against class_1802.field_8598 in that method. An injection at
 * its return then rewrites the outcome: a RuneItem in slot 1 replaces the output with a
 * rune-enchanted copy of slot 0 at its own cost, BlacksmithHammerRules decides which hammer
 * results survive, and in the ICEANDFIRE dimension a class_1802.field_8598 material clears the
 * output. Each branch that rewrites the output ends with a call to method_7623.
 */
package trep.got.mixin;

import net.minecraft.class_1661;
import net.minecraft.class_1706;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_3914;
import net.minecraft.class_3915;
import net.minecraft.class_3917;
import net.minecraft.class_4861;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.item.BlacksmithHammerRules;
import trep.got.item.RuneItem;
import trep.got.world.dimension.GotDimensionKeys;

@Mixin(class_1706.class)
abstract class AnvilScreenHandlerMixin extends class_4861 {
	@Shadow @Final private class_3915 field_7770;
	@Shadow private int field_7776;

	protected AnvilScreenHandlerMixin(class_3917<?> type, int syncId, class_1661 playerInventory, class_3914 context) {
		super(type, syncId, playerInventory, context);
	}

	@Redirect(
		method = "method_24928",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1799;method_31574(Lnet/minecraft/class_1792;)Z", ordinal = 1)
	)
	private boolean got$allowRuneItemsInBookSlot(class_1799 stack, class_1792 item) {
		// Only the second method_31574 call in method_24928 (ordinal 1) is replaced. The original
		// test still runs first, and a RuneItem stack also passes, but only when that call
		// compares against class_1802.field_8598.
		return stack.method_31574(item) || item == class_1802.field_8598 && stack.method_7909() instanceof RuneItem;
	}

	@Inject(method = "method_24928", at = @At("RETURN"))
	private void got$restrictHammerEnchantments(CallbackInfo ci) {
		class_1706 self = (class_1706) (Object) this;
		class_1735 inputSlot = self.method_7611(0);
		class_1735 materialSlot = self.method_7611(1);
		class_1735 outputSlot = self.method_7611(2);
		class_1799 inputStack = inputSlot.method_7677();
		class_1799 materialStack = materialSlot.method_7677();
		class_1799 outputStack = outputSlot.method_7677();

		// A RuneItem in slot 1 takes over completely: whatever the original method produced is
		// discarded, and the early return keeps the hammer and dimension rules below from touching
		// a rune result.
		if (materialStack.method_7909() instanceof RuneItem runeItem) {
			class_1799 runeResult = got$buildRuneAnvilResult(inputStack, materialStack, runeItem);
			if (!runeResult.method_7960()) {
				outputSlot.method_7673(runeResult);
				this.field_7770.method_17404(got$getRuneAnvilCost(materialStack, runeItem));
				// field_7776 is set to 1 when a rune result is offered and reset to 0 in the empty
				// branch, so it matches the output this branch leaves behind.
				this.field_7776 = 1;
				self.method_7623();
			} else {
				outputSlot.method_7673(class_1799.field_8037);
				this.field_7770.method_17404(0);
				this.field_7776 = 0;
				self.method_7623();
			}
			return;
		}

		// A hammer result survives only if hasOnlyAllowedEnchantments accepts it and it is not a
		// class_1802.field_8598 material inside ICEANDFIRE; any other hammer result is cleared
		// with cost 0.
		if (BlacksmithHammerRules.isHammer(inputStack) && !outputStack.method_7960()) {
			if (BlacksmithHammerRules.hasOnlyAllowedEnchantments(outputStack)) {
				if (!this.field_22482.method_37908().method_27983().equals(GotDimensionKeys.ICEANDFIRE) || !materialStack.method_31574(class_1802.field_8598)) {
					return;
				}
			}
			outputSlot.method_7673(class_1799.field_8037);
			this.field_7770.method_17404(0);
			self.method_7623();
			return;
		}

		// For non-hammer inputs, a class_1802.field_8598 material inside ICEANDFIRE yields no
		// output at all.
		if (this.field_22482.method_37908().method_27983().equals(GotDimensionKeys.ICEANDFIRE)
			&& materialStack.method_31574(class_1802.field_8598)
		) {
			outputSlot.method_7673(class_1799.field_8037);
			this.field_7770.method_17404(0);
			self.method_7623();
		}
	}

	/**
	 * Returns class_1799.field_8037 when the input is empty, is itself class_1802.field_8598,
	 * fails class_1890.method_57529, is rejected by the rune enchantment's method_8192, or carries
	 * another enchantment that fails method_60033 against the rune's.
	 */
	private class_1799 got$buildRuneAnvilResult(class_1799 inputStack, class_1799 runeStack, RuneItem runeItem) {
		if (inputStack.method_7960() || inputStack.method_31574(class_1802.field_8598) || !class_1890.method_57529(inputStack)) {
			return class_1799.field_8037;
		}
		class_6880<class_1887> runeEnchantment = runeItem.getEnchantmentEntry(this.field_22482.method_37908().method_30349());
		int currentLevel = class_1890.method_8225(runeEnchantment, inputStack);
		int incomingLevel = runeItem.getAppliedLevel(runeStack);
		// Equal levels merge one step upward, otherwise the higher level wins, and method_8183
		// caps the result: current 2 and rune 2 give 3; current 1 and rune 3 give 3; with a cap of
		// 3, current 3 and rune 3 give 4, which is capped to 3.
		int targetLevel = currentLevel == incomingLevel ? incomingLevel + 1 : Math.max(currentLevel, incomingLevel);
		targetLevel = Math.min(targetLevel, runeEnchantment.comp_349().method_8183());
		if (!runeEnchantment.comp_349().method_8192(inputStack)) {
			return class_1799.field_8037;
		}

		class_9304 existing = class_1890.method_57532(inputStack);
		for (class_6880<class_1887> existingEnchantment : existing.method_57534()) {
			// The rune's own enchantment is skipped here, so applying the same rune again to raise
			// its level is allowed.
			if (!existingEnchantment.equals(runeEnchantment) && !class_1887.method_60033(runeEnchantment, existingEnchantment)) {
				return class_1799.field_8037;
			}
		}

		class_1799 result = inputStack.method_7972();
		// The builder starts from the existing set, so other enchantments keep their levels and
		// only the rune's entry is set to targetLevel.
		class_9304.class_9305 builder = new class_9304.class_9305(existing);
		builder.method_57547(runeEnchantment, targetLevel);
		result.method_57379(class_9334.field_49633, builder.method_57549());
		return result;
	}

	private int got$getRuneAnvilCost(class_1799 runeStack, RuneItem runeItem) {
		// Cost is the enchantment's method_58446 value times the rune level, with both the level
		// and the product floored at 1: a value of 4 at level 3 costs 12, level 0 counts as 1, and
		// a product of 0 becomes 1.
		int level = Math.max(1, runeItem.getAppliedLevel(runeStack));
		return Math.max(1, runeItem.getEnchantmentEntry(this.field_22482.method_37908().method_30349()).comp_349().method_58446() * level);
	}
}
