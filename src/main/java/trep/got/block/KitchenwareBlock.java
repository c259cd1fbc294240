/*
 * Base block for placed kitchenware that holds food items in a KitchenwareBlockEntity, up to a
 * capacity each subclass fixes. Using a food item on it hands one copy of that item to the entity,
 * once the entity confirms it has room and accepts that item for the current state. A plain use
 * takes the last ingredient back, into the player's inventory or dropped at the block. Placing the
 * block, or replacing it with another block type, calls StoveBlock.refreshAt for the position
 * directly below, and the entity ticks on the server only.
 */
package trep.got.block;

import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.KitchenwareBlockEntity;
import trep.got.registry.GotBlockEntities;
import trep.got.registry.GotBlocks;

/** Shared behavior for plates, pans, pots and other placed servingware. */
public abstract class KitchenwareBlock extends class_2237 {
	/**
	 * Horizontal facing property; placement sets it, and rotation and mirroring keep it in step.
	 */
	public static final class_2753 FACING = class_2383.field_11177;

	/**
	 * Ingredient limit, which is passed into the entity on each canAddIngredient and addIngredient
	 * call rather than stored in the entity.
	 */
	private final int capacity;
	/**
	 * Outline shape returned for every state, whatever the facing.
	 */
	private final class_265 shape;

	protected KitchenwareBlock(class_4970.class_2251 settings, int capacity, class_265 shape) {
		super(settings);
		this.capacity = capacity;
		this.shape = shape;
		// New blocks default to facing north until placement sets a facing.
		this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
	}

	public final int capacity() {
		return this.capacity;
	}

	@Override
	public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new KitchenwareBlockEntity(pos, state);
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING);
	}

	@Override
	public @Nullable class_2680 method_9605(class_1750 ctx) {
		// Faces opposite to the player's horizontal facing, so the block's front points back at
		// the player who placed it.
		return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		// Three checks in order: the held stack must be food, the block entity must exist and have
		// room under this capacity, and it must accept this particular stack for this state;
		// failing any leaves everything unchanged.
		if (!isAcceptedIngredient(stack)) {
			return class_9062.field_47731;
		} else if (!(world.method_8321(pos) instanceof KitchenwareBlockEntity kitchenware) || !kitchenware.canAddIngredient(this.capacity)) {
			return class_9062.field_47731;
		} else if (!kitchenware.canAcceptIngredient(state, stack)) {
			return class_9062.field_47731;
		} else {
			// Only the server changes contents, but both sides report success so the client shows
			// the interaction at once.
			if (!world.field_9236) {
				// A one-item copy goes into the entity, so the entity owns its own stack; the held
				// stack is then shrunk by one, except in creative mode, where a stack of 5 stays
				// at 5.
				class_1799 placed = stack.method_46651(1);
				kitchenware.addIngredient(placed, this.capacity);
				if (!player.method_7337()) {
					stack.method_7934(1);
				}
			}

			return class_9062.field_47728;
		}
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// Missing or empty entities give nothing to take, so the interaction is not handled.
		if (!(world.method_8321(pos) instanceof KitchenwareBlockEntity kitchenware) || kitchenware.method_5442()) {
			return class_1269.field_5811;
		} else {
			if (!world.field_9236) {
				class_1799 extracted = kitchenware.takeLastIngredient();
				// An empty extracted stack is ignored; anything the inventory cannot take is
				// dropped at the block's centre, at x, y and z each plus 0.5.
				if (!extracted.method_7960() && !player.method_31548().method_7394(extracted)) {
					class_1264.method_5449(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, extracted);
				}
			}

			return class_1269.field_5812;
		}
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		// Only a change to a different block type counts as removal; a state change on the same
		// block, such as a new facing, keeps the contents and does not call refreshAt.
		if (!state.method_27852(newState.method_26204())) {
			if (world.method_8321(pos) instanceof KitchenwareBlockEntity kitchenware) {
				class_1264.method_5451(world, pos, kitchenware);
			}

			// The position below is refreshed on removal here and on placement as well.
			StoveBlock.refreshAt(world, pos.method_10074());
		}
		super.method_9536(state, world, pos, newState, moved);
	}

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);
		StoveBlock.refreshAt(world, pos.method_10074());
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return this.shape;
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
	}

	@Override
	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
	}

	@Override
	public <T extends class_2586> @Nullable class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
		// No ticker on the client; on the server the ticker is given only when the requested type
		// is the kitchenware block entity type.
		return world.field_9236 ? null : method_31618(type, GotBlockEntities.KITCHENWARE, (tickedWorld, tickedPos, tickedState, kitchenware) -> KitchenwareBlockEntity.tick(tickedWorld, tickedPos, tickedState, kitchenware));
	}

	private static boolean isAcceptedIngredient(class_1799 stack) {
		// A stack is an ingredient only when it is non-empty and carries a food component.
		return !stack.method_7960() && stack.method_57824(class_9334.field_50075) != null;
	}

	public static boolean isCookware(class_2680 state) {
		// Only pot and pan blocks count as cookware; plates and other kitchenware do not.
		return state.method_27852(GotBlocks.POT) || state.method_27852(GotBlocks.PAN);
	}
}
