/*
 * Defines a flax crop that grows through ages 0 to 4, uses flax seeds as its seed item and raises
 * its outline by three pixels per age.
 */
package trep.got.block;

import net.minecraft.class_1792;
import net.minecraft.class_1922;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import trep.got.registry.GotItems;

public class FlaxCropBlock extends class_2302 {
	public static final class_2758 AGE;
	private static final class_265[] AGE_TO_SHAPE;

	public FlaxCropBlock(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.field_10647.method_11664().method_11657(AGE, 0));
	}

	/**
	 * method_9832 returns this value, so overriding it in a subclass changes the seed item in both
	 * places.
	 */
	protected class_1792 getSeedsItem() {
		return GotItems.FLAX_SEEDS;
	}

	public class_2758 method_9824() {
		return AGE;
	}

	public int method_9827() {
		// Must stay in step with AGE_TO_SHAPE, which has five entries for ages 0 through 4.
		return 4;
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(new class_2769[]{AGE});
	}

	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		// The age picks the array entry; for example, age 2 gives the third box, ten pixels tall.
		return AGE_TO_SHAPE[this.method_9829(state)];
	}

	protected class_1935 method_9832() {
		return this.getSeedsItem();
	}

	static {
		AGE = class_2741.field_37654;
		// Full-width boxes 4, 7, 10, 13 and 16 pixels tall, one for each age.
		AGE_TO_SHAPE = new class_265[]{method_9541(0.0, 0.0, 0.0, 16.0, 4.0, 16.0), method_9541(0.0, 0.0, 0.0, 16.0, 7.0, 16.0), method_9541(0.0, 0.0, 0.0, 16.0, 10.0, 16.0), method_9541(0.0, 0.0, 0.0, 16.0, 13.0, 16.0), method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0)};
	}
}
