/*
 * Adjusts the class_4184 camera when its focused entity is a class_1309 riding a DragonEntity. The
 * @ModifyArg hook scales the float passed to method_19318 inside method_19321. The TAIL hook then
 * raises the camera position and, while the dragon is in flight, rolls the camera rotation and its
 * three direction vectors by the dragon's visual roll. Both hooks test riding in the same way, the
 * first through field_18711 and the second through the focusedEntity argument.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.entity.DragonEntity;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraDragonFlightMixin {
    /**
     * Added to the Y of field_18712 after method_19321 runs, for every dragon rider, whether or
     * not the dragon is flying.
     */
    private static final float DRAGON_MOUNT_CAMERA_Y_OFFSET = 1.0F;
    /**
     * Multiplies the method_19318 argument; for example, 4.0 becomes 5.0.
     */
    private static final float DRAGON_MOUNT_THIRD_PERSON_DISTANCE_MULTIPLIER = 1.25F;

    /**
     * This rotation and the three vectors below are all rotated by the same roll at the tail, so
     * they stay consistent with each other.
     */
    @Shadow @Final private Quaternionf field_21518;
    @Shadow @Final private Vector3f field_18714;
    @Shadow @Final private Vector3f field_18715;
    @Shadow @Final private Vector3f field_18716;
    @Shadow private class_1297 field_18711;
    @Shadow private class_243 field_18712;

    @Shadow
    protected abstract void method_19322(class_243 offset);

    /**
     * Index 0 is the single float argument of method_19318 at its call inside method_19321.
     */
    @ModifyArg(
            method = "method_19321",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4184;method_19318(F)F"
            ),
            index = 0
    )
    private float agob$extendDragonMountThirdPersonDistance(float original) {
        // Any entity not riding a DragonEntity gets the value through unchanged.
        return this.agob$isFocusedDragonRider()
                ? original * DRAGON_MOUNT_THIRD_PERSON_DISTANCE_MULTIPLIER
                : original;
    }

    /**
     * Runs after method_19321 has set the position and rotation, so the offset and roll below
     * build on those final values.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void agob$applyDragonMountCamera(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        if (!(focusedEntity instanceof class_1309 livingEntity) || !(livingEntity.method_5854() instanceof DragonEntity dragon)) {
            return;
        }

        // The raised copy of field_18712 is passed to method_19322 before the flight check, so
        // grounded riders are raised as well.
        this.method_19322(this.field_18712.method_1031(0.0, DRAGON_MOUNT_CAMERA_Y_OFFSET, 0.0));

        if (!dragon.isFlightActive()) {
            return;
        }

        // getVisualFlightRoll is given tickDelta, and its result is converted from degrees to
        // radians.
        float rollRadians = (float) Math.toRadians(dragon.getVisualFlightRoll(tickDelta));
        // A roll smaller than 0.0001 radians in size is skipped, so near-level flight leaves the
        // rotation and vectors untouched.
        if (Math.abs(rollRadians) < 0.0001F) {
            return;
        }

        // Multiplying field_21518 on the right by a pure Z rotation applies the roll in the
        // camera's own frame, after its existing rotation.
        Quaternionf rollRotation = new Quaternionf().rotateLocalZ(rollRadians);
        this.field_21518.mul(rollRotation);
        this.field_18714.rotate(rollRotation);
        this.field_18715.rotate(rollRotation);
        this.field_18716.rotate(rollRotation);
    }

    private boolean agob$isFocusedDragonRider() {
        return this.field_18711 instanceof class_1309 livingEntity && livingEntity.method_5854() instanceof DragonEntity;
    }
}
