/*
 * Routes mouse button and scroll events to the mod's overlays before the game handles them.
 * Without an active dialogue, left and right presses are offered to CommanderClientState and are
 * consumed only when its handler returns true. During a dialogue, every button event is cancelled,
 * and left presses are first passed to DialogueSceneClientState.handleClick. Vertical scrolls are
 * offered to the party panel only while the party menu is open on a class_490 screen.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.commander.CommanderClientState;
import trep.got.client.dialogue.DialogueSceneClientState;
import trep.got.client.gui.CharacterMenuClientState;
import trep.got.client.gui.PartyMenuPanelRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void got$handleDialogueClick(long window, int button, int action, int mods, CallbackInfo ci) {
        if (!DialogueSceneClientState.isActive()) {
            if (button == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT && action == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
                class_312 self = (class_312) (Object) this;
                if (CommanderClientState.handleLeftClick(self.method_1603(), self.method_1604())) {
                    ci.cancel();
                }
                // The left press returns here whether or not the commander consumed it, so it is
                // never also offered to the right-click branch.
                return;
            }
            if (button == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT && action == org.lwjgl.glfw.GLFW.GLFW_PRESS && CommanderClientState.handleRightClick()) {
                ci.cancel();
            }
            return;
        }
        if (button == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT && action == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
            class_312 self = (class_312) (Object) this;
            if (DialogueSceneClientState.handleClick(self.method_1603(), self.method_1604())) {
                ci.cancel();
            }
            return;
        }
        // Other buttons and all releases are cancelled as well while a dialogue is active, so the
        // original handler never sees them.
        ci.cancel();
    }

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void got$handlePartyScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (vertical == 0.0D || !CharacterMenuClientState.isPartyOpen()) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof class_490 screen)) {
            return;
        }
        class_312 self = (class_312) (Object) this;
        HandledScreenAccessor handled = (HandledScreenAccessor) screen;
        // Recomputes the position of the 144-pixel panel. A narrow layout pins it 8 pixels from
        // the right edge and centres it vertically on the screen. Otherwise it sits 4 pixels right
        // of the inventory background, centred on that background's height. For a 176x166
        // background at x=100, y=40, this gives panelX 280 and panelY 51.
        int panelX = ((InventoryScreenAccessor) screen).agob$isNarrow()
            ? screen.field_22789 - 144 - 8
            : handled.agob$getX() + handled.agob$getBackgroundWidth() + 4;
        int panelY = ((InventoryScreenAccessor) screen).agob$isNarrow()
            ? (screen.field_22790 - 144) / 2
            : handled.agob$getY() + (handled.agob$getBackgroundHeight() - 144) / 2;
        if (PartyMenuPanelRenderer.handleMouseScrolled(panelX, panelY, self.method_1603(), self.method_1604(), vertical)) {
            ci.cancel();
        }
    }
}
