package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Quad emission shared by the renderers that build their geometry by hand (ships, dragon armour
 * cubes, house capes): four vertices with one face normal, drawn in opaque white so the texture
 * shows as it is.
 */
@Environment(EnvType.CLIENT)
public final class EntityRenderGeometry {
    /**
     * All four channels are at full value, so the texture colour passes through unchanged and
     * fully opaque.
     */
    private static final int WHITE = 0xFFFFFFFF;

    private EntityRenderGeometry() {
    }

    /**
     * Emits one quad; the vertices are given in drawing order, each as position then UV.
     */
    public static void emitQuad(class_4588 consumer, class_4587 matrices, int light, int overlay,
                                float normalX, float normalY, float normalZ,
                                float x0, float y0, float z0, float u0, float v0,
                                float x1, float y1, float z1, float u1, float v1,
                                float x2, float y2, float z2, float u2, float v2,
                                float x3, float y3, float z3, float u3, float v3) {
        // Every vertex gets the same normal, which makes the quad flat shaded.
        emitVertex(consumer, matrices, light, overlay, normalX, normalY, normalZ, x0, y0, z0, u0, v0);
        emitVertex(consumer, matrices, light, overlay, normalX, normalY, normalZ, x1, y1, z1, u1, v1);
        emitVertex(consumer, matrices, light, overlay, normalX, normalY, normalZ, x2, y2, z2, u2, v2);
        emitVertex(consumer, matrices, light, overlay, normalX, normalY, normalZ, x3, y3, z3, u3, v3);
    }

    /**
     * The normal goes through the same matrix entry as the position, so lighting follows the
     * transform.
     */
    private static void emitVertex(class_4588 consumer, class_4587 matrices, int light, int overlay,
                                   float normalX, float normalY, float normalZ,
                                   float x, float y, float z, float u, float v) {
        // Position, color, UV, overlay, light and normal, in that order, as TentEntityModel writes
        // them.
        consumer.method_56824(matrices.method_23760(), x, y, z)
            .method_39415(WHITE)
            .method_22913(u, v)
            .method_22922(overlay)
            .method_60803(light)
            .method_60831(matrices.method_23760(), normalX, normalY, normalZ);
    }
}
