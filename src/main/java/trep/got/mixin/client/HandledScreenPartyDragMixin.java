/*
 * Routes left-button drags on class_465 screens to PartyMenuPanelRenderer while the party flag is
 * on, and ends its scrollbar drag on each left-button release. The drag hook acts only on
 * class_490 screens. It computes the panel's top-left corner in one of two layouts chosen by
 * agob$isNarrow, and consumes the event when the renderer reports that it handled it. The release
 * hook never cancels, so the original release handling always runs too.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.gui.CharacterMenuClientState;
import trep.got.client.gui.PartyMenuPanelRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenPartyDragMixin<T extends class_1703> {
    @Inject(method = "method_25403", at = @At("HEAD"), cancellable = true)
    private void agob$handlePartyPanelDrag(double mouseX, double mouseY, int button, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        // Only button 0 is handled, and only while CharacterMenuClientState reports the party
        // panel open.
        if (button != 0 || !CharacterMenuClientState.isPartyOpen()) {
            return;
        }

        if (!((Object) this instanceof class_490 screen)) {
            return;
        }

        HandledScreenAccessor handled = (HandledScreenAccessor) screen;
        // The narrow layout places a 144-wide panel 8 from the right edge of field_22789;
        // otherwise the panel sits 4 past the background's right edge. For example, a width of 400
        // gives 248, and x 100 with width 176 gives 280.
        int panelX = ((InventoryScreenAccessor) screen).agob$isNarrow()
                ? screen.field_22789 - 144 - 8
                : handled.agob$getX() + handled.agob$getBackgroundWidth() + 4;
        // Centres a 144-high panel vertically. The narrow layout uses field_22790, so 240 gives
        // 48; otherwise it uses the background, so y 50 with height 166 gives 50 + 11 = 61.
        int panelY = ((InventoryScreenAccessor) screen).agob$isNarrow()
                ? (screen.field_22790 - 144) / 2
                : handled.agob$getY() + (handled.agob$getBackgroundHeight() - 144) / 2;
        // When the renderer returns false, the original method runs as usual.
        if (PartyMenuPanelRenderer.handleMouseDragged(panelX, panelY, mouseX, mouseY)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25406", at = @At("HEAD"))
    private void agob$handlePartyPanelRelease(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // endScrollbarDrag is called on every left release, whether or not the party flag is on.
        if (button == 0) {
            PartyMenuPanelRenderer.endScrollbarDrag();
        }
    }
}
