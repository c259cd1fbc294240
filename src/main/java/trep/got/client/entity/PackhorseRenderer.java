/*
 * Renders the packhorse through class_883, passing 0.75 and the class_5602.field_27616 layer to
 * it, and returns one fixed mule texture from both texture getters.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1492;
import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_883;

import trep.got.entity.PackhorseEntity;

@Environment(EnvType.CLIENT)
public final class PackhorseRenderer extends class_883 {
	/**
	 * Identifier without a namespace argument, so it points at the game's own mule texture.
	 */
	private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/horse/mule.png");

	public PackhorseRenderer(class_5617.class_5618 context) {
		super(context, 0.75F, class_5602.field_27616);
	}

	@Override
	public class_2960 method_3894(class_1492 entity) {
		return TEXTURE;
	}

	/**
	 * Returns the same constant as method_3894, so both paths give one texture.
	 */
	public class_2960 getTexture(PackhorseEntity entity) {
		return TEXTURE;
	}
}
