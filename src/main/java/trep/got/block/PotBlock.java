package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import trep.got.block.entity.KitchenwareBlockEntity;

public final class PotBlock extends KitchenwareBlock {
	public static final MapCodec<PotBlock> CODEC = method_54094(PotBlock::new);

	/**
	 * True while a recipe is cooking; KitchenwareBlockEntity sets it when the pot stands on a
	 * stove with a matching recipe and clears it when cooking stops.
	 */
	public static final class_2746 ACTIVE = class_2746.method_11825("active");

	/**
	 * The box is 12x10x12 pixels, inset 2 pixels on each side and standing on the block floor.
	 */
	private static final class_265 SHAPE = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 10.0, 14.0);

	public PotBlock(class_4970.class_2251 settings) {
		super(settings, 4, SHAPE);
		// This starts from the parent's default state, so the parent's defaults are kept and only
		// ACTIVE is added.
		this.method_9590(this.method_9564().method_11657(ACTIVE, false));
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		// The parent's properties are registered first, so the state holds them as well as ACTIVE.
		super.method_9515(builder);
		builder.method_11667(ACTIVE);
	}

	/**
	 * An empty-handed use opens the pot screen instead of taking the last ingredient back out.
	 */
	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		if (world.field_9236) {
			return class_1269.field_5812;
		}

		// Without a kitchenware entity nothing opens, but the use still counts as handled.
		if (world.method_8321(pos) instanceof KitchenwareBlockEntity pot) {
			player.method_17355(pot);
		}
		return class_1269.field_21466;
	}
}
