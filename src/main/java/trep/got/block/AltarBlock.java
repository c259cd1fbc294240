/*
 * Places an altar with a facing and gives it the outline and collision shapes of a fixed state
 * from getLecternState with the same facing. On the server, using it opens the altar crafting
 * screen through a factory that captures the world and position. Each opening creates a new
 * handler, and it is registered with RuneCraftingContext only for a class_3222 player.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3222;
import net.minecraft.class_3715;
import net.minecraft.class_3726;
import net.minecraft.class_3908;
import net.minecraft.class_3914;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_747;

import org.jetbrains.annotations.Nullable;

import trep.got.recipe.RuneCraftingContext;
import trep.got.screen.AltarCraftingScreenHandler;

public final class AltarBlock extends class_2383 {
	public static final MapCodec<AltarBlock> CODEC = method_54094(AltarBlock::new);

	public AltarBlock(class_4970.class_2251 settings) {
		super(settings);
		// The default state faces field_11043.
		this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
	}

	@Override
	protected MapCodec<? extends class_2383> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(class_2741.field_12481);
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 ctx) {
		// Faces opposite to method_8042.
		return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
	}

	@Override
	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
	}

	@Override
	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		// Both shapes are taken from the state built by getLecternState, so they turn with the
		// altar's facing.
		return getLecternState(state).method_26172(world, pos, context);
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return getLecternState(state).method_26194(world, pos, context);
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// Returns field_5812 when world.field_9236 is set and field_21466 otherwise, even if no
		// factory was produced.
		if (world.field_9236) {
			return class_1269.field_5812;
		}

		class_3908 factory = this.method_17454(state, world, pos);

		if (factory != null) {
			player.method_17355(factory);
		}

		return class_1269.field_21466;
	}

	@Nullable
	@Override
	protected class_3908 method_17454(class_2680 state, class_1937 world, class_2338 pos) {
		// The lambda captures world and pos so each handler gets its context from
		// class_3914.method_17392.
		return new class_747(
			(syncId, playerInventory, player) -> createMenu(syncId, playerInventory, world, pos, player),
			class_2561.method_43471("container.agob.altar")
		);
	}

	private static class_1703 createMenu(int syncId, class_1661 playerInventory, class_1937 world, class_2338 pos, class_1657 player) {
		AltarCraftingScreenHandler handler = new AltarCraftingScreenHandler(
			syncId,
			playerInventory,
			class_3914.method_17392(world, pos)
		);

		// Only handlers opened for a class_3222 player are marked; other players get an unmarked
		// handler.
		if (player instanceof class_3222) {
			RuneCraftingContext.markAltarHandler(handler);
		}

		return handler;
	}

	/**
	 * Builds a new state on each call, copying only the facing and setting field_17366 to false,
	 * while every other property keeps its default.
	 */
	private static class_2680 getLecternState(class_2680 state) {
		return class_2246.field_16330.method_9564()
			.method_11657(class_3715.field_16404, state.method_11654(field_11177))
			.method_11657(class_3715.field_17366, false);
	}
}
