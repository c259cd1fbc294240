/*
 * Makes the target handler's trade offers reflect the player's TRADING skill while the screen is
 * open. The constructor hook records the player from the inventory and hides the second input slot
 * for SingleInputMerchantAccess merchants. When method_8608 is false, it also applies a bonus to
 * every offer. The method_7595 hook resets those bonuses under the same condition, so the apply
 * and reset calls pair up around the screen's lifetime. A third hook takes over the sound method
 * for merchants that are not class_1297, playing method_18010 at the recorded player's position.
 */
package trep.got.mixin;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_1735;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_1916;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.access.SingleInputMerchantAccess;
import trep.got.access.TradeOfferSkillBonusAccess;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;

@Mixin(class_1728.class)
public class MerchantScreenHandlerMixin {
    @Shadow
    @Final
    private class_1915 field_7863;

    /**
     * Set only in the constructor hook; the sound hook still guards against null.
     */
    @Unique
    private class_1657 got$player;

    @Inject(method = "<init>(ILnet/minecraft/class_1661;Lnet/minecraft/class_1915;)V", at = @At("TAIL"))
    private void got$capturePlayer(int syncId, class_1661 playerInventory, class_1915 merchant, CallbackInfo ci) {
        this.got$player = playerInventory.field_7546;

        List<class_1735> slots = ((ScreenHandlerAccessor) this).getSlots();
        // The slot is moved to -1000,-1000 rather than removed, so every other slot keeps its
        // index. The size check protects the call to slots.get(1).
        if (merchant instanceof SingleInputMerchantAccess && slots.size() > 1) {
            class_1735 secondBuySlot = slots.get(1);
            ((SlotAccessor) secondBuySlot).setX(-1000);
            ((SlotAccessor) secondBuySlot).setY(-1000);
        }

        if (!this.got$player.method_37908().method_8608()) {
            this.got$applyTradingBonuses(merchant.method_8264());
        }
    }

    @Inject(method = "method_7595", at = @At("HEAD"))
    private void got$resetTradingBonuses(class_1657 player, CallbackInfo ci) {
        if (!player.method_37908().method_8608()) {
            this.got$resetTradingBonuses(this.field_7863.method_8264());
        }
    }

    /**
     * For class_1297 merchants the original method runs unchanged. For any other merchant it is
     * always cancelled, even when got$player is null or method_8608 is true, so the original body
     * never runs for them.
     */
    @Inject(method = "method_20595", at = @At("HEAD"), cancellable = true)
    private void got$playMerchantSoundWithoutEntityCast(CallbackInfo ci) {
        if (this.field_7863 instanceof class_1297) {
            return;
        }

        if (this.got$player == null) {
            return;
        }

        if (!this.got$player.method_37908().method_8608()) {
            this.got$player.method_37908().method_43128(null, this.got$player.method_23317(), this.got$player.method_23318(), this.got$player.method_23321(), this.field_7863.method_18010(), class_3419.field_15254, 1.0F, 1.0F);
        }

        ci.cancel();
    }

    @Unique
    private void got$applyTradingBonuses(class_1916 offers) {
        int discount = this.got$getTradingDiscount();
        int extraSellCount = this.got$shouldGrantExtraResult() ? 1 : 0;

        for (class_1914 offer : offers) {
            // An offer whose method_57556().comp_2425() is above 1 gets the discount, and one at 1
            // or below gets the extra result, so no offer gets both. Example: at 60 points the
            // discount is 2 and the extra count is 1, so an offer with comp_2425 of 5 gets (2, 0)
            // and one with 1 gets (0, 1).
            int offerDiscount = offer.method_57556().comp_2425() > 1 ? discount : 0;
            int offerExtraSell = offer.method_57556().comp_2425() <= 1 ? extraSellCount : 0;
            ((TradeOfferSkillBonusAccess) offer).got$applyTradingSkillBonus(offerDiscount, offerExtraSell);
        }
    }

    @Unique
    private void got$resetTradingBonuses(class_1916 offers) {
        for (class_1914 offer : offers) {
            ((TradeOfferSkillBonusAccess) offer).got$resetTradingSkillBonus();
        }
    }

    @Unique
    private int got$getTradingDiscount() {
        if (this.got$player instanceof PlayerSkillHolder skillHolder) {
            PlayerSkillProfile profile = skillHolder.got$getSkillProfile();
            // Integer division: 0 to 24 points give 0, 25 to 49 give 1, and 100 gives 4. A player
            // that is not a PlayerSkillHolder gets 0.
            return profile.get(SkillAttributeType.TRADING).getPoints() / 25;
        }

        return 0;
    }

    @Unique
    private boolean got$shouldGrantExtraResult() {
        // The extra result begins at 25 points, the same threshold as the first discount step.
        return this.got$getTradingDiscount() > 0;
    }
}
