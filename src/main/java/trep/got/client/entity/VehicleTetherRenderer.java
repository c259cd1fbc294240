/*
 * Draws a sagging line between two points as 24 segments, each emitted as a pair of vertices into
 * one buffer. render works in whatever space the matrices currently describe, so callers pass both
 * ends relative to the same origin. emitPoint places each point on the straight line between the
 * ends and lowers it by a sine-shaped sag.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

@Environment(EnvType.CLIENT)
final class VehicleTetherRenderer {
    /**
     * Each segment adds two vertices, so one call emits 48 vertices.
     */
    private static final int SEGMENTS = 24;

    private VehicleTetherRenderer() {
    }

    static void render(class_4587 matrices, class_4597 vertexConsumers, double startX, double startY, double startZ, double endX, double endY, double endZ) {
        class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23594());
        class_4587.class_4665 matrixEntry = matrices.method_23760();

        for (int index = 0; index < SEGMENTS; index++) {
            float t0 = index / (float) SEGMENTS;
            float t1 = (index + 1) / (float) SEGMENTS;
            // Shades alternate 96, 70, 96, and so on between segments. The colour is (shade,
            // shade-16, shade-34), so 96 gives (96, 80, 62) and 70 gives (70, 54, 36).
            int shade = (index & 1) == 0 ? 96 : 70;
            emitPoint(consumer, matrixEntry, startX, startY, startZ, endX, endY, endZ, t0, shade);
            // The t1 point is emitted again as t0 of the next segment, so neighbouring pairs share
            // a position but keep their own shade.
            emitPoint(consumer, matrixEntry, startX, startY, startZ, endX, endY, endZ, t1, shade);
        }
    }

    private static void emitPoint(class_4588 consumer, class_4587.class_4665 matrices, double startX, double startY, double startZ, double endX, double endY, double endZ, float progress, int shade) {
        // The sag is zero at both ends and peaks at progress 0.5, where sin(pi/2) * 0.08 = 0.08.
        // It lowers Y only and does not scale with the line's length.
        double sag = Math.sin(Math.PI * progress) * 0.08;
        consumer.method_56824(
                matrices,
                (float) class_3532.method_16436(progress, startX, endX),
                (float) (class_3532.method_16436(progress, startY, endY) - sag),
                (float) class_3532.method_16436(progress, startZ, endZ)
            )
            .method_1336(shade, shade - 16, shade - 34, 255)
            .method_60831(matrices, 0.0f, 1.0f, 0.0f);
    }
}
