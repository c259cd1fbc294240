/*
 * Defines a small cup block that faces its placer and keeps one stack in a CupBlockEntity, with a
 * FILLED flag in the block state telling whether that stack is an unconsumed brew. Using a filled
 * cup whose stored item is a BrewItem lets the server consume the brew through
 * BrewItem.consumePlacedCup, clear FILLED and store the returned emptied cup back in the block
 * entity. The stored stack is scattered into the world only when the cup is replaced by a
 * different block.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.CupBlockEntity;
import trep.got.item.BrewItem;

/**
 * Block that can hold a placed brew cup.
 */
public final class CupBlock extends class_2383 implements class_2343 {
	/**
	 * Built from the one-argument constructor, so any cup created through the codec gets
	 * SHORT_SHAPE.
	 */
	public static final MapCodec<CupBlock> CODEC = method_54094(CupBlock::new);
	public static final class_2746 FILLED = class_2746.method_11825("filled");
	/**
	 * Coordinates are in sixteenths of a block: a 4x4 base one pixel high at the centre, a body
	 * rising to y=5, and a handle plane at x=8 reaching from z=10 out to z=13.
	 */
	public static final class_265 SHORT_SHAPE = class_259.method_17786(
		class_2248.method_9541(6.0, 0.0, 6.0, 10.0, 1.0, 10.0),
		new class_265[]{class_2248.method_9541(6.0, 1.0, 6.0, 10.0, 5.0, 10.0), class_2248.method_9541(8.0, 0.0, 10.0, 8.0, 5.0, 13.0)}
	);
	/**
	 * Same boxes as SHORT_SHAPE except that the body reaches y=8 instead of y=5.
	 */
	public static final class_265 TALL_SHAPE = class_259.method_17786(
		class_2248.method_9541(6.0, 0.0, 6.0, 10.0, 1.0, 10.0),
		new class_265[]{class_2248.method_9541(6.0, 1.0, 6.0, 10.0, 8.0, 10.0), class_2248.method_9541(8.0, 0.0, 10.0, 8.0, 5.0, 13.0)}
	);
	/**
	 * Returned for every state, so neither the facing nor FILLED changes the outline.
	 */
	private final class_265 shape;

	public CupBlock(class_4970.class_2251 settings) {
		this(settings, SHORT_SHAPE);
	}

	public CupBlock(class_4970.class_2251 settings, class_265 shape) {
		super(settings);
		this.shape = shape;
		// Default state is facing north and not filled; placement later overrides only the facing.
		this.method_9590(
			 this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043).method_11657(FILLED, false)
		);
	}

	protected MapCodec<? extends class_2383> method_53969() {
		return CODEC;
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		// Both properties must be registered here, or the block state cannot hold the values set
		// in the constructor and in method_55766.
		builder.method_11667(new class_2769[]{field_11177, FILLED});
	}

	@Nullable
	public class_2680 method_9605(class_1750 ctx) {
		// Facing is the reverse of the player's horizontal facing, so a player looking north
		// places a cup that faces south, toward them.
		return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
	}

	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		// Rotation and mirroring act only on the facing; FILLED is kept as it is.
		return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
	}

	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
	}

	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return this.shape;
	}

	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// Returns PASS unless the cup is FILLED, has a CupBlockEntity and stores a BrewItem, so
		// every other case falls through to normal handling.
		if (!state.method_11654(FILLED)) {
			return class_1269.field_5811;
		} else {
			class_2586 blockEntity = world.method_8321(pos);
			if (blockEntity instanceof CupBlockEntity) {
				CupBlockEntity cupBlockEntity = (CupBlockEntity) blockEntity;
				class_1799 storedStack = cupBlockEntity.getStoredStack();
				if (storedStack.method_7909() instanceof BrewItem brewItem) {
					// The client only reports success; the brew is consumed on the server alone,
					// so its effects and the state change happen once.
					if (world.field_9236) {
						return class_1269.field_5812;
					} else {
						class_1799 emptiedCup = brewItem.consumePlacedCup(world, player, storedStack);
						// Flag 3 notifies neighbours and sends the new state to clients.
						world.method_8652(pos, state.method_11657(FILLED, false), 3);
						cupBlockEntity.setStoredStack(emptiedCup, -1);
						return class_1269.field_21466;
					}
				} else {
					return class_1269.field_5811;
				}
			} else {
				return class_1269.field_5811;
			}
		}
	}

	@Nullable
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new CupBlockEntity(pos, state);
	}

	public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
		// Needs the block below to have an upward face that covers the small centre square, such
		// as the top of a full block.
		return class_2248.method_20044(world, pos.method_10074(), class_2350.field_11036);
	}

	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		// Skipped when only the state changes, so clearing FILLED keeps the same block and drops
		// nothing.
		if (!state.method_27852(newState.method_26204())) {
			class_2586 blockEntity = world.method_8321(pos);
			if (blockEntity instanceof CupBlockEntity inventory) {
				if (!inventory.getStoredStack().method_7960()) {
					// Dropped before the super call, which removes the block entity once the block
					// is gone.
					class_1264.method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), inventory.getStoredStack());
				}
			}

			super.method_9536(state, world, pos, newState, moved);
		}
	}
}
