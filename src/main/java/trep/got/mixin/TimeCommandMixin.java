/*
 * Hooks the return of method_13784 in class_3149 so that, once it has run, the ICEANDFIRE world is
 * passed to the daily task registry and to GotCastles, and KingdomWarService is told about the
 * explicit time set.
 */
package trep.got.mixin;

import net.minecraft.class_2168;
import net.minecraft.class_3149;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.day.DailyTaskRegistry;
import trep.got.registry.GotCastles;
import trep.got.relations.KingdomWarService;
import trep.got.world.dimension.GotDimensionKeys;

@Mixin(class_3149.class)
public abstract class TimeCommandMixin {
    @Inject(method = "method_13784", at = @At("RETURN"))
    private static void agob$queueKingdomWarDayOnTimeSet(class_2168 source, int time, CallbackInfoReturnable<Integer> cir) {
        // The world lookup needs both a non-null source and a non-null method_9211 result;
        // otherwise the two world calls are skipped, but the war service below still runs and
        // receives the source even when it is null.
        if (source != null && source.method_9211() != null) {
            class_3218 world = source.method_9211().method_3847(GotDimensionKeys.ICEANDFIRE);
            DailyTaskRegistry.queueManualDay(world);
            GotCastles.onExplicitTimeSet(world);
        }
        KingdomWarService.onExplicitTimeSet(source);
    }
}
