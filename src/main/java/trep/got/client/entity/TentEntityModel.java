/*
 * Builds a tent model whose top bar and pillar are fixed cuboids and whose two cloth walls are
 * generated on each render as curved quad strips. renderCloth obtains the cloth state from
 * ClientPhysicsRegistry.tickTentWalls and applies the tent part's transform. It then draws
 * wool_top, the north wall, the south wall and the pillar, all inside one method_22903 and
 * method_22909 pair. Each wall runs from an open edge at y 0 to a clamp point under the top and
 * bulges by an amount proportional to the state's bend. The usual method_2828 entry throws, so
 * callers must use renderCloth.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

import trep.got.client.physics.ClientPhysicsRegistry;
import trep.got.client.physics.TentClothState;
import trep.got.entity.TentEntity;

// Tent model whose cloth walls bend according to the client-side cloth state.
@Environment(EnvType.CLIENT)
public final class TentEntityModel extends class_583<TentEntity> {
    private static final float CLOTH_WIDTH = 2.0f;
    /**
     * The walls span from -17/16 to 15/16 blocks in X, which is 2 blocks wide, in the tent part's
     * local space.
     */
    private static final float CLOTH_MIN_X = -17.0f / 16.0f;
    private static final float CLOTH_MAX_X = 15.0f / 16.0f;
    private static final float TENT_ANGLE = 0.3927f;
    private static final float CLOTH_RENDER_SCALE = 0.7f;
    /**
     * The point where each wall meets the top bar. The north and south walls end 3/16 of a block
     * apart in Z.
     */
    private static final float TOP_CLAMP_Y = -3.40625f;
    private static final float TOP_CLAMP_Z_NORTH = 1.40625f;
    private static final float TOP_CLAMP_Z_SOUTH = 1.59375f;

    private final class_630 tent;
    private final class_630 woolTop;
    private final class_630 pillar;

    /**
     * The child names must match those created in getTexturedModelData, or the lookups fail.
     */
    public TentEntityModel(class_630 root) {
        this.tent = root.method_32086("tent");
        this.woolTop = this.tent.method_32086("wool_top");
        this.pillar = this.tent.method_32086("pillar");
    }

    // Static geometry for the tent top and pillar.
    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        // Every child part is placed relative to the tent part's pivot at (9, 24, -24). The cuboid
        // sizes and texture offsets are in pixels of the 64x64 texture set at the end.
        class_5610 tent = root.method_32117("tent", class_5606.method_32108(), class_5603.method_32090(9.0f, 24.0f, -24.0f));
        tent.method_32117("wool_top", class_5606.method_32108().method_32101(-3, 9)
            .method_32098(-17.0f, -54.5f, 22.5f, 32.0f, 0.0f, 3.0f, new class_5605(0.0f)), class_5603.field_27701);
        tent.method_32117("pillar", class_5606.method_32108().method_32101(0, 32)
            .method_32098(-17.0f, 30.5f, -7.5f, 3.0f, 13.0f, 3.0f, new class_5605(0.0f))
            .method_32101(0, 32).method_32098(-17.0f, 17.5f, -7.5f, 3.0f, 13.0f, 3.0f, new class_5605(0.0f))
            .method_32101(12, 36).method_32098(-18.0f, 15.0f, -8.5f, 5.0f, 3.0f, 5.0f, new class_5605(0.0f))
            .method_32101(0, 32).method_32098(-17.0f, 2.0f, -7.5f, 3.0f, 13.0f, 3.0f, new class_5605(0.0f))
            .method_32101(0, 32).method_32098(-17.0f, -11.0f, -7.5f, 3.0f, 13.0f, 3.0f, new class_5605(0.0f)),
            class_5603.method_32091(15.0f, -43.5f, 30.0f, 0.0f, 0.0f, 0.0f));
        return class_5607.method_32110(modelData, 64, 64);
    }

    /**
     * Left empty, so the model gets no pose from the entity. All of the cloth's motion comes from
     * renderCloth.
     */
    @Override
    public void method_2819(TentEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        throw new UnsupportedOperationException("Use renderCloth");
    }

    public void renderCloth(TentEntity entity, class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // Asked for once per renderCloth call. Both walls use the same bend value.
        TentClothState state = ClientPhysicsRegistry.tickTentWalls(entity);
        matrices.method_22903();
        // Applied before anything is drawn, so the procedural walls share the same local space as
        // wool_top and the pillar.
        this.tent.method_22703(matrices);
        this.woolTop.method_22699(matrices, vertices, light, overlay, color);

        renderWallGroup(matrices, vertices, light, overlay, color, state.bend(), true);
        renderWallGroup(matrices, vertices, light, overlay, color, state.bend(), false);
        this.pillar.method_22699(matrices, vertices, light, overlay, color);
        matrices.method_22909();
    }

    private static void renderWallGroup(class_4587 matrices, class_4588 vertices, int light, int overlay, int color, float bend, boolean northSide) {
        // Turns the state's bend into blocks. For example, a bend of 4 gives 4 * 0.7 / 16 = 0.175.
        float sagRadius = bend * CLOTH_RENDER_SCALE / 16.0f;
        float openY = 0.0f;
        float openZ = northSide ? 0.0f : 3.0f;
        float closedY = TOP_CLAMP_Y;
        float closedZ = northSide ? TOP_CLAMP_Z_NORTH : TOP_CLAMP_Z_SOUTH;
        // The bulge is added as +Z for the north wall and -Z for the south wall. The open edges
        // sit at z 0 and z 3.
        float sign = northSide ? 1.0f : -1.0f;

        // Each wall has 3 segments of 4 strips, which makes 12 quads. The strip bounds are mapped
        // into the segment's span; for example, segment 1, strip 2 starts at globalT 1/3 + 0.5/3 =
        // 0.5. The texture's v restarts from 0 to 0.25 in each segment, so the cloth texture
        // repeats three times down the wall. The u coordinate runs from 0 to 0.5.
        for (int segment = 0; segment < 3; segment++) {
            float t0 = segment / 3.0f;
            float t1 = (segment + 1) / 3.0f;
            int strips = 4;
            for (int strip = 0; strip < strips; strip++) {
                float localT0 = (float)strip / strips;
                float localT1 = (float)(strip + 1) / strips;
                float globalT0 = class_3532.method_16439(localT0, t0, t1);
                float globalT1 = class_3532.method_16439(localT1, t0, t1);

                float y0 = class_3532.method_16439(globalT0, openY, closedY);
                float y1 = class_3532.method_16439(globalT1, openY, closedY);
                float z0 = class_3532.method_16439(globalT0, openZ, closedZ) + sign * wallCurve(globalT0) * sagRadius;
                float z1 = class_3532.method_16439(globalT1, openZ, closedZ) + sign * wallCurve(globalT1) * sagRadius;

                float v0 = class_3532.method_16439(localT0, 0.0f, 0.25f);
                float v1 = class_3532.method_16439(localT1, 0.0f, 0.25f);

                float normalXFront = northSide ? 0.0f : 0.0f;
                // The north wall faces -Z and the south wall faces +Z. The X part of the normal is
                // 0 on both.
                float normalZFront = northSide ? -1.0f : 1.0f;
                emitQuad(vertices, matrices, light, overlay, color,
                        normalXFront, 0.0f, normalZFront,
                        new Vertex(CLOTH_MAX_X, y0, z0, 0.5f, v0),
                        new Vertex(CLOTH_MIN_X, y0, z0, 0.0f, v0),
                        new Vertex(CLOTH_MIN_X, y1, z1, 0.0f, v1),
                        new Vertex(CLOTH_MAX_X, y1, z1, 0.5f, v1));
            }
        }
    }

    /**
     * The same parabola as the ship sail: 0 at both ends of the wall and the full sagRadius at t
     * 0.5.
     */
    private static float wallCurve(float t) {
        float normalized = t * 2.0f - 1.0f;
        return Math.max(0.0f, 1.0f - normalized * normalized);
    }

    /**
     * Sends the four corners in the order given, each with the same normal and the same color,
     * light and overlay values.
     */
    private static void emitQuad(class_4588 consumer, class_4587 matrices, int light, int overlay, int color,
                                 float normalX, float normalY, float normalZ,
                                 Vertex v0, Vertex v1, Vertex v2, Vertex v3) {
        emitVertex(consumer, matrices, light, overlay, color, normalX, normalY, normalZ, v0);
        emitVertex(consumer, matrices, light, overlay, color, normalX, normalY, normalZ, v1);
        emitVertex(consumer, matrices, light, overlay, color, normalX, normalY, normalZ, v2);
        emitVertex(consumer, matrices, light, overlay, color, normalX, normalY, normalZ, v3);
    }

    private static void emitVertex(class_4588 consumer, class_4587 matrices, int light, int overlay, int color,
                                   float normalX, float normalY, float normalZ, Vertex vertex) {
        // The position and the normal are both transformed by the current pose from method_23760.
        // The color, UV, overlay and light are chained on each vertex in a fixed order.
        consumer.method_56824(matrices.method_23760(), vertex.x(), vertex.y(), vertex.z())
            .method_39415(color)
            .method_22913(vertex.u(), vertex.v())
            .method_22922(overlay)
            .method_60803(light)
            .method_60831(matrices.method_23760(), normalX, normalY, normalZ);
    }

    @Environment(EnvType.CLIENT)
    private record Vertex(float x, float y, float z, float u, float v) {
    }
}
