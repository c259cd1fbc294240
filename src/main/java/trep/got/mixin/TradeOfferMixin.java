/*
 * Adds a reversible trading-skill bonus to class_1914 and lets a single higher-value currency
 * stack pass the price check. The apply and reset methods share three unique fields. The first
 * apply snapshots the base price from method_19277 and the base count of field_9148, and each
 * later apply recomputes from that snapshot instead of stacking. Reset restores the snapshot and
 * clears the flag. The method_16952 hook returns true early when the first stack's total currency
 * value covers the price value.
 */
package trep.got.mixin;

import net.minecraft.class_1799;
import net.minecraft.class_1914;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.access.TradeOfferSkillBonusAccess;
import trep.got.economy.GotEconomy;

@Mixin(class_1914.class)
public abstract class TradeOfferMixin implements TradeOfferSkillBonusAccess {
    @Shadow @Final private class_1799 field_9148;
    @Shadow public abstract int method_19277();
    @Shadow public abstract void method_19273(int luxuryCount);
    @Shadow public abstract class_1799 method_19272();

    @Shadow public abstract class_1799 method_8247();

    /**
     * Set by the first apply and cleared by reset; while it is set, the two base fields hold the
     * values from before any bonus.
     */
    @Unique
    private boolean got$tradingBonusApplied;
    @Unique
    private int got$baseSpecialPrice;
    @Unique
    private int got$baseSellCount;

    @Override
    public void got$applyTradingSkillBonus(int priceReduction, int productMultiplierPercent) {
        if (!got$tradingBonusApplied) {
            this.got$baseSpecialPrice = method_19277();
            this.got$baseSellCount = field_9148.method_7947();
            this.got$tradingBonusApplied = true;
        }
        // Both values come from the snapshot, so repeated calls replace the bonus rather than
        // compounding it; negative arguments count as 0. For example, base 5 with reduction 3
        // passes 2, and base 0 with reduction 3 passes -3.
        this.method_19273(this.got$baseSpecialPrice - Math.max(0, priceReduction));
        // productMultiplierPercent is added straight to the base count, not applied as a
        // percentage: a base of 2 with 50 gives 52. The count is never set below 1.
        this.field_9148.method_7939(Math.max(1, this.got$baseSellCount + Math.max(0, productMultiplierPercent)));
    }

    @Override
    public void got$resetTradingSkillBonus() {
        // Without a snapshot there is nothing to restore, so a reset before any apply, or a second
        // reset in a row, does nothing.
        if (!this.got$tradingBonusApplied) {
            return;
        }
        this.method_19273(this.got$baseSpecialPrice);
        this.field_9148.method_7939(Math.max(1, this.got$baseSellCount));
        this.got$tradingBonusApplied = false;
    }

    @Inject(method = "method_16952", at = @At("HEAD"), cancellable = true)
    private void got$allowHigherCurrencyPayment(class_1799 firstStack, class_1799 secondStack, CallbackInfoReturnable<Boolean> cir) {
        // The override applies only when both stacks are non-null and both
        // secondStack.method_7960() and this offer's method_8247().method_7960() hold; in every
        // other case the original check runs.
        if (firstStack == null || secondStack == null || !secondStack.method_7960() || !this.method_8247().method_7960()) {
            return;
        }

        int priceValue = GotEconomy.currencyValue(this.method_19272());
        int paidUnitValue = GotEconomy.currencyUnitValue(firstStack.method_7909());
        // Example: a price value of 10 and a paid unit value of 4 with a count of 3 gives 12 >=
        // 10, so true is returned. A non-positive value from either lookup, or a total below the
        // price, leaves the original result.
        if (priceValue > 0 && paidUnitValue > 0 && paidUnitValue * firstStack.method_7947() >= priceValue) {
            cir.setReturnValue(true);
        }
    }
}
