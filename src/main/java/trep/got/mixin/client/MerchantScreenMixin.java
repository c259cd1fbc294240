/*
 * Reskins this screen type when its title is translatable text with the key
 * container.agob.market_display_sell. For such a screen, the texture argument of the background
 * draw call in method_2389 is swapped for the market display sell texture. method_2388 is replaced
 * by a single title draw. Both hooks go through got$isMarketDisplaySellScreen, so every other
 * screen of this type keeps its original texture and labels.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_492;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_492.class)
public abstract class MerchantScreenMixin extends class_465<class_1728> {
    private static final class_2960 MARKET_DISPLAY_SELL_TEXTURE =
        class_2960.method_60655("agob", "textures/ui/market_display_sell.png");
    private static final String MARKET_DISPLAY_SELL_TITLE_KEY = "container.agob.market_display_sell";

    /**
     * Never called; it exists only so the class can extend class_465, which gives the hook methods
     * access to inherited fields such as field_22785 and field_22793.
     */
    private MerchantScreenMixin(class_1728 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    @ModifyArg(
        method = "method_2389",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_25291(Lnet/minecraft/class_2960;IIIFFIIII)V"
        ),
        index = 0
    )
    private class_2960 got$useMarketDisplaySellTexture(class_2960 original) {
        return got$isMarketDisplaySellScreen() ? MARKET_DISPLAY_SELL_TEXTURE : original;
    }

    @Inject(method = "method_2388", at = @At("HEAD"), cancellable = true)
    private void got$hideMerchantHeaderForMarketDisplay(class_332 context, int mouseX, int mouseY, CallbackInfo ci) {
        if (!got$isMarketDisplaySellScreen()) {
            return;
        }

        // Only the text in field_29347 is drawn, at field_25269, field_25270 in color 0x404040
        // without shadow. Cancelling afterwards skips all of the original label drawing.
        context.method_51439(field_22793, field_29347, field_25269, field_25270, 0x404040, false);
        ci.cancel();
    }

    private boolean got$isMarketDisplaySellScreen() {
        return this.field_22785.method_10851() instanceof class_2588 content
            && MARKET_DISPLAY_SELL_TITLE_KEY.equals(content.method_11022());
    }
}
