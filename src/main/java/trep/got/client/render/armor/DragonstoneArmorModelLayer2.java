/*
 * Leggings model for this armour set: a biped model whose parts come from the shared inner layer.
 */
package trep.got.client.render.armor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_5607;
import net.minecraft.class_572;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public class DragonstoneArmorModelLayer2 extends class_572<class_1309> {
	/**
	 * root must hold head, hat, body, arm and leg parts, as getTexturedModelData builds.
	 */
	public DragonstoneArmorModelLayer2(class_630 root) {
		super(root);
	}

	/**
	 * Layer 2 of the set (leggings): the shared plain armour boxes.
	 */
	public static class_5607 getTexturedModelData() {
		return ArmorLayerModelData.inner();
	}
}
