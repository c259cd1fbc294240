/*
 * Invoker interface that exposes method_17835 of class_1297, so EntityPlatformMixin can call the
 * default collision adjustment on any entity.
 */
package trep.got.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1297.class)
public interface EntityPlatformAccess {
	@Invoker("method_17835")
	class_243 agob$invokeAdjustMovementForCollisions(class_243 movement);
}
