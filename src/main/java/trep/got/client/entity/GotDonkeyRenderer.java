/*
 * Draws the mod's donkey entity with the standard donkey texture, passing a 0.75 factor and the
 * donkey model layer to the parent renderer.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1492;
import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_883;

import trep.got.entity.GotDonkeyEntity;

@Environment(EnvType.CLIENT)
public final class GotDonkeyRenderer extends class_883 {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/horse/donkey.png");

    public GotDonkeyRenderer(class_5617.class_5618 context) {
        super(context, 0.75F, class_5602.field_27550);
    }

    /**
     * Every donkey gets the same texture, and no variant data is read from the entity.
     */
    public class_2960 method_3894(class_1492 entity) {
        return TEXTURE;
    }

    /**
     * Returns the same constant as method_3894; it is not an override and takes the mod's own
     * entity type.
     */
    public class_2960 getTexture(GotDonkeyEntity entity) {
        return TEXTURE;
    }
}
