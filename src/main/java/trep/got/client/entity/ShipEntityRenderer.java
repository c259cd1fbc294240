/*
 * Draws a ship by walking a block-style model tree that ShipModelData loads for the entity's
 * VesselVariant and emitting its cubes as textured quads. method_3936 applies yaw, an optional
 * wobble roll, the model Y offset, a 2x scale and a pivot shift, then hands the root group to
 * renderGroup, which recurses through nested groups into renderCube. Model coordinates are in
 * sixteenths: each level divides by 16, and every node is placed relative to its parent's origin.
 * Cubes that are flat along Z and have "sail" in their name are drawn as curved sail cloth by
 * renderSailCloth instead of flat faces.
 */
package trep.got.client.entity;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Vector3f;

import trep.got.entity.ShipEntity;
import trep.got.entity.ShipModelData;
import trep.got.entity.VesselMaterialProfile;
import trep.got.entity.VesselVariant;

// Client-side rendering for ShipEntity (render model blocks)
@Environment(EnvType.CLIENT)
public final class ShipEntityRenderer extends class_897<ShipEntity> {
    public ShipEntityRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        // Shadow radius.
        this.field_4673 = 4.6F;
    }

    /**
     * The result of each ShipModelData.get call is discarded; only the call itself matters, and it
     * is made for every VesselVariant value.
     */
    public static void initialize() {
        // Pre-load the model data for every variant.
        for (VesselVariant v : VesselVariant.values()) {
            ShipModelData.get(v);
        }
    }

    @Override
    public void method_3936(ShipEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();

        // Blends the previous yaw field_5982 with the current yaw by tickDelta, so rotation stays
        // smooth between ticks.
        float renderYaw = class_3532.method_17821(tickDelta, entity.field_5982, entity.method_36454());
        // Both wobble values are reduced by tickDelta. For example, a remaining count of 5 with
        // tickDelta 0.25 gives wobbleTicks 4.75. The strength is clamped at 0 so it never flips
        // the roll's direction.
        float wobbleTicks = (float)entity.method_54295() - tickDelta;
        float wobbleStrength = Math.max(entity.method_54294() - tickDelta, 0.0f);

        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - renderYaw));
        // The roll angle scales with wobbleTicks and strength, divided by 10 and multiplied by
        // method_54296, so it fades to nothing as wobbleTicks runs down. The roll is skipped once
        // the count reaches 0.
        if (wobbleTicks > 0.0f) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_15374(wobbleTicks) * wobbleTicks * wobbleStrength / 10.0f * (float)entity.method_54296()));
        }

        // Lift the model by the entity's model offset.
        matrices.method_46416(0.0f, (float)entity.getModelYOffset(), 0.0f);
        // Models render at double scale.
        matrices.method_22905(2.0f, 2.0f, 2.0f);

        ShipModelData model = ShipModelData.get(entity.getVesselVariant());

        class_243 pivot = model.pivot();
        // Applied after the yaw rotation and scaling, so the model's pivot point is moved onto the
        // entity position and the hull turns around the pivot. Pivot units are therefore those of
        // the 2x-scaled space.
        matrices.method_46416(-(float)pivot.field_1352, -(float)pivot.field_1351, -(float)pivot.field_1350);

        class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_23578(this.method_3931(entity)));
        float sailBend = class_3532.method_16439(
            tickDelta,
            entity.field_5982 == entity.method_36454() ? entity.getSailBend() : entity.getSailBend(),
            entity.getSailBend()
        );
        // A zero parent origin makes the root group's own origin its absolute offset from the
        // pivot.
        renderGroup(model.root(), matrices, buffer, light, class_4608.field_21444, new Vector3f(0.0f, 0.0f, 0.0f), model, sailBend);

        matrices.method_22909();

        // Called after the matching method_22909, so the superclass draws in the entity's frame
        // without the ship's yaw, roll or scale.
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /**
     * Translates by (origin - parentOrigin) / 16 and then rotates about X, Y and Z in that order,
     * before visiting the children. For example, a group at origin (24, 8, 0) inside a parent at
     * (16, 0, 0) moves by (0.5, 0.5, 0). The method_22903 and method_22909 pair keeps each group's
     * transform from reaching its siblings.
     */
    private static void renderGroup(ShipModelData.GroupNode group, class_4587 matrices, class_4588 vc, int light, int overlay, Vector3f parentOrigin, ShipModelData model, float sailBend) {
        matrices.method_22903();
        matrices.method_46416(
            (group.origin().x() - parentOrigin.x()) / 16.0f,
            (group.origin().y() - parentOrigin.y()) / 16.0f,
            (group.origin().z() - parentOrigin.z()) / 16.0f
        );
        matrices.method_22907(class_7833.field_40714.rotationDegrees(group.rotation().x()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(group.rotation().y()));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(group.rotation().z()));

        // Each child gets this group's origin as its parent origin. Any child that is not a
        // GroupNode is cast to CubeNode, so a different RenderNode type would throw
        // ClassCastException.
        for (ShipModelData.RenderNode child : group.children()) {
            if (child instanceof ShipModelData.GroupNode nestedGroup) {
                renderGroup(nestedGroup, matrices, vc, light, overlay, group.origin(), model, sailBend);
            } else {
                renderCube((ShipModelData.CubeNode)child, matrices, vc, light, overlay, group.origin(), model, sailBend);
            }
        }

        matrices.method_22909();
    }

    /**
     * Positions the cube the same way as renderGroup, then emits one quad per face present in
     * cube.faces(). A missing face in the map draws nothing.
     */
    private static void renderCube(ShipModelData.CubeNode cube, class_4587 matrices, class_4588 vc, int light, int overlay, Vector3f parentOrigin, ShipModelData model, float sailBend) {
        matrices.method_22903();
        matrices.method_46416(
            (cube.origin().x() - parentOrigin.x()) / 16.0f,
            (cube.origin().y() - parentOrigin.y()) / 16.0f,
            (cube.origin().z() - parentOrigin.z()) / 16.0f
        );
        matrices.method_22907(class_7833.field_40714.rotationDegrees(cube.rotation().x()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(cube.rotation().y()));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(cube.rotation().z()));

        // Emit the box faces in its post-cuboid-rotation local space.
        float x0 = (cube.from().x() - cube.origin().x()) / 16.0f;
        // The corners are measured from the cube's own origin, the point it rotates around. For
        // example, from (0, 0, 0) to (16, 8, 2) with origin (8, 0, 0) gives x0 -0.5, x1 0.5, y1
        // 0.5 and z1 0.125.
        float y0 = (cube.from().y() - cube.origin().y()) / 16.0f;
        float z0 = (cube.from().z() - cube.origin().z()) / 16.0f;
        float x1 = (cube.to().x() - cube.origin().x()) / 16.0f;
        float y1 = (cube.to().y() - cube.origin().y()) / 16.0f;
        float z1 = (cube.to().z() - cube.origin().z()) / 16.0f;

        // A tolerance of 1e-5 blocks marks zero-thickness planes. In each thin axis, only one face
        // of the pair is drawn, so the plane is not emitted twice.
        boolean thinX = Math.abs(x1 - x0) < 1.0e-5f;
        boolean thinY = Math.abs(y1 - y0) < 1.0e-5f;
        boolean thinZ = Math.abs(z1 - z0) < 1.0e-5f;

        // The sail path must pop its own transform before returning, because it skips the
        // method_22909 at the end of this method.
        if (isSailCloth(cube.name(), thinZ)) {
            renderSailCloth(cube, matrices, vc, light, overlay, model, x0, y0, z0, x1, y1, sailBend);
            matrices.method_22909();
            return;
        }

        for (Map.Entry<class_2350, ShipModelData.FaceUv> entry : cube.faces().entrySet()) {
            ShipModelData.FaceUv uv = entry.getValue();
            // UVs arrive in texture pixels and are divided by the model's texture size. For
            // example, u0 32 on a 64-wide texture becomes 0.5.
            float u0 = uv.u0() / model.textureWidth();
            float v0 = uv.v0() / model.textureHeight();
            float u1 = uv.u1() / model.textureWidth();
            float v1 = uv.v1() / model.textureHeight();

            // For a flat axis, one face is kept: field_11043 for Z, field_11039 for X and
            // field_11036 for Y. Its opposite face is skipped. A kept face emits the same quad
            // whether or not the cube is flat. Each quad is passed a unit normal, then four
            // corners; the side faces put v1 on the bottom edge and v0 on the top edge.
            switch (entry.getKey()) {
                case field_11035 -> {
                    if (thinZ) {
                        // Inside an arrow switch, continue moves on to the next face in the for
                        // loop.
                        continue;
                    }
                    EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                        0.0f, 0.0f, 1.0f,
                        x0, y0, z1, u0, v1,
                        x1, y0, z1, u1, v1,
                        x1, y1, z1, u1, v0,
                        x0, y1, z1, u0, v0
                    );
                }
                case field_11043 -> {
                    if (thinZ) {
                        EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                            0.0f, 0.0f, -1.0f,
                            x1, y0, z0, u1, v1,
                            x0, y0, z0, u0, v1,
                            x0, y1, z0, u0, v0,
                            x1, y1, z0, u1, v0
                        );
                    } else {
                        EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                            0.0f, 0.0f, -1.0f,
                            x1, y0, z0, u1, v1,
                            x0, y0, z0, u0, v1,
                            x0, y1, z0, u0, v0,
                            x1, y1, z0, u1, v0
                        );
                    }
                }
                case field_11039 -> {
                    if (thinX) {
                        EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                            -1.0f, 0.0f, 0.0f,
                            x0, y0, z0, u0, v1,
                            x0, y0, z1, u1, v1,
                            x0, y1, z1, u1, v0,
                            x0, y1, z0, u0, v0
                        );
                    } else {
                        EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                            -1.0f, 0.0f, 0.0f,
                            x0, y0, z0, u0, v1,
                            x0, y0, z1, u1, v1,
                            x0, y1, z1, u1, v0,
                            x0, y1, z0, u0, v0
                        );
                    }
                }
                case field_11034 -> {
                    if (thinX) {
                        continue;
                    }
                    EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                        1.0f, 0.0f, 0.0f,
                        x1, y0, z1, u0, v1,
                        x1, y0, z0, u1, v1,
                        x1, y1, z0, u1, v0,
                        x1, y1, z1, u0, v0
                    );
                }
                case field_11036 -> {
                    if (thinY) {
                        EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                            0.0f, 1.0f, 0.0f,
                            x0, y1, z0, u0, v0,
                            x1, y1, z0, u1, v0,
                            x1, y1, z1, u1, v1,
                            x0, y1, z1, u0, v1
                        );
                    } else {
                        EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                            0.0f, 1.0f, 0.0f,
                            x0, y1, z0, u0, v0,
                            x1, y1, z0, u1, v0,
                            x1, y1, z1, u1, v1,
                            x0, y1, z1, u0, v1
                        );
                    }
                }
                case field_11033 -> {
                    if (thinY) {
                        continue;
                    }
                    EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                        0.0f, -1.0f, 0.0f,
                        x0, y0, z1, u0, v0,
                        x1, y0, z1, u1, v0,
                        x1, y0, z0, u1, v1,
                        x0, y0, z0, u0, v1
                    );
                }
            }
        }

        matrices.method_22909();
    }

    /**
     * Only the field_11043 face's UVs are used, so a sail without that face draws nothing. The
     * height is cut into 8 horizontal slices, and each slice edge is pushed along Z by
     * -sailCurve(t) * sailBend * SAIL_BEND_RENDER_SCALE. With sailBend 1, the middle edge (t 0.5)
     * moves -0.5 blocks, while the top and bottom edges stay on the plane. Only the -Z side is
     * emitted.
     */
    private static void renderSailCloth(ShipModelData.CubeNode cube, class_4587 matrices, class_4588 vc, int light, int overlay,
                                        ShipModelData model, float x0, float y0, float z0, float x1, float y1, float sailBend) {
        ShipModelData.FaceUv uv = cube.faces().get(class_2350.field_11043);
        if (uv == null) {
            return;
        }

        float u0 = uv.u0() / model.textureWidth();
        float v0 = uv.v0() / model.textureHeight();
        float u1 = uv.u1() / model.textureWidth();
        float v1 = uv.v1() / model.textureHeight();
        int verticalSlices = 8;
        for (int i = 0; i < verticalSlices; i++) {
            float t0 = (float)i / (float)verticalSlices;
            float t1 = (float)(i + 1) / (float)verticalSlices;
            float sliceY0 = class_3532.method_16439(t0, y0, y1);
            float sliceY1 = class_3532.method_16439(t1, y0, y1);
            float curve0 = -sailCurve(t0) * sailBend * SAIL_BEND_RENDER_SCALE;
            float curve1 = -sailCurve(t1) * sailBend * SAIL_BEND_RENDER_SCALE;
            // The texture's v runs from v1 at the bottom to v0 at the top across the slices, so
            // the whole face texture is spread once over the bent sail.
            float ramp0 = class_3532.method_16439(t0, v1, v0);
            float ramp1 = class_3532.method_16439(t1, v1, v0);
            EntityRenderGeometry.emitQuad(vc, matrices, light, overlay,
                0.0f, 0.0f, -1.0f,
                x1, sliceY0, z0 + curve0, u1, ramp0,
                x0, sliceY0, z0 + curve0, u0, ramp0,
                x0, sliceY1, z0 + curve1, u0, ramp1,
                x1, sliceY1, z0 + curve1, u1, ramp1
            );
        }
    }

    /**
     * Returns 1 - (2t - 1)^2, which is 0 at t 0 and t 1 and 1 at t 0.5. For example, t 0.25 gives
     * 0.75. The max clamps inputs outside 0 to 1 to 0.
     */
    private static float sailCurve(float t) {
        float normalized = t * 2.0f - 1.0f;
        return Math.max(0.0f, 1.0f - normalized * normalized);
    }

    /**
     * Only cubes flat along Z qualify. Their name is lowercased before matching, so any case of
     * "sail" anywhere in it, such as "Main_Sail", selects the cloth path.
     */
    private static boolean isSailCloth(String cubeName, boolean thinZ) {
        if (!thinZ) {
            return false;
        }
        String lowerName = cubeName.toLowerCase();
        return lowerName.equals("sail_upper") || lowerName.contains("sail");
    }

    @Override
    public class_2960 method_3931(ShipEntity entity) {
        // The texture depends on both the vessel variant and the material profile read from the
        // entity, so two ships of the same variant can use different textures.
        return VesselTextureManager.getTextureId(entity.getVesselVariant(), VesselMaterialProfile.fromEntity(entity));
    }

    /**
     * Halves the sail bend before it becomes a Z offset in the model's sixteenth-scaled block
     * units.
     */
    private static final float SAIL_BEND_RENDER_SCALE = 0.5f;
}
