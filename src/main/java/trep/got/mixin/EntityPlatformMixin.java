/*
 * Mixin into class_1297 that gives every entity a PlayerPlatformState through PlatformStateHolder
 * and hooks movement so entities can collide with PlatformEntity shapes and be carried by them. In
 * method_5784 the collision step is redirected to add shapes from PlatformCollisionLookup, and
 * after the move PlatformSupportResolver updates support. In method_5773, PlatformMotionController
 * ticks attached entities when method_8608 is false. A separate hook on method_5688 lets a
 * class_1802.field_8719 item used on a class_1496 detach a cart.
 */
package trep.got.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.entity.CartEntity;
import trep.got.entity.TwoHorseCartEntity;
import trep.got.vehicle.platform.PlatformCollisionLookup;
import trep.got.vehicle.platform.PlatformEntity;
import trep.got.vehicle.platform.PlatformMotionController;
import trep.got.vehicle.platform.PlatformStateHolder;
import trep.got.vehicle.platform.PlatformSupportResolver;
import trep.got.vehicle.platform.PlayerPlatformState;

@Mixin(class_1297.class)
public abstract class EntityPlatformMixin implements PlatformStateHolder {
	@Unique
	private final PlayerPlatformState agob$platformState = new PlayerPlatformState();

	@Override
	public PlayerPlatformState agob$getPlatformState() {
		return this.agob$platformState;
	}

	@Inject(method = "method_5773", at = @At("TAIL"))
	private void agob$tickPlatformMotion(CallbackInfo ci) {
		class_1297 self = (class_1297) (Object) this;
		// Runs only when method_8608 returns false and the entity is attached, so unattached
		// entities skip the motion controller every tick.
		if (!self.method_37908().method_8608() && this.agob$platformState.isAttached()) {
			PlatformMotionController.tickEntity(self);
		}
	}

	@Redirect(
		method = "method_5784",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_17835(Lnet/minecraft/class_243;)Lnet/minecraft/class_243;")
	)
	private class_243 agob$injectPlatformCollisions(class_1297 entity, class_243 movement) {
		class_238 collisionBox = entity.method_5829().method_18804(movement);
		// The lookup box is the swept box grown by 0.25 on every side, so platforms just outside
		// the path are still found.
		List<class_265> platformCollisions = PlatformCollisionLookup.collect(entity, collisionBox.method_1014(0.25D));
		boolean attachedToPlatform = this.agob$platformState.isAttached();
		// Fast path: with no platform nearby and no attachment, the original method_17835 runs
		// through the invoker and nothing else changes.
		if (!attachedToPlatform && platformCollisions.isEmpty()) {
			return ((EntityPlatformAccess) entity).agob$invokeAdjustMovementForCollisions(movement);
		}

		// Otherwise the collision list is rebuilt by hand: block shapes from method_20812, boxes
		// of entities that pass method_30949, then the platform shapes, all fed to
		// class_1297.method_20736.
		List<class_265> collisions = new ArrayList<>();
		for (class_265 shape : entity.method_37908().method_20812(entity, collisionBox)) {
			collisions.add(shape);
		}

		// Platforms are excluded here because their shapes come from the lookup. For a class_1657
		// mover, horses attached to either cart type are also left out of the list.
		for (class_1297 other : entity.method_37908().method_8333(
			entity,
			collisionBox.method_1014(1.0E-7D),
			candidate -> !(candidate instanceof PlatformEntity)
				&& (!(entity instanceof class_1657)
					|| (!CartEntity.isAttachedCartHorse(candidate) && !TwoHorseCartEntity.isAttachedCartHorse(candidate)))
				&& candidate.method_30949(entity)
		)) {
			collisions.add(class_259.method_1078(other.method_5829()));
		}
		collisions.addAll(platformCollisions);

		return class_1297.method_20736(entity, movement, entity.method_5829(), entity.method_37908(), collisions);
	}

	@Inject(method = "method_5784", at = @At("TAIL"))
	private void agob$updatePlatformSupport(class_1313 movementType, class_243 movement, CallbackInfo ci) {
		class_1297 entity = (class_1297) (Object) this;
		// When method_7325 or method_5765 is true, the platform state is cleared instead of
		// resolved.
		if (entity.method_7325() || entity.method_5765()) {
			this.agob$platformState.clear();
			return;
		}
		PlatformSupportResolver.update(entity);
	}

	@Inject(method = "method_5688", at = @At("HEAD"), cancellable = true)
	private void agob$detachCartOnLeadUse(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
		class_1297 entity = (class_1297) (Object) this;
		// Only class_1496 entities used with a class_1802.field_8719 item are handled; anything
		// else falls through to the original method.
		if (!(entity instanceof class_1496 horse)) {
			return;
		}

		class_1799 stack = player.method_5998(hand);
		if (!stack.method_31574(class_1802.field_8719)) {
			return;
		}

		// When field_9236 is true, the interaction is claimed with field_5812 only for horses
		// attached to a cart, and nothing is detached; detaching happens only on the other side.
		if (entity.method_37908().field_9236) {
			if (CartEntity.isAttachedCartHorse(entity) || TwoHorseCartEntity.isAttachedCartHorse(entity)) {
				cir.setReturnValue(class_1269.field_5812);
			}
			return;
		}

		// The one-horse cart is tried first, and the two-horse detach runs only if it returned
		// false. If neither detached, the original interaction proceeds.
		if (CartEntity.detachCartForHorse(horse) || TwoHorseCartEntity.detachCartForHorse(horse)) {
			cir.setReturnValue(class_1269.field_21466);
		}
	}
}
