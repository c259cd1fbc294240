/*
 * Renderer for entities that are never drawn: its visibility check always returns false, and its
 * texture lookup returns a fixed white texture path.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_897;

@Environment(EnvType.CLIENT)
public final class InvisibleEntityRenderer<T extends class_1297> extends class_897<T> {
    private static final class_2960 DUMMY_TEXTURE = class_2960.method_60656("textures/misc/white.png");

    public InvisibleEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        // Because the frustum and position are ignored, the entity is culled at every distance and
        // angle.
        return false;
    }

    @Override
    public class_2960 method_3931(T entity) {
        return DUMMY_TEXTURE;
    }
}
