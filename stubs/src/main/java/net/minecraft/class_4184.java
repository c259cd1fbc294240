// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Camera; update puts it at the
// focused entity's eyes and, in third person, asks clipToSpace for its distance, which nothing
// blocks. A plain host class written from the mod's calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_1297 field_18711;  // focusedEntity
    private class_243 field_18712 = new class_243(0.0, 0.0, 0.0);  // pos
    private final Vector3f field_18714 = new Vector3f(0.0F, 0.0F, -1.0F);  // horizontalPlane
    private final Vector3f field_18715 = new Vector3f(0.0F, 1.0F, 0.0F);  // verticalPlane
    private final Vector3f field_18716 = new Vector3f(-1.0F, 0.0F, 0.0F);  // diagonalPlane
    private final Quaternionf field_21518 = new Quaternionf();  // rotation
    private float distance;

    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {  // update
        this.field_18711 = focusedEntity;
        this.method_19322(focusedEntity.method_33571());
        this.distance = thirdPerson ? this.method_19318(4.0F) : 0.0F;
    }

    /**
     * Returns the distance unchanged; the game shortens it where blocks lie in the way.
     */
    private float method_19318(float desiredCameraDistance) { return desiredCameraDistance; }  // clipToSpace

    protected void method_19322(class_243 pos) { this.field_18712 = pos; }  // setPos

    public final class_243 method_19326() { return this.field_18712; }  // getPos
}
