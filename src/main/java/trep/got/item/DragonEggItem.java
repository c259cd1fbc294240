/*
 * Keeps a dragon egg's colour on its stack in two places: the colour id in custom data and a
 * custom model data number taken from the colour. Reading prefers the id and falls back to the
 * model number when the id key is absent.
 */
package trep.got.item;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import trep.got.entity.dragon.DragonEggColor;

public final class DragonEggItem extends class_1747 {
	public DragonEggItem(class_2248 block, class_1792.class_1793 settings) {
		super(block, settings);
	}

	public static DragonEggColor getColor(class_1799 stack) {
		class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
		if (!nbt.method_10545("DragonEggColor")) {
			class_9280 customModelData = stack.method_57825(class_9334.field_49637, class_9280.field_49307);
			// Stacks without the key use their custom model data, or the component default when
			// that is missing too.
			return DragonEggColor.byCustomModelData(customModelData.comp_2382());
		}
		return DragonEggColor.byId(nbt.method_10558("DragonEggColor"));
	}

	public static void setColor(class_1799 stack, DragonEggColor color) {
		// Null is stored as DEFAULT; other custom data keys are kept and only the colour id is
		// overwritten.
		DragonEggColor resolvedColor = color == null ? DragonEggColor.DEFAULT : color;
		class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
		nbt.method_10582("DragonEggColor", resolvedColor.id());
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
		stack.method_57379(class_9334.field_49637, new class_9280(resolvedColor.customModelData()));
	}

	public static class_1799 createStack(class_2248 block, DragonEggColor color) {
		// Builds a count-one stack of the given block before writing the colour.
		class_1799 stack = new class_1799(block);
		setColor(stack, color);
		return stack;
	}
}
