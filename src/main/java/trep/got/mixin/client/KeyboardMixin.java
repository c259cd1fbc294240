/*
 * Intercepts raw key events in method_1466 so that pressing Escape closes an active dialogue scene
 * or, failing that, an active commander view. In either case the press never reaches the game's
 * own key handling. Dialogue takes precedence, and only one of the two is closed per press. Escape
 * releases and repeats, and every other key, pass through untouched.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.commander.CommanderClientState;
import trep.got.client.dialogue.DialogueSceneClientState;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public class KeyboardMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void got$closeDialogueOnEscape(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        if (DialogueSceneClientState.isActive() && key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && action == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
            DialogueSceneClientState.close();
            // Cancelling at HEAD stops the original method from also acting on this same Escape
            // press.
            ci.cancel();
            return;
        }
        if (CommanderClientState.isActive() && key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && action == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
            CommanderClientState.close();
            ci.cancel();
            return;
        }
    }
}
