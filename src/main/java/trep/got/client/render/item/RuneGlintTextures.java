/*
 * Decides which rune overlays a stack should show and layers them onto a vertex consumer while it
 * is drawn. A renderer stores the stack with pushCurrentStack, then queries hasCurrentRuneGlint or
 * calls unionWithRuneGlint, and finally calls clearCurrentStack. The stack's enchantments and
 * stored enchantments become a four-bit mask, and each set bit maps to one rune texture. Each
 * texture gets a layer from the chosen RuneGlintLayerType, and that layer's buffer is combined
 * with the base consumer.
 */
package trep.got.client.render.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4720;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class RuneGlintTextures {
	private static final class_2960 UNBREAKING_TEXTURE = class_2960.method_60655("agob", "textures/item/rune_glint/rune_unbreaking.png");
	private static final class_2960 POWER_TEXTURE = class_2960.method_60655("agob", "textures/item/rune_glint/rune_power_glint.png");
	private static final class_2960 FIRE_TEXTURE = class_2960.method_60655("agob", "textures/item/rune_glint/rune_fire_glint.png");
	private static final class_2960 PROTECTION_TEXTURE = class_2960.method_60655("agob", "textures/item/rune_glint/rune_protection.png");

	/**
	 * The stack is stored per thread, so draws on different threads never see each other's stack.
	 * It must be cleared after use, or a later draw on the same thread would reuse the stale
	 * stack.
	 */
	private static final ThreadLocal<class_1799> CURRENT_STACK = new ThreadLocal<>();

	private RuneGlintTextures() {
	}

	public static void pushCurrentStack(@Nullable class_1799 stack) {
		// A null or empty stack clears the slot instead of being stored, so runeMask then sees
		// null and yields 0.
		if (stack == null || stack.method_7960()) {
			CURRENT_STACK.remove();
			return;
		}
		CURRENT_STACK.set(stack);
	}

	public static void clearCurrentStack() {
		CURRENT_STACK.remove();
	}

	public static boolean hasCurrentRuneGlint() {
		return runeMask(CURRENT_STACK.get()) != 0;
	}

	/**
	 * Returns baseConsumer unchanged when no rune applies. Otherwise each texture's buffer is
	 * nested with the consumer built so far. For mask 0b0101 the textures are [unbreaking, fire],
	 * so the base is first combined with the unbreaking buffer and that result with the fire
	 * buffer.
	 */
	public static class_4588 unionWithRuneGlint(
			class_4597 provider,
			class_4588 baseConsumer,
			RuneGlintLayerType layerType
	) {
		int runeMask = runeMask(CURRENT_STACK.get());
		if (runeMask == 0) {
			return baseConsumer;
		}

		class_4588 combined = baseConsumer;
		for (class_2960 texture : texturesForMask(runeMask)) {
			combined = class_4720.method_24037(provider.getBuffer(layerType.layer(texture)), combined);
		}
		return combined;
	}

	private static int runeMask(@Nullable class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return 0;
		}
		class_9304 enchantments = stack.method_57825(class_9334.field_49633, class_9304.field_49385);
		class_9304 storedEnchantments = stack.method_57825(class_9334.field_49643, class_9304.field_49385);
		// Either component can set a bit. Because the masks are OR-ed, an enchantment present in
		// both sets its bit only once.
		return runeMask(enchantments) | runeMask(storedEnchantments);
	}

	private static int runeMask(class_9304 enchantments) {
		int mask = 0;
		// Sets bit 1 for field_9119, 2 for field_9103, 4 for field_9124 and 8 for field_9111,
		// matching texturesForMask's order. Any other enchantment leaves the mask unchanged.
		for (class_6880<class_1887> enchantment : enchantments.method_57534()) {
			if (enchantment.method_40225(class_1893.field_9119)) {
				mask |= 1;
			} else if (enchantment.method_40225(class_1893.field_9103)) {
				mask |= 1 << 1;
			} else if (enchantment.method_40225(class_1893.field_9124)) {
				mask |= 1 << 2;
			} else if (enchantment.method_40225(class_1893.field_9111)) {
				mask |= 1 << 3;
			}
		}
		return mask;
	}

	private static class_2960[] texturesForMask(int runeMask) {
		// The array is sized by bitCount, so every slot is filled, in the fixed order unbreaking,
		// power, fire, protection. For example, mask 0b1010 gives length 2 and yields [POWER,
		// PROTECTION].
		class_2960[] textures = new class_2960[Integer.bitCount(runeMask)];
		int index = 0;
		if ((runeMask & 1) != 0) {
			textures[index++] = UNBREAKING_TEXTURE;
		}
		if ((runeMask & (1 << 1)) != 0) {
			textures[index++] = POWER_TEXTURE;
		}
		if ((runeMask & (1 << 2)) != 0) {
			textures[index++] = FIRE_TEXTURE;
		}
		if ((runeMask & (1 << 3)) != 0) {
			textures[index] = PROTECTION_TEXTURE;
		}
		return textures;
	}

	@Environment(EnvType.CLIENT)
	public enum RuneGlintLayerType {
		ARMOR {
			@Override
			class_1921 layer(class_2960 texture) {
				return RuneGlintRenderLayers.getArmorEntityGlint(texture);
			}
		},
		GUI_DYNAMIC {
			@Override
			class_1921 layer(class_2960 texture) {
				return RuneGlintRenderLayers.getGlint(texture);
			}
		},
		ITEM {
			@Override
			class_1921 layer(class_2960 texture) {
				return RuneGlintRenderLayers.getGlint(texture);
			}
		},
		ENTITY {
			@Override
			class_1921 layer(class_2960 texture) {
				return RuneGlintRenderLayers.getEntityGlint(texture);
			}
		},
		DIRECT_ENTITY {
			@Override
			class_1921 layer(class_2960 texture) {
				return RuneGlintRenderLayers.getDirectEntityGlint(texture);
			}
		},
		TRANSLUCENT {
			@Override
			class_1921 layer(class_2960 texture) {
				return RuneGlintRenderLayers.getGlintTranslucent(texture);
			}
		};

		abstract class_1921 layer(class_2960 texture);
	}
}
