package trep.got.client.render.armor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_5607;
import net.minecraft.class_572;
import net.minecraft.class_630;

/**
 * Client-only model for the Tully helmet, chestplate and boots. Its geometry comes only from the
 * shared outer armour boxes.
 */
@Environment(EnvType.CLIENT)
public class TullyArmorModelLayer1 extends class_572<class_1309> {
	public TullyArmorModelLayer1(class_630 root) {
		super(root);
	}

	/**
	 * Layer 1 of the set (helmet, chestplate, boots): the shared plain armour boxes.
	 */
	public static class_5607 getTexturedModelData() {
		return ArmorLayerModelData.outer();
	}
}
