/*
 * Appends two lines, a kingdom line and a castle line, to the list returned by method_1835 of
 * class_340. Their values come from the KingdomAreaClientState area found at the block position of
 * client.field_1724.
 */
package trep.got.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_340;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.map.KingdomAreaClientState;

@Environment(EnvType.CLIENT)
@Mixin(class_340.class)
public class DebugHudMixin {
    @Inject(method = "method_1835", at = @At("RETURN"), cancellable = true)
    private void agob$appendKingdomAreaLines(CallbackInfoReturnable<List<String>> cir) {
        // Adds to a copy, so the original list is never modified in place, even if it cannot be
        // modified.
        List<String> lines = new ArrayList<>(cir.getReturnValue());
        // A null position from currentPlayerPos is passed to getAreaAt as is.
        KingdomAreaClientState.AreaEntry active = KingdomAreaClientState.getAreaAt(currentPlayerPos());
        // A null area gives kingdom:none and castle:none; otherwise the area's kingdomName and
        // castleName follow the colons.
        lines.add("kingdom:" + (active == null ? "none" : active.kingdomName()));
        lines.add("castle:" + (active == null ? "none" : active.castleName()));
        cir.setReturnValue(lines);
    }

    @Nullable
    private static class_2338 currentPlayerPos() {
        class_310 client = class_310.method_1551();
        // Returns null when client.field_1724 is null; the result of method_1551 itself is not
        // null-checked.
        return client.field_1724 == null ? null : client.field_1724.method_24515();
    }
}
