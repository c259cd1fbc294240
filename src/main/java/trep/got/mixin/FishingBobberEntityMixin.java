/*
 * Mixin into class_1536 with two independent changes. Each tick, while the owner rides a
 * ShipEntity, the bobber records its offset from the owner when it first touches water. After that
 * it eases toward the owner position plus that offset; losing the owner or leaving the ship resets
 * this state. In ICEANDFIRE, the loot generated in method_6957 has each class_1802.field_8598
 * stack turned into GotItems.RUNE_FRAGMENT in SEA biomes or removed elsewhere.
 */
package trep.got.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_1297;
import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_52;
import net.minecraft.class_8567;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.entity.ShipEntity;
import trep.got.registry.GotItems;
import trep.got.world.biome.GotBiomeKeys;
import trep.got.world.dimension.GotDimensionKeys;

@Mixin(class_1536.class)
public abstract class FishingBobberEntityMixin {
	/**
	 * False until the bobber first reports water contact while its owner is on a ship;
	 * agob$settledOwnerOffset is recorded at that moment.
	 */
	@Unique private boolean agob$hasSettledInWater;
	@Unique private class_243 agob$settledOwnerOffset;

	// Once the bobber has a stable water position, preserve its offset to the owner
	// and shift the bobber along with the vessel.
	@Inject(method = "method_5773", at = @At("TAIL"))
	private void agob$followMountedVessel(CallbackInfo ci) {
		class_1536 bobber = (class_1536) (Object) this;
		class_1657 owner = bobber.method_6947();
		if (owner == null) {
			this.agob$resetMountedFollow();
			return;
		}
		class_1297 vehicle = owner.method_5854();
		if (!(vehicle instanceof ShipEntity)) {
			this.agob$resetMountedFollow();
			return;
		}

		boolean inWater = bobber.method_5799() || bobber.method_5869();
		if (!this.agob$hasSettledInWater) {
			if (!inWater) {
				return;
			}
			this.agob$hasSettledInWater = true;
			// The tick that settles only records the offset; following starts on the next tick.
			this.agob$settledOwnerOffset = bobber.method_19538().method_1020(owner.method_19538());
			return;
		}

		// Re-derives the offset if it is missing while the settled flag is set.
		if (this.agob$settledOwnerOffset == null) {
			this.agob$settledOwnerOffset = bobber.method_19538().method_1020(owner.method_19538());
		}

		class_243 desiredPos = owner.method_19538().method_1019(this.agob$settledOwnerOffset);
		class_243 delta = desiredPos.method_1020(bobber.method_19538());
		// Only a fraction of the gap is closed each tick, 20% horizontally and 10% vertically: a
		// gap of (5, 2, 0) moves the bobber by (1, 0.2, 0) on this tick.
		class_243 followDelta = new class_243(delta.field_1352 * 0.20D, delta.field_1351 * 0.10D, delta.field_1350 * 0.20D);
		// Steps whose method_1027 value is 1.0E-6 or less are skipped, so the position is not
		// reset for negligible moves.
		if (followDelta.method_1027() > 1.0E-6D) {
			bobber.method_33574(bobber.method_19538().method_1019(followDelta));
		}
	}

	@Unique
	private void agob$resetMountedFollow() {
		this.agob$hasSettledInWater = false;
		this.agob$settledOwnerOffset = null;
	}

	@Redirect(
		method = "method_6957",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/class_52;method_51878(Lnet/minecraft/class_8567;)Lit/unimi/dsi/fastutil/objects/ObjectArrayList;")
	)
	private ObjectArrayList<class_1799> agob$replaceEnchantedBookFishingLoot(
		class_52 lootTable,
		class_8567 parameters
	) {
		ObjectArrayList<class_1799> generatedLoot = lootTable.method_51878(parameters);
		class_1536 bobber = (class_1536) (Object) this;
		// Outside ICEANDFIRE, or when the world is not a class_3218, the generated loot is
		// returned unchanged.
		if (!(bobber.method_37908() instanceof class_3218 world) || !world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
			return generatedLoot;
		}

		boolean isSeaBiome = world.method_23753(bobber.method_24515()).method_40225(GotBiomeKeys.SEA);
		for (int i = 0; i < generatedLoot.size(); i++) {
			class_1799 stack = generatedLoot.get(i);
			if (stack.method_31574(class_1802.field_8598)) {
				// The replacement keeps the stack count, so a count of 2 stays 2. Outside SEA the
				// entry becomes field_8037 and is dropped by the removeIf below.
				generatedLoot.set(i, isSeaBiome ? new class_1799(GotItems.RUNE_FRAGMENT, stack.method_7947()) : class_1799.field_8037);
			}
		}
		// removeIf drops every stack for which method_7960 is true, including any such stacks that
		// came straight from the loot table.
		generatedLoot.removeIf(class_1799::method_7960);
		return generatedLoot;
	}
}
