// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): MatrixStack, a stack of
// transforms; push/pop/translate/scale/multiply work on JOML matrices. A plain host class written
// from the mod's calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Push copies the top matrix entry, transforms change only the top, and pop discards it.
 */
public class class_4587 {
    private final Deque<class_4587.class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.addLast(new class_4587.class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {  // push
        class_4587.class_4665 top = this.stack.getLast();
        this.stack.addLast(new class_4587.class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
    }

    public void method_22909() { this.stack.removeLast(); }  // pop

    public class_4587.class_4665 method_23760() { return this.stack.getLast(); }  // peek

    public void method_22904(double x, double y, double z) { this.method_46416((float) x, (float) y, (float) z); }  // translate

    public void method_46416(float x, float y, float z) { this.stack.getLast().positionMatrix.translate(x, y, z); }  // translate

    /**
     * Nonzero scales divide the normal matrix here, unlike Minecraft, which leaves it unchanged
     * for uniform positive scales.
     */
    public void method_22905(float x, float y, float z) {  // scale
        class_4587.class_4665 top = this.stack.getLast();
        top.positionMatrix.scale(x, y, z);
        if (x != 0.0F && y != 0.0F && z != 0.0F) {
            top.normalMatrix.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void method_22907(Quaternionf rotation) {  // multiply
        class_4587.class_4665 top = this.stack.getLast();
        top.positionMatrix.rotate(rotation);
        top.normalMatrix.rotate(rotation);
    }

    public static final class class_4665 {  // Entry
        final Matrix4f positionMatrix;
        final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        public Matrix4f method_23761() { return this.positionMatrix; }  // getPositionMatrix
    }
}
