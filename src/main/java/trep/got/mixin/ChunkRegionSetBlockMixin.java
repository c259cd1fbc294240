/*
 * Mixin into class_3233 that checks each position passed to method_37368 against the radius from
 * field_51876 (comp_2806), measured around the chunk position of field_28557. For positions beyond
 * that radius it forces a false result before the original method runs.
 */
package trep.got.mixin;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_3233;
import net.minecraft.class_4076;
import net.minecraft.class_9770;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3233.class)
public abstract class ChunkRegionSetBlockMixin {
	@Shadow @Final private class_2791 field_28557;
	@Shadow @Final private class_9770 field_51876;

	// Rejects writes outside the region's write radius by returning false instead of reporting an error.
	@Inject(method = "method_37368", at = @At("HEAD"), cancellable = true)
	private void agob$rejectFarChunkWritesWithoutError(
		class_2338 pos,
		CallbackInfoReturnable<Boolean> cir
	) {
		class_1923 centerPos = this.field_28557.method_12004();
		// Block coordinates are converted with class_4076.method_18675, so both sides of the
		// comparison are in chunk units.
		int chunkX = class_4076.method_18675(pos.method_10263());
		int chunkZ = class_4076.method_18675(pos.method_10260());
		int writeRadius = this.field_51876.comp_2806();
		// The test is per axis: with radius 1 around chunk (0,0), chunk (1,-1) passes and chunk
		// (2,0) is rejected. Inside the radius the injection does nothing and the original method
		// decides.
		if (Math.abs(centerPos.field_9181 - chunkX) > writeRadius || Math.abs(centerPos.field_9180 - chunkZ) > writeRadius) {
			cir.setReturnValue(false);
		}
	}
}
