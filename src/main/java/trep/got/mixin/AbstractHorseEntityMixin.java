/*
 * Replaces player-ridden movement of class_1496 with a throttle that persists between calls and a
 * turn velocity that ramps up and decays. The throttle injection advances agob$currentSpeedFactor
 * from the rider's field_6250 and returns only its sign. The top-speed injection scales the base
 * attribute by the throttle's magnitude, and turning is limited by that same throttle. Two tail
 * hooks on method_5773 let the horse coast after losing its player rider and hold horses attached
 * to carts steady.
 */
package trep.got.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.entity.CartEntity;
import trep.got.entity.DestrierEntity;
import trep.got.entity.GotDonkeyEntity;
import trep.got.entity.PackhorseEntity;
import trep.got.entity.RounceyEntity;
import trep.got.entity.SumpterEntity;
import trep.got.entity.TwoHorseCartEntity;

@Mixin(class_1496.class)
public abstract class AbstractHorseEntityMixin {
    @Unique
    private static final float AGOB_MIN_FORWARD_SPEED = 1.0F;

    @Unique
    private static final float AGOB_MAX_FORWARD_SPEED = 1.5F;

    @Unique
    private static final float AGOB_REVERSE_SPEED = -0.35F;

    @Unique
    private static final float AGOB_STARTUP_SECONDS = 0.35F;

    @Unique
    private static final float AGOB_COAST_STOP_SECONDS = 1.8F;

    @Unique
    private static final float AGOB_BRAKE_STOP_SECONDS = 0.7F;

    @Unique
    private static final float AGOB_MAX_TURN_RATE = 4.5F;

    @Unique
    private static final float AGOB_TURN_ACCEL = 0.8F;

    @Unique
    private static final float AGOB_TURN_DAMPING = 0.65F;

    @Unique
    private static final float AGOB_DISMOUNT_VELOCITY_FACTOR = 0.9F;

    /**
     * A signed throttle kept per horse between calls: positive means forward and negative means
     * reverse, moved toward targets between AGOB_REVERSE_SPEED and AGOB_MAX_FORWARD_SPEED.
     */
    @Unique
    private float agob$currentSpeedFactor;

    @Unique
    private float agob$turnVelocity;

    /**
     * True while a player controlled the horse on the previous call, and kept true through the
     * coast after that until the throttle reaches zero.
     */
    @Unique
    private boolean agob$playerControlledLastTick;

    @Inject(method = "method_49489", at = @At("HEAD"), cancellable = true)
    private void agob$useSmoothHorseTurning(class_1309 controllingPassenger, CallbackInfoReturnable<class_241> cir) {
        if (!(controllingPassenger instanceof class_1657 player)) {
            return;
        }

        class_1496 horse = (class_1496) (Object) this;
        // The turn direction follows the negated field_6212, scaled by the turn authority, so
        // higher throttle gives a larger target turn.
        float targetTurnVelocity = -player.field_6212 * AGOB_MAX_TURN_RATE * agob$getTurnAuthority();
        agob$turnVelocity = class_3532.method_15348(agob$turnVelocity, targetTurnVelocity, AGOB_TURN_ACCEL);

        // With no side input the velocity is also multiplied by 0.65 and snapped to zero below
        // 0.05, so it stops instead of shrinking forever.
        if (Math.abs(player.field_6212) < 0.01F) {
            agob$turnVelocity *= AGOB_TURN_DAMPING;
            if (Math.abs(agob$turnVelocity) < 0.05F) {
                agob$turnVelocity = 0.0F;
            }
        }

        float yaw = horse.method_36454() + agob$turnVelocity;
        cir.setReturnValue(new class_241(player.method_36455() * 0.5F, yaw));
    }

    @Inject(method = "method_49482", at = @At("HEAD"), cancellable = true)
    private void agob$usePersistentHorseThrottle(class_1657 player, class_243 movementInput, CallbackInfoReturnable<class_243> cir) {
        class_1496 horse = (class_1496) (Object) this;
        agob$updateSpeedFactor(horse, player.field_6250);

        // The incoming movementInput is ignored. Only the throttle's sign reaches the third
        // component, with a 0.01 dead band.
        double forward = 0.0D;
        if (agob$currentSpeedFactor > 0.01F) {
            forward = 1.0D;
        } else if (agob$currentSpeedFactor < -0.01F) {
            forward = -1.0D;
        }

        cir.setReturnValue(new class_243(0.0D, 0.0D, forward));
    }

    @Inject(method = "method_49485", at = @At("HEAD"), cancellable = true)
    private void agob$scaleHorseTopSpeed(class_1657 player, CallbackInfoReturnable<Float> cir) {
        class_1496 horse = (class_1496) (Object) this;
        float baseSpeed = (float) horse.method_45325(class_5134.field_23719);
        // Speed is the base attribute times the throttle magnitude, and below 0.01 it is zero; for
        // example, base 0.3 at factor 1.5 gives 0.45, and reverse at -0.35 gives 35% of base.
        float factor = Math.max(Math.abs(agob$currentSpeedFactor), 0.0F);
        if (factor < 0.01F) {
            cir.setReturnValue(0.0F);
            return;
        }

        cir.setReturnValue(baseSpeed * factor);
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void agob$carryMomentumAfterDismount(CallbackInfo ci) {
        class_1496 horse = (class_1496) (Object) this;
        class_1297 controllingPassenger = horse.method_5642();
        boolean playerControlled = controllingPassenger instanceof class_1657;

        if (playerControlled) {
            agob$playerControlledLastTick = true;
            return;
        }

        // Without player control on the last call, or with a near-zero throttle, there is no
        // coast; the flag is cleared and the turn velocity decays by 0.8 per call.
        if (!agob$playerControlledLastTick || Math.abs(agob$currentSpeedFactor) < 0.01F) {
            agob$playerControlledLastTick = false;
            agob$turnVelocity *= 0.8F;
            if (Math.abs(agob$turnVelocity) < 0.05F) {
                agob$turnVelocity = 0.0F;
            }
            return;
        }

        // Once a player loses control, coast toward a stop instead of
        // immediately zeroing the horse's last forward speed.
        agob$currentSpeedFactor = class_3532.method_15348(agob$currentSpeedFactor, 0.0F, agob$getCoastStep());
        // From full throttle 1.5 at the coast step of 1.5/36 ≈ 0.042, the throttle needs 36 calls
        // to reach zero, and then the flag is cleared.
        if (Math.abs(agob$currentSpeedFactor) < 0.01F) {
            agob$currentSpeedFactor = 0.0F;
            agob$playerControlledLastTick = false;
            return;
        }

        class_243 facing = class_243.method_1030(0.0F, horse.method_36454());
        double baseSpeed = horse.method_45325(class_5134.field_23719);
        // The target horizontal speed is base × throttle × 0.9 along the facing from method_1030,
        // and vertical velocity is kept.
        double horizontalSpeed = baseSpeed * agob$currentSpeedFactor * AGOB_DISMOUNT_VELOCITY_FACTOR;
        class_243 currentVelocity = horse.method_18798();
        class_243 desiredVelocity = new class_243(
                facing.field_1352 * horizontalSpeed,
                currentVelocity.field_1351,
                facing.field_1350 * horizontalSpeed
        );

        // Horizontal components are blended with method_16436 at 0.35 between the current and
        // desired values, so the change is gradual.
        horse.method_18800(
                class_3532.method_16436(0.35D, currentVelocity.field_1352, desiredVelocity.field_1352),
                currentVelocity.field_1351,
                class_3532.method_16436(0.35D, currentVelocity.field_1350, desiredVelocity.field_1350)
        );
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void agob$stabilizeAttachedCartHorse(CallbackInfo ci) {
        class_1496 horse = (class_1496) (Object) this;
        if (!CartEntity.isAttachedCartHorse(horse) && !TwoHorseCartEntity.isAttachedCartHorse(horse)) {
            return;
        }

        if (horse.method_5642() instanceof class_1657) {
            return;
        }

        float yaw = horse.method_36454();
        // Calls method_6340 on method_5942(), zeroes method_36457 and field_6004, and copies the
        // current method_36454 into four other yaw fields so they agree.
        horse.method_5942().method_6340();
        horse.method_36457(0.0F);
        horse.method_5636(yaw);
        horse.method_5847(yaw);
        horse.field_6220 = yaw;
        horse.field_6259 = yaw;
        horse.field_6004 = 0.0F;
    }

    @Unique
    private void agob$updateSpeedFactor(class_1496 horse, float forwardInput) {
        if (forwardInput > 0.01F) {
            // The startup step is 1/(0.35×20) = 1/7 ≈ 0.143, so from rest the throttle reaches 1.0
            // in 7 calls; after that it climbs toward 1.5 at the per-type step.
            float startupStep = 1.0F / Math.max(1.0F, AGOB_STARTUP_SECONDS * 20.0F);
            if (agob$currentSpeedFactor < AGOB_MIN_FORWARD_SPEED) {
                agob$currentSpeedFactor = class_3532.method_15348(agob$currentSpeedFactor, AGOB_MIN_FORWARD_SPEED, startupStep);
            } else {
                agob$currentSpeedFactor = class_3532.method_15348(
                        agob$currentSpeedFactor,
                        AGOB_MAX_FORWARD_SPEED,
                        agob$getAccelerationStep(horse)
                );
            }
            return;
        }

        // Reverse input first brakes a positive throttle by 1.5/14 ≈ 0.107 per call, then steps
        // toward -0.35 once the throttle is below 0.05. Both can happen in one call: 0.1 brakes to
        // 0 and then moves to about -0.029.
        if (forwardInput < -0.01F) {
            if (agob$currentSpeedFactor > 0.0F) {
                agob$currentSpeedFactor = class_3532.method_15348(agob$currentSpeedFactor, 0.0F, agob$getBrakeStep());
            }
            if (agob$currentSpeedFactor < 0.05F) {
                agob$currentSpeedFactor = class_3532.method_15348(agob$currentSpeedFactor, AGOB_REVERSE_SPEED, agob$getReverseStep());
            }
            return;
        }

        // With no input the throttle coasts toward zero from either side at about 0.042 per call,
        // so full reverse at -0.35 stops in 9 calls.
        agob$currentSpeedFactor = class_3532.method_15348(agob$currentSpeedFactor, 0.0F, agob$getCoastStep());
    }

    @Unique
    private float agob$getTurnAuthority() {
        float absSpeed = Math.abs(agob$currentSpeedFactor);
        // The authority is 0.5 at rest, 0.64 at reverse speed, 0.9 at 1.0 and 1.1 at 1.5; the last
        // is above the 1.0 bound given to method_15363.
        return class_3532.method_15363(0.5F + absSpeed * 0.4F, 0.45F, 1.0F);
    }

    @Unique
    private float agob$getAccelerationStep(class_1496 horse) {
        float rampSeconds = agob$getRampSeconds(horse);
        // Covers the 0.5 gap between minimum and maximum forward speed over rampSeconds×20 steps:
        // a ramp of 2 gives 0.5/40 = 0.0125 per call, and a ramp of 5 gives 0.005.
        return (AGOB_MAX_FORWARD_SPEED - AGOB_MIN_FORWARD_SPEED) / Math.max(1.0F, rampSeconds * 20.0F);
    }

    @Unique
    private float agob$getCoastStep() {
        return AGOB_MAX_FORWARD_SPEED / Math.max(1.0F, AGOB_COAST_STOP_SECONDS * 20.0F);
    }

    @Unique
    private float agob$getBrakeStep() {
        return AGOB_MAX_FORWARD_SPEED / Math.max(1.0F, AGOB_BRAKE_STOP_SECONDS * 20.0F);
    }

    @Unique
    private float agob$getReverseStep() {
        // Uses a fixed 12 steps to full reverse: 0.35/12 ≈ 0.029 per call.
        return Math.abs(AGOB_REVERSE_SPEED) / 12.0F;
    }

    @Unique
    private float agob$getRampSeconds(class_1496 horse) {
        if (horse instanceof DestrierEntity) {
            return 2.0F;
        }
        if (horse instanceof SumpterEntity) {
            return 3.0F;
        }
        if (horse instanceof PackhorseEntity || horse instanceof GotDonkeyEntity) {
            return 5.0F;
        }
        if (horse instanceof RounceyEntity) {
            return 2.5F;
        }
        return 3.0F;
    }
}
