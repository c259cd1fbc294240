/*
 * Block item for gate mechanisms that carries a wood type and a broken flag in custom data. The
 * create methods build stacks and write both values through applyState, and the getters read them
 * back, as the tooltip does. Broken stacks also get custom model data 1; intact ones have that
 * component removed.
 */
package trep.got.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import trep.got.block.GateWoodType;
import trep.got.registry.GotItems;

public final class GateMechanismItem extends class_1747 {
	private static final String GATE_WOOD_TYPE_KEY = "GateWoodType";
	private static final String GATE_BROKEN_KEY = "GateBroken";

	public GateMechanismItem(class_2248 block, class_1792.class_1793 settings) {
		super(block, settings);
	}

	public static class_1799 createStack(GateWoodType woodType) {
		return createStack(woodType, false);
	}

	public static class_1799 createBrokenStack(GateWoodType woodType) {
		return createStack(woodType, true);
	}

	public static class_1799 createStack(GateWoodType woodType, boolean broken) {
		class_1799 stack = new class_1799(GotItems.GATE_MECHANISM);
		applyState(stack, woodType, broken);
		return stack;
	}

	/**
	 * Other custom data keys are kept; woodType can't be null, since its string id is read
	 * directly.
	 */
	public static void applyState(class_1799 stack, GateWoodType woodType, boolean broken) {
		class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		class_2487 nbt = component.method_57461();
		nbt.method_10582(GATE_WOOD_TYPE_KEY, woodType.method_15434());
		nbt.method_10556(GATE_BROKEN_KEY, broken);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
		// Custom model data 1 marks a broken stack; an intact stack carries no custom model data
		// at all.
		if (broken) {
			stack.method_57379(class_9334.field_49637, new class_9280(1));
		} else {
			stack.method_57381(class_9334.field_49637);
		}
	}

	public static GateWoodType getWoodType(class_1799 stack) {
		class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		class_2487 nbt = component.method_57461();
		// Resolves the stored id through GateWoodType.byId; an absent key is read as an empty
		// string.
		return GateWoodType.byId(nbt.method_10558(GATE_WOOD_TYPE_KEY));
	}

	public static boolean isBroken(class_1799 stack) {
		class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		class_2487 nbt = component.method_57461();
		// An absent key reads as false, so stacks without the flag count as intact.
		return nbt.method_10577(GATE_BROKEN_KEY);
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		// Parent tooltip lines come first; a lore component then suppresses the state and wood
		// lines.
		super.method_7851(stack, context, tooltip, type);
		if (stack.method_57826(class_9334.field_49632)) {
			return;
		}
		boolean broken = isBroken(stack);
		GateWoodType woodType = getWoodType(stack);
		// Broken and intact get different colours; both lines are forced to non-italic.
		tooltip.add(class_2561.method_43470(broken ? "State: Broken" : "State: Intact")
			.method_27692(broken ? class_124.field_1061 : class_124.field_1077)
			.method_27694(style -> style.method_10978(false)));
		tooltip.add(class_2561.method_43470("Wood: " + woodType.displayName()).method_27692(class_124.field_1080).method_27694(style -> style.method_10978(false)));
	}
}
