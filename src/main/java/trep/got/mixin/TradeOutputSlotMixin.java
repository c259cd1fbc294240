/*
 * Takes over method_7667 of class_1727 when the offer's price can be paid from one currency stack,
 * consuming just enough coins and returning the surplus value as change. The hook tries input slot
 * 0 first, then slot 1. Only when one of them pays does it run its own completion steps on the
 * output stack, the field_7858 merchant and the player's statistic, and then cancel the original
 * method. If neither slot pays, it returns and the original handling runs unchanged.
 */
package trep.got.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1725;
import net.minecraft.class_1727;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_3222;
import net.minecraft.class_3468;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.economy.GotEconomy;

@Mixin(class_1727.class)
public abstract class TradeOutputSlotMixin {
    @Shadow @Final private class_1725 field_7860;
    @Shadow @Final private class_1915 field_7858;

    @Inject(method = "method_7667", at = @At("HEAD"), cancellable = true)
    private void got$payCurrencyWithChange(class_1657 player, class_1799 stack, CallbackInfo ci) {
        // A null player, or a world whose method_8608 is true, leaves everything to the original
        // method.
        if (player == null || player.method_37908().method_8608()) {
            return;
        }

        class_1914 offer = field_7860.method_7642();
        // Offers whose method_8247 stack is not empty keep the original payment path.
        if (offer == null || !offer.method_8247().method_7960()) {
            return;
        }

        int priceValue = GotEconomy.currencyValue(offer.method_19272());
        if (priceValue <= 0) {
            return;
        }

        // Slot 1 is tried only when slot 0 could not pay; the short-circuit ensures that at most
        // one slot is charged.
        if (!got$tryPaySlotWithChange(player, offer, priceValue, 0)
                && !got$tryPaySlotWithChange(player, offer, priceValue, 1)) {
            return;
        }

        // These steps replace the cancelled original, so they must all run before ci.cancel();
        // method_19271 receives method_19269 plus the offer's method_19279.
        stack.method_7982(player.method_37908(), player, stack.method_7947());
        field_7858.method_8262(offer);
        player.method_7281(class_3468.field_15378);
        field_7858.method_19271(field_7858.method_19269() + offer.method_19279());
        ci.cancel();
    }

    /**
     * Returns false without touching the slot when its stack alone cannot cover priceValue. On
     * success it shrinks the stack, pays out the change and writes the slot back.
     */
    private boolean got$tryPaySlotWithChange(class_1657 player, class_1914 offer, int priceValue, int slot) {
        class_1799 input = field_7860.method_5438(slot);
        int unitValue = GotEconomy.currencyUnitValue(input.method_7909());
        if (unitValue <= 0 || unitValue * input.method_7947() < priceValue) {
            return false;
        }

        // Rounds up so the coins cover the price: a price of 10 with a unit of 4 gives ceil(2.5) =
        // 3 coins, and 3 * 4 - 10 = 2 as change value. The max with 1 ensures at least one coin is
        // taken.
        int coinsToConsume = Math.max(1, (int) Math.ceil((double) priceValue / (double) unitValue));
        if (coinsToConsume > input.method_7947()) {
            return false;
        }

        input.method_7934(coinsToConsume);
        int changeValue = coinsToConsume * unitValue - priceValue;
        // Change is paid only to class_3222 players; for any other class_1657 the surplus value is
        // not returned.
        if (player instanceof class_3222 serverPlayer) {
            GotEconomy.giveCurrencyValue(serverPlayer, changeValue);
        }
        // Stores the shrunk stack back in the same slot, then calls method_5431 on the same
        // inventory.
        field_7860.method_5447(slot, input);
        field_7860.method_5431();
        return true;
    }
}
