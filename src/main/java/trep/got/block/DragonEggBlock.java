/*
 * Defines a placeable dragon egg block whose colour is kept both in a COLOR state property and in
 * its DragonEggBlockEntity. The colour comes from the placed item's stack and is copied into the
 * block entity in method_9567. When the block is broken outside creative or picked, the colour is
 * read back from the block entity, falling back to the state, so the stack it produces keeps the
 * egg's colour.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.DragonEggBlockEntity;
import trep.got.entity.dragon.DragonEggColor;
import trep.got.item.DragonEggItem;
import trep.got.registry.GotBlocks;

public final class DragonEggBlock extends class_2237 {
	public static final MapCodec<DragonEggBlock> CODEC = method_54094(DragonEggBlock::new);
	/**
	 * Ranges over the DragonEggColor constants; a new block starts with DEFAULT.
	 */
	public static final class_2754<DragonEggColor> COLOR = class_2754.method_11850("color", DragonEggColor.class);
	/**
	 * Twelve pixels wide and 18 high, so the outline rises two pixels above its block.
	 */
	private static final class_265 SHAPE = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 18.0, 14.0);

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	public DragonEggBlock(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.field_10647.method_11664()
			.method_11657(COLOR, DragonEggColor.DEFAULT));
	}

	@Nullable
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new DragonEggBlockEntity(pos, state);
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(new class_2769[]{COLOR});
	}

	@Nullable
	public class_2680 method_9605(class_1750 ctx) {
		// Takes the colour from the item being placed through DragonEggItem.getColor.
		return this.method_9564().method_11657(COLOR, DragonEggItem.getColor(ctx.method_8041()));
	}

	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);
		class_2586 blockEntity = world.method_8321(pos);
		if (blockEntity instanceof DragonEggBlockEntity) {
			DragonEggBlockEntity egg = (DragonEggBlockEntity)blockEntity;
			// An empty stack keeps the colour from the state; otherwise the colour is read again
			// from the item.
			DragonEggColor color = itemStack.method_7960() ? state.method_11654(COLOR) : DragonEggItem.getColor(itemStack);
			egg.setColor(color);
		}
	}

	public void method_9556(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, @Nullable class_2586 blockEntity, class_1799 tool) {
		if (!world.field_9236 && !player.method_7337()) {
			// The block entity's colour wins; the state's colour is used only when the entity is
			// absent or of another type.
			DragonEggColor color = blockEntity instanceof DragonEggBlockEntity ? ((DragonEggBlockEntity)blockEntity).getColor() : state.method_11654(COLOR);
			class_1799 stack = DragonEggItem.createStack(GotBlocks.DRAGON_EGG, color);
			// Creative breaks drop nothing; for others, the coloured egg is spawned before super
			// runs.
			class_2248.method_9577(world, pos, stack);
		}

		super.method_9556(world, player, pos, state, blockEntity, tool);
	}

	public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) {
		class_2586 blockEntity = world.method_8321(pos);
		// Uses the same order as breaking, the block entity's colour first and then the state's.
		return blockEntity instanceof DragonEggBlockEntity
			? DragonEggItem.createStack(GotBlocks.DRAGON_EGG, ((DragonEggBlockEntity)blockEntity).getColor())
			: DragonEggItem.createStack(GotBlocks.DRAGON_EGG, state.method_11654(COLOR));
	}

	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}
}
