/*
 * Defines a three-stage crop, ages 0 to 2, whose seed item is green grapes and which can be
 * planted only on three specific floor blocks.
 */
package trep.got.block;

import net.minecraft.class_1922;
import net.minecraft.class_1935;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_4970;

import trep.got.registry.GotItems;

public final class GrapeCropBlock extends class_2302 {
	/**
	 * This is the only property the builder below registers, so the state holds this age range
	 * alone.
	 */
	public static final class_2758 AGE = class_2758.method_11867("age", 0, 2);

	public GrapeCropBlock(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected class_1935 method_9832() {
		return GotItems.GREEN_GRAPES;
	}

	@Override
	public class_2758 method_9824() {
		return AGE;
	}

	@Override
	public int method_9827() {
		// Must equal the top of AGE's range, or growth would aim for an age the property cannot
		// hold.
		return 2;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(AGE);
	}

	@Override
	protected boolean method_9695(class_2680 floor, class_1922 world, class_2338 pos) {
		return floor.method_27852(class_2246.field_10362)
			|| floor.method_27852(class_2246.field_10219)
			|| floor.method_27852(class_2246.field_10194);
	}
}
