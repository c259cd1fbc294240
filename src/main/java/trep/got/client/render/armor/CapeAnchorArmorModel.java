/*
 * Lets an armor model hand out one class_630 part through agob$getCapeAnchor.
 */
package trep.got.client.render.armor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public interface CapeAnchorArmorModel {
    class_630 agob$getCapeAnchor();
}
