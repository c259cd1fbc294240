/*
 * Converts points and boxes between platform-local model space and world space. localToWorld
 * subtracts pivot, multiplies by modelScale, adds modelYOffset to the second component, rotates by
 * 180 - collisionYaw degrees with method_1024 and adds origin. worldToLocal undoes those steps in
 * reverse order.
 */
package trep.got.vehicle.platform;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public record PlatformTransform(class_243 origin, class_243 pivot, double modelScale, double modelYOffset, float renderYaw, float collisionYaw) {
    public class_243 localToWorld(class_243 local) {
        // Example: pivot (1, 0, 1), modelScale 2, modelYOffset 0.5 and local (2, 1, 1) give (1, 1,
        // 0) and then (2, 2.5, 0). With collisionYaw 180 the rotation angle is zero, so origin is
        // added to that directly.
        class_243 centered = local.method_1020(pivot);
        class_243 scaled = centered.method_1021(modelScale).method_1031(0.0, modelYOffset, 0.0);
        float radians = (float) Math.toRadians(180.0 - collisionYaw);
        class_243 rotated = scaled.method_1024(radians);
        return origin.method_1019(rotated);
    }

    public class_243 worldToLocal(class_243 world) {
        class_243 translated = world.method_1020(origin);
        float radians = (float) Math.toRadians(collisionYaw - 180.0);
        class_243 rotated = translated.method_1024(radians);
        // modelScale must be non-zero; zero gives infinite or NaN coordinates.
        class_243 unscaled = new class_243(rotated.field_1352 / modelScale, (rotated.field_1351 - modelYOffset) / modelScale, rotated.field_1350 / modelScale);
        return unscaled.method_1019(pivot);
    }

    public class_238 worldBounds(class_238 localBounds) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        // All eight corners are transformed because after rotation any corner may hold an extreme.
        // The result is the axis-aligned box around them, which can be larger than the rotated box
        // itself.
        for (int xi = 0; xi < 2; xi++) {
            for (int yi = 0; yi < 2; yi++) {
                for (int zi = 0; zi < 2; zi++) {
                    class_243 point = localToWorld(new class_243(
                            xi == 0 ? localBounds.field_1323 : localBounds.field_1320,
                            yi == 0 ? localBounds.field_1322 : localBounds.field_1325,
                            zi == 0 ? localBounds.field_1321 : localBounds.field_1324
                    ));
                    minX = Math.min(minX, point.field_1352);
                    minY = Math.min(minY, point.field_1351);
                    minZ = Math.min(minZ, point.field_1350);
                    maxX = Math.max(maxX, point.field_1352);
                    maxY = Math.max(maxY, point.field_1351);
                    maxZ = Math.max(maxZ, point.field_1350);
                }
            }
        }
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public class_238 localBoxToWorldAabb(PlatformLocalBox localBox) {
        return worldBounds(localBox.asBox());
    }

    public float deltaYaw(PlatformTransform previous) {
        return class_3532.method_15393(collisionYaw - previous.collisionYaw);
    }
}
