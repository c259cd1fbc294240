/*
 * Defines a dragon cradle block with a facing, an ACTIVATED flag set once by using one particular
 * item on it, and a HAS_EGG flag that tracks whether its DragonCradleBlockEntity holds an egg.
 * Using the registered dragon egg item on an empty cradle stores the egg with the player's UUID
 * and the world time, unless DragonBondWorldState reports that the player already has a living
 * dragon; a cradle that holds an egg hands it back on use. Breaking it outside creative drops the
 * cradle, the activating item and the stored egg, and a server-side ticker passes each tick to
 * DragonCradleBlockEntity.tick.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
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
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3922;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.DragonCradleBlockEntity;
import trep.got.entity.dragon.DragonBondWorldState;
import trep.got.registry.GotBlockEntities;
import trep.got.registry.GotBlocks;

public final class DragonCradleBlock extends class_2237 {
	public static final MapCodec<DragonCradleBlock> CODEC = method_54094(DragonCradleBlock::new);
	/**
	 * Reuses the standard horizontal facing property, so placement, rotation and mirroring work
	 * like other facing blocks.
	 */
	public static final class_2753 FACING = class_2383.field_11177;
	public static final class_2746 ACTIVATED = class_2746.method_11825("activated");
	public static final class_2746 HAS_EGG = class_2746.method_11825("has_egg");
	/**
	 * Full width and ten pixels high.
	 */
	private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 10.0, 16.0);

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	public DragonCradleBlock(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.field_10647.method_11664()
			.method_11657(FACING, class_2350.field_11043)
			.method_11657(ACTIVATED, false)
			.method_11657(HAS_EGG, false));
	}

	@Nullable
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new DragonCradleBlockEntity(pos, state);
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(new class_2769[]{FACING, ACTIVATED, HAS_EGG});
	}

	public class_2680 method_9605(class_1750 ctx) {
		// Faces back toward the placing player; ACTIVATED and HAS_EGG start false from the default
		// state.
		return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
	}

	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {

		// Activation works only on a cradle that is not yet activated and uses up one item outside
		// creative; on an activated cradle the same item falls through to the next checks.
		if (stack.method_31574(class_1802.field_17346) && !state.method_11654(ACTIVATED)) {
			if (!world.field_9236) {
				world.method_8652(pos, state.method_11657(ACTIVATED, true), 3);
				if (!player.method_7337()) {
					stack.method_7934(1);
				}
			}

			return class_9062.field_47728;
		} else if (stack.method_31574(GotBlocks.DRAGON_EGG.method_8389())) {
			return this.handleEggInteraction(state, world, pos, player, stack);
		} else {
			// Passes to the default block interaction, which is method_55766, so an empty hand or
			// any other item can still take a stored egg.
			return class_9062.field_47731;
		}
	}

	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		if (!state.method_11654(HAS_EGG)) {
			return class_1269.field_5811;
		} else {
			// Taking the egg happens on the server only; the client just returns success.
			if (!world.field_9236) {
				this.takeEgg(state, world, pos, player);
			}

			return class_1269.field_5812;
		}
	}

	private class_9062 handleEggInteraction(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1799 heldStack) {
		if (state.method_11654(HAS_EGG)) {
			if (!world.field_9236) {
				this.takeEgg(state, world, pos, player);
			}

			return class_9062.field_47728;
		} else {
			// If the block entity is missing or of another type, the egg is not placed.
			class_2586 blockEntity = world.method_8321(pos);
			if (blockEntity instanceof DragonCradleBlockEntity cradle) {
				// The living-dragon check runs only on the server; a refusal still returns
				// success, and the egg stays in the player's hand.
				if (!world.field_9236 && world instanceof class_3218) {
					class_3218 serverWorld = (class_3218)world;
					if (DragonBondWorldState.get(serverWorld).hasLivingDragon(serverWorld, player.method_5667())) {
						if (player instanceof class_3222) {
							class_3222 serverPlayer = (class_3222)player;
							// Overlay true shows the text in the action bar; only server players
							// get it.
							serverPlayer.method_7353(class_2561.method_43470("Player Already has Dragon"), true);
						}

						return class_9062.field_47728;
					}
				}

				if (!world.field_9236) {
					// The stored egg is tied to the placer's UUID and the world time at placement.
					cradle.setEgg(heldStack, player.method_5667(), world.method_8510());
					world.method_8652(pos, state.method_11657(HAS_EGG, true), 3);
					if (!player.method_7337()) {
						heldStack.method_7934(1);
					}
				}

				return class_9062.field_47728;
			} else {
				return class_9062.field_47733;
			}
		}
	}

	private void takeEgg(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
		class_2586 blockEntity = world.method_8321(pos);
		if (blockEntity instanceof DragonCradleBlockEntity) {
			DragonCradleBlockEntity cradle = (DragonCradleBlockEntity)blockEntity;
			class_1799 egg = cradle.takeEgg();
			// An empty stack from takeEgg leaves HAS_EGG unchanged.
			if (!egg.method_7960()) {
				world.method_8652(pos, state.method_11657(HAS_EGG, false), 3);
				// If the egg does not fit in the inventory, it is dropped from the player instead.
				if (!player.method_31548().method_7394(egg)) {
					player.method_7328(egg, false);
				}
			}
		}
	}

	public void method_9556(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, @Nullable class_2586 blockEntity, class_1799 tool) {
		// Creative players get no drops; others get the cradle, the activating item if ACTIVATED,
		// and a copy of the stored egg, all spawned at pos before super runs.
		if (!world.field_9236 && !player.method_7337()) {
			class_2248.method_9577(world, pos, new class_1799(GotBlocks.DRAGON_CRADLE));
			if (state.method_11654(ACTIVATED)) {
				class_2248.method_9577(world, pos, new class_1799(class_1802.field_17346));
			}

			if (blockEntity instanceof DragonCradleBlockEntity) {
				DragonCradleBlockEntity cradle = (DragonCradleBlockEntity)blockEntity;
				if (cradle.hasEgg()) {
					class_2248.method_9577(world, pos, cradle.getEggStack().method_7972());
				}
			}
		}

		super.method_9556(world, player, pos, state, blockEntity, tool);
	}

	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	protected class_2464 method_9604(class_2680 state) {
		// Renders from the block model.
		return class_2464.field_11458;
	}

	public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
		if (state.method_11654(ACTIVATED)) {
			// On each display tick of an ACTIVATED cradle, spawns smoke through the campfire
			// helper with both of its boolean flags set.
			class_3922.method_17455(world, pos, true, true);
		}

	}

	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
	}

	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
	}

	@Nullable
	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
		// Gives no ticker on the client; on the server the ticker is checked to run only for the
		// DRAGON_CRADLE block-entity type.
		return world.field_9236
			? null
			: method_31618(
			type,
			GotBlockEntities.DRAGON_CRADLE,
			(tickWorld, tickPos, tickState, tickEntity) -> {
				DragonCradleBlockEntity.tick(tickWorld, tickPos, tickState, tickEntity);
			}
		);
	}
}
